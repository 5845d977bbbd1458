package com.app.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.app.download.DownloadTask;

/**
 * 下载进度对话框
 */
public class DownloadDialog extends ProgressDialog implements ProgressView {
    private final int layoutId;
    private ProgressBar customBar = null;

    /**
     * @param theme    主题, 0为默认
     * @param layoutId 自定义布局(其中的进度条id为android.R.id.progress), -1为不用
     */
    public DownloadDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        this.layoutId = layoutId;
        setTitle("正在下载");
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setProgressNumberFormat(null);
        setMax(100);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId != -1) {
            setContentView(layoutId);
            View bar = findViewById(android.R.id.progress);
            if (bar instanceof ProgressBar) {
                customBar = (ProgressBar) bar;
                customBar.setMax(100);
            }
        }
    }

    /**
     * 按任务的已下载/总大小显示进度, 未显示时先显示
     */
    public void update(DownloadTask task) {
        if (!isShowing()) {
            show();
        }
        long total = task.getTotalBytes();
        int progress = total > 0 ? (int) (task.getDownloadedBytes() * 100 / total) : 0;
        setProgress(Math.max(0, Math.min(100, progress)));
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (customBar != null) {
            customBar.setProgress(progress);
        }
    }

    public void dismiss(DownloadTask task) {
        if (isShowing()) {
            dismiss();
        }
    }
}
