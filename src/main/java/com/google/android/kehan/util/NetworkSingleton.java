/*
 * The queue and loader are built on the first getInstance call, and every later call returns the
 * same loader, whose cache is keyed by image URL.
 */
package com.google.android.kehan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app, used for the event thumbnails.
 * The loader keeps up to 20 decoded images in memory.
 */
public class NetworkSingleton {

    private static NetworkSingleton mInstance;
    private final ImageLoader mImageLoader;

    private NetworkSingleton(Context context) {
        // The application context is used, not the one passed in, since the static instance can
        // outlive any Activity.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default size counts entries, so this holds 20 bitmaps whatever their
            // size; a 21st put drops the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads cannot each build an instance; only the first caller's context
     * is ever used.
     */
    public static synchronized NetworkSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkSingleton(context);
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
