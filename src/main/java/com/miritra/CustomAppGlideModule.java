/*
 * Configures Glide's in-memory resource cache as an LRU cache with a fixed size.
 */
package com.miritra;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 更改glide内存大小
 */
public final class CustomAppGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //设置内存缓存大小为20兆
        int memoryCacheSizeBytes = 1024 * 1024 * 20;
        // 1024 * 1024 * 20 = 20,971,520 bytes; past that, least recently used resources are
        // evicted.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
    }

}
