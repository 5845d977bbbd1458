/*
 * Central page contract for opening activities with parameters and for reaching the current
 * activity, the context and the config. It also builds server and page URLs, runs update checks
 * and downloads, keeps a key-value temp store and sends broadcasts.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.model.page.ActivityParams;

/**
 * 页面控制器
 */
public interface PageController {

    void openActivity(Class<? extends Activity> cls, ActivityParams params, boolean isAddStack, int flags);

    Activity getCurrentActivity();

    Context getContext();

    AppConfig getConfig();

    String getServerUrl(String name);

    String buildPageUrl(String url, boolean isParam);

    void checkUpdate(boolean manual);

    void startDownload(DownloadTask task);

    Object getTemp(String key, boolean remove);

    void putTemp(String key, Object value);

    void removeTemp(String key);

    void sendBroadcast(Intent intent, String receiverPermission);
}
