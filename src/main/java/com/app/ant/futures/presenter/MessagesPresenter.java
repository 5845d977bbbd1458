/*
 * Keeps a paged list of site messages for the message center. refresh replaces the list with the
 * first page, and loadMore appends the page after lastPage. markRead sets read_status on matching
 * entries once the server accepts the click. Each step reports to the view through its callback.
 * getMessages returns the same live list the presenter changes, so an adapter that holds it sees
 * every update.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.MessagesView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.Message;
import com.app.model.protocol.bean.Messages;
import com.app.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessagesPresenter extends BasePresenter {
    private MessagesView view;
    /**
     * Live list shared with callers of getMessages. It is cleared only by a successful refresh.
     */
    private List<Message> messages = new ArrayList<>();
    // 最后载入的一页
    private Messages lastPage;

    public MessagesPresenter(MessagesView view) {
        this.view = view;
    }

    @Override
    public MessagesView getView() {
        return view;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * 刷新: 重新载入第一页
     */
    public void refresh() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getMessages(null, new DataCallback<Messages>() {
            @Override
            public void dataCallback(Messages obj) {
                if (checkCallbackData(obj)) {
                    // The list is cleared inside the callback, so the old entries stay visible
                    // until the new first page arrives.
                    messages.clear();
                    addPage(obj);
                    view.onMessagesLoaded();
                }
            }
        });
    }

    /**
     * 加载下一页; 过了最后一页服务器重复最后一页, 不再追加
     */
    public void loadMore() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getMessages(lastPage, new DataCallback<Messages>() {
            @Override
            public void dataCallback(Messages obj) {
                if (checkCallbackData(obj)) {
                    // Appends only when the page number grows. For example, if lastPage is page 3
                    // and the server answers page 3 again, nothing is added and no duplicates
                    // appear. The view is still told that loading ended.
                    if (lastPage == null || obj.getCurrent_page() > lastPage.getCurrent_page()) {
                        addPage(obj);
                    }
                    view.onMessagesLoaded();
                }
            }
        });
    }

    /**
     * 标记已读
     */
    public void markRead(final String id) {
        view.startRequestData();
        ApiServiceImpl.getInstance().clickMessage(id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP obj) {
                if (checkCallbackData(obj)) {
                    for (Message message : messages) {
                        // id is the receiver of equals, so a message with a null id is skipped
                        // rather than throwing. Every matching message is marked.
                        if (id.equals(message.getId())) {
                            message.read_status = 1;
                        }
                    }
                    view.onMessageRead();
                }
            }
        });
    }

    /**
     * The page is recorded even when it holds no messages, so the next loadMore continues from it.
     */
    private void addPage(Messages page) {
        if (page.getSite_messages() != null) {
            messages.addAll(page.getSite_messages());
        }
        lastPage = page;
    }
}
