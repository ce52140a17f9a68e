package com.pelvavex.photosuit.cache;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageMemoryCache {

    /** Drops the uri from the memory cache, so that a file rewritten under the same name is read anew. */
    public static void evictFromMemory(String uri, MemoryCache memoryCache) {
        MemoryCacheUtils.removeFromCache(uri, memoryCache);
    }
}
