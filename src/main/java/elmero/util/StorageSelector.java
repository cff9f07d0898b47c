package elmero.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * The app's directories on the storage: cache, download and read (books). They lie in the
 * external files directory of the app (a sub-directory named by SDKLib.init), or in its internal
 * files directory where no external storage is mounted, and are made on first use.
 */
public final class StorageSelector {
    private static final StorageSelector sInstance = new StorageSelector();
    private static final String DEFAULT_ROOT_NAME = "elmero";

    private Context mContext;
    private String mRootName = DEFAULT_ROOT_NAME;

    private StorageSelector() {
    }

    public static StorageSelector getInstance() {
        return sInstance;
    }

    /** Sets the context and the name of the root directory (SDKLib.init calls it). */
    synchronized void init(Context context, String rootName) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (rootName != null && rootName.length() > 0) {
            mRootName = rootName;
        }
    }

    private synchronized File root() {
        Context c = mContext;
        if (c == null) {
            Object app = ReflectHelper.callStaticMethod("android.app.ActivityThread", "currentApplication", null, null);
            if (app instanceof Context) {
                c = mContext = (Context) app;
            }
        }
        File base = null;
        if (c != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                base = c.getExternalFilesDir(null);
            }
            if (base == null) {
                base = c.getFilesDir();
            }
        } else {
            base = Environment.getExternalStorageDirectory();
        }
        return new File(base, mRootName);
    }

    private String dir(String name) {
        File d = new File(root(), name);
        if (!d.exists()) {
            d.mkdirs();
        }
        return d.getAbsolutePath();
    }

    /** The cache directory (no separator at the end). */
    public String getCacheDirectory() {
        return dir("cache");
    }

    /** The download directory (no separator at the end). */
    public String getDownloadDirectory() {
        return dir("download");
    }

    /** The directory of read books (no separator at the end). */
    public String getReadDirectory() {
        return dir("read");
    }
}
