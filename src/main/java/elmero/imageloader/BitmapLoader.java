/*
 * Loads images by URL, first from a local cache and otherwise through the shared BitmapUrlLoader.
 * Results go to a BitmapEventListener, and downloaded bytes can optionally be written back to the
 * cache. startLoader wraps each request in a LoadTask with a LoadParser and passes it to
 * tryLoadFromCache through a TryLoadRunnable; cached files start at once, and everything else
 * waits in waitingTasks. dispatchWaitingTasks moves waiting tasks into loadingTasks while fewer
 * than six are running, and runs again whenever a parser finishes or the URL loader reports
 * completion. The task lists, the recycle list and the singleton are shared across threads, and
 * bitmap recycling is routed to the main thread through a Handler.
 */
package elmero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.ConditionVariable;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.internal.util.IoUtils;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICachedUrlManager;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.loader.db.CachedUrlItem;
import elmero.loader.stream.RandomFileInputStream;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.ImageUtil;
import elmero.util.MMURLDecoder;
import elmero.util.StorageSelector;
import elmero.util.StreamUtil;
import elmero.util.ThreadUtil;
import elmero.util.Utils;
import elmero.util.drawable.RecycledAnimationDrawable;

/**
 * Registered as the BitmapUrlLoader's load event listener, so every completed load in that loader
 * triggers another dispatch round here.
 */
public class BitmapLoader implements BitmapUrlLoader.LoadEventListener
{

    private static final String TAG = "ImageLoader";
    public static final int MAX_CACHE_BITMAP_SIZE = 10;
    /**
     * The product is 1,728,000; the overloads that take no cacheTime pass this value on to
     * updateCache when a downloaded image is cached.
     */
    public static final int DEFAULT_CACHE_TIME = 60 * 60 * 24 * 20;
    /**
     * Guards lazy creation of sInstance; only the Context from the first getInstance call is ever
     * used.
     */
    private static Object sLock = new Object();
    private static BitmapLoader sInstance = null;
    /**
     * Tasks currently handed to the URL loader; its size is compared against 6 to limit how many
     * loads run at once.
     */
    private List<LoadTask> loadingTasks = Collections.synchronizedList(new ArrayList<LoadTask>());
    /**
     * Tasks with no usable cache file, kept in arrival order until a loading slot frees up;
     * dispatchWaitingTasks always takes index 0 first.
     */
    private List<LoadTask> waitingTasks = Collections.synchronizedList(new ArrayList<LoadTask>());
    /**
     * Bitmaps that callers asked to have recycled once a load delivers them; onBitmapLoad checks
     * this list and posts a RecycleRunnable for any match.
     */
    private List<Bitmap> needRecycledBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
    /**
     * Compared in doParse so that only threads other than the main looper thread get their
     * priority lowered.
     */
    private Thread mainThread;
    private Context context;
    private String cachePath;
    private Handler handler;

    /**
     * Keeps the application context, which lives as long as the singleton. The cache path always
     * ends with a separator, so doCacheIt can use it directly as a directory.
     */
    private BitmapLoader(Context context) {
        this.mainThread = context.getMainLooper().getThread();
        this.context = context.getApplicationContext(); 
        this.cachePath = new StringBuilder(String.valueOf(StorageSelector
                .getInstance().getCacheDirectory())).append(File.separator).toString();
        
        // Bound to the main looper, so RecycleRunnable work posted from background threads runs on
        // the main thread.
        handler = new Handler(this.context.getMainLooper());
        
        if (AspLog.isPrintLog) {
            AspLog.i("ImageLoader", new StringBuilder("Bitmap cache path =")
                    .append(this.cachePath).toString());
        }
    }

