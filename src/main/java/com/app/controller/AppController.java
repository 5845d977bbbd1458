/*
 * Central singleton that pages use to reach app-wide services. It opens activities with a
 * serializable "param" extra that parseParam reads back, forwards session, URL-list and update
 * requests to ApiServiceImpl, and takes login state, the current activity and the context from the
 * RuntimeData singleton. getConfig returns null until init has run. A lazily created
 * FunctionController opens URLs and runs downloads, and a plain map holds temporary values by key.
 */
package com.app.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.app.controller.web.ApiServiceImpl;
import com.app.controller.web.ImageLoader;
import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.model.RuntimeData;
import com.app.model.AppInfo;
import com.app.model.page.ActivityParams;
import com.app.model.page.WebForm;
import com.app.model.param.PageModel;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.BaseForm;
import com.app.ui.ActivityManager;
import com.app.widget.UpdateDialogHelper;

import java.util.HashMap;

/**
 * 应用控制器: 页面跳转、会话、登录状态、更新和下载
 */
public class AppController implements PageController {
    /**
     * Created on the first getInstance call; the synchronized accessor stops two threads from each
     * building an instance.
     */
    private static AppController instance = null;
    private AppConfig config = null;
    private FunctionController functionController = null;
    private boolean appStarted = false;
    /**
     * Keyed scratch values; the update callback removes its "checkUpdate_doing" key here whenever
     * a reply arrives.
     */
    private final HashMap<String, Object> temps = new HashMap<>();

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    public static AppController getUserController() {
        return getInstance();
    }

    public static ApiService getDataController() {
        return ApiServiceImpl.getInstance();
    }

    /**
     * Until this runs, getConfig returns null.
     */
    public void init(Application application, AppConfig config, AppInfo appInfo) {
        this.config = config;
        appInfo.init(application, config);
        ImageLoader.getInstance().init(application);
        appInfo.isInit = true;
        appStarted = true;
    }

    /**
     * Each attached activity becomes the RuntimeData current activity, which openActivity then
     * uses to start pages.
     */
    public void attach(Activity activity) {
        RuntimeData.getInstance().registerActivity(activity);
    }

    public void requestSession(DataCallback<GeneralResultP> callback) {
        getDataController().activeDevice(callback);
    }

    public void requestUrlList(DataCallback<ProtocolUrlListP> callback) {
        getDataController().getProtocolUrls(callback);
    }

    public RuntimeData getSession() {
        return RuntimeData.getInstance();
    }

    public boolean isLogin() {
        return RuntimeData.getInstance().isLoggedIn();
    }

    /**
     * Only the persisted login flag is cleared; the sid and token in RuntimeData stay as they are.
     */
    public void logout() {
        RuntimeData.getInstance().setLogin(false);
    }

    public AppInfo getAppInfo() {
        return AppInfo.getInstance();
    }

    public synchronized FunctionController getFunctionController() {
        if (functionController == null) {
            functionController = new FunctionController();
        }
        return functionController;
    }

    public void gotoUrl(String url) {
        getFunctionController().openUrl(url);
    }

    public void setStartState(boolean started) {
        appStarted = started;
    }

    public boolean isAppStarted() {
        return appStarted;
    }

