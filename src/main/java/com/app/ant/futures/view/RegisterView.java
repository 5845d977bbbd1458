/*
 * Registration screen callbacks: success, SMS code sent, and opening a URL.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 注册
 */
public interface RegisterView extends DataView {

    void onRegisterSuccess();

    void onSmsSent();

    void openUrl(String url);
}
