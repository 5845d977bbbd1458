// Stand-in for Picasso 2.5's Picasso (only the called members). It really loads:
// RequestCreator fetches the url on a background thread (http/https with okhttp3, file:// from disk), decodes it
// with BitmapFactory in the builder's Bitmap.Config and delivers it on the main thread.
// Decoded bitmaps are kept in a small in-memory LruCache keyed by url.
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class Picasso {

    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    final Bitmap.Config config;
    final OkHttpClient client = new OkHttpClient();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "Picasso-loader");
        t.setDaemon(true);
        return t;
    });
    final LruCache<String, Bitmap> cache;
    // the request each ImageView waits for; an older request for the same view is dropped on delivery
    final Map<ImageView, RequestCreator> pending = Collections.synchronizedMap(new WeakHashMap<>());

    Picasso(Bitmap.Config config) {
        this.config = config;
        // An eighth of the max heap, at most 32 MiB; Picasso itself takes about a seventh of the
        // memory class.
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount());
            }
        };
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    public static class Builder {
        private Bitmap.Config config;

        // images come from the network or from files: the context is not needed
        public Builder(Context context) {
        }

        public Builder defaultBitmapConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public Picasso build() {
            return new Picasso(config);
        }
    }
}
