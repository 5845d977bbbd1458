/*
 * One page of site messages with its page number and page count; MessagesPresenter compares
 * current_page to skip a repeated page.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.GeneralResultP;

import java.util.List;

/**
 * 站内消息分页
 */
public class Messages extends GeneralResultP {
    public List<Message> site_messages;
    public int current_page;
    public int total_page;

    public List<Message> getSite_messages() {
        return site_messages;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }
}
