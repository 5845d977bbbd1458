// Stand-in for OkHttp's Call (obfuscated as b.e): a(f) = enqueue. of(okhttp3.Call) wraps a real call; the
// callback runs on OkHttp's thread, with this same e and the okhttp3.Response wrapped as ac.
package b;

import java.io.IOException;

public interface e {

    void a(f callback);

    static e of(final okhttp3.Call call) {
        return new e() {
            @Override
            public void a(final f callback) {
                final e self = this;
                call.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call c, IOException ex) {
                        callback.onFailure(self, ex);
                    }

                    @Override
                    public void onResponse(okhttp3.Call c, okhttp3.Response response) throws IOException {
                        callback.onResponse(self, new ac(response));
                    }
                });
            }
        };
    }
}
