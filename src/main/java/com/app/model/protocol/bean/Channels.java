/*
 * Response for the about page: a service phone, weixin_no, qq_flock, and a cooperation email and
 * phone number, all as strings shown through ChannelsView.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.GeneralResultP;

/**
 * 关于我们的联系渠道
 */
public class Channels extends GeneralResultP {
    public String service_phone;
    public String weixin_no;
    public String qq_flock;
    public String cooperation_email;
    public String cooperation_phone_number;

    public String getService_phone() {
        return service_phone;
    }

    public String getWeixin_no() {
        return weixin_no;
    }

    public String getQq_flock() {
        return qq_flock;
    }

    public String getCooperation_email() {
        return cooperation_email;
    }

    public String getCooperation_phone_number() {
        return cooperation_phone_number;
    }
}