    /**
     * Returns false when there is no active network. It needs a non-null context from RuntimeData
     * to reach the ConnectivityManager.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 打开页面, 参数放在Intent的"param"里
     */
    public void startPage(Activity activity, Class<? extends Activity> cls, PageModel page, boolean isAddStack, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (page != null) {
            intent.putExtra("param", page);
        }
        // Only a BaseForm with isOpenNewTask set gets NEW_TASK plus CLEAR_TASK, which drops the
        // existing back stack so the new page stands alone.
        if (page instanceof BaseForm && ((BaseForm) page).isOpenNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // Any requestCode of 0 or more starts for a result, so the caller's onActivityResult
        // fires; -1 or less starts the page normally.
        if (requestCode > -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void openActivity(Class<? extends Activity> cls, ActivityParams params, boolean isAddStack, int flags) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(getContext(), cls);
        if (params != null) {
            intent.putExtra("param", params);
        }
        // -1 means no extra flags; any other value, including 0, is added as given.
        if (flags != -1) {
            intent.addFlags(flags);
        }
        // With no current activity the intent starts from the RuntimeData context, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when that context is not an Activity.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 读取页面参数
     */
    @SuppressWarnings("unchecked")
    public <T> T parseParam(Intent intent) {
        // Returns null for a null intent or one without a "param" extra. Because the cast is
        // unchecked, a wrong T fails with ClassCastException where the caller assigns the result,
        // not here.
        return intent == null ? null : (T) intent.getSerializableExtra("param");
    }

    /**
     * 网页状态: 1 回到主页面
     */
    public void handleWebStatus(int status, Activity activity) {
        // Only status 1 does anything: the current page's WebForm is re-sent as a local broadcast
        // for receivers registered with LocalBroadcastManager.
        if (status == 1) {
            WebForm form = parseParam(activity.getIntent());
            Intent intent = new Intent("action.com.google.web.load");
            intent.putExtra("param", form);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return RuntimeData.getInstance().getCurrentActivity();
    }

    @Override
    public Context getContext() {
        return RuntimeData.getInstance().getContext();
    }

    @Override
    public AppConfig getConfig() {
        return config;
    }

    @Override
    public String getServerUrl(String name) {
        // Protocol URLs sent by the server win. A name not stored there is treated as a path on
        // the base URL, so "/api/x" becomes baseUrl + "/api/x".
        String url = RuntimeData.getInstance().getUrlStorage().get(name);
        return url != null ? url : RuntimeData.getInstance().getApiUrl(name);
    }

    @Override
    public String buildPageUrl(String url, boolean isParam) {
        // Absolute http or https URLs pass through unchanged. Anything else goes through
        // getServerUrl, so "help" becomes a stored protocol URL or baseUrl + "/help".
        return url.startsWith("http://") || url.startsWith("https://") ? url : getServerUrl(url);
    }

    /**
     * 检查更新, 有新版本时弹出更新对话框
     *
     * @param manual 用户手动检查时, 没有新版本也提示
     */
    @Override
    public void checkUpdate(final boolean manual) {
        getDataController().checkUpdate(new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP p) {
                // Runs first on every reply, null included, so the marker never outlives the
                // request.
                removeTemp("checkUpdate_doing");
                // An update is offered only for a reply with no error and a non-empty file_url. A
                // manual check with any other non-null reply shows the up-to-date message, and a
                // null reply stays silent in both modes.
                if (p != null && p.isErrorNone() && !TextUtils.isEmpty(p.file_url)) {
                    UpdateDialogHelper.getInstance().showUpdateDialog(AppController.this, p, null);
                } else if (manual && p != null) {
                    ActivityManager.getInstance().showText(getContext(), "已是最新版本");
                }
            }
        });
    }

    /**
     * 后台下载, 完成后安装
     */
    @Override
    public void startDownload(DownloadTask task) {
        // true is the autoInstall flag of WebHandler.startDownload, asking for the file to be
        // installed once it is downloaded.
        getFunctionController().startDownload(task.getCurrentUrl(), task.getFileName(), task.getContentType(), true);
    }

    @Override
    public Object getTemp(String key, boolean remove) {
        // With remove true the value is taken out in the same call, so a second read returns null.
        return remove ? temps.remove(key) : temps.get(key);
    }

    @Override
    public void putTemp(String key, Object value) {
        temps.put(key, value);
    }

    @Override
    public void removeTemp(String key) {
        temps.remove(key);
    }

    @Override
    public void sendBroadcast(Intent intent, String receiverPermission) {
        getContext().sendBroadcast(intent, receiverPermission);
    }
}
