/*
 * Handles password login and the lookup of the main page address. Each call shows the request
 * state on PasswordLoginView and reports back only when checkCallbackData accepts the reply. A
 * successful login persists the logged-in flag in RuntimeData before the view is told.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.PasswordLoginView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.ProductsB;
import com.app.presenter.BasePresenter;

/**
 * 登录
 */
public class PasswordLoginPresenter extends BasePresenter {
    private PasswordLoginView view;

    public PasswordLoginPresenter(PasswordLoginView view) {
        this.view = view;
    }

    @Override
    public PasswordLoginView getView() {
        return view;
    }

    /**
     * 手机号和密码登录
     */
    public void loginByPassword(String mobile, String psw) {
        view.startRequestData();
        // The two leading nulls are the slots RegisterPresenter fills with the SMS token and code,
        // so one login call serves both password login and sign-up.
        ApiServiceImpl.getInstance().login(null, null, mobile, psw, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkCallbackData(obj)) {
                    // The flag is set before onLoginSuccess, so anything the view starts from that
                    // callback already sees a logged-in user.
                    RuntimeData.getInstance().setLogin(true);
                    view.onLoginSuccess();
                }
            }
        });
    }

    /**
     * 取首页产品的网址
     */
    public void loadMainUrl() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getProductDetail(new DataCallback<ProductsB>() {
            @Override
            public void dataCallback(ProductsB obj) {
                if (checkCallbackData(obj)) {
                    view.openMainWeb(obj.getUrl());
                }
            }
        });
    }
}
