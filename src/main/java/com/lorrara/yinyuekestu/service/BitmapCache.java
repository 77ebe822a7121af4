/*
 * In-memory image cache for Volley's ImageLoader, keyed by URL; LruCache evicts the least recently
 * used bitmaps once their total byte size passes the limit.
 */
package com.lorrara.yinyuekestu.service;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley图片缓存：按图片占用的字节数计算大小的内存LruCache，上限为应用可用内存的1/8
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // With a 256 MB heap limit this is 32 MB; the unit is bytes, to match sizeOf.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100x100 ARGB_8888 bitmap has 400 bytes per row, so it counts as 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
