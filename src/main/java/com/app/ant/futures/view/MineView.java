/*
 * Callbacks the home presenter uses to push results into the home screen and side menu;
 * startRequestData comes in through DataView.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 首页与侧边栏
 */
public interface MineView extends DataView {

    void onLogout();

    /**
     * 未读消息数(文本)
     */
    void showUnreadCount(String count);

    void onProductsLoaded();

    /**
     * 打开订单页
     */
    void openOrderUrl(String url);

    void showNickname(String nickname);
}
