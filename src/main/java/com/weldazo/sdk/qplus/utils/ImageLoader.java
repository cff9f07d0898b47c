/*
 * Singleton that returns bitmaps for url keys, looking first in an in-memory cache and then in a
 * file of the same name under FileUtil's cache directory, so FileUtil.initAppLibPath must run
 * first. The requests vector, locked on itself, makes a second call for a url already in progress
 * return null. blackReqs holds per-url counters that block a url once they go negative, until
 * resetBlack clears them. File hits are downsampled and stored in memory; misses hand a task to a
 * three-thread pool and return null.
 */
package com.weldazo.sdk.qplus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.weldazo.cssdk.ui.adapter.ImageCache;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    /**
     * loadImage refuses a url while its count is below zero; each counter starts at 3.
     */
    private class Counter {
        int count = 3;
    }

    public static final int MSG_IMAGE_LOAD = 5566;
    private static final int RUNNING_THREAD_COUNT = 3;

    private static ImageLoader instance = new ImageLoader();

    private Vector<String> requests = new Vector<String>();

    private ImageCache mMemCache = new ImageCache();

    private ExecutorService threadPool = Executors.newFixedThreadPool(RUNNING_THREAD_COUNT);

    private Hashtable<String, Counter> blackReqs = new Hashtable<String, Counter>();

    public static ImageLoader getInstance() {
        return instance;
    }

    private ImageLoader() {

    }

    public Bitmap loadImage(final String url, final Handler callback) {
        synchronized (requests) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // "0" is treated like an empty url and never loaded.
            if ("0".equals(url)) {
                return null;
            }
            Counter cnt = blackReqs.get(url);
            if (cnt != null && cnt.count < 0)
                return null;
            if (requests.contains(url)) {
                return null;
            } else {
                requests.add(url);
            }
        }
        // The same string serves as the file path and as the plain memory-cache key.
        final String cp = FileUtil.getCacheDir() + "/" + url;
        Bitmap bm = loadImageFromMem(cp);
        if (bm != null) {
            requests.remove(url);
        } else {
            bm = loadImageFromFile(cp);
            if (bm != null) {
                mMemCache.put(cp, bm);
                requests.remove(url);
            } else {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("", "开始下载");
                    }
                });
            }
        }
        return bm;
    }

    /**
     * 
     * @param url
     * @param rounded 是否需要圆角
     * @param callback
     * @return
     */
    public Bitmap loadImage(final String url, final boolean rounded, final Handler callback) {
        synchronized (requests) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            if ("0".equals(url)) {
                return null;
            }
            Counter cnt = blackReqs.get(url);
            if (cnt != null && cnt.count < 0)
                return null;
            if (requests.contains(url)) {
                return null;
            } else {
                requests.add(url);
            }
        }
        final String cp = FileUtil.getCacheDir() + "/" + url;
        Bitmap bm = null;
        // Rounded copies are cached under the key plus "-true", e.g. ".../a.jpg-true", so the
        // plain and rounded versions of one url are cached separately.
        if (rounded)
            bm = loadImageFromMem(cp + "-" + rounded);
        else
            bm = loadImageFromMem(cp);

        if (bm != null) {
            requests.remove(url);
        } else {
            Bitmap src = loadImageFromFile(cp);
            if (src != null) {
                if (rounded) {
                    bm = ImageUtil.getRoundCornerImage(src, 10);
                    mMemCache.put(cp + "-" + rounded, bm);
                    // The source can be recycled because getRoundCornerImage draws into a new
                    // bitmap and only that copy is cached.
                    src.recycle();
                    System.gc();
                } else {
                    mMemCache.put(cp, src);
                    bm = src;
                }
                requests.remove(url);
            } else {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
        return bm;
    }

    /**
     * 从文件加载图片
     * 
     * @param filePath
     * @return
     */
    private Bitmap loadImageFromFile(String filePath) {
        Bitmap b = null;
        if (TextUtils.isEmpty(filePath)) {
            Log.d("", "路径不存在");
            return b;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            Log.d("", "文件不存在");
            return b;

        }
        // 加载图片作优化处理之前，需要给出评测图片的配置，这样就不会真正的加载图片了
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 不会加载到内存，但能读取到图片
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        // 获取图片的基本宽高信息
        float height = options.outHeight;
        float width = options.outWidth;
        // 设置一个最小图片边长
        float minLength = 200;
        // Doubles the sample size while both sides exceed 200: a 1600x1200 image goes 1, 2, 4, 8
        // and stops at 8 (200x150), since 200 is not above 200.
        int scared = 1;
        // 获取到缩小比例
        while (width / scared > minLength && height / scared > minLength) {
            scared *= 2;
            Log.d("", "调整大小4");

        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inSampleSize = scared;// 指定一下缩放比例
        op.inJustDecodeBounds = false;// 加载图片到内存中
        b = BitmapFactory.decodeFile(f.getAbsolutePath(), op);

        return b;
    }

    /**
     * 从本地缓存内存中加载图片 有就返回图片，没有就返回null
     * 
     * @param cp
     * @return
     */
    private Bitmap loadImageFromMem(String cp) {

        return mMemCache.get(cp);
    }

    /**
     * Clears every counter, so previously blocked urls are tried again.
     */
    public void resetBlack() {
        this.blackReqs.clear();
    }
}
