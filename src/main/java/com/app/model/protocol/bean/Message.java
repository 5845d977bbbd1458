/*
 * One site message with its id, title, content and a preformatted creation text.
 * MessagesPresenter.markRead sets read_status to 1 in place after the server accepts the click.
 */
package com.app.model.protocol.bean;

import com.app.model.param.PageModel;

/**
 * 站内消息
 */
public class Message implements PageModel {
    public String id;
    public String title;
    public String content;
    public String created_at_text;
    // 0 未读, 1 已读
    public int read_status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public int getRead_status() {
        return read_status;
    }
}
