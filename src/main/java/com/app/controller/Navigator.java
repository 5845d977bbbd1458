/*
 * Page navigation contract, which AppNavigator fulfils by opening URLs in web pages.
 */
package com.app.controller;

/**
 * 页面导航, 由应用实现
 */
public interface Navigator {

    String getTabUrl(String url);

    void open(String url, String name, boolean isShare);

    void openTask(String url, String name, boolean isShare, boolean hasActionBar);
}
