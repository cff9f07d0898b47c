package com.weldazo.cssdk.ui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Pictures of chat messages kept in memory by file path, the least used dropped first.
 */
public class ImageCache {
    private static final int MAX_BYTES = 4 * 1024 * 1024;
    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
