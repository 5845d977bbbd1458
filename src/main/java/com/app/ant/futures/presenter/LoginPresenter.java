/*
 * Resets a password with an SMS code in two steps. sendSmsCode requests a code and keeps the
 * returned SMS token; login then sends that token, the code, the new password and the phone to the
 * password update endpoint. The token lives only in this instance, so both calls must go through
 * the same presenter. If sendSmsCode has not succeeded first, a null token is sent.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.LoginView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.AuthB;
import com.app.presenter.BasePresenter;

/**
 * 修改密码(用验证码重设)
 */
public class LoginPresenter extends BasePresenter {
    private LoginView view;
    /**
     * Set by each successful sendSmsCode and reused by every later login call until it is
     * replaced.
     */
    private String smsToken;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public LoginView getView() {
        return view;
    }

    /**
     * 获取验证码
     */
    public void sendSmsCode(String mobile) {
        view.startRequestData();
        ApiServiceImpl.getInstance().sendAuthCode(mobile, new DataCallback<AuthB>() {
            @Override
            public void dataCallback(AuthB obj) {
                if (checkCallbackData(obj)) {
                    smsToken = obj.getSms_token();
                    view.onSmsSent();
                }
            }
        });
    }

    /**
     * 重设密码
     */
    public void login(String phone, String code, String psw) {
        view.startRequestData();
        // The literal "1" fills the is_update_password argument.
        ApiServiceImpl.getInstance().updatePassword(smsToken, code, psw, phone, "1", new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkCallbackData(obj)) {
                    view.onLoginSuccess();
                }
            }
        });
    }
}
