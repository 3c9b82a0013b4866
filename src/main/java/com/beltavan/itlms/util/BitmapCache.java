/*
 * Memory cache for Volley's ImageLoader, keyed by request URL, that evicts the least recently used
 * bitmaps once their total size passes the budget.
 */
package com.beltavan.itlms.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存，大小为可用内存的 1/8（按 KB 计）
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapCache() {
        // The budget and sizeOf both count kilobytes: with a 64 MB heap limit the budget is 65536
        // / 8 = 8192 KB.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40000 / 1024 = 39
                // KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
