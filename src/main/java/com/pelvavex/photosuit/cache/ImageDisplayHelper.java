package com.pelvavex.photosuit.cache;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

public class ImageDisplayHelper {

    /** Drops the uri from the disk cache, so that a file rewritten under the same name is read anew. */
    public static void display(String uri, DiskCache diskCache) {
        DiskCacheUtils.removeFromCache(uri, diskCache);
    }
}
