/*
 * A non-cancelable horizontal progress dialog driven by a DownloadTask through update, which shows
 * the percent downloaded and closes the dialog once the downloaded bytes reach a known total.
 */
package com.app.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.app.download.DownloadTask;

/**
 * 下载进度对话框
 */
public class DownloadDialog extends ProgressDialog implements ProgressView {

    /**
     * @param theme    主题, 0为默认
     * @param layoutId 自定义布局, -1为不用
     */
    public DownloadDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setTitle("正在下载");
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the current/max number text, leaving only the bar and percentage.
        setProgressNumberFormat(null);
        setMax(100);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 按任务的已下载/总大小显示进度, 未显示时先显示; 下载完时关闭
     */
    public void update(DownloadTask task) {
        long total = task.getTotalBytes();
        // Completion can only be detected when the total is known; with a total of 0 or less the
        // dialog stays open at 0.
        if (total > 0 && task.getDownloadedBytes() >= total) {
            dismiss(task);
            return;
        }
        if (!isShowing()) {
            show();
        }
        // Multiplying in long before dividing keeps small fractions: 512 of 2048 bytes gives 51200
        // / 2048 = 25.
        int progress = total > 0 ? (int) (task.getDownloadedBytes() * 100 / total) : 0;
        setProgress(Math.max(0, Math.min(100, progress)));
    }

    public void dismiss(DownloadTask task) {
        if (isShowing()) {
            dismiss();
        }
    }
}
