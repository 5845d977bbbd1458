// Stand-in for OkHttp's OkHttpClient (obfuscated as b.x): hands on to okhttp3.OkHttpClient.
// x.a_2 = OkHttpClient.Builder (a() = build), a(aa) = newCall.
package b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class x {

    private static okhttp3.OkHttpClient shared;

    final okhttp3.OkHttpClient client;

    x(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    public e a(aa request) {
        return e.of(client.newCall(request.request));
    }

    public static class a_2 {
        // every built x shares one okhttp3 client (its pool and threads); its threads are daemons, so a
        // finished program is not held up by idle ones
        public x a() {
            synchronized (x.class) {
                if (shared == null) {
                    ExecutorService threads = Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "OkHttp b.x");
                        t.setDaemon(true);
                        return t;
                    });
                    shared = new okhttp3.OkHttpClient.Builder().dispatcher(new okhttp3.Dispatcher(threads)).build();
                }
                return new x(shared);
            }
        }
    }
}
