/*
 * Abstracts startActivityForResult, so presenters can launch pages through any starter.
 */
package com.app.callback;

import android.content.Intent;

/**
 * 能启动页面并等待结果的对象(Activity本身已有此方法)
 */
public interface ActivityStarter {

    void startActivityForResult(Intent intent, int requestCode);
}
