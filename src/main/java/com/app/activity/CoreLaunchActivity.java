/*
 * Base launch screen that, once its window is ready, initialises runtime data, checks permissions,
 * registers SDKs and forwards a matching deep link. It also handles the no-network case: netUnable
 * shows a dialog, and accepting it starts a timer that re-checks connectivity every 1.2 seconds
 * while showing a toast. If the network comes up, netCanUse is called; if it stays down for the
 * given number of checks, a second dialog offers to open the network settings. The handler,
 * runnable and timerCount fields are the timer's shared state, reset by cancelTimer.
 */
package com.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.core.R;
import com.app.ui.DialogClickListener;
import com.app.model.RuntimeData;
import com.app.presenter.BasePresenter;

/**
 * 启动界面
 */
public abstract class CoreLaunchActivity extends CoreActivity {
    /**
     * Created on first use by initTimer and reused for every later poll.
     */
    private Handler handler = null;
    /**
     * Built once on the first showToast(int, int) call and reused afterwards, so later calls keep
     * the message id and count limit captured by that first call.
     */
    private Runnable runnable = null;
    /**
     * Number of polls that found no connection; reset to 0 by cancelTimer.
     */
    private int timerCount = 0;//计时器的时间计数。

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // Posting to the decor view defers this work until the view is attached, after
        // onAfterCreate returns; the runtime data is initialised before the permission check, SDK
        // registration and deep-link handling.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                RuntimeData.getInstance().init();
                checkPermissions();
                registerSDK();
                processAndroidScheme();
            }
        });
    }

    /**
     * <p>调用Android的scheme，启动app</p>
     */
    private void processAndroidScheme() {
        // Only a launch intent with both a scheme and a data string is considered.
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String intentDataString = intent.getDataString();
        // The link is forwarded only when its scheme equals the app's configured scheme.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(intentDataString)) {
            if (scheme.equals(AppController.getInstance().getAppInfo().scheme)) {
                String urlString = intentDataString.replace(scheme + "://", "app://");
                AppController.getInstance().getFunctionController().openUrl(urlString);
            }
        }
    }

    // 无网络时提示打开网络
    public void netUnable() {
        // Does nothing when there is no presenter or it reports a connection.
        BasePresenter presenter = getPresenter();
        if (presenter != null && !presenter.isConnected()) {
            hideProgress();
            // Accepting (which 0) cancels pending requests and starts polling up to 10 times;
            // declining only closes the dialog.
            openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net, R.string.btn_open_net_cancel, this, new DialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) { // 确定
                        getPresenter().cancelRequests();
                        showToast(R.string.net_unable_opening_net, 10);
                    }
                }

            });

        }
    }

    /**
     * <p>打开网络设置框</p>
     */
    private void openNetSettingDialog(int title, int msg, int positiveButtonText, int negativeButtonText,
                                      Context context, final DialogClickListener listener) {

        // A finishing activity gets no dialog, so the listener is never called.
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(msg);
            alertDialog.setTitle(title);
            // Not cancelable: the dialog closes only through one of its two buttons.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // The positive button always reports 0 to the listener and the negative
                        // button 1, whatever index the framework passed; only the positive call is
                        // guarded, with any exception printed and not rethrown.
                        listener.onClick(dialog, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onClick(dialog, 1);
                }
            });
            Dialog dialog = alertDialog.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            dialog.show();
        }
    }

    /**
     * 自动提示对话框
     */
    protected void showToast(final int msgId, final int seconds) {
        // initTimer removes any pending run and resets the count, so a repeated call restarts
        // polling from zero.
        initTimer();
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    BasePresenter presenter = getPresenter();
                    if (presenter != null) {
                        // A poll with no presenter does nothing and does not repost, so polling
                        // stops.
                        if (presenter.isConnected()) {
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            netCanUse();
                        } else {
                            // Worked example with seconds 10: the first check runs at once, each
                            // miss reposts after 1200 ms, and the tenth consecutive miss, about
                            // 10.8 s in, opens the settings dialog.
                            timerCount++;
                            if (timerCount >= seconds) {
                                cancelTimer();
                                cancelToast();
                                openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel, CoreLaunchActivity.this, new DialogClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == 0) { // 确定
                                            openNetSetting();
                                        }
                                    }
                                });
                            } else {
                                showToast(msgId);
                                // Reposts the same runnable; before reaching the limit each miss
                                // also shows the toast again.
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                }
            };
        }
        // The first check runs on the next pass of the handler's queue.
        handler.postDelayed(runnable, 0);
    }

    private void initTimer() {
        // Clearing the previous run first ensures only one polling chain is queued at a time.
        cancelTimer();
        if (handler == null)
            handler = new Handler();
    }

    private void cancelTimer() {
        if (handler != null) {
            if (runnable != null)
                handler.removeCallbacks(runnable);
        }
        // Runs even when no handler exists yet, so the count always starts at 0 after a cancel.
        timerCount = 0;
    }

    /**
     * Called once the poll sees the network; empty here so subclasses can continue their startup.
     */
    protected void netCanUse() {
    }

    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    /**
     * Left empty so starting a request here shows no progress indicator.
     */
    @Override
    public void startRequestData() {
    }

    @Override
    public void requestDataFail(String error) {
        hideProgress();
        // A null or empty error falls back to the generic request-failed message.
        if (TextUtils.isEmpty(error)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(error);
        }
    }

    public void registerSDK() {
    }


}
