/*
 * Presenter for the web widget, exposing the controller's function controller, which the widget
 * uses as its script interface, URL filter, page-event sink and download starter.
 */
package com.app.webwidget;

import com.app.callback.DataView;
import com.app.controller.FunctionController;
import com.app.presenter.BasePresenter;

public class WebWidgetPresenter extends BasePresenter {

    @Override
    public DataView getView() {

        return null;
    }

    @Override
    public void release() {
    }

    /**
     * 获取网页功能控制器
     */
    public FunctionController getFunctionController() {
        // Delegates to the controller from BasePresenter on each call.
        return getController().getFunctionController();
    }
}
