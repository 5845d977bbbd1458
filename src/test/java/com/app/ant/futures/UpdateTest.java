/*
 * Covers the app-update flow against the shared ApiServer. A check shows the offer dialog, tapping
 * update downloads the APK, and installation is detected from outgoing intents. Forced updates, a
 * version that is not newer, and DownloadManager's resume, restart, backup-URL and failure paths
 * are each checked. Downloaded files are compared byte by byte with updateFile, a deterministic
 * 307200-byte pattern. setUp launches the phone before each test and fixes the expected file
 * location in the manager's download directory.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.app.controller.AppController;
import com.app.download.DownloadListener;
import com.app.download.DownloadManager;
import com.app.download.DownloadTask;
import com.app.model.RuntimeData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ApiServer;

/** Update check, dialog, download and install. */
public class UpdateTest extends PhoneCase {
    private String apkUrl;
    /**
     * Expected download target, named after the last path segment of apkUrl.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        apkUrl = "http://127.0.0.1:" + server.getPort() + "/files/ant_futures_1.1.0.apk";
        phone.launch();
        apk = new File(DownloadManager.getInstance().getConfig().getDownloadDir(), "ant_futures_1.1.0.apk");
    }

    /**
     * An install counts as started when any recorded outgoing intent has the APK MIME type and
     * points at the expected file.
     */
    private boolean installStarted() {
        return phone.outside.stream().anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType())
                && i.getData().getPath().equals(apk.getPath()));
    }

    /**
     * Returns bytes from offset from to the end of a 307200-byte file, each byte derived from its
     * absolute index. Any slice therefore matches the whole file at that offset; for example,
     * updateFile(100000)[0] equals updateFile(0)[100000]. For index 10 the value is 310 + 0,
     * stored as byte 54.
     */
    private static byte[] updateFile(int from) {
        byte[] b = new byte[307200 - from];
        for (int i = from; i < 307200; i++) {
            b[i - from] = (byte) (i * 31 + i / 997);
        }
        return b;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        AppController.getInstance().checkUpdate(false);
        phone.await(() -> phone.shows("txt_update_tip_title"));
        // The title carries the version number the server offers.
        assertEquals("发现新版本 1.1.0", phone.text("txt_update_tip_title"));
        assertEquals("1. 修复已知问题\n2. 优化行情页面", phone.text("txt_update_tip_feature").trim());
        // The later button is present, which marks a non-forced offer.
        assertTrue(phone.shows("以后再说"));
        phone.tap("立即更新");
        // No install tap is needed: the install intent alone ends the wait, and the file must then
        // hold the full expected content.
        phone.await(this::installStarted);
        assertArrayEquals(updateFile(0), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aForcedUpdateHidesIgnoreAndShowsTheDownload() throws Exception {
        // Reaches into the server's private seed JSON to set force_update on the server object for
        // this test.
        Field seed = ApiServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JSONObject) seed.get(server)).getJSONObject("version").put("force_update", 1);
        AppController.getInstance().checkUpdate(false);
        phone.await(() -> phone.shows("立即更新"));
        // A forced offer must not show the later button.
        assertFalse(phone.shows("以后再说"));
        phone.tap("立即更新");
        phone.await(() -> phone.shows("立即安装"));
        // The latest dialog's progress bar must reach 100 once the download completes.
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.pgb_update_down)).getProgress());
        assertEquals("V1.1.0 下载完成", phone.text("txt_update_down_title"));
        // The install intent is expected without tapping the install button.
        assertTrue(installStarted());
    }

    @Test
    public void theSameVersionIsNotOffered() throws Exception {
        // Sets the local versionCode to 2 so the server's version is not newer.
        RuntimeData.getInstance().getSettings().versionCode = 2;
        // Pre-sets the busy flag. The following checkUpdate(false) must clear it, or the await
        // below never finishes.
        AppController.getInstance().putTemp("checkUpdate_doing", true);
        AppController.getInstance().checkUpdate(false);
        phone.await(() -> AppController.getInstance().getTemp("checkUpdate_doing", false) == null);
        // A check with true must report the latest-version toast and show no dialog at all.
        AppController.getInstance().checkUpdate(true);
        phone.await(() -> "已是最新版本".equals(phone.toast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Queues a task with a reflective listener that records every callback name and returns null.
     * The `? null : null` form exists only to run add as a side effect. Waits for either terminal
     * callback.
     */
    private List<String> download(DownloadTask task) throws Exception {
        List<String> events = new ArrayList<>();
        DownloadManager.getInstance().addTask(task, (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadListener.class}, (p, m, a) -> events.add(m.getName()) ? null : null));
        phone.await(() -> events.contains("onDownloadSuccessed") || events.contains("onDownloadFailed"));
        return events;
    }

    @Test
    public void downloadsResumeRetryAndFallBackToBackupUrls() throws Exception {
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // Leaves the first 100000 bytes on disk, as an earlier interrupted download would.
            out.write(Arrays.copyOf(updateFile(0), 100000));
        }
        DownloadTask resumed = new DownloadTask();
        resumed.setCurrentUrl(apkUrl);
        // With 100000 bytes marked as done, the rest is fetched and appended; the final file must
        // equal the full content.
        resumed.setDownloadedBytes(100000);
        resumed.setTotalBytes(307200);
        assertTrue(download(resumed).contains("onDownloadSuccessed"));
        assertArrayEquals(updateFile(0), Files.readAllBytes(apk.toPath()));

        // This server ignores Range and always answers 200 with the whole body. Appending that
        // body would give 100000 + 307200 = 407200 bytes, so the file must be rewritten from the
        // start instead.
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", ex -> { // a server that ignores the range and sends the whole file
            ex.sendResponseHeaders(200, 307200);
            ex.getResponseBody().write(updateFile(0));
            ex.close();
        });
        whole.start();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(Arrays.copyOf(updateFile(0), 100000));
        }
        DownloadTask restarted = new DownloadTask();
        restarted.setCurrentUrl("http://127.0.0.1:" + whole.getAddress().getPort() + "/files/ant_futures_1.1.0.apk");
        restarted.setDownloadedBytes(100000);
        restarted.setTotalBytes(307200);
        try {
            assertTrue(download(restarted).contains("onDownloadSuccessed"));
        } finally {
            // Stopped in finally so the extra server is shut down even when the assertion fails.
            whole.stop(0);
        }
        assertArrayEquals(updateFile(0), Files.readAllBytes(apk.toPath()));

        assertTrue(apk.delete());
        DownloadTask backed = new DownloadTask();
        // The primary URL names a file the server does not have, so the task must move on to the
        // backup.
        backed.setCurrentUrl(apkUrl.replace("ant_futures_1.1.0", "missing"));
        Field backups = DownloadTask.class.getDeclaredField("backupUrls");
        backups.setAccessible(true);
        // backupUrls is private, so it is set by reflection to a mutable list holding the working
        // URL.
        backups.set(backed, new ArrayList<>(Arrays.asList(apkUrl)));
        assertTrue(download(backed).contains("onDownloadSuccessed"));
        // After the fallback, currentUrl must report the backup that succeeded.
        assertEquals(apkUrl, backed.getCurrentUrl());
        assertEquals(307200, apk.length());

        DownloadTask lost = new DownloadTask();
        lost.setCurrentUrl(apkUrl.replace("ant_futures_1.1.0", "missing"));
        // With no backups left, the same missing URL must end in onDownloadFailed.
        assertTrue(download(lost).contains("onDownloadFailed"));
    }
}
