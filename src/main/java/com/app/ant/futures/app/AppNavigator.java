/*
 * Implements the navigation contract by opening every URL in a WebActivity, with the given name as
 * the page title. The share and action-bar flags are accepted but not used, and no URL maps to a
 * tab.
 */
package com.app.ant.futures.app;

import com.app.activity.WebActivity;
import com.app.controller.AppController;
import com.app.controller.Navigator;
import com.app.model.page.WebForm;

/**
 * 页面导航: 网址都用WebActivity打开
 */
public class AppNavigator implements Navigator {

    /**
     * 没有tab页
     */
    @Override
    public String getTabUrl(String url) {
        return null;
    }

    @Override
    public void open(String url, String name, boolean isShare) {
        WebForm form = new WebForm();
        form.setUrl(url);
        form.title = name;
        // Passes false for the add-to-stack flag and -1 for the flags argument.
        AppController.getInstance().openActivity(WebActivity.class, form, false, -1);
    }

    @Override
    public void openTask(String url, String name, boolean isShare, boolean hasActionBar) {
        open(url, name, isShare);
    }
}
