package com.squareup.picasso;

// Stand-in for Picasso's NetworkPolicy (obfuscated as o): sent on to OkHttp as Cache-Control.
public enum o {
    NO_CACHE, NO_STORE, OFFLINE
}
