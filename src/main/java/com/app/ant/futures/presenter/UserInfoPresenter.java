/*
 * Fetches the current user's details from the user detail endpoint. The view is first told a
 * request has started, and the UserP is handed to showUserInfo only when checkCallbackData accepts
 * it.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.UserInfoView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.protocol.UserP;
import com.app.presenter.BasePresenter;

/**
 * 个人信息
 */
public class UserInfoPresenter extends BasePresenter {
    private UserInfoView view;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
    }

    @Override
    public UserInfoView getView() {
        return view;
    }

    public void loadUser() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getUserDetail(new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP obj) {
                if (checkCallbackData(obj)) {
                    view.showUserInfo(obj);
                }
            }
        });
    }
}
