/*
 * Base activity that drives a title bar found by fixed view ids: a center title, plus a text
 * button, an image button and a surrounding part view on each side, which the setters look up and
 * make visible as needed. It also shows toasts through ActivityManager with a chosen gravity, and
 * handles a lost connection. netUnable shows a dialog whose confirm button cancels the presenter's
 * requests and starts a polling loop on a Handler. The loop retries every 1200 ms until the
 * presenter reports a connection or the try limit is reached, then offers the system network
 * settings. Subclasses supply the presenter through getPresenter, which returns null here. The
 * setters that check for null do nothing when the layout lacks the matching view.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.core.R;
import com.app.ui.ActivityManager;
import com.app.ui.DialogClickListener;
import com.app.model.RuntimeData;
import com.app.presenter.BasePresenter;

/**
 * 带有顶部按钮的Activity父类
 */
@SuppressLint("Override")
public abstract class SimpleCoreActivity extends CoreActivity {
    /**
     * title区域视图
     */
    protected View viewTitle = null;
    /**
     * 左边文字按钮
     */
    protected TextView btnLeft = null;
    /**
     * 右边文字按钮
     */
    protected TextView btnRight = null;
    /**
     * 左边图片按钮
     */
    protected ImageView ivLeft = null;
    /**
     * 右边图片按钮
     */
    protected ImageView ivRight = null;
    /**
     * 左边part视图
     */
    protected View viewLeft = null;
    /**
     * 右边part视图
     */
    protected View viewRight = null;
    /**
     * 标题
     */
    protected TextView txtTitle = null;

