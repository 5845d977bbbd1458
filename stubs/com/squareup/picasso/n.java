// Stand-in for Picasso's MemoryPolicy (obfuscated as n): NO_CACHE skips the memory-cache read, NO_STORE the write.
package com.squareup.picasso;

public enum n {
    NO_CACHE, NO_STORE
}
