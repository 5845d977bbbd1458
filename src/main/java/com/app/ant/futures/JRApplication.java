package com.app.ant.futures;

import com.app.ant.futures.activity.LauncherActivity;
import com.app.ant.futures.app.AppNavigator;
import com.app.controller.ActionController;
import com.app.controller.BaseApplication;
import com.app.model.AppInfo;
import com.app.model.AppOptions;

public class JRApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppOptions config = new AppOptions(this);
        config.encodedHost = com.app.ant.futures.app.AppConfig.encodedHost;
        config.webDistUrl = com.app.ant.futures.app.AppConfig.webDistUrl;
        config.hybridUrl = com.app.ant.futures.app.AppConfig.hybridUrl;
        config.appChannel = com.app.ant.futures.app.AppConfig.appChannel;
        config.loginPlatforms = com.app.ant.futures.app.AppConfig.loginPlatforms;
        config.serviceClass = JRService.class;
        config.pushServiceClass = JRPushService.class;
        config.setDebugMode(com.app.ant.futures.app.AppConfig.debugMode);
        config.setLogEnabled(com.app.ant.futures.app.AppConfig.logEnabled);
        config.analyticsKey = com.app.ant.futures.app.AppConfig.analyticsKey;
        config.retryCount = com.app.ant.futures.app.AppConfig.retryCount;
        config.iconResId = R.mipmap.ic_launcher;
        config.webDistUrl = com.app.ant.futures.app.AppConfig.webDistUrl;
        config.launcherActivity = LauncherActivity.class; //启动页
        config.navigator = new AppNavigator();
        config.enabled = true;
        config.homeActivity = com.app.ant.futures.app.AppConfig.homeActivity;
        ActionController.getInstance().init(this, config, AppInfo.getInstance());
    }
}