    /**
     * Handler, retry runnable and attempt count for the polling started by showToast(int, int).
     * The handler and runnable are created on first use; cancelTimer resets the count.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    private int timerCount = 0;


    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), so earlier versions keep the normal
     * status bar.
     */
    protected void setTransparentStatusbar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps the polling loop from firing after the activity is
        // gone; the view references are then dropped.
        cancelTimer();
        viewTitle = null;
        btnLeft = null;
        btnRight = null;
        viewLeft = null;
        viewRight = null;
        txtTitle = null;
        handler = null;
        runnable = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (RuntimeData.getInstance().getCurrentActivity() != null) {
        }
    }

    /**
     * 初始化内容试图
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Binds the title text view once the content exists. If the layout has no txt_top_center,
        // txtTitle stays null and every title setter that checks it becomes a no-op.
        View tempView = this.findViewById(R.id.txt_top_center);
        if (tempView != null)
            txtTitle = (TextView) tempView;
        // A non-empty theme color from the runtime config overrides the title bar background.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // value must be in a form such as #RRGGBB.
        if (findViewById(R.id.layout_title) != null && RuntimeData.getInstance().getConfig() != null && !TextUtils.isEmpty(RuntimeData.getInstance().getConfig().getTheme().getThemeColor()))
            findViewById(R.id.layout_title).setBackgroundColor(Color.parseColor(RuntimeData.getInstance().getConfig().getTheme().getThemeColor()));
    }

    /**
     * The left button is cached after the first successful lookup, while loadRightButton and
     * loadRightImageView look their views up again on every call.
     */
    protected void loadLeftButton() {
        if (btnLeft == null) {
            View tempView = findViewById(R.id.btn_top_left);
            if (tempView != null) {
                btnLeft = (TextView) tempView;
                // viewLeft is shared by the text and image variants; whichever loader runs last
                // assigns it.
                viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    protected void loadRightButton() {
        View tempView = findViewById(R.id.btn_top_right);
        if (tempView != null) {
            btnRight = (TextView) tempView;
            viewRight = findViewById(R.id.view_top_right);
        }
    }

    protected void loadLeftImageView() {
        if (ivLeft == null) {
            View tempView = findViewById(R.id.iv_top_left);
            if (tempView != null) {
                ivLeft = (ImageView) tempView;
                viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    protected void loadRightImageView() {
        View tempView = findViewById(R.id.iv_top_right);
        if (tempView != null) {
            ivRight = (ImageView) tempView;
            viewRight = findViewById(R.id.view_top_right);
        }
    }

    /**
     * 设置标题的背景颜色
     */
    protected void setTitleBackgroundColor(int color) {
        // viewTitle is fetched on first use and reused; if layout_title is missing, nothing
        // happens.
        if (viewTitle == null)
            viewTitle = findViewById(R.id.layout_title);
        if (viewTitle != null)
            viewTitle.setBackgroundColor(color);
    }

    /**
     * 设置标题的背景图片
     */
    protected void setTitleBackgroundResource(int resourceid) {
        if (viewTitle == null)
            viewTitle = findViewById(R.id.layout_title);
        if (viewTitle != null)
            viewTitle.setBackgroundResource(resourceid);
    }

    /**
     * 设置标题字体的大小
     *
     * @param textSize     字体大小
     * @param setFakeBCold 是否改为粗体
     */
    protected void setTitleTextSize(float textSize, boolean setFakeBCold) {
        // This is a no-op until txtTitle has been bound in onCreateContent, so call it after
        // super.onCreateContent, as CropActivity does.
        if (txtTitle != null) {
            txtTitle.setTextSize(textSize);
            txtTitle.getPaint().setFakeBoldText(setFakeBCold);
        }
    }

    /**
     * Overrides Activity.setTitle so the text goes into the custom title view instead of the
     * window title; with no title view the call is dropped.
     */
    @Override
    public void setTitle(int resId) {
        if (txtTitle != null) {
            txtTitle.setText(resId);
        }
    }

    public void setTitle(String title) {
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    protected void showLeftClose(View.OnClickListener click) {
        setLeftPic(R.mipmap.close_icon_white, click);
    }

    protected void showLeftBack(View.OnClickListener click) {
        setLeftPic(R.mipmap.icon_title_back, click);
    }

    /**
     * Shows the left image with the given background. A non-null click goes on both the image and
     * the enclosing part view, so a tap on either triggers it; a null click keeps any earlier
     * listener. Attaching a click needs view_top_left in the layout, since viewLeft is used here
     * without a null check.
     */
    protected void setLeftPic(int imgResource, View.OnClickListener click) {
        loadLeftImageView();
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setBackgroundResource(imgResource);

            if (click != null) {
                ivLeft.setOnClickListener(click);
                viewLeft.setOnClickListener(click);
            }
        }
    }

    protected void setLeftText(int txtRes) {
        setLeftText(getResString(txtRes));
    }

    protected void setLeftText(String txt) {
        setLeftText(txt, null);
    }

    protected void setLeftText(int txtRes, View.OnClickListener click) {
        setLeftText(getResString(txtRes), click);
    }

    /**
     * Same pattern as setLeftPic, for the text button: it is made visible, its text is set, and a
     * listener is attached to the button and the part view only when one is given.
     */
    protected void setLeftText(String txt, View.OnClickListener click) {
        loadLeftButton();
        if (btnLeft != null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(txt);

            if (click != null) {
                btnLeft.setOnClickListener(click);
                viewLeft.setOnClickListener(click);
            }
        }
    }

    protected void setRightText(int txtRes) {
        setRightText(getResString(txtRes));
    }

    protected void setRightText(String txt) {
        setRightText(txt, null);
    }

    protected void setRightText(int txtRes, View.OnClickListener click) {
        setRightText(getResString(txtRes), click);
    }

    /**
     * textSize is in dip and colorId is a color resource. btnRight is used here without a null
     * check, so the layout must contain btn_top_right.
     */
    protected void setRightText(int txtRes, int colorId, int textSize, View.OnClickListener click) {
        setRightText(getResString(txtRes), click);
        btnRight.setTextColor(getResources().getColor(colorId));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        btnRight.getPaint().setFakeBoldText(false);
    }

    protected void setRightText(String txt, View.OnClickListener click) {
        loadRightButton();
        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(txt);

            if (click != null) {
                btnRight.setOnClickListener(click);
                viewRight.setOnClickListener(click);
            }
        }
    }

    /**
     * Needs btnRight already loaded by a setRightText call. The size goes through
     * TextView.setTextSize(float), which reads it as sp.
     */
    protected void setRightTextColor(int color, float size) {
        btnRight.setTextColor(color);
        btnRight.setTextSize(size);
        btnRight.getPaint().setFakeBoldText(false);


    }

    protected void showRightRefresh(View.OnClickListener click) {
        setRightPic(R.mipmap.refresh, click);
    }

    protected void setRightPic(int imgResource, View.OnClickListener click) {
        loadRightImageView();
        if (ivRight != null) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setBackgroundResource(imgResource);

            if (click != null) {
                ivRight.setOnClickListener(click);
                viewRight.setOnClickListener(click);
            }
        }
    }

    /**
     * 隐藏右边的文字标签
     */
    protected void hiddenRight() {
        // Hides only the right text button; the right image and the part view keep their state and
        // listeners.
        if (btnRight != null) {
            btnRight.setVisibility(View.GONE);
        }
    }

    protected void hiddenLeft() {
        if (btnLeft != null) {
            btnLeft.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左边按钮背景图片
     */
    public void setLeftBackgroudResourceId(int backgroundResource) {
        if (btnLeft != null) {
            btnLeft.setBackgroundResource(backgroundResource);
        }
    }

    public Drawable getLeftBackgroudDrawable() {
        return btnLeft != null ? btnLeft.getBackground() : null;
    }

    /**
     * 设置右边按钮背景图片
     */
    public void setRightBackgroudResourceId(int backgroundResource) {
        if (btnRight != null) {
            btnRight.setBackgroundResource(backgroundResource);
        }
    }

    public Drawable getRightBackgroudDrawable() {
        return btnRight != null ? btnRight.getBackground() : null;
    }

    /**
     * 设置标题的背景图片
     */
    public void setTitleBackgroudResourceId(int backgroundResource) {
        if (txtTitle != null) {
            txtTitle.setBackgroundResource(backgroundResource);
        }
    }

    public Drawable getTitleBackgroudDrawable() {
        return txtTitle != null ? txtTitle.getBackground() : null;
    }

    @Override
    protected void openNetSetting() {
        Intent intent = null;
        // Above API 10 (GINGERBREAD_MR1) the public wireless settings action is used; older
        // releases are reached by naming the settings component directly.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction(Intent.ACTION_VIEW);
        }
        startActivity(intent);
    }

    @Override
    public void showToast(int msgResId) {
        showToast(getResources().getString(msgResId));
    }

    @Override
    public void showToast(String msg) {
        // The -1 colors are passed to ActivityManager unchanged. The three toast families differ
        // only in Gravity.CENTER, BOTTOM or TOP.
        showToast(msg, -1, -1);
    }

    protected void showToast(String msg, int backgroundColor, int textBackgroundColor) {
        ActivityManager.getInstance().showCustomView(this, msg, R.layout.toast_msg, R.id.txt_toast_message, Gravity.CENTER, backgroundColor, textBackgroundColor);
    }

    protected void showToastBottom(String msg) {
        showToastBottom(msg, -1, -1);
    }

    protected void showToastBottom(String msg, int backgroundColor, int textBackgroundColor) {
        ActivityManager.getInstance().showCustomView(this, msg, R.layout.toast_msg, R.id.txt_toast_message, Gravity.BOTTOM, backgroundColor, textBackgroundColor);
    }

    protected void showToastTop(String msg) {
        showToastTop(msg, -1, -1);
    }

    protected void showToastTop(String msg, int backgroundColor, int textBackgroundColor) {
        ActivityManager.getInstance().showCustomView(this, msg, R.layout.toast_msg, R.id.txt_toast_message, Gravity.TOP, backgroundColor, textBackgroundColor);
    }

    /**
     * Stops any pending poll and resets the attempt count; the handler and runnable are kept for
     * reuse.
     */
    private void cancelTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        timerCount = 0;
    }

    /**
     * Cancels a running poll before a new one starts. On first use it creates the Handler, bound
     * to the looper of the calling thread.
     */
    private void initTimer() {
        cancelTimer();
        if (handler == null)
            handler = new Handler();
    }

    protected void netCanUse() {

    }

    /**
     * Polls the presenter's connection. Each run either succeeds (success toast, then the
     * netCanUse hook) or counts one attempt and repeats msgResId as a toast every 1200 ms; at
     * testTimes attempts it shows the settings dialog instead. With testTimes 10, the runs at 0,
     * 1200 … 9600 ms show the toast nine times, and the tenth attempt at 10800 ms opens the
     * dialog.
     */
    protected void showToast(final int msgResId, final int testTimes) {
        initTimer();
        // The runnable is built only once, so it keeps the msgResId and testTimes of the first
        // call. Later calls restart the count with those same values.
        if (runnable == null) {
            runnable = new Runnable() {

                @Override
                public void run() {
                    BasePresenter basePresenter = getPresenter();
                    // With no presenter the run ends without rescheduling, so the loop stops
                    // without any message.
                    if (basePresenter != null) {
                        if (basePresenter.isConnected()) {
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            netCanUse();
                        } else {
                            timerCount++;
                            if (timerCount >= testTimes) {
                                cancelTimer();
                                cancelToast();
                                openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting,
                                        R.string.btn_open_net_cancel, SimpleCoreActivity.this, new DialogClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // which is 0 for the positive button, as mapped by
                                                // openNetSettingDialog.
                                                if (which == 0) {
                                                    openNetSetting();
                                                }
                                            }

                                        });
                            } else {
                                showToast(msgResId);
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                }
            };
        }
        // A delay of 0 queues the first check on the handler instead of running it inline.
        handler.postDelayed(runnable, 0);
    }

    /**
     * 网络不可用的处理
     */
    public void netUnable() {
        BasePresenter presenter = getPresenter();
        // Acts only when a presenter exists and reports no connection. Since getPresenter returns
        // null in this class, a subclass must override it for the dialog to appear.
        if (presenter == null || presenter.isConnected()) {

        } else {
            hideProgress();
            openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net,
                    R.string.btn_open_net_cancel, this, new DialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                // Pending requests are cancelled before polling starts; the poll
                                // allows ten attempts.
                                getPresenter().cancelRequests();
                                showToast(R.string.net_unable_opening_net, 10);
                            }
                        }
                    });
        }

    }

    /**
     * 网络不可用的轻提示
     */
    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {
    }

    /**
     * Builds a non-cancelable dialog, so only its two buttons close it. The positive button is
     * reported to listener as 0 and the negative as 1, in place of the platform's which value.
     * Nothing is shown while this activity is finishing, although the dialog itself is built from
     * context.
     */
    private void openNetSettingDialog(int title, int message, int positiveBtn, int nagetiveBtn, Context context, final DialogClickListener listener) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Exceptions thrown by the positive-button listener are printed and swallowed.
                    try {
                        listener.onClick(dialog, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            builder.setNegativeButton(nagetiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    listener.onClick(dialog, 1);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            dialog.show();
        }

    }

    public void requestDataFail(String error) {
        hideProgress();
        // Empty or null error text falls back to the generic failure string.
        if (TextUtils.isEmpty(error)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(error);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter by default, so netUnable and the polling runnable do nothing unless a
        // subclass returns one.
        return null;
    }

    /**
     * Returns null until a right-text setter has found btn_top_right; getIvRight likewise needs a
     * right-image setter first.
     */
    public TextView getBtnRight() {
        return btnRight;
    }

    public ImageView getIvRight() {
        return ivRight;
    }
}
