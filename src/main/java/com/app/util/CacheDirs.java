/*
 * Gives the absolute paths of the app's internal files and cache directories, taken from the
 * context held in RuntimeData.
 */
package com.app.util;

import com.app.model.RuntimeData;

/**
 * 应用的文件目录
 */
public class CacheDirs {

    public static String getBaseDir() {
        return RuntimeData.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    public static String getCacheDir() {
        return RuntimeData.getInstance().getContext().getCacheDir().getAbsolutePath();
    }
}
