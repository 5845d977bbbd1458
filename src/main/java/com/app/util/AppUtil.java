/*
 * Reads app state from two sources: the dist/app.json under the files directory from CacheDirs,
 * parsed as UTF-8 text by fastjson, and the current activity that RuntimeData holds.
 */
package com.app.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.app.model.RuntimeData;

import java.io.File;
import java.nio.file.Files;

/**
 * 应用状态
 */
public class AppUtil {

    /**
     * 解析已下载的网页包配置 dist/app.json, 没有或解析失败时返回null
     */
    public static Object getParsedData() {
        try {
            File file = new File(CacheDirs.getBaseDir() + "/dist/app.json");
            return JSON.parse(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 程序是否进入后台: 停止的页面仍是最后显示的页面时, 没有别的页面接着显示
     */
    public static boolean isBackground(Context context) {
        // Reference equality: true only for the very object stored as current.
        return RuntimeData.getInstance().getCurrentActivity() == context;
    }
}
