/*
 * Base for presenters: a subclass supplies its view through getView, and after a request
 * checkCallbackData turns the result into calls on that view, returning whether the data can be
 * used. Lifecycle hooks do nothing by default. cancelRequests cancels through the shared
 * HTTPCaller instance, not per presenter.
 */
package com.app.presenter;

import android.content.Intent;

import com.app.callback.DataView;
import com.app.controller.AppController;
import com.app.model.net.HTTPCaller;
import com.app.model.protocol.GeneralResultP;

/**
 * Presenter基类
 */
public abstract class BasePresenter {

    public abstract DataView getView();

    public void release() {
    }

    public AppController getController() {
        return AppController.getInstance();
    }

    public boolean isConnected() {
        return getController().isNetworkAvailable();
    }

    /**
     * 取消正在进行的请求
     */
    public void cancelRequests() {
        HTTPCaller.Instance().cancelAll();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 请求结束后检查返回的数据: 没有网络、网络失败或服务器返回错误时通知视图
     *
     * @return 数据可用时返回true
     */
    protected boolean checkCallbackData(GeneralResultP result) {
        DataView view = getView();
        // Runs before any outcome is reported, so the view is told the request ended on success
        // too.
        view.requestDataFinish();
        if (result == null) {
            if (isConnected()) {
                view.requestDataFail(null);
            } else {
                view.netUnable();
            }
            return false;
        }
        if (!result.isErrorNone()) {
            view.requestDataFail(result.getError_reason());
            return false;
        }
        return true;
    }
}
