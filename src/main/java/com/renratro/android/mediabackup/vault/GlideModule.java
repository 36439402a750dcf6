/*
 * Sets the size of Glide's in-memory resource cache as the larger of two figures: the cache size
 * Glide's MemorySizeCalculator computes for the device and a fixed fraction of the app's maximum
 * heap. The fraction is 1/8 on devices the ActivityManager reports as low-RAM and 1/6 on others,
 * and both figures are logged before the LRU cache is built.
 */
package com.renratro.android.mediabackup.vault;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.obfuscated.GlideModuleBase;
import com.renratro.android.obfuscated.ContextServices;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public final class GlideModule extends GlideModuleBase
{
    public Logger logger = LoggerFactory.getLogger(GlideModule.class);
    
    @Override
    public void applyOptions(@NonNull final Context context, @NonNull final GlideBuilder builder)
    {
        // This is Glide's own calculated memory cache size, used below as the lower bound.
        final int bitmapPoolSize = new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize();
        
        int divisor;
        // Low-RAM devices get the smaller heap share, 1/8 instead of 1/6.
        if (((ActivityManager) ContextServices.getSystemService(context, "activity")).isLowRamDevice())
        {
            divisor = 8;
        }
        else
        {
            divisor = 6;
        }
        
        // With a 192 MB heap (201326592 bytes) this gives 33554432 bytes (32 MB) at divisor 6, or
        // 25165824 bytes (24 MB) at divisor 8.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / divisor;
        
        logger.d(String.format("[GlideModule] MemorySizeCalculator.getMemoryCacheSize: %s 1/%s of max memory size: %s",
                bitmapPoolSize, divisor, memoryCacheSize));
        
        // The heap-based size is raised to Glide's figure when smaller, so the cache never drops
        // below what the calculator suggests.
        if (memoryCacheSize < bitmapPoolSize)
        {
            memoryCacheSize = bitmapPoolSize;
        }
        
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
    }
}
