// Stand-in for Picasso's Callback under the app's obfuscated names: a() = onSuccess, b() = onError.
package com.squareup.picasso;

public interface Callback {
    void a();

    void b();
}
