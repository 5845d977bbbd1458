/*
 * Loads images by URL, either into an ImageView or as a Bitmap, and reports through DataCallback.
 */
package com.app.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片服务
 */
public interface ImageService {

    void display(String url, ImageView view, boolean isCache, DataCallback<Boolean> callback);

    void loadBitmap(String url, DataCallback<Bitmap> callback);
}
