/*
 * Submits a name and an ID number to the identity update endpoint and calls onPasswordChanged on
 * the view when checkCallbackData accepts the answer. The method and the callback carry password
 * names, but the call sends only the name and the ID number.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.ChangePasswordView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;

/**
 * 实名认证
 */
public class PasswordUpdatePresenter extends BasePresenter {
    private ChangePasswordView view;

    public PasswordUpdatePresenter(ChangePasswordView view) {
        this.view = view;
    }

    @Override
    public ChangePasswordView getView() {
        return view;
    }

    /**
     * 提交姓名和身份证号
     */
    public void updatePassword(String name, String idNo) {
        view.startRequestData();
        ApiServiceImpl.getInstance().updateIdentity(name, idNo, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                // When the result is rejected, the view's success callback is not called.
                if (checkCallbackData(obj)) {
                    view.onPasswordChanged();
                }
            }
        });
    }
}
