/*
 * Covers WebActivity's screen behaviour. open starts the activity from a WebForm and returns its
 * WebView. Robolectric shadows invoke the WebViewClient and WebChromeClient callbacks directly and
 * count reload and goBack calls, so each test checks the screen's reaction without real page
 * traffic. The tests cover the title and top-bar buttons, the error view and its retry button, the
 * geolocation prompt, and how CoreWidget measures and lays out its children.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View.MeasureSpec;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.app.activity.WebActivity;
import com.app.controller.AppController;
import com.app.model.page.WebForm;
import com.app.widget.CoreWidget;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** WebActivity. */
public class WebScreenTest extends PhoneCase {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Settles after starting the activity so the top activity and its WebView exist before lookup.
     */
    private WebView open(String url) throws Exception {
        WebForm form = new WebForm();
        form.setUrl(url);
        AppController.getInstance().openActivity(WebActivity.class, form, false, -1);
        phone.settle();
        return phone.web(phone.top().getWindow().getDecorView());
    }

    @Test
    public void aWebFormUrlLoadsWithThePageTitleAndItsButtons() throws Exception {
        WebView web = open(base + "/m/products/2");
        assertEquals(base + "/m/products/2", phone.webUrl());
        // Mixed content must be refused outright.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The title from the chrome client is expected in the centre of the top bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "蚂蚁黄金");
        assertEquals("蚂蚁黄金", phone.text("txt_top_center"));

        phone.tap("view_top_right");
        // The right top-bar button reloads once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        phone.tap("view_top_left");
        // With history available, the left button goes back and keeps the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(WebActivity.class, phone.top().getClass());
        shadowOf(web).setCanGoBack(false);
        phone.tap("view_top_left");
        // Without history, the same button finishes the activity, leaving nothing on top.
        assertNull(phone.top());
    }

    @Test
    public void aLoadErrorShowsTheErrorViewAndRetryReloads() throws Exception {
        WebView web = open(base + "/m/products/1");
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP, passed through the older four-argument
        // callback.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", base + "/m/products/1");
        assertTrue(phone.shows("网络出错了"));
        assertFalse(web.isShown());
        phone.tap("btn_network_error");
        assertFalse(phone.shows("网络出错了"));
        assertTrue(web.isShown());
        // Retry hides the error view, shows the WebView again and reloads exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
        WebView web = open(base + "/m/products/1");
        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(base, callback);
        phone.settle();
        // The prompt waits for the user, so no answer arrives before a button is tapped.
        assertTrue(answers.isEmpty());
        phone.tap("拒绝");
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt(base, callback);
        phone.tap("允许");
        // Denying and then allowing must give the origin with false, then with true.
        assertEquals(List.of(base + " false", base + " true"), answers);
    }

    @Test
    public void theWidgetStacksItsChildrenInsideItselfAndGrowsWithThemInAList() throws Exception {
        open(base + "/m/products/1");
        CoreWidget widget = (CoreWidget) phone.find("widget_web");
        // The width is exactly 300 and the height unspecified, as inside a list; the measured
        // height must then come from the children and be positive.
        widget.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(widget.getMeasuredHeight() > 0);
        widget.layout(40, 0, 340, widget.getMeasuredHeight());
        // The widget is laid out at left 40, yet its first child's left is 0. Children are placed
        // in the widget's own coordinates and span its full 300 px width.
        assertEquals(0, widget.getChildAt(0).getLeft());
        assertEquals(300, widget.getChildAt(0).getWidth());
    }
}
