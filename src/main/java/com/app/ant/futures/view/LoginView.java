/*
 * Callbacks for the SMS code and reset steps, plus a URL-opening hook.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 修改密码
 */
public interface LoginView extends DataView {

    void onLoginSuccess();

    void onSmsSent();

    void onSessionExpiredOpenUrl(String url);
}
