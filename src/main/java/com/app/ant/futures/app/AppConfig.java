/*
 * Static defaults for the server address, channel, login platforms, debug and log switches,
 * analytics key, retry count and home page. Every field is public and non-final, so any of them
 * can be reassigned before they are read.
 */
package com.app.ant.futures.app;

import android.app.Activity;

import com.app.ant.futures.activity.MainWebActivity;

/**
 * 应用的静态配置, 由JRApplication读入com.app.model.AppConfig
 */
public class AppConfig {
    // 服务器地址(Base64): "http://127.0.0.1:8090", 本机替身服务器的默认地址
    public static String encodedHost = "aHR0cDovLzEyNy4wLjAuMTo4MDkw";
    // 不使用网页包
    public static String webDistUrl = "";
    public static String hybridUrl = "";
    // 渠道
    public static String appChannel = "official";
    public static String loginPlatforms = "";
    public static boolean debugMode = false;
    public static boolean logEnabled = false;
    // 统计
    public static String analyticsKey = "";
    public static int retryCount = 3;
    // 首页
    public static Class<? extends Activity> homeActivity = MainWebActivity.class;
}
