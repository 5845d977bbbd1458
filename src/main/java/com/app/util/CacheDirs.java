package com.app.util;

import com.app.model.AppConfig2;

/**
 * 应用的文件目录
 */
public class CacheDirs {

    public static String getBaseDir() {
        return AppConfig2.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir() {
        return AppConfig2.getInstance().getContext().getCacheDir().getAbsolutePath();
    }
}
