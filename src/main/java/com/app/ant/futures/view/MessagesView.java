/*
 * Told when MessagesPresenter finishes loading a page or marking a message read.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;

/**
 * 消息中心
 */
public interface MessagesView extends DataView {

    void onMessagesLoaded();

    void onMessageRead();
}
