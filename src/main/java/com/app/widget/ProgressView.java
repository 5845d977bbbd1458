package com.app.widget;

/**
 * 显示进度的视图
 */
public interface ProgressView {

    /**
     * @param progress 进度, 0-100
     */
    void setProgress(int progress);
}
