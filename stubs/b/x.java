package b;

// Stand-in for OkHttp's OkHttpClient (obfuscated as b.x): hands on to okhttp3.OkHttpClient.
// x.a_2 = OkHttpClient.Builder (a() = build), a(aa) = newCall.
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
        // every built x shares one okhttp3 client, so its connection pool and threads
        public x a() {
            synchronized (x.class) {
                if (shared == null) {
                    shared = new okhttp3.OkHttpClient();
                }
                return new x(shared);
            }
        }
    }
}
