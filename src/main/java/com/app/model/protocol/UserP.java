/*
 * User detail response shown through UserInfoView. auth_status is an int code and id_no a string,
 * and the type also serves as a page model.
 */
package com.app.model.protocol;

import com.app.model.param.PageModel;

/**
 * 用户信息
 */
public class UserP extends GeneralResultP implements PageModel {
    public String nickname;
    public String mobile;
    public int auth_status;
    public String id_no;

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public int getAuth_status() {
        return auth_status;
    }

    public String getId_no() {
        return id_no;
    }
}
