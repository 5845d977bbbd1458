/*
 * View callback for PasswordUpdatePresenter, told when the identity submission succeeds.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 实名认证
 */
public interface ChangePasswordView extends DataView {

    void onPasswordChanged();
}
