/*
 * Loads an avatar bitmap off the UI thread and shows it in an ImageView that is held weakly.
 * doInBackground first resolves the cache directory into avatarDirPath, which both loaders read.
 * With a true argument it always downloads; otherwise it tries the cache file named by the MD5 hex
 * of the URL and downloads only when that gives nothing. downloadBitmap reads the whole response,
 * decodes it scaled down toward 256 px and writes a JPEG copy into the cache. onPostExecute sets
 * the image on the UI thread and, for server loads, resets the UserManageActivity title bar
 * background.
 */
package app.auth;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.cmcc.migusso.sdk.activity.UserManageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 根据头像地址下载头像的任务，并优先从本地缓存目录加载头像文件.
 */
public final class AvatarLoadTask extends AsyncTask<Boolean, Void, Bitmap> {
    /**
     * Weak so a pending task does not keep the view, and through it the screen, alive;
     * onPostExecute skips the update if the view was collected.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final String url;
    private boolean fromServer = false;
    private Context context;
    /**
     * Filled at the start of doInBackground; loadLocalBitmap and downloadBitmap both build cache
     * paths from it, so they must run after that assignment.
     */
    private String avatarDirPath;
    /**
     * 构建下载头像任务.
     *
     * @param context 界面 {@link android.content.Context }
     * @param imageView 显示头像的ImageView
     * @param url 头像地址
     */
    public AvatarLoadTask(Context context, ImageView imageView, String url) {
        imageViewRef = new WeakReference<ImageView>(imageView);
        this.url = url;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(Boolean... params) {
        avatarDirPath = getAvatarDirPath(context);
        SdkLog.debugTagged("avatarDirPath ", avatarDirPath);
        Bitmap bitmap;
        // execute must be given at least one non-null Boolean: no argument throws
        // ArrayIndexOutOfBoundsException, and null throws on unboxing.
        this.fromServer = params[0];
        if (this.fromServer) {
            bitmap = downloadBitmap(url);
        } else {
            // A missing or undecodable cache file both give null here and fall through to a
            // download, whose cache write then overwrites that file.
            bitmap =  loadLocalBitmap(url);
            if (null == bitmap) {
                SdkLog.debugTagged("getBitmapFromServer", url + "");
                bitmap = downloadBitmap(url);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            final ImageView imageView = imageViewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                // Runs on the UI thread; for server loads the context is cast to
                // UserManageActivity, so a task started with true needs that activity as its
                // context.
                if (this.fromServer && null != this.context) {
                    ((UserManageActivity)context)
                            .titleBar.setBackgroundDrawable(
                            UserManageActivity.getDefaultBackground());
                }
            }
        }
    }

    private Bitmap downloadBitmap(String url) {
        InputStream inputStream = null;
        try {
            URL aURL = new URL(url);
            final HttpURLConnection connection =
                    (HttpURLConnection) aURL.openConnection();
            // Connect timeout is 5 s and read timeout is 8 s; a timeout surfaces as an
            // IOException, and the method then returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            inputStream = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = decodeCompressedBitmap(inputStream);

            // The cache name hashes the URL's string form, while loadLocalBitmap hashes the raw
            // url argument, so a later cache hit needs the two strings to be equal.
            String fileKey = aURL.toString();
            try {
                String fileName = md5(fileKey);
                final File cacheFile = new File(avatarDirPath, fileName);
                final File cacheDir = cacheFile.getParentFile();
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                final FileOutputStream out = new FileOutputStream(cacheFile);
                // The already scaled bitmap is stored as JPEG at quality 100; a null bitmap from a
                // failed decode throws here, is only logged, and null is still returned.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                SdkLog.debugTagged("setBitmapToLocal", cacheFile.getPath());
            } catch (Exception e) {
                SdkLog.errorWithThrowable(
                        e.getLocalizedMessage(), e);
            }
            connection.disconnect();
            return bitmap;
        } catch (final MalformedURLException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (final IOException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Picks a power-of-two sample size from the bounds in options, doubling while both halved
     * sides stay above 256. For 1024x1024 the halves are 512: one doubling gives 2, then 256 is
     * not above 256, so it decodes to 512x512. For 300x200 the halves 150 and 100 fail at once and
     * the size stays 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options){
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int reqHeightWidth = 256;
        int inSampleSize = 1;
        if (height > reqHeightWidth || width > reqHeightWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // halved height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeightWidth
                    && (halfWidth / inSampleSize) > reqHeightWidth) {
                inSampleSize *= 2;
            }
        }
        SdkLog.debug("inSampleSize：" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Decodes in two passes, bounds first and then subsampled pixels, then re-encodes the result
     * as JPEG at quality 100 and decodes that, so the returned bitmap is the JPEG round trip. Any
     * exception is logged and the last assigned bitmap is returned; data that does not decode ends
     * as null.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)

    private static Bitmap decodeCompressedBitmap(InputStream is) {
        Bitmap bitmap = null;
        ByteArrayOutputStream os = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            byte[] data = readStream(is);

            // This pass only fills outWidth and outHeight and returns no pixels; the flag must be
            // cleared before the real decode.
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, opts);
            opts.inJustDecodeBounds = false;
            int width = opts.outWidth;
            int height = opts.outHeight;
            SdkLog.debug("original png width：" + width);
            SdkLog.debug("original png height：" + height);
            opts.inSampleSize = calculateInSampleSize(opts);
            bitmap = BitmapFactory.decodeByteArray(data, 0,
                    data.length, opts);
            width = opts.outWidth;
            height = opts.outHeight;
            SdkLog.debug("compress png width：" + width);
            SdkLog.debug("compress png height：" + height);
            SdkLog.debug("compress png size: "
                    + bitmap.getByteCount() + " Bytes");
            // 对图像进行质量压缩
            int quality = 100;
            os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            final byte[] tmpData = os.toByteArray();
            // Reset to 1 because the JPEG bytes are already at the reduced size; keeping the
            // earlier sample size would shrink them again.
            opts.inSampleSize = 1;
            bitmap = BitmapFactory.decodeByteArray(tmpData, 0,
                    tmpData.length, opts);
            SdkLog.debug("quality compress png size: "
                    + bitmap.getByteCount() + " Bytes");
        } catch (final Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        }
        return bitmap;
    }

    private Bitmap loadLocalBitmap(String url) {
        try {
            final String fileKey = url;
            String fileName = md5(fileKey);
            final File cacheFile = new File(avatarDirPath, fileName);
            if (cacheFile.exists()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(
                        new FileInputStream(cacheFile));
                SdkLog.debugTagged(
                        "getBitmapFromLocal", cacheFile.getPath());
                return bitmap;
            }
        } catch (final Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * 读取输入流中的全部字节并关闭输入流.
     */
    private static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Reads 1 KB at a time until read returns -1, so it blocks until the stream ends or the
        // read timeout raises an IOException.
        byte[] b = new byte[1024];
        int n;
        while ((n = is.read(b)) != -1) {
            bo.write(b, 0, n);
        }
        bo.close();
        is.close();
        return bo.toByteArray();
    }

    // 支持MD5 摘要算法
    private static String md5(String fileKey) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(fileKey.getBytes());
            final byte[] digestBytes = mDigest.digest();
            final StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits: 0xFF & value turns byte -1 into
            // 255 ("ff"), and a single digit such as "a" gets a leading 0, giving 32 characters.
            for (final byte value : digestBytes) {
                final String s = Integer.toHexString(0xFF & value);
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
            cacheKey = sb.toString();
        } catch (final NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the key falls back to the string's decimal hashCode.
            cacheKey = String.valueOf(fileKey.hashCode());
        }
        return cacheKey;
    }

    // 根据外部存储是否可用，获取相应的存储路径
    private static String getAvatarDirPath(Context context) {
        final String cachePath;
        // && binds tighter than ||, so the internal cache is used when external storage is both
        // unmounted and removable, or whenever getExternalCacheDir returns null.
        if (!Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()
                || null == context.getExternalCacheDir()) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = context.getExternalCacheDir().getPath();
        }

        return new File(cachePath
                + File.separator + "com.cmcc.migusso").getPath();
    }
}
