/*
 * Shows toasts through one shared instance and keeps at most one on screen, because every show
 * call first cancels the last toast. Plain text gets a short toast and resource text a long one,
 * both centered. showCustomView inflates a layout, can recolor it, and places it by the given
 * gravity, with a 50 dp offset for top and bottom.
 */
package com.app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.util.SystemUtil;

/**
 * Toast
 */
public class ActivityManager {
    private static ActivityManager instance = null;
    /**
     * Last toast shown, kept so the next call can cancel it; null after cancel.
     */
    private Toast toast = null;
    private final int baseOffset = 50;
    /**
     * 50 dp in pixels, computed once with the first top or bottom call's context and then reused;
     * 0 means not yet computed.
     */
    private int cachedOffset = 0;

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    private ActivityManager() {
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public void showText(Context context, String msg) {
        cancel();
        // Null or empty text shows nothing, though the previous toast is still cancelled.
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(
                    context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void showResText(Context context, int res) {
        cancel();
        String msg = context.getString(res);
        if (!TextUtils.isEmpty(msg)) {
            toast = Toast.makeText(
                    context, msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * A color of -1 keeps the layout's own color; textId must name a TextView in that layout.
     */
    public void showCustomView(Context context, String msg,
                               int layoutId, int textId, int gravity, int backgroundColor, int textBackgroundColor) {
        cancel();
        // Any exception while building or showing the toast is ignored, so nothing appears.
        try {
            if (!TextUtils.isEmpty(msg)) {
                View v = View.inflate(context, layoutId, null);
                if (backgroundColor != -1) {
                    v.setBackgroundColor(backgroundColor);
                }
                TextView textView = (TextView) v.findViewById(textId);
                if (textBackgroundColor != -1) {
                    textView.setBackgroundColor(textBackgroundColor);
                }
                textView.setText(msg);
                toast = new Toast(context);
                toast.setDuration(Toast.LENGTH_SHORT);
                if (gravity == Gravity.TOP) {
                    if (cachedOffset == 0) {
                        cachedOffset = (int) SystemUtil.dpToPx(context, baseOffset);
                    }
                    toast.setGravity(gravity, 0, cachedOffset);
                } else if (gravity == Gravity.BOTTOM) {
                    if (cachedOffset == 0) {
                        cachedOffset = (int) SystemUtil.dpToPx(context, baseOffset);
                    }
                    // Bottom gravity gets the negated offset.
                    toast.setGravity(gravity, 0, -cachedOffset);
                } else {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.setView(v);
                toast.show();
            }
        } catch (Exception e) {
        }
    }
}
