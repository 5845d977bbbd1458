/*
 * Thin wrapper over android.util.Log. Every method writes only while the static DEBUG flag is
 * true, and the long-named methods forward to the short ones. Messages pass through
 * String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.app.util;

import android.util.Log;

/**
 * 日志, DEBUG为true时输出
 */
public class Logger {
    public static boolean DEBUG = false;
    /**
     * Default tag used by log(msg) and by warn.
     */
    private static final String TAG = "ant";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void warn(String msg) {
        if (DEBUG) Log.w(TAG, String.valueOf(msg));
    }
}
