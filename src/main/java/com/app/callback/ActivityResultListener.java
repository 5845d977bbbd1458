/*
 * Receives onActivityResult arguments; ImagePickerPresenter implements it to finish its flows.
 */
package com.app.callback;

import android.content.Intent;

/**
 * 页面返回结果的监听, CoreActivity在onActivityResult中转交
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
