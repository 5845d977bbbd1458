// Stand-in for Picasso's MemoryPolicy: NO_CACHE skips the memory-cache read, NO_STORE the write.
package com.squareup.picasso;

public enum MemoryPolicy {
    NO_CACHE, NO_STORE
}
