// Stand-in for OkHttp's Callback (obfuscated as b.f; its methods keep their real names).
package b;

import java.io.IOException;

public interface f {

    void onFailure(e call, IOException e);

    void onResponse(e call, ac response) throws IOException;
}
