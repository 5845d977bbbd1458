// Stand-in for Umeng's MobclickAgent (page and session statistics). Plain stand-in: there is no analytics
// service behind it here, so the bodies are empty on purpose.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
