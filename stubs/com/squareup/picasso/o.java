// Stand-in for Picasso's NetworkPolicy (obfuscated as o): sent on to the server as Cache-Control.
package com.squareup.picasso;

public enum o {
    NO_CACHE, NO_STORE
}
