/*
 * Callbacks the WebWidget makes to its host view: the form with URL, title and cache flags, title
 * updates, error and page-finished notices, back-key status, finishing when no URL exists, and
 * image picking for uploads.
 */
package com.app.webwidget;

import android.webkit.WebView;

import com.app.callback.DataView;
import com.app.controller.DataCallback;
import com.app.model.page.WebForm;

public interface WebWidgetView extends DataView {

    WebForm getForm();

    // 标题设置
    void title(String title);

    // 网页加载错误
    void webError();

    /**
     * Receives 2 when back was pressed with history, 1 otherwise.
     */
    void onWebViewStatus(int status);

    void onFinish();

    // 获取图片
    void getPicture(DataCallback<String> callback);

    void onPageFinish(WebView view);
}
