/*
 * Tests what the app shows at start and where it routes. The first launch shows guide pages that
 * lead to registration. Later launches go to login or to the main web screen, depending on the
 * stored login and the server's reply. Launch also waits for a web pack whose file is still being
 * written, and back on the first screen exits. Each test gets a new phone and its own server from
 * PhoneCase, so the stored state starts empty.
 */
package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.ant.futures.activity.LoginActivity;
import com.app.ant.futures.activity.MainWebActivity;
import com.app.ant.futures.activity.RegisterActivity;
import com.app.model.RuntimeData;
import com.app.util.CacheDirs;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Start-up and routing. */
public class StartUpTest extends PhoneCase {

    @Test
    public void firstLaunchShowsThreeGuidePagesAndEnterOpensRegistration() throws Exception {
        phone.launch();
        // A session id is made at the first launch, before any login.
        assertTrue(RuntimeData.getInstance().getSid().length() > 0);
        assertFalse(phone.shows("进入"));
        // "进入" shows only on the last guide page: two swipes from the first page reach the third.
        phone.swipe("viewPager", 2);
        phone.tap("进入");
        assertEquals(RegisterActivity.class, phone.top().getClass());
        // The guide screen is gone once registration opens, leaving one screen on the stack.
        assertEquals(1, phone.stack.size());
        assertFalse(RuntimeData.getInstance().isFirstLaunch());
    }

    @Test
    public void laterLaunchesRouteByTheLoginState() throws Exception {
        phone.launch();
        phone.swipe("viewPager", 2);
        phone.tap("进入");
        // restart clears the app's singletons but keeps stored data, so the guide is skipped and
        // login comes up.
        assertEquals(LoginActivity.class, phone.restart().getClass());
        String sid = RuntimeData.getInstance().getSid();

        phone.type("edit_login_phone", "13800000000");
        phone.type("edit_login_psw", "123456");
        phone.tap("txt_login");
        assertEquals(MainWebActivity.class, phone.restart().getClass());
        // The session id survives the restart and the login.
        assertEquals(sid, RuntimeData.getInstance().getSid());
        assertTrue(phone.webUrl().endsWith("/m/products/1"));

        // Two backs leave no screen, but the singletons stay, so the next launch goes straight to
        // the main page.
        phone.back();
        phone.back();
        assertNull(phone.top());
        assertEquals(MainWebActivity.class, phone.launch().getClass()); // the process still lives
        assertTrue(phone.webUrl().endsWith("/m/products/1"));
    }

    @Test
    public void aServerErrorOrNoReplyOnTheProductCallLeadsToLogin() throws Exception {
        RuntimeData.getInstance().setLaunched(true);
        // The login flag is true, yet the product call fails, so the login screen comes up.
        RuntimeData.getInstance().setLogin(true); // logged in once, but the server does not know this phone's session
        assertEquals(LoginActivity.class, phone.launch().getClass());
        // The flag is set again so the second launch starts from the same logged-in state. This
        // time it meets a stopped server that gives no reply.
        RuntimeData.getInstance().setLogin(true);
        server.stop();
        assertEquals(LoginActivity.class, phone.restart().getClass());
    }

    @Test
    public void aWebPackStillBeingWrittenIsWaitedFor() throws Exception {
        RuntimeData.getInstance().setLaunched(true);
        RuntimeData.getInstance().getConfig().webDistUrl = "http://127.0.0.1:" + server.getPort() + "/dist.zip";
        RuntimeData.getInstance().getConfig().hybridUrl = "http://127.0.0.1:" + server.getPort() + "/m/";
        File json = new File(CacheDirs.getBaseDir(), "dist/app.json");
        json.getParentFile().mkdirs();
        // The JSON is left cut short, so the launch shows "正在解析数据" while the pack is not yet
        // readable.
        Files.write(json.toPath(), "{\"pages\":".getBytes());
        phone.launch();
        assertTrue(phone.shows("正在解析数据"));
        Files.write(json.toPath(), "{\"pages\":[]}".getBytes());
        // Once the file is complete, one second of looper time and wall time lets the launch go on
        // to login.
        phone.waitMs(1000);
        assertEquals(LoginActivity.class, phone.top().getClass());
    }

    @Test
    public void backOnTheLauncherExits() throws Exception {
        phone.launch();
        // Back on the only screen finishes it, so the stack ends up empty.
        phone.back();
        assertNull(phone.top());
    }
}
