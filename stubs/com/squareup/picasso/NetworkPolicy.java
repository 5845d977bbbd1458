// Stand-in for Picasso's NetworkPolicy: sent on to the server as Cache-Control.
package com.squareup.picasso;

public enum NetworkPolicy {
    NO_CACHE, NO_STORE
}
