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

public class BitmapLoader implements BitmapUrlLoader.LoadEventListener
{

    private static final String TAG = "ImageLoader";
    public static final int MAX_CACHE_BITMAP_SIZE = 10;
    public static final int DEFAULT_CACHE_TIME = 60 * 60 * 24 * 20;
    private static Object sLock = new Object();
    private static BitmapLoader sInstance = null;
    private List<LoadTask> loadingTasks = Collections.synchronizedList(new ArrayList<LoadTask>());
    private List<LoadTask> waitingTasks = Collections.synchronizedList(new ArrayList<LoadTask>());
    private List<Bitmap> needRecycledBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());
    private Thread mainThread;
    private Context context;
    private String cachePath;
    private Handler handler;

    private BitmapLoader(Context context) {
        this.mainThread = context.getMainLooper().getThread();
        this.context = context.getApplicationContext(); 
        this.cachePath = new StringBuilder(String.valueOf(StorageSelector
                .getInstance().getCacheDirectory())).append(File.separator).toString();
        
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

     public static boolean isValidImageFile(String paramString)
     {
       RandomAccessFile localRandomAccessFile = null;
       BitmapFactory.Options localOptions = new BitmapFactory.Options();
       localOptions.inJustDecodeBounds = true;
       Size localSize = new Size(0, 0);
       RandomFileInputStream localRandomFileInputStream = null;
       try
       {
         localRandomAccessFile = new RandomAccessFile(paramString, "");
         localRandomFileInputStream = new RandomFileInputStream(localRandomAccessFile);
         if (DisturbCodeOutputStream.isDisturbCodeMatched(localRandomFileInputStream))
           localRandomFileInputStream.skip(DisturbCodeOutputStream.getDisturbCodeLength());
         if (GifDecoder.isGif(localRandomFileInputStream, 0))
           return true;
         BitmapFactory.decodeStream(localRandomFileInputStream, null, localOptions);
         localSize.width = localOptions.outWidth;
         localSize.height = localOptions.outHeight;
         return (localSize.height > 0) && (localSize.height > 0);
       }
       catch (Exception localException)
       {
         return false;
       }
       finally
       {
         if (localRandomFileInputStream != null)
           IoUtils.closeQuietly(localRandomFileInputStream);
         if (localRandomAccessFile != null)
           IoUtils.closeQuietly(localRandomAccessFile);
       }
     }

    /*
     * 如果 paramBoolean==true 表示处理的是网络下载到的图片，已经经过处理，
     * 需要将imagedata在解码之前，将干扰码去掉才行
     */
    public static Bitmap decodeBitmap(InputStream paramInputStream, boolean paramBoolean)
    {
    
         Bitmap localBitmap = null;
         if (paramInputStream != null)
         {
             byte[] arrayOfByte = StreamUtil.getInputStreamBytes(paramInputStream);
             if (arrayOfByte != null)
             {
                 int i = 0;
                 int j = arrayOfByte.length;
                 if (paramBoolean)
                 {
                     if (DisturbCodeOutputStream.isDisturbCodeMatched(arrayOfByte))
                     {
                         i += DisturbCodeOutputStream.getDisturbCodeLength();
                         j -= DisturbCodeOutputStream.getDisturbCodeLength();
                     }
                 }
                 localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, i, j);
             }
         }
         return localBitmap;
    }


    public static Bitmap decodeBitmap(byte[] paramArrayOfByte, Size paramSize1,
            Size paramSize2, boolean paramBoolean) {
        int i;
        BitmapFactory.Options localOptions;
        Bitmap localBitmap1 = null;

        if (paramArrayOfByte == null)
            return localBitmap1;

        i = 0;
        localOptions = new BitmapFactory.Options();

        String str;

        localOptions.inJustDecodeBounds = true;

        try
        {
            int jj = paramArrayOfByte.length;
            Bitmap localBitmap2 = null;
            if (paramBoolean) {
                if (DisturbCodeOutputStream.isDisturbCodeMatched(paramArrayOfByte)) {
                    i += DisturbCodeOutputStream.getDisturbCodeLength();
                    jj -= DisturbCodeOutputStream.getDisturbCodeLength();
                }
            }

            if ((paramSize1 == null) || (paramSize1.width <= 0)
                    || (paramSize1.height <= 0)) {
                localBitmap2 = BitmapFactory
                        .decodeByteArray(paramArrayOfByte, i, jj);
                if (paramSize2 == null) {
                    paramSize2 = new Size(0, 0);
                }

                if (localBitmap2 != null) {
                    int k = localBitmap2.getWidth();
                    paramSize2.width = k;
                    int m = localBitmap2.getHeight();
                    paramSize2.height = m;

                    str = "imgsize(" + paramSize2.width + ","
                            + paramSize2.height + ")";
                } else {
                    str = "bitmap=null";
                }
            } else {
                BitmapFactory.decodeByteArray(paramArrayOfByte, i, jj,
                        localOptions);
                localOptions.inJustDecodeBounds = false;

                if (paramSize2 == null) {
                    Size localSize = new Size(localOptions.outWidth,
                            localOptions.outHeight);
                    paramSize2 = localSize;
                } else {
                    int dd = localOptions.outHeight;
                    paramSize2.height = dd;
                    int cc = localOptions.outWidth;
                    paramSize2.width = cc;
                }

                str = new StringBuilder("Bitmap orig_size(")
                        .append(localOptions.outWidth).append(",")
                        .append(localOptions.outHeight).append(")")
                        .append(", out_size(").append(paramSize1.width)
                        .append(",").append(paramSize1.height).append(")")
                        .toString();
                localOptions.inInputShareable = true;
                localOptions.inSampleSize = 1;
                if ((paramSize1.width < paramSize2.width) && (paramSize1.height < paramSize2.height)) {
                    int jjj = BitmapLoader.computeSampleSize(localOptions,
                            paramSize1.width, paramSize1.height);
                    localOptions.inSampleSize = jjj;
                }

                str = str + ",inSampleSize=" + localOptions.inSampleSize;
      
                localBitmap2 = BitmapFactory.decodeByteArray(paramArrayOfByte, i,
                            jj, localOptions);

                if (localBitmap2 != null) {
                    str = str + ",imgsize(" + localBitmap2.getWidth() + ","
                            + localBitmap2.getHeight() + ")";
                } else {
                    str = str + ",decoded fail";
                }
            }
            if (AspLog.isPrintLog)
                AspLog.i(TAG, str);
            localBitmap1 = localBitmap2;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localBitmap1;
    }

    public static Bitmap decodeBitmap(InputStream paramInputStream,
            Size paramSize1, Size paramSize2, boolean paramBoolean) {
        String str;
        int n;

        Bitmap localBitmap1 = null;
        if (paramInputStream == null)
            return localBitmap1;

        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        try {
            if (paramBoolean) {
                if (DisturbCodeOutputStream
                        .isDisturbCodeMatched(paramInputStream))
                    paramInputStream.skip(DisturbCodeOutputStream
                            .getDisturbCodeLength());
            }

            paramInputStream.mark(0);

            if ((paramSize1 == null) || (paramSize1.width <= 0)
                    || (paramSize1.height <= 0)) {
                Bitmap localBitmap2 = BitmapFactory.decodeStream(paramInputStream);
                if (paramSize2 == null) {
                    Size localSize2 = new Size(0, 0);
                    paramSize2 = localSize2;
                }

                if (localBitmap2 != null) {
                    int m = localBitmap2.getWidth();
                    paramSize2.width = m;
                    int i1 = localBitmap2.getHeight();
                    paramSize2.height = i1;

                    str = "bmpSize(" + paramSize2.width + ","
                            + paramSize2.height + ")";
                } else {
                    str = "bitmap=null";
                }
                localBitmap1 = localBitmap2;

            } else {
                BitmapFactory.decodeStream(paramInputStream, null, localOptions);
                localOptions.inJustDecodeBounds = false;

                if (paramSize2 == null) {
                    Size localSize1 = new Size(localOptions.outWidth,
                            localOptions.outHeight);
                    paramSize2 = localSize1;
                } else {
                    int j = localOptions.outHeight;
                    paramSize2.height = j;
                    int i = localOptions.outWidth;
                    paramSize2.width = i;
                }
                str = new StringBuilder("Bitmap origSize(")
                        .append(localOptions.outWidth).append(",")
                        .append(localOptions.outHeight).append("),destSize(")
                        .append(paramSize1.width).append(",")
                        .append(paramSize1.height).append(")").toString();
                localOptions.inInputShareable = true;
                localOptions.inSampleSize = 1;
                if ((paramSize1.width < paramSize2.width) && (paramSize1.height < paramSize2.height)) {
                    n = BitmapLoader.computeSampleSize(localOptions,
                            paramSize1.width, paramSize1.height);
                    localOptions.inSampleSize = n;
                }
                str = str + ",inSampleSize=" + localOptions.inSampleSize;
                IoUtils.resetQuietly(paramInputStream);
                Bitmap localBitmap3 = BitmapFactory.decodeStream(
                        paramInputStream, null, localOptions);
                if (localBitmap3 != null) {
                    int i3 = localBitmap3.getWidth();
                    int i4 = localBitmap3.getHeight();
                    str = str + ",bmpSize(" + i3 + "," + i4 + ")";
                } else {
                    str = str + ",decoded fail";
                }
                localBitmap1 = localBitmap3;
            }
            if (AspLog.isPrintLog)
                AspLog.i(TAG, str);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return localBitmap1;
    }

    private static int computeSampleSize(BitmapFactory.Options paramOptions,
            int paramInt1, int paramInt2) {

        int i = 0;
        if ((paramInt1 > 0) && (paramInt2 > 0)
                && ((paramInt1 < paramOptions.outWidth) || (paramInt2 < paramOptions.outHeight)))
            i = (paramOptions.outWidth / paramInt1 + paramOptions.outHeight / paramInt2) / 2;
        return i;
    }

    public Object startLoaderFromCache(String url,
            BitmapEventListener bitmapEventListener, Size displayLimitSize) {
        LoadTask task = null;
        if (bitmapEventListener != null) {
            bitmapEventListener.onBitmapLoadBegin(url);
            String _url;
            try { _url = MMURLDecoder.decode(url); } catch (Exception e) { _url = url; }
            _url = _url.trim();
            ICachedUrlManager manager = (ICachedUrlManager)DataLoader.getCachedUrlManager(context);
            
            if (manager == null) {
                // 回调错误
                bitmapEventListener.onBitmapLoadFail(_url, "CacheManager not run");
            } else if (Utils.isHttpUrl(_url)) {
                CachedUrlItem item = manager.findUrl(_url);
                if (item == null) {
                    // 回调错误
                    bitmapEventListener.onBitmapLoadFail(url, "Cache not found");
                } else {
                    startLoaderFromCacheOrServer(null, url, bitmapEventListener, displayLimitSize);
                }
            } else {
                task = (LoadTask)startLoaderFromCacheOrServer(null, url, bitmapEventListener, displayLimitSize);
            }
        } 
        return task;
    }

    public Object startLoaderFromCacheOrServer(IHttpHeaderMaker paramIHttpHeaderMaker, 
            String paramString, BitmapEventListener paramBitmapEventListener,
            Size paramSize) {
        return startLoaderFromCacheOrServer(paramIHttpHeaderMaker, paramString,
                paramBitmapEventListener, paramSize, false, DEFAULT_CACHE_TIME);
    }

    public Object startLoaderFromCacheOrServer(IHttpHeaderMaker paramIHttpHeaderMaker, 
            String paramString, BitmapEventListener paramBitmapEventListener,
            Size paramSize, boolean paramBoolean) {
        return startLoaderFromCacheOrServer(paramIHttpHeaderMaker, paramString,
                paramBitmapEventListener, paramSize, paramBoolean, DEFAULT_CACHE_TIME);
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

    public Bitmap syncLoadBitmap(IHttpHeaderMaker headerMaker, String url, Size displayLimitSize, boolean needRecycleIt) {
        final ConditionVariable status = new ConditionVariable();
        final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        startLoaderFromCacheOrServer(headerMaker, url, new BitmapEventListener() {
            @Override
            public void onBitmapLoadSuccess(String url, Bitmap bm, Drawable dr) {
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
    
    private Object startLoader(IHttpHeaderMaker headerMake, String url,
            BitmapEventListener bitmapEventListener, Size displayLimitSize,
            boolean cacheIt, long cacheTime) {

        try {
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
        task.parser = parser;

        if (AspLog.isPrintLog) {
            AspLog.i(TAG, "startLoader url=" + url
                    + ",try to load from cache if it exists.");
        }
        ThreadUtil.queueWork(new TryLoadRunnable(this, task), true);
        return task;

    }

    private void dispatchWaitingTasks() {
        LoadTask task = null;
        while (loadingTasks.size() < 6
                && waitingTasks.size() > 0) {

            // 把第一个task取出来

            synchronized (waitingTasks) {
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

    @Override
    public void onLoadCompleted(BitmapUrlLoader paramBitmapUrlLoader) {
        dispatchWaitingTasks();
    }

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

    public boolean isTaskWaiting(Object task) {
        return waitingTasks.contains(task);
    }

    public void doCacheIt(String url, byte[] bitMapData, long paramLong) {

        File file = null;
        FileOutputStream fos = null;
        DisturbCodeOutputStream disturbCodeOutputStream = null;
        String externLocalName = null;
        
        try {
            if (url != null) {
                int n = url.lastIndexOf('/');
                if (n != -1) {
                    String str3 = url.substring(n + 1);
                    if (str3 != null)
                        str3 = str3.replace('.', '-');
                    externLocalName = FileUtil.clearIllegalChar(str3);
                }
            }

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
    
                cachedUrlManager.updateCache(url, file.getAbsolutePath(), paramLong);
                if (AspLog.isPrintLog)
                    AspLog.i(TAG, "doCacheIt to file=" + filePath + " url=" + url
                            + " time=" + paramLong);
    
            } else if (AspLog.isPrintLog) {
                AspLog.i(TAG, "doCacheIt to file=" + filePath + " url=" + url + " but fail");
            }
        } catch(Exception e) {
            if (AspLog.isPrintLog)
                AspLog.i(TAG, "doCacheIt fail,url=" + url + ",reason=" + e.getMessage());
            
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

    public void addNeedRecycledBitmap(Bitmap paramBitmap) {
        if ((!this.needRecycledBitmaps.contains(paramBitmap))
                && (paramBitmap != null))
            this.needRecycledBitmaps.add(paramBitmap);
    }

    // 在主线程上回收Bitmap，非主线程调用时投递到主线程
    public void tryRecycleBitmap(Bitmap paramBitmap, String paramString) {
        if (paramBitmap != null) {
            Runnable runnable = new RecycleRunnable(paramBitmap, null, paramString);
            if (Utils.isUIThread(context)) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public void tryRecycleDrawable(Drawable paramDrawable, String paramString) {
        if (paramDrawable != null) {
            Runnable runnable = new RecycleRunnable(null, paramDrawable, paramString);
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
        private IHttpHeaderMaker delegate;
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

            if (bitmap == null && task != null && isFromLocalCache) {
                DataLoader.getCachedUrlManager(outerLoader.context).delCache(task.url);
            }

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

            if (!taskReleased) {
                outerLoader.loadingTasks.remove(task);

                if (AspLog.isPrintLog) {
                    AspLog.i(TAG, "completeLoadTask mLoadingTaskNum="
                                               + outerLoader.loadingTasks.size() +
                                               " WaitingNum=" + outerLoader.waitingTasks.size());
                }
                outerLoader.dispatchWaitingTasks();
            }
            
            boolean needRecycle = outerLoader.needRecycledBitmaps.contains(bitmap);
            
            if (AspLog.isPrintLog) {
                AspLog.d(TAG, "bitmap = " + bitmap + ", needRecycled = " + needRecycle + ", needcacheit = " + doCacheIt);
            }
            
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
            this.url = url.trim();
            this.listener = listener;
            this.cacheIt = cacheIt;
            this.cacheTime = cacheTime;
            parser = null;
        }

    }
    
    public interface BitmapEventListener {

        void onBitmapLoadBegin(String paramString);
        void onBitmapLoadSuccess(String url, Bitmap bitmap, Drawable drawable);
        void onBitmapLoadFail(String url, String reason);
    }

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

    final void tryLoadFromCache(LoadTask task) {
        boolean addedToLoadingList = false;
        ICachedUrlManager cur = (ICachedUrlManager)DataLoader.getCachedUrlManager(context);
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

    public static class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
    

}
