/*
 * Contract for the page-facing actions a web handler must provide: downloads, URL checks and
 * opening, session id updates, themes, location, sharing and login hooks. updateSid comes in three
 * forms: with no callback, with a JsCallback, or with a String callBack.
 */
package com.app.controller;

import com.app.bridge.JsCallback;
import com.app.model.ShareForm;

/**
 * 网页功能处理
 */
public interface WebHandler {

    /**
     * autoInstall asks for the finished file to be installed; AppController.startDownload always
     * passes true.
     */
    void startDownload(String url, String name, String mediaType, boolean autoInstall);

    void onPageEvent(String eventName);

    boolean handleUrl(String url);

    boolean isPaymentSuccessUrl(String url);

    void openUrl(String url);

    void updateSid(String sid, JsCallback callback);

    void updateSid(String sid);

    void updateSid(String sid, String callBack);

    Navigator getNavigator();

    void refreshSession();

    void loadTheme(boolean needUnZip, DataCallback<Boolean> callback);

    void requestLocation(DataCallback<double[]> callback);

    void share(ShareForm form);

    void refreshWeex(String url, JsCallback callback);

    void onLoginSuccess(String userId);

    void openUrlActivity(String url, boolean isParam);

    void keepLogin();

    void loadThemeList(DataCallback callback);
}
