/*
 * Supplies this app's versions of the WebController actions: system share, page refresh, login
 * flag, opening URLs in WebActivity, session renewal and the theme list request. Actions that
 * receive a JsCallback answer it with status true and the URL as soon as the action has been
 * started, without waiting for its outcome.
 */
package com.app.controller;

import android.content.Intent;

import com.app.activity.WebActivity;
import com.app.bridge.JsCallback;
import com.app.controller.web.WebController;
import com.app.model.RuntimeData;
import com.app.model.ShareForm;
import com.app.model.net.HTTPCaller;
import com.app.model.page.ActivityParams;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.common.json.JsonData;

/**
 * 网页功能控制器
 */
public class FunctionController extends WebController {

    /**
     * 调用系统分享
     */
    @Override
    public void share(ShareForm form) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, form.title);
        intent.putExtra(Intent.EXTRA_TEXT, form.content + " " + form.url);
        Intent chooser = Intent.createChooser(intent, form.title);
        // NEW_TASK lets the chooser start even when the controller's context is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getController().getContext().startActivity(chooser);
        // Success is reported once the chooser is shown; whether the user actually shared anything
        // is never known here.
        callbackStatus(form.callback, form.url);
    }

    /**
     * 配置更新后刷新页面
     */
    @Override
    public void refreshWeex(String url, JsCallback callback) {
        // The null cast selects the ActivityParams overload inherited from WebController instead
        // of calling this String, JsCallback method again.
        refreshWeex((ActivityParams) null);
        callbackStatus(callback, url);
    }

    @Override
    public void onLoginSuccess(String userId) {
        // Only the persisted login flag changes; userId is not stored.
        RuntimeData.getInstance().setLogin(true);
    }

    @Override
    public void openUrlActivity(String url, boolean isParam) {
        openUrlActivity(WebActivity.class, url, isParam);
    }

    /**
     * 保持登录: 重新激活会话
     */
    @Override
    public void keepLogin() {
        AppController.getInstance().requestSession(new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP p) {
                // Only a reply with no error replaces the sid, and the current token is kept with
                // it. A failed or null reply leaves the old session in place.
                if (p != null && p.isErrorNone()) {
                    RuntimeData.getInstance().saveSession(p.getSid(), RuntimeData.getInstance().getToken());
                }
            }
        });
    }

    @Override
    public void loadThemeList(DataCallback callback) {
        // Goes straight to HTTPCaller, so the common sid and version parameters are appended and
        // the callback runs on the main thread, with null on any failure.
        HTTPCaller.Instance().get(ClientThemesP.class, RuntimeData.getInstance().getApiUrl("/api/client_themes"), callback);
    }

    private void callbackStatus(JsCallback callback, String url) {
        if (callback != null) {
            JsonData data = new JsonData();
            data.put("status", true);
            callback.onResult(url, data);
        }
    }
}
