// Stand-in for OkHttp's Response (obfuscated as b.ac): wraps an okhttp3.Response; e() = body, d() = isSuccessful.
package b;

public class ac {

    private final ad body;
    private final boolean successful;

    public ac(okhttp3.Response response) {
        this.body = response.body() == null ? null : new ad(response.body());
        this.successful = response.isSuccessful();
    }

    public boolean d() {
        return successful;
    }

    public ad e() {
        return body;
    }
}
