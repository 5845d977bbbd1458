/*
 * Answer to sendAuthCode; LoginPresenter keeps its sms_token for the password update.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.GeneralResultP;

/**
 * 短信验证码
 */
public class AuthB extends GeneralResultP {
    public String sms_token;

    public String getSms_token() {
        return sms_token;
    }
}
