package com.app.ant.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.util.AppPaths;
import com.app.util.FileUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Theme update (loadTheme, download, unzip) and AppPaths resolving against the theme folder. */
public class ThemeTest extends PhoneCase {
    /**
     * Loopback address of the shared test server. resolveUrl is expected to fall back to this
     * address when no local file fits.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Reads the whole file as UTF-8 text, which is enough for the small theme files compared here.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aThemeUpdateFromThePageUnzipsIntoTheThemeFolder() throws Exception {
        phone.launch();
        // The JSON options carry the stable and theme versions, both 1. The theme version is the
        // value later expected from getThemeVersion.
        AppController.getInstance().getFunctionController().openWeex("app://theme/update", null,
                "{\"android_stable_version\":1,\"client_theme_version\":1}", null, false, false);
        // Polls with a 10 second deadline, settling the phone each round so posted work can run.
        // The loop ends once getTemp returns null for getTheme_doing, and the assertion fails the
        // test if that takes too long.
        for (long end = System.currentTimeMillis() + 10000; AppController.getInstance().getTemp("getTheme_doing", false) != null; ) {
            assertTrue(System.currentTimeMillis() < end);
            phone.settle();
        }
        File dir = new File(AppPaths.getThemesDir());
        assertEquals("window.antTheme = { version: 1, primary: '#e64340' };\n", read(new File(dir, "js/app.js")));
        assertTrue(read(new File(dir, "css/app.css")).startsWith("body {"));
        // After extraction the downloaded archive is expected to be gone from the theme folder.
        assertFalse(new File(dir, "theme.zip").exists());
        assertEquals("1", RuntimeData.getInstance().getThemeVersion());

        // A copy-on-write list lets the callback add entries while phone.await reads the list.
        List<Thread> delivered = new CopyOnWriteArrayList<>();
        AppController.getInstance().getFunctionController().loadTheme(false, new DataCallback<Boolean>() {
            @Override
            public void dataCallback(Boolean ok) {
                delivered.add(Thread.currentThread());
            }
        });
        phone.await(() -> !delivered.isEmpty());
        // Whatever thread loadTheme works on, its result must be delivered on the main looper's
        // thread.
        assertEquals(Looper.getMainLooper().getThread(), delivered.get(0));
    }

    @Test
    public void aThemeDownloadThatFailsIsReportedAsFailed() throws Exception {
        List<String> results = new CopyOnWriteArrayList<>();
        FileUtils.DownloadCallback callback = new FileUtils.DownloadCallback() {
            @Override
            public void onSuccess(String dir) {
                results.add("success");
            }

            @Override
            public void onError() {
                results.add("error");
            }
        };
        String dir = phone.app.getCacheDir().getPath();
        // A 404 must end in onError, not onSuccess.
        FileUtils.downloadFile(true, base + "/files/missing.zip", dir, callback); // the server answers 404
        phone.await(() -> results.size() == 1);
        // Nothing listens on loopback port 1, so the connection is refused. The second await waits
        // for the second result.
        FileUtils.downloadFile(true, "http://127.0.0.1:1/theme.zip", dir, callback); // nobody answers
        phone.await(() -> results.size() == 2);
        // Order and count both matter: exactly two errors and no success.
        assertEquals(List.of("error", "error"), results);
    }

    @Test
    public void imageAndJsUrlsResolveAgainstTheThemeFolder() throws Exception {
        String themes = AppPaths.getThemesDir();
        // The file does not exist yet, so the image falls back to the server base plus the same
        // path.
        assertEquals(base + "/images/logo.png", AppPaths.resolveUrl("image://images/logo.png"));
        new File(themes, "images").mkdirs();
        new File(themes, "images/logo.png").createNewFile();
        // Creates a real file one level above the theme folder, so the traversal check below has a
        // target that exists.
        new File(themes, "../secret.png").createNewFile();
        assertEquals("file://" + themes + "/images/logo.png", AppPaths.resolveUrl("image://images/logo.png"));
        // images/../../secret.png normalizes to the theme folder's parent. Even though that file
        // exists, the URL must stay on the server, with the path passed through unchanged.
        assertEquals(base + "/images/../../secret.png", AppPaths.resolveUrl("image://images/../../secret.png"));
        assertEquals(themes + "/js/app.js", AppPaths.resolveUrl("js://js/app.js"));
        assertEquals(base + "/app.js", AppPaths.resolveUrl("js://app.js"));
    }

    @Test
    public void unzipSkipsEntriesThatWouldLandOutsideTheFolder() throws Exception {
        File zip = new File(phone.app.getCacheDir(), "t.zip");
        File dest = new File(phone.app.getCacheDir(), "out");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"css/", "css/a.css", "../evil.txt", "css/../../evil2.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Directory entries get no bytes; every file entry holds the single byte x.
                out.write(name.endsWith("/") ? new byte[0] : "x".getBytes());
            }
        }
        FileUtils.unzip(zip.getPath(), dest.getPath());
        assertEquals("x", read(new File(dest, "css/a.css")));
        // The destination is cacheDir/out, so an entry that escapes by one level would land
        // directly in cacheDir.
        assertFalse(new File(phone.app.getCacheDir(), "evil.txt").exists());
        assertFalse(new File(phone.app.getCacheDir(), "evil2.txt").exists());
    }
}
