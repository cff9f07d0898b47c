package elmero.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import android.os.Environment;
import android.os.StatFs;
import android.system.Os;

/** File names, paths and file writing. */
public final class FileUtil {
    private static final String TAG = "FileUtil";
    /** Characters that a file name on FAT storage cannot hold. */
    private static final Pattern ILLEGAL = Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f]");
    private static final Pattern SAFE_NAME = Pattern.compile("[\\w%+,./=_-]+");

    private FileUtil() {
    }

    /** The name without the characters a file name cannot hold. */
    public static String clearIllegalChar(String name) {
        return name == null ? null : ILLEGAL.matcher(name).replaceAll("");
    }

    /** A legal file name: illegal characters become '_', at most 127 characters. */
    public static String getLegalFileName(String name) {
        if (name == null) {
            return null;
        }
        String legal = ILLEGAL.matcher(name).replaceAll("_").trim();
        return legal.length() > 127 ? legal.substring(legal.length() - 127) : legal;
    }

    /** Whether a file's name holds only plain characters (no path tricks). */
    public static boolean isFilenameSafe(File file) {
        return file != null && SAFE_NAME.matcher(file.getPath()).matches() && !file.getPath().contains("..");
    }

    public static String combine(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean dirEndsWithSeparator = dir.endsWith(File.separator);
        boolean nameStartsWithSeparator = name.startsWith(File.separator);
        if (dirEndsWithSeparator && nameStartsWithSeparator) {
            return dir + name.substring(1);
        }
        return dirEndsWithSeparator || nameStartsWithSeparator ? dir + name : dir + File.separator + name;
    }

    /** The extension without the dot ("" when none). */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileNameWithoutExtension(File file) {
        return file == null ? null : getFileNameWithoutExtension(file.getName());
    }

    /** The last path segment of a url, without its query and anchor. */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url;
        int q = u.indexOf('?');
        if (q >= 0) {
            u = u.substring(0, q);
        }
        u = Utils.stripAnchor(u);
        int slash = u.lastIndexOf('/');
        String name = slash >= 0 ? u.substring(slash + 1) : u;
        try {
            name = java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep it encoded
        }
        return name;
    }

    /** The first file in the directory (or its sub-directories) whose name ends with the extension. */
    public static File getFileByExtension(String dirPath, String extension) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(extension.toLowerCase())) {
                return f;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = getFileByExtension(f.getAbsolutePath(), extension);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Deletes a cache file; a relative name is taken in the cache directory. */
    public static boolean deleteFile(String file, String cacheDir) {
        if (file == null) {
            return false;
        }
        File f = new File(file);
        if (!f.isAbsolute() && cacheDir != null) {
            f = new File(cacheDir, file);
        }
        return f.delete();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The bytes free for the app on the file system of the path (0 when unknown). */
    public static long getStatFsAvailableSize(String path) {
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (Exception e) {
            AspLog.w(TAG, "getStatFsAvailableSize fail, path=" + path + ", reason=" + e);
            return 0;
        }
    }

    /** chmod (and chown when uid/gid are not -1); 0 on success, else the error number or -1. */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        try {
            Os.chmod(path, mode);
            if (uid >= 0 || gid >= 0) {
                Os.chown(path, uid, gid);
            }
            return 0;
        } catch (android.system.ErrnoException e) {
            AspLog.w(TAG, "setPermissions fail, path=" + path + ", reason=" + e);
            return e.errno;
        } catch (Exception e) {
            AspLog.w(TAG, "setPermissions fail, path=" + path + ", reason=" + e);
            return -1;
        }
    }

    /** Writes the text (UTF-8) to dir/name, making the directory. */
    public static boolean saveFile(String dir, String name, String content) {
        try {
            return saveBytes(new File(dir, name), content == null ? new byte[0] : content.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            return false;
        }
    }

    private static boolean saveBytes(File file, byte[] data) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            AspLog.w(TAG, "save fail, file=" + file + ", reason=" + e);
            return false;
        } finally {
            StreamUtil.closeQuietly(out);
        }
    }

    /** Copies the stream to the file (the stream is read to its end, not closed). */
    public static boolean copyToFile(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            out.getFD().sync();
            return true;
        } catch (IOException e) {
            AspLog.w(TAG, "copyToFile fail, file=" + file + ", reason=" + e);
            return false;
        } finally {
            StreamUtil.closeQuietly(out);
        }
    }

    /** Copies the stream to the file and closes the stream. */
    public static boolean saveInputStreamToFile(InputStream in, File file) {
        try {
            return copyToFile(in, file);
        } finally {
            StreamUtil.closeQuietly(in);
        }
    }

    /** Copies the stream to the path and closes the stream. */
    public static boolean writeFile(String path, InputStream in) {
        return saveInputStreamToFile(in, new File(path));
    }
}
