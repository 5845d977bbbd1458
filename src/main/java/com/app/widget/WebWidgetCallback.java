/*
 * Adds a navigation event, keyed by an int type, to WebWidgetView.
 */
package com.app.widget;

import com.app.webwidget.WebWidgetView;

/**
 * 网页控件的回调, 带导航事件
 */
public interface WebWidgetCallback extends WebWidgetView {

    void onNavigate(int type);
}
