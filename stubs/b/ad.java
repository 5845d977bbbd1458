// Stand-in for OkHttp's ResponseBody (obfuscated as b.ad): a() = contentLength, c() = byteStream.
package b;

import java.io.InputStream;

public class ad {

    private final okhttp3.ResponseBody body;

    ad(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public long a() {
        return body.contentLength();
    }

    public InputStream c() {
        return body.byteStream();
    }
}
