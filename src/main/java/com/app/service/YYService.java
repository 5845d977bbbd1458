/*
 * Started service that, for intents whose "type" extra is 1, reports the "back" flag to the server
 * as a client status of background or foreground, with no callback. It refuses binding and asks
 * not to be restarted if it is killed.
 */
package com.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.app.controller.AppController;

/**
 * 后台服务: 向服务器报告程序在前台还是后台
 */
public class YYService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("type", 0) == 1) {
            boolean back = intent.getBooleanExtra("back", false);
            AppController.getDataController().updateClientStatus(back ? "background" : "foreground", null);
        }
        return START_NOT_STICKY;
    }
}