    /**
     * 取得 BitmapLoader的实例
     * 
     * @param context
     *            当前的Context
     */
    public static BitmapLoader getInstance(Context context) {
        // Creation, listener registration and the six-slot setting all happen under sLock, so any
        // later caller of getInstance gets a loader already wired to the URL loader.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new BitmapLoader(context);
                BitmapUrlLoader ul = BitmapUrlLoader.getInstance(context);
                ul.setLoadEventListener(sInstance);
                ul.setSimultaneousCount(6);
            }
        }
        return sInstance;
    }

     /**
      * Reports whether the file at path looks decodable. After a leading disturb code is skipped,
      * GIF data is accepted outright; otherwise a bounds-only decode must report a positive
      * height. Any exception, such as a missing file, gives false, and the stream and the file are
      * closed in every case.
      */
     public static boolean isValidImageFile(String path)
     {
       RandomAccessFile file = null;
       BitmapFactory.Options options = new BitmapFactory.Options();
       // A bounds-only decode reads the header dimensions without allocating pixel memory.
       options.inJustDecodeBounds = true;
       Size size = new Size(0, 0);
       RandomFileInputStream input = null;
       try
       {
         file = new RandomAccessFile(path, "r");
         input = new RandomFileInputStream(file);
         if (DisturbCodeOutputStream.isDisturbCodeMatched(input))
           input.skip(DisturbCodeOutputStream.getDisturbCodeLength());
         // GIF data counts as valid without going through BitmapFactory.
         if (GifDecoder.isGif(input, 0))
           return true;
         BitmapFactory.decodeStream(input, null, options);
         size.width = options.outWidth;
         size.height = options.outHeight;
         return (size.height > 0) && (size.height > 0);
       }
       catch (Exception e)
       {
         return false;
       }
       finally
       {
         if (input != null)
           IoUtils.closeQuietly(input);
         if (file != null)
           IoUtils.closeQuietly(file);
       }
     }

    /*
     * 如果 fromNetwork==true 表示处理的是网络下载到的图片，已经经过处理，
     * 需要将imagedata在解码之前，将干扰码去掉才行
     */
    public static Bitmap decodeBitmap(InputStream input, boolean fromNetwork)
    {
    
         // Reads the whole stream into memory, then decodes from an offset, so a leading disturb
         // code is skipped without copying the array. The code is only looked for when fromNetwork
         // is true. Null input, unreadable data or undecodable bytes all give null.
         Bitmap bitmap = null;
         if (input != null)
         {
             byte[] data = StreamUtil.getInputStreamBytes(input);
             if (data != null)
             {
                 int offset = 0;
                 int length = data.length;
                 if (fromNetwork)
                 {
                     // With a 1000-byte array and a matched code of length L, only bytes L to 999
                     // are decoded.
                     if (DisturbCodeOutputStream.isDisturbCodeMatched(data))
                     {
                         offset += DisturbCodeOutputStream.getDisturbCodeLength();
                         length -= DisturbCodeOutputStream.getDisturbCodeLength();
                     }
                 }
                 bitmap = BitmapFactory.decodeByteArray(data, offset, length);
             }
         }
         return bitmap;
    }


    /**
     * Decodes data, optionally downsampled toward desiredSize, and writes the source dimensions
     * into originalSize when the caller supplies one. A null originalSize is replaced by a local
     * object, so the caller sees no dimensions. Without a usable desired size, the image is
     * decoded once at full size. Otherwise a bounds pass reads the dimensions and a second pass
     * decodes with the computed inSampleSize. Exceptions are printed and give null.
     */
    public static Bitmap decodeBitmap(byte[] data, Size desiredSize,
            Size originalSize, boolean fromNetwork) {
        int offset;
        BitmapFactory.Options options;
        Bitmap result = null;

        if (data == null)
            return result;

        offset = 0;
        options = new BitmapFactory.Options();

        String logText;

        // This flag only matters in the downsampling branch; the full-decode branch calls
        // decodeByteArray without options.
        options.inJustDecodeBounds = true;

        try
        {
            int length = data.length;
            Bitmap bitmap = null;
            if (fromNetwork) {
                if (DisturbCodeOutputStream.isDisturbCodeMatched(data)) {
                    offset += DisturbCodeOutputStream.getDisturbCodeLength();
                    length -= DisturbCodeOutputStream.getDisturbCodeLength();
                }
            }

            // A null desired size or any non-positive dimension means no size limit.
            if ((desiredSize == null) || (desiredSize.width <= 0)
                    || (desiredSize.height <= 0)) {
                bitmap = BitmapFactory
                        .decodeByteArray(data, offset, length);
                if (originalSize == null) {
                    originalSize = new Size(0, 0);
                }

                if (bitmap != null) {
                    originalSize.width = bitmap.getWidth();
                    originalSize.height = bitmap.getHeight();

                    logText = "imgsize(" + originalSize.width + ","
                            + originalSize.height + ")";
                } else {
                    logText = "bitmap=null";
                }
            } else {
                // The bounds pass fills outWidth and outHeight and returns no bitmap.
                BitmapFactory.decodeByteArray(data, offset, length,
                        options);
                // This must be cleared before the second pass, or that pass would again return
                // only bounds.
                options.inJustDecodeBounds = false;

                if (originalSize == null) {
                    originalSize = new Size(options.outWidth,
                            options.outHeight);
                } else {
                    originalSize.height = options.outHeight;
                    originalSize.width = options.outWidth;
                }

                logText = new StringBuilder("Bitmap orig_size(")
                        .append(options.outWidth).append(",")
                        .append(options.outHeight).append(")")
                        .append(", out_size(").append(desiredSize.width)
                        .append(",").append(desiredSize.height).append(")")
                        .toString();
                options.inInputShareable = true;
                options.inSampleSize = 1;
                // Downsampling happens only when the image is larger in both dimensions. For
                // example, 1000x800 into 200x200 gives (5 + 4) / 2 = 4, while 1000x150 into
                // 200x200 keeps inSampleSize 1.
                if ((desiredSize.width < originalSize.width) && (desiredSize.height < originalSize.height)) {
                    options.inSampleSize = BitmapLoader.computeSampleSize(options,
                            desiredSize.width, desiredSize.height);
                }

                logText = logText + ",inSampleSize=" + options.inSampleSize;
      
                bitmap = BitmapFactory.decodeByteArray(data, offset,
                            length, options);

                if (bitmap != null) {
                    logText = logText + ",imgsize(" + bitmap.getWidth() + ","
                            + bitmap.getHeight() + ")";
                } else {
                    logText = logText + ",decoded fail";
                }
            }
            if (AspLog.isPrintLog)
                AspLog.i(TAG, logText);
            result = bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same two-pass scheme as the byte-array version, but on a stream. The stream must
     * support mark and reset so the second pass can start again from the image data. Here the
     * disturb code is consumed by skip rather than by an offset.
     */
    public static Bitmap decodeBitmap(InputStream input,
            Size desiredSize, Size originalSize, boolean fromNetwork) {
        String logText;

        Bitmap result = null;
        if (input == null)
            return result;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            if (fromNetwork) {
                if (DisturbCodeOutputStream
                        .isDisturbCodeMatched(input))
                    input.skip(DisturbCodeOutputStream
                            .getDisturbCodeLength());
            }

            // The mark is set after the disturb code is skipped, so the later reset returns to the
            // image data and not to the code. The Integer.MAX_VALUE limit lets the bounds pass
            // read any amount before rewinding.
            input.mark(Integer.MAX_VALUE);

            if ((desiredSize == null) || (desiredSize.width <= 0)
                    || (desiredSize.height <= 0)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (originalSize == null) {
                    originalSize = new Size(0, 0);
                }

                if (bitmap != null) {
                    originalSize.width = bitmap.getWidth();
                    originalSize.height = bitmap.getHeight();

                    logText = "bmpSize(" + originalSize.width + ","
                            + originalSize.height + ")";
                } else {
                    logText = "bitmap=null";
                }
                result = bitmap;

            } else {
                BitmapFactory.decodeStream(input, null, options);
                options.inJustDecodeBounds = false;

                if (originalSize == null) {
                    originalSize = new Size(options.outWidth,
                            options.outHeight);
                } else {
                    originalSize.height = options.outHeight;
                    originalSize.width = options.outWidth;
                }
                logText = new StringBuilder("Bitmap origSize(")
                        .append(options.outWidth).append(",")
                        .append(options.outHeight).append("),destSize(")
                        .append(desiredSize.width).append(",")
                        .append(desiredSize.height).append(")").toString();
                options.inInputShareable = true;
                options.inSampleSize = 1;
                if ((desiredSize.width < originalSize.width) && (desiredSize.height < originalSize.height)) {
                    options.inSampleSize = BitmapLoader.computeSampleSize(options,
                            desiredSize.width, desiredSize.height);
                }
                logText = logText + ",inSampleSize=" + options.inSampleSize;
                // Rewinds to the mark; without this, the second decode would start wherever the
                // bounds pass stopped reading.
                IoUtils.resetQuietly(input);
                Bitmap bitmap = BitmapFactory.decodeStream(
                        input, null, options);
                if (bitmap != null) {
                    logText = logText + ",bmpSize(" + bitmap.getWidth() + "," + bitmap.getHeight() + ")";
                } else {
                    logText = logText + ",decoded fail";
                }
                result = bitmap;
            }
            if (AspLog.isPrintLog)
                AspLog.i(TAG, logText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Averages the width and height ratios with integer division; for example, 1000x800 to 300x300
     * gives (3 + 2) / 2 = 2. It returns 0 when a requested dimension is not positive or the image
     * is not larger in either direction. Both decode callers call it only when the image exceeds
     * the target in both dimensions, so each ratio is at least 1 and they never receive 0.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {

        int sampleSize = 0;
        if ((reqWidth > 0) && (reqHeight > 0)
                && ((reqWidth < options.outWidth) || (reqHeight < options.outHeight)))
            sampleSize = (options.outWidth / reqWidth + options.outHeight / reqHeight) / 2;
        return sampleSize;
    }

    /**
     * Loads url only when the cache can serve it: an HTTP URL must already have an entry in the
     * cache database, otherwise the listener gets a failure. Non-HTTP URLs skip the lookup and go
     * to the normal loader. With a listener, onBitmapLoadBegin is called first; with a null
     * listener nothing happens and null is returned.
     */
    public Object startLoaderFromCache(String url,
            BitmapEventListener bitmapEventListener, Size displayLimitSize) {
        LoadTask task = null;
        if (bitmapEventListener != null) {
            bitmapEventListener.onBitmapLoadBegin(url);
            String _url;
            // Decoding and trimming here matches the normalization startLoader and LoadTask apply,
            // so the lookup key equals the url that stored tasks carry.
            try { _url = MMURLDecoder.decode(url); } catch (Exception e) { _url = url; }
            _url = _url.trim();
            ICachedUrlManager manager = DataLoader.getCachedUrlManager(context);
            
            if (manager == null) {
                // 回调错误
                bitmapEventListener.onBitmapLoadFail(_url, "CacheManager not run");
            } else if (Utils.isHttpUrl(_url)) {
                CachedUrlItem item = manager.findUrl(_url);
                if (item == null) {
                    // 回调错误
                    bitmapEventListener.onBitmapLoadFail(url, "Cache not found");
                } else {
                    // The handle from this call is not kept, so for HTTP URLs the method returns
                    // null even when a load starts.
                    startLoaderFromCacheOrServer(null, url, bitmapEventListener, displayLimitSize);
                }
            } else {
                task = (LoadTask)startLoaderFromCacheOrServer(null, url, bitmapEventListener, displayLimitSize);
            }
        } 
        return task;
    }

    /**
     * Uses DEFAULT_CACHE_TIME and does not write the result to the cache.
     */
    public Object startLoaderFromCacheOrServer(IHttpHeaderMaker headerMaker, 
            String url, BitmapEventListener bitmapEventListener,
            Size displayLimitSize) {
        return startLoaderFromCacheOrServer(headerMaker, url,
                bitmapEventListener, displayLimitSize, false, DEFAULT_CACHE_TIME);
    }

    /**
     * When cacheIt is true, DEFAULT_CACHE_TIME is used as the lifetime of the cached file.
     */
    public Object startLoaderFromCacheOrServer(IHttpHeaderMaker headerMaker, 
            String url, BitmapEventListener bitmapEventListener,
            Size displayLimitSize, boolean cacheIt) {
        return startLoaderFromCacheOrServer(headerMaker, url,
                bitmapEventListener, displayLimitSize, cacheIt, DEFAULT_CACHE_TIME);
    }

    public Object startLoaderFromCacheOrServer(
            IHttpHeaderMaker headerMaker,
            String url,
            BitmapEventListener bitmapEventListener,
            Size displayLimitSize,
            boolean cacheIt,
            long cacheTime) {
        return startLoader(headerMaker, url, bitmapEventListener, displayLimitSize, cacheIt, cacheTime);
    }

    /**
     * Blocks the calling thread until the load reports success or failure, then returns the bitmap
     * or null. needRecycleIt is forwarded as the cacheIt argument. Because the wait ends only when
     * a callback opens the condition, the callbacks must run on a thread other than the one
     * waiting here.
     */
    public Bitmap syncLoadBitmap(IHttpHeaderMaker headerMaker, String url, Size displayLimitSize, boolean needRecycleIt) {
        final ConditionVariable status = new ConditionVariable();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        startLoaderFromCacheOrServer(headerMaker, url, new BitmapEventListener() {
            @Override
            public void onBitmapLoadSuccess(String url, Bitmap bm, Drawable dr) {
                // For an animation drawable, the drawable is recycled right here, so a mutable
                // copy of the bitmap is returned instead. If copying fails, the original bitmap is
                // kept.
                if (dr != null && dr instanceof RecycledAnimationDrawable) {
                    Bitmap copyBitmap = bm.copy(bm.getConfig(), true);
                    if (copyBitmap == null) {
                        copyBitmap = bm;
                    }
                    bitmaps.add(copyBitmap);
                    
                    RecycledAnimationDrawable animationDrawable = (RecycledAnimationDrawable)dr;
                    animationDrawable.recycle();
                    
                } else {
                    bitmaps.add(bm);
                }
                
                synchronized(status) {
                    status.open();
                }
            }
            
            @Override
            public void onBitmapLoadFail(String url, String reason) {
                synchronized (status) {
                    status.open();
                }
            }
            
            @Override
            public void onBitmapLoadBegin(String url) {
                
            }
        }, displayLimitSize, needRecycleIt);
        
        synchronized (status) {
            status.block();
        }
        
        return bitmaps.size() > 0 ? bitmaps.get(0) : null;
    }
    
    /**
     * Normalizes the URL and builds a LoadTask whose LoadParser carries the optional target size.
     * It then hands a TryLoadRunnable to ThreadUtil.queueWork. The returned task is the handle
     * that cancelLoader(Object) and isTaskWaiting accept.
     */
    private Object startLoader(IHttpHeaderMaker headerMake, String url,
            BitmapEventListener bitmapEventListener, Size displayLimitSize,
            boolean cacheIt, long cacheTime) {

        try {
            // If decoding fails, the URL stays as given and is only trimmed.
            url = MMURLDecoder.decode(url); 
        } catch (Exception e) {
        }
             
        url = url.trim();
        LoadTask task = new LoadTask(headerMake, url, bitmapEventListener,
                cacheIt, cacheTime);
        LoadParser parser = new LoadParser(task, false);
        if (displayLimitSize != null) {
            parser.setDesiredSize(displayLimitSize.width,
                    displayLimitSize.height);
        }
        // The parser is attached after construction; a LoadTask always starts with a null parser.
        task.parser = parser;

        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "startLoader url=" + url
                    + ",try to load from cache if it exists.");
        }
        // The task is returned without waiting for the cache lookup, so it may be waiting, loading
        // or already finished by the time the caller uses it.
        ThreadUtil.queueWork(new TryLoadRunnable(this, task), true);
        return task;

    }

    /**
     * Starts waiting tasks in first-in order while fewer than six are loading. Each started task
     * joins loadingTasks before loadUrl is called, so the limit counts it at once, and its
     * listener's onBitmapLoadBegin fires at that moment. This runs after each finished load and
     * whenever tryLoadFromCache queues a task.
     */
    private void dispatchWaitingTasks() {
        LoadTask task = null;
        while (loadingTasks.size() < 6
                && waitingTasks.size() > 0) {

            // 把第一个task取出来

            synchronized (waitingTasks) {
                // The size is checked again under the list's lock, because another thread may have
                // taken the last task since the loop condition was evaluated.
                if (waitingTasks.size() > 0)
                    task = waitingTasks.remove(0);
            }
            if (task == null)
                continue;

            // 如果有空闲，而且有等待task的话，去开个任务
            if (loadingTasks.size() < 6) {
                DataLoader mtload = BitmapUrlLoader
                        .getInstance(context);

                loadingTasks.add(task);

                task.listener.onBitmapLoadBegin(task.url);
                String url = task.url;
                if (task.headerMaker != null) {
                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "startLoader url=" + url
                                + " headermaker=" + task.headerMaker
                                + " cache_it=" + task.cacheIt
                                + " LoadingTaskNum=" + loadingTasks.size());
                    }
                    // The caller's header maker is wrapped in RemoveTokenHeader, so only header
                    // names listed there survive on the request.
                    mtload.loadUrl(url, (String) null, new RemoveTokenHeader(context,
                            task.headerMaker), task.parser);
                } else {
                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "startLoader url=" + url
                                + " loginstate=not logged cache_it="
                                + task.cacheIt + " LoadingTaskNum="
                                + loadingTasks.size());
                    }
                    mtload.loadUrl(url, (String) null, (IHttpHeaderMaker) null, task.parser);
                }
            } else {
                if (AspLog.isPrintLog) {
                    AspLog.i(TAG, "startLoader url=" + task.url + ",try to load from cache if it exists.");
                }
                ThreadUtil.queueWork(new TryLoadRunnable(this, task), true);
            }
        }

    }

    @Override
    public void onLoadStart(BitmapUrlLoader loader) {

    }

    /**
     * Each completed load in the URL loader frees a slot, so queued tasks are dispatched again.
     */
    @Override
    public void onLoadCompleted(BitmapUrlLoader loader) {
        dispatchWaitingTasks();
    }

    /**
     * Cancels every running task in both the URL loader and its parser, then empties both lists.
     * Waiting tasks are dropped without any listener callback. The snapshot copy lets the loop run
     * even if parser callbacks remove entries from loadingTasks meanwhile.
     */
    public void cancelLoader() {
        DataLoader comm = BitmapUrlLoader
                .getInstance(context);

        if (loadingTasks.size() > 0) {
            List<LoadTask> tasks = new CopyOnWriteArrayList<LoadTask>(loadingTasks);

            for (LoadTask task : tasks) {
                comm.cancel(task.url, (String) null);

                AbstractDataParser parser = task.parser;
                if (parser != null)
                    parser.cancel();
            }
        }
        loadingTasks.clear();
        waitingTasks.clear();
    }

    /**
     * Cancels every task whose normalized URL matches, so duplicate requests for one URL are all
     * stopped. Running ones are cancelled in the URL loader and parser and then removed; waiting
     * ones are just removed. The URL is decoded and trimmed as in startLoader so it compares equal
     * to the stored task URLs.
     */
    public void cancelLoader(String url) {
        if (url == null)
            return;
        try { url = MMURLDecoder.decode(url); } catch (Exception e) { }
        url = url.trim();
        DataLoader comm = BitmapUrlLoader
                .getInstance(context);

        if (loadingTasks.size() > 0) {
            List<LoadTask> loading = new CopyOnWriteArrayList<LoadTask>(
                    loadingTasks);
            for (LoadTask delTask : loading) {
                if (url.equals(delTask.url)) {
                    LoadTask task = delTask;
                    comm.cancel(url, (String) null);
                    AbstractDataParser parser = task.parser;
                    if (parser != null)
                        parser.cancel();
                    loadingTasks.remove(task);
                }
            }
        }

        if (waitingTasks.size() > 0) {
            List<LoadTask> waiting = new CopyOnWriteArrayList<LoadTask>(
                    waitingTasks);
            for (LoadTask delTask : waiting) {
                if (url.equals(delTask.url)) {
                    LoadTask task = delTask;
                    waitingTasks.remove(task);
                }
            }
        }
    }

    /**
     * Accepts only handles returned by startLoader and ignores anything else. A waiting task is
     * removed outright. A running task only has its parser cancelled and is not removed from
     * loadingTasks here.
     */
    public void cancelLoader(Object task) {
        if (task == null || !(task instanceof LoadTask)) {
            return;
        }
        
        boolean isWaiting = waitingTasks.remove(task);
        LoadTask loadTask = (LoadTask) task;
        if (isWaiting) {
            if (AspLog.isPrintLog) {
                AspLog.w(TAG, "cancelLoader1 url=" + loadTask.url + " success");
            }
        }
        
        if (loadingTasks.contains(task)) {
            AbstractDataParser parser = loadTask.parser;
        if (parser != null)
            parser.cancel();
        if (AspLog.isPrintLog)
                AspLog.w(TAG, "cancelLoader2 url=" + loadTask.url + " success");
        }
    }

    /**
     * True only while the task sits in waitingTasks; running, finished or cancelled tasks give
     * false.
     */
    public boolean isTaskWaiting(Object task) {
        return waitingTasks.contains(task);
    }

    /**
     * Writes the bytes through a DisturbCodeOutputStream to a new file in cachePath and records
     * the file's absolute path for url with the given lifetime. The file name comes from the last
     * path segment with dots turned into dashes, so logo.png becomes logo-png before illegal
     * characters are cleared. On failure the partial file is deleted; failures are only logged and
     * never reported to the caller.
     */
    public void doCacheIt(String url, byte[] bitMapData, long cacheTime) {

        File file = null;
        FileOutputStream fos = null;
        DisturbCodeOutputStream disturbCodeOutputStream = null;
        String externLocalName = null;
        
        try {
            if (url != null) {
                int n = url.lastIndexOf('/');
                if (n != -1) {
                    String fileName = url.substring(n + 1);
                    if (fileName != null)
                        fileName = fileName.replace('.', '-');
                    externLocalName = FileUtil.clearIllegalChar(fileName);
                }
            }

            // File.createTempFile rejects prefixes shorter than three characters, so short names
            // are padded; for example, x becomes x---. An empty name falls back to the thread id
            // plus the current time. The random part that createTempFile adds keeps two URLs with
            // the same last segment from sharing a file.
            if (TextUtils.isEmpty(externLocalName)) {
                externLocalName = Thread.currentThread().getId() + "-" + System.currentTimeMillis();
            } else if (externLocalName.length() < 3) {
                externLocalName = externLocalName + "---";
            }
            
            file = File.createTempFile(externLocalName, "", new File(cachePath));
    
            String filePath = file.getPath();
            fos = new FileOutputStream(file);
            disturbCodeOutputStream = new DisturbCodeOutputStream(fos);
            disturbCodeOutputStream.write(bitMapData);
    
            ICachedUrlManager cachedUrlManager = DataLoader.getCachedUrlManager(context);
            if (cachedUrlManager != null) {
    
                cachedUrlManager.updateCache(url, file.getAbsolutePath(), cacheTime);
                if (AspLog.isPrintLog)
                    AspLog.i(TAG, "doCacheIt to file=" + filePath + " url=" + url
                            + " time=" + cacheTime);
    
            } else if (AspLog.isPrintLog) {
                AspLog.i(TAG, "doCacheIt to file=" + filePath + " url=" + url + " but fail");
            }
        } catch(Exception e) {
            if (AspLog.isPrintLog)
                AspLog.i(TAG, "doCacheIt fail,url=" + url + ",reason=" + e.getMessage());
            
            // Deletes the partly written file so that no data is left in the cache directory
            // without being recorded.
            if (file != null) {
                file.delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            try {
                if (disturbCodeOutputStream != null) {
                    disturbCodeOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips null and bitmaps that are already listed.
     */
    public void addNeedRecycledBitmap(Bitmap bitmap) {
        if ((!this.needRecycledBitmaps.contains(bitmap))
                && (bitmap != null))
            this.needRecycledBitmaps.add(bitmap);
    }

    // 在主线程上回收Bitmap，非主线程调用时投递到主线程
    public void tryRecycleBitmap(Bitmap bitmap, String url) {
        // The actual recycling happens in RecycleRunnable, which leaves alone any bitmap with a
        // positive BitmapReference count.
        if (bitmap != null) {
            Runnable runnable = new RecycleRunnable(bitmap, null, url);
            if (Utils.isUIThread(context)) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    /**
     * Uses the same main-thread routing as tryRecycleBitmap, here for a drawable's bitmap and for
     * RecycledAnimationDrawable instances.
     */
    public void tryRecycleDrawable(Drawable drawable, String url) {
        if (drawable != null) {
            Runnable runnable = new RecycleRunnable(null, drawable, url);
            if (Utils.isUIThread(context)) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public void removeNeedRecycledBitmap(Bitmap b) {
        needRecycledBitmaps.remove(b);
    }

    /**
     * Recycles a bitmap, a drawable's bitmap, or both, skipping any bitmap that is already
     * recycled or still counted as referenced by BitmapReference. A RecycledAnimationDrawable is
     * recycled regardless of reference counts. It logs only when something was recycled.
     */
    static final class RecycleRunnable implements Runnable {
        private Bitmap bitmap;
        private Drawable drawable;
        private String url;

        private RecycleRunnable(Bitmap bitmap, Drawable drawable, String url) {
            this.bitmap = bitmap;
            this.drawable = drawable;
            this.url = url;
        }

        @Override
        public final void run() {
            boolean success = false;
            if (bitmap != null) {
                if (!bitmap.isRecycled() && BitmapReference.getReference(bitmap) <= 0) {
                    bitmap.recycle();
                    success = true;
                }
            }
            
            Bitmap bm = ImageUtil.getBitmapFrom(drawable);
            if (bm != null) {
                if (!bm.isRecycled() && BitmapReference.getReference(bm) <= 0) {
                    bm.recycle();
                    success = true;
                }
            }
            
            // instanceof is false for null, so a runnable holding only a bitmap skips this step.
            if (drawable instanceof RecycledAnimationDrawable) {
                RecycledAnimationDrawable animationDrawable = (RecycledAnimationDrawable)drawable;
                animationDrawable.recycle();
                success = true;
            }
            
            if (success) {
                AspLog.i(BitmapLoader.TAG, "recycled bitmap url=" + url);
            }
        }
    }

    /*
     * 包装另一个headerMaker，只保留 tokenHeaders 中列出的请求头，其余的删除
     */
    static class RemoveTokenHeader implements IHttpHeaderMaker {
        /**
         * Supplies the headers and the proxy; with a null delegate, makeHeader returns at once and
         * getProxy returns null.
         */
        private IHttpHeaderMaker delegate;
        /**
         * Names of the headers allowed to stay on the request; the comparison is exact and
         * case-sensitive.
         */
        private final String[] tokenHeaders = { "", "", "", "", "", "", "", "" };

        private RemoveTokenHeader(Context context, IHttpHeaderMaker headerMaker) {
            this.delegate = headerMaker;
        }

        @Override
        public void makeHeader(HttpRequestBase requestBase, boolean loginState) {
            if (this.delegate == null) {
                return;
            }
            this.delegate.makeHeader(requestBase, loginState);
            Header[] oriHeader = requestBase.getAllHeaders();
            if (oriHeader == null) {
                return;
            }
            
            // Loops over the array captured before any removal, so removing headers does not
            // disturb the iteration. A null entry never matches a listed name and is passed to
            // removeHeader.
            for (Header h : oriHeader) {
                boolean needDelete = true;
                if (h != null) {
                    String key = h.getName();
                    for (String str : tokenHeaders) {
                        if (str.equals(key)) {
                            needDelete = false;
                            break;
                        }
                    }
                }
                
                if (needDelete) {
                    requestBase.removeHeader(h);
                }
            }
        }

        @Override
        public HttpHost getProxy(String url) {
            if (this.delegate == null) {
                return null;
            }
            return this.delegate.getProxy(url);
        }
    }

    /**
     * Per-task parser that reports the decoded result to the task's listener, frees the task's
     * loading slot, caches fresh network bytes and queues any requested recycling. As an inner
     * class it uses the loader's context and handler.
     */
    final class LoadParser extends BitmapBaseParser {

        private LoadTask task;
        private BitmapLoader outerLoader;
        private boolean taskReleased;

        public LoadParser(LoadTask task, boolean needReturnData) {
            super(context);

            this.outerLoader = BitmapLoader.this;
            this.task = task;
            this.taskReleased = false;
        }

        @Override
        public final void doParse(String url, HttpResponse response,
                InputStream istream, String encode) {
            // Lowers the priority of non-main threads to 11, a positive nice value below the
            // default 0, so decoding competes less with the UI. The main thread is left unchanged.
            if (Thread.currentThread() != outerLoader.mainThread) {
                android.os.Process.setThreadPriority(11);
            }
            
            if (AspLog.isPrintLog) {
                AspLog.d(TAG, "HeapAllocatedSize=" + Debug.getNativeHeapAllocatedSize());
            }
            super.doParse(url, response, istream, encode);
        }

        @Override
        public final void onBitmapLoad(Bitmap bitmap, Drawable drawable, String message, boolean isFromLocalCache) {
            boolean doCacheIt = false;
            BitmapEventListener lis = task.listener;

            if (AspLog.isPrintLog) {
                AspLog.i(TAG, "onImageLoad fromcache=" + isFromLocalCache + " beCancel=" + mBeCancel + ",reason=" + message + ",url=" + (task != null ? task.url : ""));
            }

            // A cached entry that yields no bitmap is removed from the cache database, so the next
            // tryLoadFromCache for this URL finds no entry and queues the task instead.
            if (bitmap == null && task != null && isFromLocalCache) {
                DataLoader.getCachedUrlManager(outerLoader.context).delCache(task.url);
            }

            // Cancelled tasks get no callback. Only results that came from the network and were
            // requested with cacheIt are marked for writing, so a cache hit is not written to a
            // new file again.
            if ((!mBeCancel) && (lis != null)) {
                if (bitmap == null && drawable == null) {
                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "onImageLoadFail reason=" + message + " url=" + task.url);
                    }
                    lis.onBitmapLoadFail(task.url, message);
                } else {
                    lis.onBitmapLoadSuccess(task.url, bitmap, drawable);
                    int length=(mBitmapData!=null)?mBitmapData.length:0;
                    if (AspLog.isPrintLog) {
                        AspLog.i(TAG, "onImageLoadSuccess cacheit=" + task.cacheIt + ",pictureSize=" + length + "b" + " url=" + task.url);
                    }

                    if (!isFromLocalCache && task.cacheIt) {
                        doCacheIt = true;
                    } 
                }
            } 

            // Frees the slot whether the load succeeded, failed or was cancelled, then lets the
            // next waiting task start.
            if (!taskReleased) {
                outerLoader.loadingTasks.remove(task);

                if (AspLog.isPrintLog) {
                    AspLog.i(TAG, "completeLoadTask mLoadingTaskNum="
                                               + outerLoader.loadingTasks.size() +
                                               " WaitingNum=" + outerLoader.waitingTasks.size());
                }
                outerLoader.dispatchWaitingTasks();
            }
            
            // This is checked after the listener has run, so a listener that registers the
            // delivered bitmap with addNeedRecycledBitmap inside its success callback still gets
            // it recycled.
            boolean needRecycle = outerLoader.needRecycledBitmaps.contains(bitmap);
            
            if (AspLog.isPrintLog) {
                AspLog.d(TAG, "bitmap = " + bitmap + ", needRecycled = " + needRecycle + ", needcacheit = " + doCacheIt);
            }
            
            // Nothing is cached when mBitmapData is null.
            if (doCacheIt && mBitmapData != null) {
                outerLoader.doCacheIt(task.url, mBitmapData, task.cacheTime);
            }
            
            if (needRecycle) {
                // 这个地方先把这个图从集合里面清除
                outerLoader.removeNeedRecycledBitmap(bitmap);
                if (AspLog.isPrintLog) {
                    AspLog.i(TAG, "want to recycle bitmap url=" + task.url);
                }
                
                // 这个地方需要放在主线程，由主线程处理这个recycle
                handler.post(new RecycleRunnable(bitmap, drawable, task.url));
            }
        }

    }

    /**
     * Request record shared by the two lists, the parser and cancellation. Tasks are compared by
     * identity, so two requests for the same URL are separate entries.
     */
    final class LoadTask {

        public String url;
        public BitmapEventListener listener;
        public boolean cacheIt;
        public long cacheTime;
        public AbstractDataParser parser;
        public IHttpHeaderMaker headerMaker;

        LoadTask(IHttpHeaderMaker headerMaker, String url,
                BitmapEventListener listener, boolean cacheIt, long cacheTime) {
            this.headerMaker = headerMaker;
            try {
                this.url = MMURLDecoder.decode(url); 
            } catch (Exception e) {
            }
            // The URL is trimmed here as well as in startLoader, so url never carries surrounding
            // whitespace.
            this.url = url.trim();
            this.listener = listener;
            this.cacheIt = cacheIt;
            this.cacheTime = cacheTime;
            parser = null;
        }

    }
    
    /**
     * onBitmapLoadBegin is called when the task is handed to the URL loader, and also up front by
     * startLoaderFromCache. Success needs a bitmap or a drawable; otherwise fail receives the
     * parser's message.
     */
    public interface BitmapEventListener {

        void onBitmapLoadBegin(String url);
        void onBitmapLoadSuccess(String url, Bitmap bitmap, Drawable drawable);
        void onBitmapLoadFail(String url, String reason);
    }

    /**
     * Carries one task to tryLoadFromCache on whatever thread ThreadUtil.queueWork runs it.
     */
    static final class TryLoadRunnable implements Runnable {
        private LoadTask task;
        private BitmapLoader loader;
        TryLoadRunnable(BitmapLoader loader, LoadTask task) {
            this.loader = loader;
            this.task = task;
        }
        @Override
        public final void run() {
            loader.tryLoadFromCache(task);
        }
    }

    /**
     * Starts the task at once when the cache database names an existing file, with no check
     * against the six-task limit; such a task still occupies loadingTasks until its parser
     * finishes. Entries whose file name is empty or whose file is gone are deleted from the
     * database. Every task not started this way is appended to waitingTasks and dispatched.
     */
    final void tryLoadFromCache(LoadTask task) {
        boolean addedToLoadingList = false;
        ICachedUrlManager cur = DataLoader.getCachedUrlManager(context);
        CachedUrlItem cachedItem = cur.findUrlNotCheckExist(task.url);
        if (AspLog.isPrintLog) {
            AspLog.w(TAG, "tryLoad url=" + task.url + ",findcache=" + (cachedItem == null ? "not found" : cachedItem.mFileName));
        }
        if (cachedItem != null) {
            if (!TextUtils.isEmpty(cachedItem.mFileName)) {
                File file = new File(cachedItem.mFileName);
                if (file.exists()) {
                    DataLoader mtload = BitmapUrlLoader.getInstance(context);
                    
                    loadingTasks.add(task);
                    
                    addedToLoadingList = true; 
                    // The cached item's URL, not task.url, is passed to onBitmapLoadBegin and
                    // loadUrl.
                    task.listener.onBitmapLoadBegin(cachedItem.mUrl);
                    String url = cachedItem.mUrl;
                    if (task.headerMaker != null) {
                        if (AspLog.isPrintLog) {
                            AspLog.i(TAG, "startLoader url=" + url
                                    + " header_maker=" + task.headerMaker
                                    + " cache_it=false" + " LoadingTaskNum="
                                    + loadingTasks.size());
                        }
                        mtload.loadUrl(url, (String) null, new RemoveTokenHeader(context,
                                task.headerMaker), task.parser);
                    } else {
                        if (AspLog.isPrintLog) {
                            AspLog.i(TAG, "startLoader url=" + url
                                    + " loginstate=not logged cache_it=false"
                                    + " LoadingTaskNum=" + loadingTasks.size());
                        }
                        mtload.loadUrl(url, (String) null, (IHttpHeaderMaker) null, task.parser);
                    } 
                } else {
                    // cache file not exist, del related cache info in cache database
                    cur.delCache(task.url);
                }
            } else {
                // cache file path is empty, del related cache info in cache database
                cur.delCache(task.url);
            }
        }
        
        if (!addedToLoadingList) {
            waitingTasks.add(task);
            dispatchWaitingTasks();
        }
    }

    /**
     * Width and height pair used both for requested sizes and as an out-parameter that
     * decodeBitmap fills in. Its fields are package-private, so only code in this package reads
     * them.
     */
    public static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
    

}
