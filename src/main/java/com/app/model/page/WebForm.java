/*
 * Parameters for opening a web page: the URL and title, plus display and caching switches.
 * Caching, back-link checking and the web title start on, and clearing the cache, the title bar
 * and the progress display start off.
 */
package com.app.model.page;

/**
 * 网页参数
 */
public class WebForm implements ActivityParams {
    public String url = "";
    public String title = "";
    /**
     * Null by default, unlike url and title, which start as empty strings.
     */
    public String webOption = null;
    private boolean cache = true;
    private boolean clearCache = false;
    // 是否检测返回链接
    private boolean checkBack = true;
    private boolean showWebTitle = true;
    private boolean showTitleBar = false;
    private boolean showProgress = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCache() {
        return cache;
    }

    public boolean isClearCache() {
        return clearCache;
    }

    public boolean isCheckBack() {
        return checkBack;
    }

    public boolean isShowWebTitle() {
        return showWebTitle;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
