package com.squareup.picasso;

// Stand-in for Picasso's Callback under the app's obfuscated names: a() = onSuccess, b() = onError.
public interface Callback {
    void a();

    void b();
}
