/*
 * Holds download settings: target folder, thread count, retry limit, file name resolver and a
 * lazily built queue. The folder is on external storage when it is mounted, otherwise in the app's
 * internal files folder, and both end in a download subfolder.
 */
package com.app.download;

import android.content.Context;
import android.os.Environment;

import com.app.model.RuntimeData;

import java.io.File;

/**
 * 下载配置文件
 */
public class DownloadConfig {
    private DownloadQueue queue;
    private FileNameResolver nameResolver;
    private String downloadDir;
    private int threadCount;
    private int maxRetries;

    /**
     * Mount state is read once here, so a config created while storage is unmounted keeps the
     * internal folder even after storage returns.
     */
    private DownloadConfig() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            downloadDir = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + "download";
        } else {
            downloadDir = RuntimeData.getInstance().getContext().getFilesDir() + File.separator
                    + "download";
        }
        threadCount = 2;
        maxRetries = 2;

        nameResolver = new DefaultFileNameResolver();
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Built on the first call for the manager passed then; later calls return that same queue
     * whatever manager they pass.
     */
    public DownloadQueue getQueue(DownloadManager downloadManager) {
        if (queue == null) {
            queue = DownloadQueueFactory.create(downloadManager);
        }
        return queue;
    }

    public FileNameResolver getNameResolver() {
        return nameResolver;
    }

    public static class Builder {
        private DownloadConfig config;

        public Builder(Context context) {
            config = new DownloadConfig();
        }

    }

    public static DownloadConfig create(DownloadManager downloadManager) {
        return new DownloadConfig();
    }

}
