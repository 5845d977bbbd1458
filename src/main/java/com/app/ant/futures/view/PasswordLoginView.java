/*
 * Login screen callbacks: success, and opening the main web page by URL.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 登录
 */
public interface PasswordLoginView extends DataView {

    void onLoginSuccess();

    void openMainWeb(String url);
}
