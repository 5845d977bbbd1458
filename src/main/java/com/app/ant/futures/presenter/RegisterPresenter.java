/*
 * Runs sign-up in steps. sendSmsCode keeps the token the server returns, register sends that token
 * with the code, mobile and password through the same login call used for password login, and
 * afterRegister fetches a product URL for the view to open. register needs an accepted sendSmsCode
 * first, because until then the token is null.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.RegisterView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.AuthB;
import com.app.model.protocol.bean.ProductsB;
import com.app.presenter.BasePresenter;

/**
 * 注册
 */
public class RegisterPresenter extends BasePresenter {
    private RegisterView view;
    /**
     * Set only by an accepted sendSmsCode reply and read by register; each newer accepted code
     * request overwrites it.
     */
    private String smsToken;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
    }

    @Override
    public RegisterView getView() {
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
     * 用验证码注册(服务器建立账号并登录)
     */
    public void register(String mobile, String code, String psw) {
        view.startRequestData();
        // Sends the token left by the last accepted sendSmsCode, or null if none arrived, which is
        // the same value password login passes.
        ApiServiceImpl.getInstance().login(smsToken, code, mobile, psw, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkCallbackData(obj)) {
                    RuntimeData.getInstance().setLogin(true);
                    view.onRegisterSuccess();
                }
            }
        });
    }

    /**
     * 注册后取首页产品的网址
     */
    public void afterRegister() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getProductDetail(new DataCallback<ProductsB>() {
            @Override
            public void dataCallback(ProductsB obj) {
                if (checkCallbackData(obj)) {
                    view.openUrl(obj.getUrl());
                }
            }
        });
    }
}
