// Stand-in for Picasso 2.5's RequestCreator. into() loads as the header of Picasso.java says; success calls
// Callback.onSuccess() / Target.onBitmapLoaded, failure (null or bad url, HTTP error, undecodable data)
// Callback.onError() / Target.onBitmapFailed(null), always on the main thread.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picasso's into() throws IllegalStateException when called off the main thread. These into()
 * calls accept any thread and route view and callback work to the main thread through onMain or
 * mainHandler.
 */
public class RequestCreator {

    private final Picasso picasso;
    private final String url;
    private final EnumSet<MemoryPolicy> memoryPolicy = EnumSet.noneOf(MemoryPolicy.class);
    private final EnumSet<NetworkPolicy> networkPolicy = EnumSet.noneOf(NetworkPolicy.class);

    RequestCreator(Picasso picasso, String url) {
        this.picasso = picasso;
        this.url = url;
    }

    // nothing fades here
    public RequestCreator noFade() {
        return this;
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... more) {
        memoryPolicy.add(policy);
        Collections.addAll(memoryPolicy, more);
        return this;
    }

    public RequestCreator networkPolicy(NetworkPolicy policy, NetworkPolicy... more) {
        networkPolicy.add(policy);
        Collections.addAll(networkPolicy, more);
        return this;
    }

    public void into(final ImageView view, final Callback callback) {
        picasso.pending.put(view, this);
        final Bitmap cached = fromMemory();
        if (cached != null) {
            onMain(() -> {
                if (picasso.pending.remove(view) == this) {
                    view.setImageBitmap(cached);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
            return;
        }
        onMain(() -> view.setImageDrawable(null));
        load(new Delivery() {
            @Override
            public void loaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (picasso.pending.get(view) != RequestCreator.this) {
                    return;
                }
                picasso.pending.remove(view);
                view.setImageBitmap(bitmap);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void failed() {
                if (picasso.pending.get(view) != RequestCreator.this) {
                    return;
                }
                picasso.pending.remove(view);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Picasso calls target.onPrepareLoad before loading and replaces an older request for the same
     * target. This stub does neither, so onPrepareLoad is never called and every request made for
     * a target is delivered to it.
     */
    public void into(final Target target) {
        final Bitmap cached = fromMemory();
        if (cached != null) {
            onMain(() -> target.onBitmapLoaded(cached, Picasso.LoadedFrom.MEMORY));
            return;
        }
        load(new Delivery() {
            @Override
            public void loaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                target.onBitmapLoaded(bitmap, from);
            }

            @Override
            public void failed() {
                target.onBitmapFailed(null);
            }
        });
    }

    private interface Delivery {
        void loaded(Bitmap bitmap, Picasso.LoadedFrom from);

        void failed();
    }

    private Bitmap fromMemory() {
        if (url == null || memoryPolicy.contains(MemoryPolicy.NO_CACHE)) {
            return null;
        }
        return picasso.cache.get(url);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            picasso.mainHandler.post(r);
        }
    }

    private void load(final Delivery delivery) {
        // Picasso.load throws IllegalArgumentException for an empty or blank path. For a null
        // path, Picasso's into() cancels the request and shows the placeholder without calling any
        // callback. Here all three cases end in a failure delivery instead.
        if (url == null || url.trim().isEmpty()) {
            picasso.mainHandler.post(delivery::failed);
            return;
        }
        picasso.executor.execute(() -> {
            boolean network = url.trim().toLowerCase(Locale.US).startsWith("http");
            Bitmap bitmap = null;
            try {
                byte[] data = network ? download() : readFile();
                if (!looksLikeImage(data)) {
                    throw new IOException("不是图片: " + url);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (picasso.config != null) {
                    options.inPreferredConfig = picasso.config;
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (Exception e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            if (result != null && !memoryPolicy.contains(MemoryPolicy.NO_STORE)) {
                picasso.cache.put(url, result);
            }
            picasso.mainHandler.post(() -> {
                if (result != null) {
                    delivery.loaded(result, network ? Picasso.LoadedFrom.NETWORK : Picasso.LoadedFrom.DISK);
                } else {
                    delivery.failed();
                }
            });
        });
    }

    private byte[] download() throws IOException {
        Request.Builder request = new Request.Builder().url(url.trim());
        if (!networkPolicy.isEmpty()) {
            CacheControl.Builder cacheControl = new CacheControl.Builder();
            if (networkPolicy.contains(NetworkPolicy.NO_CACHE)) {
                cacheControl.noCache();
            }
            if (networkPolicy.contains(NetworkPolicy.NO_STORE)) {
                cacheControl.noStore();
            }
            request.cacheControl(cacheControl.build());
        }
        try (Response response = picasso.client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("图片下载失败 " + response.code() + ": " + url);
            }
            return body.bytes();
        }
    }

    // file:// urls (images of the theme folder); any other url is not an image the app can show
    private byte[] readFile() throws IOException {
        if (!url.trim().toLowerCase(Locale.US).startsWith("file://")) {
            throw new IOException("不支持的图片地址: " + url);
        }
        try (InputStream stream = new FileInputStream(Uri.parse(url.trim()).getPath())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int len; (len = stream.read(buf)) != -1; ) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    // the signatures of the formats BitmapFactory reads (JPEG, PNG, GIF, BMP, WEBP, HEIF, ICO); data without one is
    // refused before decoding, as not every decoder (e.g. a test shadow) refuses it
    private static boolean looksLikeImage(byte[] d) {
        if (d.length < 12) {
            return false;
        }
        return (d[0] == (byte) 0xFF && d[1] == (byte) 0xD8)
                || (d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
                || (d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
                || (d[0] == 'B' && d[1] == 'M')
                || (d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W' && d[9] == 'E')
                || (d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p')
                || (d[0] == 0 && d[1] == 0 && d[2] == 1 && d[3] == 0);
    }
}
