/*
 * Loads the contact and cooperation channels for the about page. loadChannels tells the view a
 * request has started, calls the about endpoint, and hands the result to showChannels only when
 * checkCallbackData accepts it.
 */
package com.app.ant.futures.presenter;

import com.app.ant.futures.view.ChannelsView;
import com.app.controller.DataCallback;
import com.app.controller.web.ApiServiceImpl;
import com.app.model.protocol.bean.Channels;
import com.app.presenter.BasePresenter;

/**
 * 关于我们: 客服与合作渠道
 */
public class ChannelsPresenter extends BasePresenter {
    private ChannelsView view;

    public ChannelsPresenter(ChannelsView view) {
        this.view = view;
    }

    @Override
    public ChannelsView getView() {
        return view;
    }

    public void loadChannels() {
        view.startRequestData();
        ApiServiceImpl.getInstance().getAbout(new DataCallback<Channels>() {
            @Override
            public void dataCallback(Channels obj) {
                // A rejected result is dropped here, and showChannels is not called.
                if (checkCallbackData(obj)) {
                    view.showChannels(obj);
                }
            }
        });
    }
}
