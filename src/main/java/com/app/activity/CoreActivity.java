/*
 * Provides an abstract base Activity for the app's screens. onCreate runs a fixed chain of hooks:
 * onBeforeCreate, super.onCreate, orientation, a reflective layout lookup, then onAfterCreate.
 * After that, most lifecycle, key, new-intent and activity-result events are passed on to the
 * registered CoreWidget set, the attached CoreFragment and the presenter. A startup flow starts
 * from checkPermissions or netCallback and goes through appStart, which waits for parsed data,
 * obtains a session and URL list through AppController, checks connectivity and ends in the
 * startFinish hook. The class also owns one progress dialog, a button-only alert builder and a
 * Handler timer that polls for network after sending the user to settings.
 */
package com.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.fragment.ActivityHost;
import com.app.fragment.CoreFragment;
import com.app.presenter.BasePresenter;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.core.R;
import com.app.callback.ActivityResultListener;
import com.app.model.RuntimeData;
import com.app.model.param.PageModel;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.ui.ActivityManager;
import com.app.ui.DialogClickListener;
import com.app.util.Logger;
import com.app.util.AppUtil;
import com.app.util.CacheDirs;
import com.app.util.FileUtils;
import com.app.util.SystemUtil;
import com.app.widget.CoreWidget;
import com.app.widget.NetCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class CoreActivity extends AppCompatActivity
        implements ActivityHost, NetCallback {
    /**
     * Shared by every CoreActivity instance; true means the app is treated as being in the
     * background. onResume flips it to false and reports foreground, and checkBack sets it from
     * AppUtil.isBackground, so a service intent is sent only on a transition. It starts true, so
     * the first resume reports foreground.
     */
    public static boolean isBack = true;
    /**
     * Filled in onCreateContent and used to build the R$layout class name; because it is static,
     * the value last written by any instance is seen by all.
     */
    public static String packageName;
    /**
     * Request code for the combined storage and phone-state request in checkPermissions, matched
     * again in onRequestPermissionsResult.
     */
    private final int PERMS_REQUEST_CODE = 200;
    protected String TAG = "";// TAG管理
    /**
     * Holds the lower-cased class name after onCreate, and onCreateContent rewrites it into the
     * layout field name.
     */
    protected String XMLName = null;
    /**
     * Set from getPresenter in onBeforeCreate. It may be replaced by the widget's presenter in
     * onAfterCreate or by setPresenter. It receives activity results and is released and nulled in
     * onDestroy.
     */
    private BasePresenter presenter = null;
    /**
     * Only one progress dialog exists at a time. onKeyUp treats a non-null value as a dialog on
     * screen and consumes the key.
     */
    private ProgressDialog proDialog = null;
    private CoreWidget iWidget = null;
    /**
     * Created lazily by registerWidget. As a HashSet it ignores duplicates and gives no fixed
     * order when events are passed to the widgets. It is set to null in onDestroy.
     */
    private Set<CoreWidget> widgetSet = null; // 各个组件
    private ActivityResultListener activityResult = null;
    private CoreFragment fragment;
    /**
     * Optional listener told whether the permission request in checkPermissions was accepted or
     * refused.
     */
    private onRequestPermissionsResult onRequestPermissionInterface = null;
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Counts failed network polls in the showOpenNetToast runnable; only cancelTimer resets it to
     * 0.
     */
    private int timerCount = 0;
    /**
     * Set when the user is sent to the app's settings page after a refusal, so onResume runs
     * checkPermissions again on return.
     */
    private boolean isCheckPermission = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-attaches this activity to the AppController singleton once the framework has restored
        // the saved state.
        AppController.getInstance().attach(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getName();
        // A window feature must be requested before content is set, which is why this precedes
        // onCreateContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        XMLName = getClass().getName().toLowerCase();
        // onBeforeCreate runs before super.onCreate, so the presenter exists early. The layout is
        // set only after the orientation lock, and onAfterCreate runs last, once the content view
        // is in place.
        onBeforeCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setRequestedOrientation();
        onCreateContent(savedInstanceState);
        onAfterCreate(savedInstanceState);
    }

    /**
     * 方向    默认是垂直
     */
    protected void setRequestedOrientation() {
        // Hook for subclasses: the default locks the screen to portrait, and an override can pick
        // another orientation or skip the lock.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void onBeforeCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any layout exists; the presenter from getPresenter
        // may later be replaced in onAfterCreate.
        presenter = getPresenter();
    }

    protected void onAfterCreate(Bundle savedInstanceState) {
        // If a widget is created, its presenter replaces the one from getPresenter. registerWidget
        // is called even for null, so widgetSet exists afterwards. The widget then gets the
        // launching intent before the addViewAction hook runs.
        iWidget = onCreateWidget();
        if (iWidget != null)
            presenter = iWidget.getPresenter();
        registerWidget(iWidget);
        if (iWidget != null) {
            iWidget.handleIntent(getIntent());
        }
        addViewAction();
    }

    public void appStart() {
        // When the config is valid and ready and dist/app.json exists but has not been parsed yet,
        // startup waits. A missing file instead resets the version to "0" and startup goes on.
        if (RuntimeData.getInstance().getConfig().isValid() && RuntimeData.getInstance().getConfig().isReady()) {
            String downloadAppPath = CacheDirs.getBaseDir() + "/dist/app.json";
            if (!FileUtils.exists(downloadAppPath))
                RuntimeData.getInstance().setVersion("0");
            else if (AppUtil.getParsedData() == null) {
                showProgress("正在解析数据");
                // Posting on the decor view keeps the retry on the UI thread. It is retried every
                // 1000 ms until AppUtil.getParsedData is non-null, and each pass replaces the
                // progress dialog. The return stops the rest of startup until then.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appStart();
                    }
                }, 1000);
                return;
            }
        }

        if (RuntimeData.getInstance().isInit) {
            // Captured as final so the asynchronous callbacks can pass the same flag on to
            // getTemplate.
            final boolean hasTemplate = RuntimeData.getInstance().hasTemplate();
            if (hasTemplate) {
                getTemplate(hasTemplate);
            } else {
                // Without a template a session is needed first. A null result shows the generic
                // retry text, and an error result shows its reason. On success the session is
                // marked ready, the returned sid is saved and getTemplate continues.
                AppController.getInstance().requestSession(new DataCallback<GeneralResultP>() {
                    @Override
                    public void dataCallback(GeneralResultP p) {
                        if (p != null) {
                            if (!p.isErrorNone())
                                showNetUnableMessage(p.getError_reason());
                            else {
                                RuntimeData.getInstance().setSessionReady(true);
                                AppController.getInstance().getSession().saveSession(p.getSid(), null);
                                getTemplate(hasTemplate);
                            }
                        } else
                            showNetUnableMessage("请检查网络后点击重试");
                    }
                });
            }
        } else {
            // Not initialised and no saved sid means startup cannot go on. If the network is
            // available the retry dialog is shown; only if it is down does netUnable offer network
            // settings, with this activity as callback, so netCallback re-runs appStart.
            if (AppController.getInstance().getSession().getSid() == null) {
                if (AppController.getInstance().isNetworkAvailable())
                    showNetUnableMessage("请检查网络后点击重试");
                else
                    netUnable(CoreActivity.this);
            } else {
                // With a sid the config check is repeated, but here a missing app.json counts as a
                // failure and shows the retry dialog instead of resetting the version.
                if (RuntimeData.getInstance().getConfig().isValid() && RuntimeData.getInstance().getConfig().isReady()) {
                    String downloadAppPath = CacheDirs.getBaseDir() + "/dist/app.json";
                    if (!FileUtils.exists(downloadAppPath)) {
                        showNetUnableMessage("请检查网络后点击重试");
                        return;
                    }
                }
                startFinish(RuntimeData.getInstance().hasTemplate());
            }
        }
    }

    private void showNetUnableMessage(String msg) {
        // Retry/exit dialog for the startup flow. Index 0 (retry) runs appStart again from the
        // top; index 1 (exit) logs out through AppController and ends the process with
        // System.exit(0).
        showMessageDialog("提示", msg, "重试", "退出", this, new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0)
                    appStart();
                else {
                    AppController.getInstance().logout();
                    System.exit(0);
                }
            }
        });
    }

    private void getTemplate(final boolean hasTemplate) {
        // With no sid, startup finishes directly. Otherwise the URL-list request and the network
        // check start together. The URL list only stores protocol URLs on success and does not
        // hold up startup; the network check alone chooses between startFinish and a retry dialog.
        if (AppController.getInstance().getSession().getSid() == null) {
            startFinish(hasTemplate);
        } else {
            AppController.getInstance().requestUrlList(new DataCallback<ProtocolUrlListP>() {
                @Override
                public void dataCallback(ProtocolUrlListP p) {
                    super.dataCallback(p);
                    if (p != null && p.isErrorNone()) {
                        RuntimeData.getInstance().getUrlStorage().save(p.getProtocol_urls());
                    }
                }
            });

            AppController.getInstance().getSession().checkNetwork(true, new DataCallback<Boolean>() {
                @Override
                public void dataCallback(Boolean connected) {
                    super.dataCallback(connected);
                    if (connected) {
                        startFinish(hasTemplate);
                    } else
                        showMessageDialog("提示", "网络不给力,请重试", "重试", "", CoreActivity.this, new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getTemplate(hasTemplate);
                            }
                        });
                }
            });
        }
    }

    /**
     * 检查权限（6.0以上）
     */
    public void checkPermissions() {
        // Above API 22, if either storage-write or phone-state permission is missing, both are
        // requested together and appStart runs only from onRequestPermissionsResult. If both are
        // granted, or on older releases, appStart runs at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, PERMS_REQUEST_CODE);
            } else appStart();
        } else appStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMS_REQUEST_CODE:
                // allow becomes true only when at least one result came back and none is
                // PERMISSION_DENIED. An empty array counts as a refusal.
                boolean allow = false;
                if (grantResults.length > 0) {
                    allow = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            allow = false;
                            break;
                        }
                    }
                    if (allow) {
                        if (onRequestPermissionInterface != null){
                            // Accepted: the listener hears storageAccepted before appStart begins
                            // the startup flow.
                            onRequestPermissionInterface.storageAccepted();
                        }
                        appStart();
                    } else {
                        Logger.warn("6.0获取权限失败!");
                        if (onRequestPermissionInterface != null){
                            onRequestPermissionInterface.storageRefuse();
                        }
                    }
                } else {
                    if (onRequestPermissionInterface != null){
                        onRequestPermissionInterface.storageRefuse();
                    }
                }
                if (!allow) {
                    String msg = "";
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_DENIED) {
                            msg += "存储卡";
                        }
                        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) ==
                                PackageManager.PERMISSION_DENIED) {
                            if (!TextUtils.isEmpty(msg))
                                msg += "和";
                            msg += "电话";
                        }
                    }
                    msg = TextUtils.isEmpty(msg) ? msg : "未获取您的" + msg + "权限,";
                    // The only button opens this app's details page in system settings.
                    // isCheckPermission makes onResume call checkPermissions again when the user
                    // returns, which restarts the whole flow.
                    showMessageDialog("申请权限失败", msg + "应用无法开启。请前往应用权限设置打开权限。", "去打开", "", CoreActivity.this, new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isCheckPermission = true;
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", CoreActivity.this.getPackageName(), null));
                            CoreActivity.this.startActivity(i);
                        }
                    });
                }
                break;
        }
    }

    public void setOnRequestPermissionInterface(onRequestPermissionsResult onRequestPermissionInterface) {
        // Only one listener is kept; passing null removes it, and the result handling checks for
        // null.
        this.onRequestPermissionInterface = onRequestPermissionInterface;
    }

    protected void showStartProcess(boolean show) {
        // True shows a cancelable dialog using the process_dialog_ios layout; false hides any
        // progress dialog.
        if (show)
            showProcess("正在加载...", R.layout.process_dialog_ios, true);
        else
            hideProgress();
    }

    /**
     * Hook called at the end of startup, from appStart or getTemplate, with whether a template
     * exists; it does nothing by default.
     */
    protected void startFinish(boolean hasTemplate) {
    }


    protected void error(String msg) {
        // The default only hides the progress dialog; subclasses can add reporting.
        hideProgress();
    }

    /**
     * 创建控件
     *
     * @return CoreWidget
     */
    protected CoreWidget onCreateWidget() {
        // Default: no widget, so the presenter from getPresenter stays and no widget is added to
        // widgetSet.
        return null;
    }

    /**
     * 注册控件
     *
     * @param widget 控件
     */
    protected void registerWidget(CoreWidget widget) {
        // Created on the first call even when widget is null, so after onAfterCreate the set is
        // non-null until onDestroy clears it. Registering the same widget twice keeps one entry.
        if (widgetSet == null)
            widgetSet = new HashSet<>();
        if (widget != null && !widgetSet.contains(widget))
            widgetSet.add(widget);
    }

    /**
     * 注册控件事件
     */
    protected void addViewAction() {
    }

    /**
     * 获取presenter
     *
     * @return Presenter
     */
    protected BasePresenter getPresenter() {
        // Default: no presenter, so onActivityResult and onDestroy skip the presenter steps.
        return null;
    }

    /**
     * 设置presenter
     */
    public void setPresenter(BasePresenter presenter) {
        // The presenter set here receives activity results and is released in onDestroy.
        this.presenter = presenter;
    }

    public void goTo(Class<? extends Activity> cls) {
        // Every goTo overload ends in AppController.startPage with false; -1 is passed when the
        // caller gives no request code.
        goTo(cls, null);
    }

    public void goTo(Class<? extends Activity> cls, int requestCode) {
        goTo(cls, null, requestCode);
    }

    public void goTo(Class<? extends Activity> cls, PageModel page) {
        goTo(cls, page, -1);
    }

    public void goTo(Class<? extends Activity> cls, PageModel page, int requestCode) {
        AppController.getInstance().startPage(this, cls, page, false, requestCode);
    }

    public void goToForResult(Class<? extends Activity> cls, PageModel page, int requestCode) {
        // Launches directly with startActivityForResult, not through AppController. The page is
        // stored as Serializable under "param", and a null page sends no extras.
        Intent i = new Intent();
        if (page != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", page);
            i.putExtras(bundle);
        }
        i.setClass(this, cls);
        startActivityForResult(i, requestCode);
    }

    public void goToForResult(Class<? extends Activity> cls, int requestCode) {
        Intent i = new Intent();
        i.setClass(this, cls);
        startActivityForResult(i, requestCode);
    }

    public void goToForResult(Class<? extends Activity> cls, String json, int requestCode) {
        Intent i = new Intent();
        // Uses the same "param" key as the PageModel overload; a null or empty string sends no
        // extras.
        if (json != null && !json.equals("")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", json);
            i.putExtras(bundle);
        }
        i.setClass(this, cls);
        startActivityForResult(i, requestCode);
    }

    /**
     * 获取跳转过来的参数
     *
     * @return 泛型
     */
    public <T> T getParam() {
        // T is inferred from the caller's assignment. AppController.parseParam reads the current
        // intent, which onNewIntent replaces.
        return AppController.getInstance().parseParam(getIntent());
    }


    /**
     * 设置layout布局内容
     *
     * @param savedInstanceState 保存的状态
     */
    protected void onCreateContent(Bundle savedInstanceState) {
        try {
            // The layout is found by name. For example, com.app.activity.MainActivity is
            // lower-cased, cut after the last dot to "mainactivity", and has every "activity"
            // removed, giving "activity_main". That field is then read reflectively from
            // packageName.R$layout. If any step fails, an error is logged and no content view is
            // set.
            packageName = getPackageManager().getPackageInfo(getPackageName(),
                    0).packageName;
            Class<?> layoutClass = Class.forName(packageName + ".R$layout");
            XMLName = "activity_"
                    + XMLName.substring(XMLName.lastIndexOf(".") + 1)
                    .replace("activity", "");
            Logger.info("XX", "XMLName:" + XMLName);
            setContentView(layoutClass.getDeclaredField(XMLName).getInt(null));
        } catch (Exception e) {
            Logger.error(TAG, "onCreateContent error : " + e.toString());
        }
    }

    /**
     * 获取资源信息文本
     *
     * @param resId 资源id
     * @return String
     */
    protected String getResString(int resId) {
        // Thin wrapper used by the int-based showProgress and showToast overloads.
        return getString(resId);
    }

    public void showProcess(String message, int layoutId, boolean canCancelable) {
        // Does nothing once the activity is finishing. Any existing dialog is hidden first, so
        // only one exists at a time.
        if (!isFinishing()) {
            hideProgress();
            proDialog = new ProgressDialog(this, R.style.advancedDialog);
            proDialog.setMessage(message);
            proDialog.setCancelable(canCancelable);
            proDialog.show();
            // With layoutId -1 the stock ProgressDialog text is used. Otherwise, after show(), the
            // background is cleared and the content is replaced by the given layout. Its
            // R.id.message TextView, if there is one, gets the message.
            if (layoutId != -1 && proDialog != null) {
                Window window = proDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable());
                proDialog.setContentView(layoutId);
                if (!TextUtils.isEmpty(message)) {
                    TextView tv = (TextView) proDialog.findViewById(R.id.message);
                    if (tv != null) {
                        tv.setText(message);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    protected void showProgress(int msgId) {
        // Each int and String showProgress overload uses the stock layout (-1); without a flag the
        // dialog cannot be cancelled.
        showProgress(getResString(msgId));
    }

    protected void showProgress(int msgId, boolean canCancelable) {
        showProgress(getResString(msgId), canCancelable);
    }

    public void showProgress(String message) {
        showProcess(message, -1, false);
    }

    public void showProgress(String message, boolean canCancelable) {
        showProcess(message, -1, canCancelable);
    }

    public void hideProgress() {
        // The dialog is dismissed only when it is showing and the activity is not finishing;
        // errors from dismiss are printed only in debug builds.
        if ((proDialog != null) && proDialog.isShowing()) {
            try {
                if (!isFinishing()) {
                    proDialog.dismiss();
                    proDialog = null;
                }
            } catch (Exception e) {
                if (Logger.DEBUG)
                    e.printStackTrace();
            }
        }
        // The reference is cleared in every case, so afterwards showProcess and onKeyUp see no
        // dialog.
        proDialog = null;
    }

    /**
     * 取消正在执行的任务
     */
    public void cancelProgress() {
        // Asks each registered widget to cancel its running work; onKeyUp calls this when a
        // progress dialog was up.
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.cancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("coredev", "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The listener set by setActivityResult gets the result first, then the presenter; either
        // may be absent.
        if (activityResult != null) {
            activityResult.onActivityResult(requestCode, resultCode, data);
        }
        if (this.presenter != null) {
            this.presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that getIntent and getParam later see the new intent; then
        // every widget and the fragment receive it.
        setIntent(intent);
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onNewIntent(intent);
            }
        }
        if (fragment != null) {
            fragment.dispatchIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Toasts are cancelled and the analytics page ended before the progress dialog is hidden
        // and the widgets are paused.
        cancelToast();

        MobclickAgent.onPageEnd(getActivityTAG());
        MobclickAgent.onPause(this);

        hideProgress();
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with RuntimeData, then starts the MobclickAgent page named by getActivityTAG.
        RuntimeData.getInstance().registerActivity(this);

        MobclickAgent.onPageStart(getActivityTAG());
        MobclickAgent.onResume(this);

        // A new thread per resume checks isBack. If the app was in the background, it flips the
        // flag and reports foreground to the service from that thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (isBack) {
                    isBack = false;
                    sendBackIntentToService(false);
                }
            }
        };
        thread.start();

        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onResume();
            }
        }
        // Runs only on the return from the settings page opened after a refused permission; the
        // flag is cleared first so this happens once.
        if (isCheckPermission) {
            isCheckPermission = false;
            checkPermissions();
        }
    }

    @Override
    public void finish() {
        // Hides the progress dialog before finishing so that no dialog outlives the activity.
        hideProgress();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are stopped first so that no network-poll runnable fires afterwards. The
        // presenter is released and nulled, and the background check runs again.
        cancelTimer();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        checkBack();
        hideProgress();
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onDestroy();
            }
            // After each widget's onDestroy the set is emptied and nulled, so later widget loops
            // are skipped.
            widgetSet.clear();
            widgetSet = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground is detected here; onDestroy repeats the check, but checkBack does
        // nothing once isBack is true.
        checkBack();
        hideProgress();
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onStop();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passes the restart on to each registered widget.
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.restart();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the start on to each registered widget.
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                iw.onStart();
            }
        }
    }

    /**
     * 控件key down
     */
    protected boolean onKeyDownWidget(int keyCode, KeyEvent event) {
        // Every widget receives the event even after one has handled it, and the result is true if
        // any of them returned true. For example, widgets returning false, true and false are all
        // called, and the method returns true.
        boolean isTrue = false;
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                if (isTrue) {
                    iw.onKeyDown(keyCode, event);
                } else {
                    isTrue = iw.onKeyDown(keyCode, event);
                }
            }
        }
        return isTrue;
    }

    /**
     * 控件key up
     */
    protected boolean onKeyUpWidget(int keyCode, KeyEvent event) {
        // Same rule as onKeyDownWidget: every widget is called, and the result is true if any of
        // them handled the key-up.
        boolean isTrue = false;
        if (widgetSet != null) {
            Iterator<CoreWidget> it = widgetSet.iterator();
            while (it.hasNext()) {
                CoreWidget iw = it.next();
                if (isTrue) {
                    iw.onKeyUp(keyCode, event);
                } else {
                    isTrue = iw.onKeyUp(keyCode, event);
                }
            }
        }
        return isTrue;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Widgets go first; the fragment is asked only if no widget handled the key, and the
        // framework default runs only if neither did.
        boolean isTrue = onKeyDownWidget(keyCode, event);
        if (!isTrue && fragment != null) {
            isTrue = fragment.dispatchKeyDown(keyCode, event);
        }
        return !isTrue ? super.onKeyDown(keyCode, event) : isTrue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isTrue = false;
        // Any key-up while a progress dialog is referenced hides it, cancels the widgets' work and
        // consumes the event. Widgets, the fragment and the framework then never see that key-up.
        if (proDialog != null) {
            hideProgress();
            cancelProgress();
            isTrue = true;
        }
        if (!isTrue)
            isTrue = onKeyUpWidget(keyCode, event);
        if (!isTrue && fragment != null) {
            isTrue = fragment.dispatchKeyUp(keyCode, event);
        }
        return !isTrue ? super.onKeyUp(keyCode, event) : isTrue;
    }

    /**
     * 程序是否在后台运行
     */
    private void checkBack() {
        // Detection runs only while the app counts as in the foreground, so the "went to
        // background" intent is sent once per transition until onResume resets the flag.
        if (!isBack) {
            isBack = AppUtil.isBackground(CoreActivity.this);
            if (isBack) {
                sendBackIntentToService(true);
            }
        }
        if (Logger.DEBUG)
            Logger.debug("back", Boolean.toString(isBack));
    }

    /**
     * 通知服务程序是否进入后台
     *
     * @param isBack 是否在后台
     */
    public void sendBackIntentToService(boolean isBack) {
        // Starts the service class named in the RuntimeData config with extras "back" (the new
        // state) and "type" 1.
        Intent intent = new Intent();
        intent.setClass(CoreActivity.this, RuntimeData
                .getInstance().getConfig().serviceClass);
        intent.putExtra("back", isBack);
        intent.putExtra("type", 1);
        startService(intent);
    }

    /**
     * 显示toast
     *
     * @param resId 资源文本id
     */
    public void showToast(int resId) {
        // Resolves the string and shows it through the ActivityManager singleton, the same path as
        // the String overload.
        showToast(getResString(resId));
    }

    /**
     * 显示toast
     *
     * @param msg 文本
     */
    public void showToast(String msg) {
        ActivityManager.getInstance().showText(this, msg);
    }

    /**
     * 取消toast显示
     */
    protected void cancelToast() {
        // Cancels the toast through ActivityManager; onPause calls it, and so does timer message
        // 2.
        ActivityManager.getInstance().cancel();
    }

    public ActivityResultListener getActivityResult() {
        return activityResult;
    }

    public void setActivityResult(ActivityResultListener actResult) {
        // Only one listener is kept; a new one replaces the old, and null stops forwarding from
        // onActivityResult.
        this.activityResult = actResult;
    }

    /**
     * 网络请求结束时调用
     */
    public void requestDataFinish() {
        // Called when a network request ends; it only hides the progress dialog.
        hideProgress();
    }

    public String getActivityTAG() {// 用于友盟统计
        // The class name serves as the page name for the MobclickAgent page start and end calls in
        // onResume and onPause.
        return this.getClass().getName();
    }


    public CoreFragment getFragment() {
        return fragment;
    }

    public void setFragment(CoreFragment fragment) {
        // Registers this activity as the new fragment's listener. Null clears the reference and
        // leaves the previous fragment's listener unchanged.
        this.fragment = fragment;
        if (fragment != null) {
            this.fragment.setListener(this);
        }
    }

    public Activity getActivity() {
        // Returns this activity as the host activity for ActivityHost.
        return this;
    }

    /**
     * 请求网络处理
     *
     * @param callback 网络可用时的回调
     */
    public void netUnable(final NetCallback callback) {
        // If the network is up, the callback runs at once. Otherwise the progress dialog is hidden
        // and a dialog offers network settings; choosing it opens the settings and starts polling
        // with a limit of 10.
        if (AppController.getInstance().isNetworkAvailable()) {
            if (callback != null) {
                callback.netCallback();
            }
        } else {
            hideProgress();
            showMessageDialog(R.string.dialog_title_err_net,
                    R.string.net_unable, R.string.btn_open_net,
                    R.string.btn_open_net_cancel, this,
                    new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                SystemUtil.openNetworkSettings();
                                // With timeout 10 and 3000 ms between polls, the checks run at 0,
                                // 3, …, 27 s. The tenth failure, at 27 s, shows the
                                // manual-settings dialog, and any success sends message 1 and runs
                                // the callback.
                                showOpenNetToast(R.string.net_unable_opening_net, 10,
                                        callback);
                            }
                        }
                    });
        }
    }

    @Override
    public void netCallback() {
        // NetCallback entry: restarts the startup flow. It is reached when appStart passes this
        // activity to netUnable and the network comes up.
        appStart();
    }

    /**
     * 取消定时任务
     */
    private void cancelTimer() {
        // Removes the pending poll and resets the counter; the handler and runnable are kept for
        // reuse.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        timerCount = 0;
    }

    /**
     * 初始化handler和runnable
     */
    private void initTimer() {
        cancelTimer();
        // The handler is created once, on first use. Message 1 means the network is up: the timer
        // stops, a success toast shows and the NetCallback in obj runs. Message 2 means polling
        // gave up and offers the wireless settings. Message 3 shows the progress toast whose
        // resource id is in arg1.
        if (handler == null)
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);// 提示网络打开成功
                            Object obj = msg.obj;
                            if (obj != null && obj instanceof NetCallback) {
                                ((NetCallback) obj).netCallback();
                            }
                            break;
                        case 2:
                            cancelTimer();
                            cancelToast();
                            showMessageDialog(R.string.dialog_title_err_net,
                                    R.string.net_unable_prompt,
                                    R.string.net_unable_open_netsetting,
                                    R.string.btn_open_net_cancel,
                                    CoreActivity.this, new DialogClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (which == 0) {
                                                openNetSetting();
                                            }
                                        }
                                    });
                            break;
                        case 3:
                            ActivityManager.getInstance().showResText(CoreActivity.this,
                                    msg.arg1);
                            break;
                    }
                }
            };
    }

    /**
     * 请求网络不可用提示
     *
     * @param callback 网络打开后的回调
     */
    protected void showOpenNetToast(int resId, final int timeout,
                                    final NetCallback callback) {
        // initTimer resets the count first. The runnable is built only on the first call, so
        // resId, timeout and callback come from that first call for the life of this activity.
        initTimer();
        if (runnable == null)
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (AppController.getInstance().isNetworkAvailable()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;// 已经连接上网络
                        msg.obj = callback;
                        handler.sendMessage(msg);
                    } else {
                        timerCount++;
                        Message msg = handler.obtainMessage();
                        if (timerCount >= timeout)
                            msg.what = 2;// 提示网络打开失败请手动打开网络
                        else {
                            msg.what = 3;
                            msg.arg1 = resId;
                            // The next poll is posted before the toast message is sent. Once the
                            // count reaches the timeout no repost happens, which ends polling.
                            handler.postDelayed(this, 3000);
                        }
                        handler.sendMessage(msg);
                    }
                }
            };
        handler.postDelayed(runnable, 0);
    }

    /**
     * 打开网络设置界面
     */
    protected void openNetSetting() {
        Intent it = null;
        // Above API 10 the generic wireless-settings action is used; older releases target the
        // settings app's WirelessSettings component directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)// 判断手机版本号 3.0直接一下，以下的需要修改
            it = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        else {
            it = new Intent();
            it.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings"));
            it.setAction(Intent.ACTION_VIEW);
        }
        startActivity(it);
    }

    /**
     * 自定义对话框
     *
     * @param title             标题
     * @param message           内容
     * @param positiveBtnText   正面按钮文本
     * @param negativeBtnText   反面按钮文本
     * @param dialogOnClickLis  点击事件
     */
    public void showMessageDialog(String title, String message,
                                  String positiveBtnText, String negativeBtnText,
                                  Context context, final DialogClickListener dialogOnClickLis) {
        // Skipped while finishing. The dialog cannot be cancelled, so only its buttons close it,
        // and a button is added only when its text is non-empty. The listener gets 0 for positive
        // and 1 for negative, not the framework's button constants.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(false);
            final AlertDialog.Builder builder_data = builder;
            if (!TextUtils.isEmpty(positiveBtnText)) {
                builder.setPositiveButton(positiveBtnText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // If the field cannot be found or set, the error is only printed;
                                // the caller's listener below still runs.
                                try {
                                    Field field = dialog.getClass()
                                            .getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设置为true，表示对话框仍在显示
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialogOnClickLis.onClick(dialog, 0);
                            }
                        });
            }
            if (!TextUtils.isEmpty(negativeBtnText)) {
                builder.setNegativeButton(negativeBtnText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    Field field = dialog.getClass()
                                            .getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing变量设置为true，表示对话框仍在显示
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialogOnClickLis.onClick(dialog, 1);
                            }
                        });
            }

            // On API 17 and later the dialog is shown on the calling thread; on older releases the
            // show is posted through runOnUiThread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder_data.create().show();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder_data.create().show();
                    }
                });
            }
        }
    }

    /**
     * 自定义对话框
     *
     * @param titleId           标题
     * @param messageId             内容
     * @param PositiveBtnId 正面按钮文本
     * @param NegativeBtnId     反面按钮文本
     * @param dialogOnClickLis  点击事件
     */
    private void showMessageDialog(int titleId, int messageId,
                                  int PositiveBtnId, int NegativeBtnId,
                                  Context context, final DialogClickListener dialogOnClickLis) {
        // Resolves the resource ids through the given context; a negative button id becomes empty
        // text, which drops that button.
        showMessageDialog(context.getString(titleId), context.getString(messageId),
                PositiveBtnId > -1 ? context.getString(PositiveBtnId) : "",
                NegativeBtnId > -1 ? context.getString(NegativeBtnId) : "",
                context, dialogOnClickLis);
    }


    /**
     * Callbacks from onRequestPermissionsResult. storageAccepted runs before appStart, and
     * storageRefuse runs when any permission is denied or no results come back.
     */
    public interface onRequestPermissionsResult {
        void storageAccepted();

        void storageRefuse();
    }

}
