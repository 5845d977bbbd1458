package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.app.ant.futures.activity.AboutActivity;
import com.app.ant.futures.activity.LoginActivity;
import com.app.ant.futures.activity.MainWebActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.model.RuntimeData;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import server.ApiServer;

/** The main web screen, and the foreground/background report. */
public class MainWebTest extends PhoneCase {

    @Before
    public void setUp() throws Exception {
        phone.logIn();
    }

    private WebView web() {
        return phone.web(phone.top().getWindow().getDecorView());
    }

    private JSONObject get(String path) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + path + "&sid=" + RuntimeData.getInstance().getSid());
        return JSON.parseObject(new Scanner(url.openStream(), "UTF-8").nextLine());
    }

    @Test
    public void drawerShowsNicknameAndUnreadBadgeAndLogoutGoesToLogin() throws Exception {
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
        phone.tap("iv_top_left");
        assertEquals("蚂蚁用户", phone.text("txt_personal_nickname"));
        assertEquals("12", phone.text("txt_personal_message_num"));
        assertTrue(phone.shows("iv_top_icon"));
        for (int page = 1; page <= 2; page++) {
            for (Object m : get("/api/site_messages?page=" + page).getJSONArray("site_messages")) {
                get("/api/site_messages/click?id=" + ((JSONObject) m).get("id"));
            }
        }
        phone.home();
        phone.comeBack();
        assertFalse(phone.shows("txt_personal_message_num"));
        assertFalse(phone.shows("iv_top_icon"));

        phone.tap("layout_personal_logout");
        phone.tap("txt_logout_true");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(1, phone.stack.size());
        assertEquals(2, get("/api/users/index?").getIntValue("error"));
    }

    @Test
    public void leftButtonLeadsToLoginWhenLoggedOut() throws Exception {
        RuntimeData.getInstance().setLogin(false);
        phone.tap("iv_top_left");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals(1, phone.stack.size());
    }

    @Test
    public void chosenProductLoadsItsOrderPageAndCloseGoesBackToTheMainPage() throws Exception {
        phone.tap("iv_top_right");
        assertTrue(phone.shows("蚂蚁原油") && phone.shows("蚂蚁白银"));
        phone.tap("蚂蚁黄金");
        assertTrue(phone.webUrl(), phone.webUrl().matches("http://127.0.0.1:\\d+/m/orders/\\d+"));
        assertFalse(phone.shows("蚂蚁原油"));
        assertEquals(1, RuntimeData.getInstance().getSelectedIndex());

        phone.tap("iv_top_colse");
        assertTrue(phone.webUrl().endsWith("/m/products/1"));

        Field products = ApiServer.class.getDeclaredField("products");
        products.setAccessible(true);
        ((Map<?, ?>) products.get(server)).clear(); // no products: the pop-up shows one empty row
        phone.tap("iv_top_right");
        phone.tap("txt_pop_name");
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
        assertEquals(MainWebActivity.class, phone.top().getClass());
    }

    @Test
    public void loadErrorShowsTheErrorViewAndRetryOrAProductReloads() throws Exception {
        WebView web = web();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", phone.webUrl());
        phone.settle();
        assertTrue(phone.shows("btn_network_error"));
        assertFalse(phone.shows("widget_web"));
        phone.tap("btn_network_error");
        assertFalse(phone.shows("btn_network_error"));
        assertEquals(1, shadowOf(web).getReloadInvocations());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", phone.webUrl());
        phone.tap("iv_top_right");
        phone.tap("蚂蚁白银");
        assertTrue(phone.shows("widget_web"));
        assertTrue(phone.webUrl().contains("/m/orders/"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        phone.back();
        assertEquals(MainWebActivity.class, phone.top().getClass());
        assertEquals("再按一次退出程序", phone.toast());
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void leavingAndReturningReportsTheClientStatus() throws Exception {
        String sid = RuntimeData.getInstance().getSid();
        phone.home();
        assertEquals("background", server.clientStatus(sid));
        phone.comeBack();
        assertEquals("foreground", server.clientStatus(sid));
        phone.tap("iv_top_left");
        phone.tap("layout_personal_about_us");
        assertEquals(AboutActivity.class, phone.top().getClass());
        assertEquals("foreground", server.clientStatus(sid));
        get("/api/users/client_status?client_status=checked");
        phone.back();
        assertEquals(MainWebActivity.class, phone.top().getClass());
        assertEquals("checked", server.clientStatus(sid)); // going back inside the app reports nothing
    }
}
