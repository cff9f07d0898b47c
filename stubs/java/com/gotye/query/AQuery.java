/*
 * Stand-in for the image loader the Gotye chat SDK carries (com.gotye.query; the chat SDK can't be
 * had here). id(view) picks the ImageView; image(url, ...) shows the picture at url, kept in memory
 * once loaded, and the fallback picture until then or when it can't be had.
 */
package com.gotye.query;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AQuery {
    private static final Map<String, Bitmap> MEMORY = new ConcurrentHashMap<String, Bitmap>();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

    private final Handler main = new Handler(Looper.getMainLooper());
    private View view;

    public AQuery(Context context) {
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    public Bitmap getCachedImage(String url) {
        return url == null ? null : MEMORY.get(url);
    }

    public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId) {
        return image(url, memCache, fileCache, targetWidth, fallbackId, null, 0);
    }

    public AQuery image(final String url, final boolean memCache, boolean fileCache, int targetWidth,
                        final int fallbackId, Bitmap preset, int animId) {
        if (!(view instanceof ImageView)) {
            return this;
        }
        final ImageView iv = (ImageView) view;
        Bitmap cached = getCachedImage(url);
        if (cached != null) {
            iv.setImageBitmap(cached);
            return this;
        }
        if (preset != null) {
            iv.setImageBitmap(preset);
        } else if (fallbackId > 0) {
            iv.setImageResource(fallbackId);
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return this;
        }
        iv.setTag(url);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bm = fetch(url);
                if (bm == null) {
                    return;
                }
                if (memCache) {
                    MEMORY.put(url, bm);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(iv.getTag())) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
            }
        });
        return this;
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            InputStream in = c.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
