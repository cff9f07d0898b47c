/*
 * Builds and creates the SDK's folder tree under a fixed directory on external storage, checks
 * card state and free space, deletes folders recursively, and copies byte arrays to and from
 * files. Each get...Folder method goes through checkFolder, so asking for a folder also creates
 * it. The only mutable state is the cache path, which initAppLibPath sets from the Context's cache
 * directory. That call must come before getCacheDir is used, and ImageLoader relies on getCacheDir
 * to find its image files.
 */
package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public final class FileUtil {

    /**
     * Resolved once when the class loads, so later storage changes don't alter it; every folder
     * helper below appends a subfolder name to it.
     */
    public static final String APP_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/QPlus/QPlusCS";

    /** 用户配置信息用户根目录的根目录 */
    public static final String ROOTDIR_USERID = "infos";

    /** 用户信息文件名 */
    public static final String USERID_FNAME = "cfg.i";

    /** 所有用户的配置信息用户根目录 */
    public static final String ROOTDIR_APPINFO = "appinfo";

    /** 图片根目录 */
    public static final String IMAGE_ROOT = "image";

    /** 房间ROOT */
    public static final String ROOM_ROOT = "room";

    /** 语音根目录 */
    public static final String VOICE_ROOT = "voice";

    /** 资源文件根目录-头像资源 */
    public static final String RES_ROOT = "head_icon";

    /** 用户头像 */
    public static final String USER_HEAD_PATH = "user_head";

    /** 拍照目录 */
    public static final String CAMERA_PATH = "camera/camera.jpg";

    /** 数据库根目录 */
    public static final String DB_ROOT = "db";

    /** 程序Crash目录 */
    public static final String CRASH_ROOT = "crash";

    /** 1MB的字节数 */
    static final long MB = 1048576L;

    /**
     * Null until initAppLibPath runs; getCacheDir returns it as is.
     */
    private static String cachePath = null;
    private static boolean isInit = false;

    public static void initAppLibPath(Context context) {
        synchronized (FileUtil.class) {
            // Only the first call sets the path; later calls return here even when they pass a
            // different Context.
            if (isInit)
                return;
            isInit = true;
        }

        File cacheDir = context.getCacheDir();
        cachePath = cacheDir.getAbsolutePath();
    }

    /**
     * Creates the folder and any missing parents; the File is returned even when mkdirs fails, so
     * callers get a path, not a guarantee that it exists.
     */
    public static File checkFolder(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static boolean checkFileExists(String fileName) {
        File f = new File(fileName);
        return f.exists();
    }

    /**
     * True only when external storage is mounted and at least 10 MB is free.
     */
    public static boolean checkSDcard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Integer division truncates: with 4096-byte blocks, 2560 free blocks give 10 MB and
            // pass, while 2559 give 9 MB and fail.
            long availSize = availCount * blockSize / 1024 / 1024;
            Log.d("", "block大小:" + blockSize + ",block数目:" + blockCount);
            Log.d("", "可用的block数:" + availCount + ",剩余空间:" + availSize + "MB");
            if (availSize < 10) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Checks for a folder or file named after the key directly under APP_ROOT.
     */
    public static boolean exists(long appKey) {
        return new File(APP_ROOT + "/" + appKey).exists();
    }

    public static void createFolder() {
        checkFolder(APP_ROOT);
    }

    public static File getInfoFolder() {
        return checkFolder(APP_ROOT + "/" + ROOTDIR_USERID);
    }

    /**
     * Creates the info folder but not the cfg file itself.
     */
    public static File getCfgFile() {
        return new File(getInfoFolder().getAbsolutePath() + "/" + USERID_FNAME);
    }

    public static File getPicFolder() {
        return checkFolder(APP_ROOT + "/" + IMAGE_ROOT);
    }

    public static File getUserHeadFile() {
        File f = checkFolder(APP_ROOT + "/" + USER_HEAD_PATH);
        return new File(f.getAbsolutePath() + "/headicon.jpg");
    }

    public static File getVoiceFolder() {
        return checkFolder(APP_ROOT + "/" + VOICE_ROOT);
    }

    public static File getRoomFolder() {
        return checkFolder(APP_ROOT + "/" + ROOM_ROOT);
    }

    public static File getDBFolder() {
        return checkFolder(APP_ROOT + "/" + DB_ROOT);
    }

    public static File getCrashFolder() {
        return checkFolder(APP_ROOT + "/" + CRASH_ROOT);
    }

    public static File getCameraFile() {
        // CAMERA_PATH holds a subfolder, so the file's parent is created rather than a folder at
        // the file's own path.
        File f = new File(APP_ROOT + "/" + CAMERA_PATH);
        checkFolder(f.getParent());
        return f;

    }

    public static void clearRoomFolder() {
        deleteFolder(getRoomFolder());
    }

    public static void deleteFolder(File f) {
        if (f != null && f.exists()) {
            FileUtil.delFolder(f.getAbsolutePath());
        }
    }

    /**
     * Empties the folder first because File.delete removes only empty directories; any exception
     * is printed and swallowed.
     */
    public static void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = folderPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean delAllFile(String path) {
        // Returns true only when at least one subdirectory was found; false for a missing path, a
        // plain file, or a folder holding only files.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the caller passed a path that already ends in one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]); // 先删除文件夹里面的文件
                delFolder(path + "/" + tempList[i]); // 再删除空文件夹
                flag = true;
            }
        }
        return flag;
    }

    public static String getCacheDir() {
        return cachePath;
    }

    public static File getVoiceFile(String name) {
        // A null name gets a random UUID, so each such call yields a new name in the voice folder;
        // the file itself is not created.
        if (name == null) {
            name = UUID.randomUUID().toString();
        }
        return new File(getVoiceFolder().getAbsolutePath() + "/" + name);
    }

    /**
     * Unlike checkSDcard, checks only that storage is mounted, not how much space is free.
     */
    public static boolean isExitsSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns a path ending in a separator and does not create the folder.
     */
    public static String getAppFIlePath() {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return filePath + File.separator + "gotye.data" + File.separator;
    }

    /**
     * 将数据保存到文件
     * 
     * @param bfile
     * @param filepathURL
     */
    public static String toFile(byte[] bfile, String filepathURL) {
        // Returns the given path on success and null after any exception; FileOutputStream
        // replaces an existing file's contents.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File file = new File(filepathURL);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bfile);
        } catch (Exception e) {
            e.printStackTrace();
            filepathURL = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filepathURL;
    }

    /**
     * 将文件读成二进制数据
     * 
     * @param audioPath
     * @return
     */
    public static byte[] getBytes(String audioPath) {
        // Null for a null or empty path and after any read error; otherwise the whole file, copied
        // in 1000-byte chunks.
        byte[] result = null;
        if (!TextUtils.isEmpty(audioPath)) {

            try {
                File file = new File(audioPath);
                FileInputStream inputStream = new FileInputStream(file);
                int bufferSize = 1000;
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream(bufferSize);
                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    bytestream.write(buffer, 0, len);
                }
                inputStream.close();
                bytestream.close();
                result = bytestream.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
