package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;

import com.app.activity.WebActivity;
import com.app.ant.futures.activity.MainWebActivity;
import com.app.bridge.JsCallback;
import com.app.controller.AppController;
import com.app.controller.FunctionController;
import com.app.download.DownloadManager;
import com.app.download.DownloadQueue;
import com.app.model.RuntimeData;
import com.app.model.page.WebForm;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Web bridge and url routing (FunctionController/WebController through WebWidget). */
public class UrlRoutingTest extends PhoneCase {
    /**
     * Path of the 307200-byte APK the test server serves.
     */
    private static final String APK = "/files/ant_futures_1.1.0.apk";
    private String base;
    private WebView web;
    private FunctionController fc;
    /**
     * Keyed by the callback's first argument: the command URL, the shared URL or the sid,
     * depending on the call.
     */
    private final Map<String, String> results = new HashMap<>();
    private final JsCallback callback = (url, data) -> results.put(url, data.toJson());

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.getPort();
        // Logged in first; pageLinksAreRoutedByScheme later logs out to check a login-dependent
        // route.
        phone.logIn();
        WebForm form = new WebForm();
        form.setUrl(base + "/m/products/1");
        AppController.getInstance().openActivity(WebActivity.class, form, false, -1);
        phone.settle();
        // The WebView is taken from the top activity's view tree once settle has let the screen
        // start.
        web = phone.web(phone.top().getWindow().getDecorView());
        fc = AppController.getInstance().getFunctionController();
    }

    private Intent lastOutside() {
        return phone.outside.get(phone.outside.size() - 1);
    }

    private boolean installStarted() {
        // Matches on the path ending, since the external storage root varies.
        return phone.outside.stream().anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType())
                && i.getData().getPath().endsWith("download/ant_futures_1.1.0.apk"));
    }

    @Test
    public void pageLinksAreRoutedByScheme() throws Exception {
        for (String url : new String[]{"tel:10086", "weixin://wap/pay?prepayid=1"}) {
            assertTrue(url, phone.link(url));
            assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
            assertEquals(url, lastOutside().getDataString());
        }
        // A same-host product link is not consumed, so the WebView loads it.
        assertFalse(phone.link(base + "/m/products/2"));
        assertTrue(phone.link(base + "/pay?payment_type=alipay_wap&order_id=7"));
        RuntimeData.getInstance().setLogin(false);
        // Logged out, the messages link is consumed while a WebActivity stays on top.
        assertTrue(phone.link(base + "/m/customer_messages/index"));
        assertEquals(WebActivity.class, phone.top().getClass());
        // action_type=back_app closes the web screen.
        assertTrue(phone.link(base + "/m/products/1?action_type=back_app"));
        assertNotEquals(WebActivity.class, phone.top().getClass());
    }

    @Test
    public void backOverAPaymentSuccessPageIsBlocked() throws Exception {
        // The success page itself loads normally; only the back press afterwards is affected.
        assertFalse(phone.link(base + "/m/payments/success?order_id=7"));
        // Reporting that the page can go back means only the app's own rule can stop goBack.
        shadowOf(web).setCanGoBack(true);
        phone.back();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // goBack was never called and the web screen closed instead.
        assertNotEquals(WebActivity.class, phone.top().getClass());
    }

    @Test
    public void downloadsFromThePageAreInstalled() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "download/ant_futures_1.1.0.apk");
        DownloadQueue queue = DownloadManager.getInstance().getConfig().getQueue(DownloadManager.getInstance());
        // The task is expected to leave the queue once it fails, which is what the await waits
        // for.
        String down = "http://127.0.0.1:1" + APK; // nobody answers: the download fails before it starts
        fc.startDownload(down, "", "", true);
        phone.await(() -> queue.getTaskByUrl(down) == null);
        String foreign = "http://files.example.net" + APK + "?action_type=download";
        // A download link on another host is consumed but never queued.
        assertTrue(fc.handleUrl(foreign));
        assertNull(queue.getTaskByUrl(foreign));

        assertTrue(phone.link(base + APK + "?action_type=download"));
        phone.await(this::installStarted);
        assertEquals(307200, apk.length());

        // Clearing the recorded intents makes installStarted see only the next install.
        phone.outside.clear();
        assertTrue(apk.delete());
        // Simulates the WebView's own download callback with the APK MIME type and a length of
        // 307200. The download must install and leave no progress dialog showing.
        shadowOf(web).getDownloadListener().onDownloadStart(base + APK, "", "", "application/vnd.android.package-archive", 307200);
        phone.await(this::installStarted);
        assertEquals(307200, apk.length());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress == null || !progress.isShowing());

        phone.outside.clear();
        assertTrue(apk.delete());
        fc.openUrl("apk://127.0.0.1:" + server.getPort() + APK);
        phone.await(() -> apk.length() == 307200);
        phone.settle();
        assertFalse(installStarted());
    }

    @Test
    public void openUrlResolvesAndOpensBySchemes() throws Exception {
        phone.await(() -> RuntimeData.getInstance().getUrlStorage().get("reg_agreement") != null);
        fc.openUrl(base + "/m/products/3");
        phone.settle();
        assertEquals(base + "/m/products/3", phone.webUrl());

        fc.openUrl("url://reg_agreement");
        phone.settle();
        assertEquals(base + "/m/product_channels/reg_agreement?" + RuntimeData.getInstance().getCommonParams(), phone.webUrl());

        fc.openUrl("browser://reg_agreement");
        phone.settle();
        assertEquals(base + "/m/product_channels/reg_agreement", lastOutside().getDataString());
        fc.openUrl("market://details?id=com.app.ant.futures");
        phone.settle();
        assertEquals("market://details?id=com.app.ant.futures", lastOutside().getDataString());

        int screens = phone.stack.size();
        fc.openUrl("task://js/app.js");
        phone.settle();
        assertEquals(screens + 1, phone.stack.size());
        assertEquals(WebActivity.class, phone.top().getClass());

        fc.openUrl("tabbar://index&tab=2");
        phone.settle();
        assertEquals(MainWebActivity.class, phone.top().getClass());
        assertEquals(1, phone.stack.size());
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
    }

    @Test
    public void appSchemesDoTheirPart() throws Exception {
        fc.openWeex("app://share/", null, "{\"app_share_title\":\"蚂蚁期货\",\"app_share_url\":\"http://m.example/s\","
                + "\"app_share_content\":\"一起来交易\"}", callback, true, false);
        phone.settle();
        assertEquals(Intent.ACTION_CHOOSER, lastOutside().getAction());
        Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the content, a space, then the URL, sent through a chooser; the
        // result is keyed by the shared URL.
        assertEquals("一起来交易 http://m.example/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"status\":true}", results.get("http://m.example/s"));

        fc.openWeex("app://config/theme", null, null, callback, false, false);
        // No settle precedes these checks, so the refresh broadcast and the result must happen
        // during the call.
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream().anyMatch(i -> "action.weex.js.refresh".equals(i.getAction())));
        assertEquals("{\"status\":true}", results.get("app://config/theme"));

        fc.openWeex("app://users/login_success", null, "{\"user_id\":\"7\"}", callback, false, false);
        assertTrue(RuntimeData.getInstance().isLoggedIn());
        fc.openWeex("app://network/status", null, null, callback, false, false);
        assertEquals("{\"status\":true}", results.get("app://network/status"));
        fc.openWeex("app://software/info", null, null, callback, false, false);
        // The app info JSON reports version_code 1.
        assertTrue(results.get("app://software/info").contains("\"version_code\":1"));
        fc.openWeex("app://network/setting", null, null, callback, false, false);
        phone.settle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, lastOutside().getAction());

        fc.openWeex("app://soft_versions/upgrade", null, null, callback, false, false);
        // The upgrade command runs the same update check and shows the offer dialog.
        phone.await(() -> phone.shows("txt_update_tip_title"));
        assertEquals("发现新版本 1.1.0", phone.text("txt_update_tip_title"));

        fc.updateSid("sid-from-page", callback);
        // The sid is stored at once, and the answer is keyed by the sid itself.
        assertEquals("sid-from-page", RuntimeData.getInstance().getSid());
        assertEquals("{\"status\":true}", results.get("sid-from-page"));
    }
}
