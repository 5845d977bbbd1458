// Stand-in for OkHttp's Request (obfuscated as b.aa): holds an okhttp3.Request.
// aa.a_2 = Request.Builder: a(String) = url, b(String, String) = addHeader, c() = build.
package b;

public class aa {

    final okhttp3.Request request;

    aa(okhttp3.Request request) {
        this.request = request;
    }

    public static class a_2 {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        public a_2 b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public aa c() {
            return new aa(builder.build());
        }
    }
}
