/*
 * Shows a page in a WebWidget under the shared title bar. The widget is swapped for an error view
 * when loading fails, and back again when the user refreshes. One click listener serves the error
 * view's retry button and both title bar sides, dispatching on the tapped view's id.
 */
package com.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.baseProduct.R;
import com.app.controller.DataCallback;
import com.app.model.page.WebForm;
import com.app.webwidget.WebWidget;
import com.app.webwidget.WebWidgetView;
import com.app.widget.CoreWidget;

/**
 * <P>
 * WebActivity的activity
 * </p>
 */
public class WebActivity extends SimpleCoreActivity implements WebWidgetView {

    /**
     * WebWidget
     */
    private WebWidget webWidget = null;

    private View netErrorView = null;

    private Button btnRefresh = null;

    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                refresh();
            } else if (v.getId() == R.id.view_top_left) {
                // The back key is offered to webWidget first; the activity finishes only when the
                // widget does not consume it.
                if (!webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
                    finish();
                }
            } else if (v.getId() == R.id.view_top_right) {
                refresh();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        netErrorView = this.findViewById(R.id.network_error);
        btnRefresh = (Button) this.findViewById(R.id.btn_network_error);
    }

    @Override
    protected CoreWidget onCreateWidget() {
        webWidget = (WebWidget) this.findViewById(R.id.widget_web);

        webWidget.init(this, "", true);

        return webWidget;
    }

    @Override
    protected void addViewAction() {

        // btnRefresh is bound in onCreateContent, so this wiring assumes that method has already
        // run.
        btnRefresh.setOnClickListener(onClickListener);

        showLeftBack(onClickListener);
        showRightRefresh(onClickListener);
    }

    /**
     * 刷新视图
     */
    private void refresh() {
        // Undoes webError: hides the error view, shows the widget again and reloads it.
        netErrorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reload();
    }

    @Override
    public WebForm getForm() {
        return getParam();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onWebViewStatus(int status) {
    }

    @Override
    public void webError() {
        // Called by the widget when loading fails; the page stays hidden until refresh runs.
        netErrorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    @Override
    public void title(String txt) {
        setTitle(txt);
    }

    @Override
    public void onPageFinish(WebView view) {
    }

    @Override
    public void getPicture(DataCallback<String> callback) {
    }

}
