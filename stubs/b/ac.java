// Stand-in for OkHttp's Response (obfuscated as b.ac): wraps an okhttp3.Response; e() = body.
package b;

public class ac {

    private final ad body;

    public ac(okhttp3.Response response) {
        this.body = response.body() == null ? null : new ad(response.body());
    }

    public ad e() {
        return body;
    }
}
