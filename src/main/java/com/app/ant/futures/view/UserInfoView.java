/*
 * Receives the UserP loaded by UserInfoPresenter for display.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;
import com.app.model.protocol.UserP;

/**
 * 个人信息
 */
public interface UserInfoView extends DataView {

    void showUserInfo(UserP userP);
}
