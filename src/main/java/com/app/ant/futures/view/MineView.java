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
    void onLoadUrl(String url);

    void onProductsLoaded();

    /**
     * 打开订单页
     */
    void openErrorUrl(String url);

    void showNickname(String nickname);
}
