/*
 * A lazily created singleton that empties Glide's memory and disk caches for the application
 * context. clearImageAllCache checks the calling thread: on the main thread it clears memory there
 * and hands disk clearing to a new thread.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import timber.log.Timber;

/**
 * Clears Glide's image caches.
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Clears the memory cache (must run on the main thread) and the disk cache (must run off it).
     */
    public void clearImageAllCache(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(appContext).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(appContext).clearDiskCache();
                    }
                }).start();
            } else {
                // Off the main thread only the disk cache is cleared, and the memory cache is left
                // as it is.
                Glide.get(appContext).clearDiskCache();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
