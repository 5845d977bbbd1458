/*
 * Receives the about-page channels after ChannelsPresenter's request succeeds.
 */
package com.app.ant.futures.view;

import com.app.callback.DataView;
import com.app.model.protocol.bean.Channels;

/**
 * 关于我们
 */
public interface ChannelsView extends DataView {

    void showChannels(Channels channels);
}
