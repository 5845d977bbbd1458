/*
 * Builds the app-wide configuration when the process starts and hands it to the shared
 * AppController. onCreate copies build settings from the app package's AppConfig constants into
 * the core AppConfig, adds the service classes, push icon, launcher screen and navigator, and only
 * then calls init, so the controller receives a fully filled config.
 */
package com.app.ant.futures;

import com.app.ant.futures.activity.LauncherActivity;
import com.app.ant.futures.app.AppNavigator;
import com.app.activity.CoreApplication;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppInfo;

public class JRApplication extends CoreApplication {
    @Override
    public void onCreate() {
        // The base class's setup runs before any config is built.
        super.onCreate();
        AppConfig config = new AppConfig(this);
        config.encodedHost = com.app.ant.futures.app.AppConfig.encodedHost;
        config.webDistUrl = com.app.ant.futures.app.AppConfig.webDistUrl;
        config.hybridUrl = com.app.ant.futures.app.AppConfig.hybridUrl;
        config.channelId = com.app.ant.futures.app.AppConfig.appChannel;
        config.loginPlatforms = com.app.ant.futures.app.AppConfig.loginPlatforms;
        config.serviceClass = JRService.class;
        config.pushServiceClass = JRPushService.class;
        config.setDebuggable(com.app.ant.futures.app.AppConfig.debugMode);
        config.setLogEnabled(com.app.ant.futures.app.AppConfig.logEnabled);
        config.analyticsKey = com.app.ant.futures.app.AppConfig.analyticsKey;
        config.retryCount = com.app.ant.futures.app.AppConfig.retryCount;
        config.pushIcon = R.mipmap.ic_launcher;
        config.webDistUrl = com.app.ant.futures.app.AppConfig.webDistUrl;
        config.splashActivityClass = LauncherActivity.class; //启动页
        config.navigator = new AppNavigator();
        config.enabled = true;
        config.homeActivityClass = com.app.ant.futures.app.AppConfig.homeActivity;
        // init receives the application, the finished config and the AppInfo singleton.
        AppController.getInstance().init(this, config, AppInfo.getInstance());
    }
}
