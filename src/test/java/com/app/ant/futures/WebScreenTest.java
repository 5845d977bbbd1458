package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.app.activity.WebActivity;
import com.app.controller.AppController;
import com.app.model.page.WebForm;

import org.junit.Before;
import org.junit.Test;

/** Job 12: WebActivity. */
public class WebScreenTest extends PhoneCase {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.getPort();
    }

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
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "蚂蚁黄金");
        assertEquals("蚂蚁黄金", phone.text("txt_top_center"));

        phone.tap("view_top_right");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).setCanGoBack(true);
        phone.tap("view_top_left");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(WebActivity.class, phone.top().getClass());
        shadowOf(web).setCanGoBack(false);
        phone.tap("view_top_left");
        assertNull(phone.top());
    }

    @Test
    public void aLoadErrorShowsTheErrorViewAndRetryReloads() throws Exception {
        WebView web = open(base + "/m/products/1");
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", base + "/m/products/1");
        assertTrue(phone.shows("网络出错了"));
        assertFalse(web.isShown());
        phone.tap("btn_network_error");
        assertFalse(phone.shows("网络出错了"));
        assertTrue(web.isShown());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
