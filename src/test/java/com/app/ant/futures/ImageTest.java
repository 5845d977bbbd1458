package com.app.ant.futures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.controller.web.ImageLoader;
import com.app.views.GifSurfaceView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Image loading (ImageLoader over the Picasso stand-in) and GifSurfaceView. */
public class ImageTest extends PhoneCase {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Adapts a list into a DataCallback that appends each value it is given.
     */
    private static <T> DataCallback<T> into(List<T> results) {
        return new DataCallback<T>() {
            @Override
            public void dataCallback(T t) {
                results.add(t);
            }
        };
    }

    @Test
    public void serverImagesLoadAsBitmapsAndIntoViews() throws Exception {
        List<Bitmap> bitmaps = new ArrayList<>();
        ImageLoader.getInstance().loadBitmap(base + "/images/gold.png", into(bitmaps));
        phone.await(() -> !bitmaps.isEmpty());
        // gold.png as served is 32 pixels wide.
        assertEquals(32, bitmaps.get(0).getWidth());

        ImageView view = new ImageView(phone.app);
        List<Boolean> done = new ArrayList<>();
        ImageLoader.getInstance().display("image://images/silver.png", view, true, into(done));
        phone.await(() -> !done.isEmpty());
        assertEquals(Boolean.TRUE, done.get(0));
        assertEquals(32, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

        // A missing file reports false.
        ImageLoader.getInstance().display(base + "/images/none.jpg", view, false, into(done));
        phone.await(() -> done.size() == 2);
        assertEquals(Boolean.FALSE, done.get(1));
    }

    @Test
    public void anErrorAnswerIsNotCachedButAGifIsDownloadedOnce() throws Exception {
        byte[] gif = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", Base64.DEFAULT);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            if (requests.incrementAndGet() == 1) { // the first answer is an error
                // -1 means no response body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            ex.sendResponseHeaders(200, gif.length);
            ex.getResponseBody().write(gif);
            ex.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/img/spin.gif";
            // The cache file is expected under the URL's last path segment in the cache directory.
            File cached = new File(phone.app.getCacheDir(), "spin.gif");
            GifSurfaceView failed = new GifSurfaceView(phone.app);
            failed.setUrl(url);
            phone.await(() -> requests.get() == 1);
            // Extra time, so a late write after the failure would show.
            phone.waitMs(300);
            assertNull(failed.getPath());
            assertFalse(cached.exists());

            GifSurfaceView first = new GifSurfaceView(phone.app);
            first.setUrl(url);
            phone.await(() -> first.getPath() != null);
            assertEquals(cached.getPath(), first.getPath());
            // The cached bytes are exactly what the server sent.
            assertArrayEquals(gif, Files.readAllBytes(cached.toPath()));

            GifSurfaceView second = new GifSurfaceView(phone.app);
            second.setUrl(url);
            // Read without waiting, and the request count stays at 2, so this view is served from
            // the cache.
            assertEquals(cached.getPath(), second.getPath());
            assertEquals(2, requests.get());
        } finally {
            // In finally, so the server stops even when an assertion fails; 0 means no grace
            // period.
            http.stop(0);
        }
    }
}
