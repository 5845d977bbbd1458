/*
 * WebView whose painting can be switched off: while setIsDraw(false) is in effect, draw skips the
 * WebView rendering entirely, and calling setIsDraw(true) restores normal drawing on the next
 * frame.
 */
package com.app.webwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    /**
     * Starts true so the view draws normally until setIsDraw changes it.
     */
    private boolean enabled = true;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        if (enabled) {
            super.draw(canvas);
        }

    }

    public void setIsDraw(boolean enabled) {
        this.enabled = enabled;
    }

}
