/*
 * Reads the cache directory once, at construction, and hands out that same File afterwards, so the
 * caches need not hold a Context.
 */
package com.garnorio.docbao.cache;

import android.content.Context;

import java.io.File;

/**
 * Gives the app's cache directory (Context.getCacheDir()) to the caches.
 */
public class CacheDirProvider {

    private final File cacheDir;

    public CacheDirProvider(Context context) {
        cacheDir = context.getCacheDir();
    }

    public File getCacheDir() {
        return cacheDir;
    }
}
