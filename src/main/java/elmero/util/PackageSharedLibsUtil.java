/*
 * Extracts the app's own native libraries, the entries lib/armeabi/lib*.so in its package file,
 * into <dataDir>/app_lib, and sets the system property "jni.libpath" to that directory.
 * cachePackageSharedLibsForAbi skips the extraction when hasUnzipFiles finds more than three files
 * there, unless the caller forces it. It also skips any library whose cached copy already matches
 * the entry's size and time. Each library is written by cacheSharedLibLI through a temp file that
 * is given the entry's time and then renamed, which is what makes the size-and-time check work on
 * later runs. isInstalledAsSystemApp is a separate check that callers can use to decide whether
 * extraction applies.
 */
package elmero.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import elmero.proguard.IProguard;

/**
 * 公用类，复制所在的apk中lib/armeabi目录下的本地库到自己的data/app_lib目录中
 */
public class PackageSharedLibsUtil implements IProguard.ProtectClassAndMembers {

    private static final String TAG = "PackageSharedLibsUtil";

    // 是否作为系统应用安装
    public static boolean isInstalledAsSystemApp(Context context) {
        // Returns true when sourceDir is under /system/app, or when <dataDir>/lib is missing or
        // empty. Returns false when ai is null.
        ApplicationInfo ai = context.getApplicationInfo();
        AspLog.i(TAG, "ai is null:" + (ai == null ? "true" : "false"));
        if (ai != null && ai.sourceDir.startsWith("/system/app")) {
            return true;
        } else if (ai != null) {
            // data/lib下没有本地库时也视为系统应用
            String dataDir = ai.dataDir + "/lib/";
            String[] libFiles = new File(dataDir).list();
            return null == libFiles || 0 == libFiles.length;
        }
        return false;
    }
    
    /**
     * "Already extracted" means more than three plain files in dir; subdirectories are not
     * counted. A null or unreadable dir counts as not extracted.
     */
    public static boolean hasUnzipFiles(File dir) {
    	
    	if(dir == null) return false;
    	
    	File[] files = dir.listFiles();
    	
    	if(files == null) return false;
    	
    	int fileCount = 0;
    	
    	for(File f : files) {
    		if(f.isFile()) {
                fileCount ++;
            }
    	}
    	
		return fileCount > 3;
    }

    /**
     * Passing true for hasUnzipFiles forces a full scan of the package file even when app_lib is
     * already populated. All exceptions are logged and swallowed, so callers get no failure
     * signal. The zip is always closed in finally.
     */
    public static void cachePackageSharedLibsForAbi(Context context, boolean hasUnzipFiles) {
        ZipFile zipFile = null;
        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            String source = appInfo.sourceDir; // source not dir
            AspLog.w(TAG, packageName + " source located at " + source);

            final String libSubDir = "app_lib";
            File libsDir = new File(appInfo.dataDir + "/" + libSubDir + "/");
            context.getFilesDir();
            if (!libsDir.exists()) {
                libsDir.mkdirs();
                AspLog.w(TAG, "*** make dir =" + appInfo.dataDir + "/" + libSubDir + "/");
            }
            // 本地库查找路径
            System.setProperty("jni.libpath", appInfo.dataDir + "/" + libSubDir);
            // The early return comes after the property is set, so "jni.libpath" is set on every
            // path except a failed package lookup.
            if (!hasUnzipFiles && hasUnzipFiles(libsDir)) {
                AspLog.w(TAG, "cachePackageSharedLibsForAbi hasUnzipFiles, just return!");
                return;
            }

            // cache libs
            String cpuAbi = "armeabi";
            int cpuAbiLen = cpuAbi.length();
            String libDir = "lib/";
            int libDirLen = libDir.length();
            String libPrefix = "lib";
            int libPrefixLen = libPrefix.length();
            String libPostfix = ".so";

            zipFile = new ZipFile(source);
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                final ZipEntry entry = entries.nextElement();
                if(!Utils.isZipEntryLegal(entry)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // Ignore directory entries.
                    continue;
                }
                String name = entry.getName();
                // too short to be a lib/<abi>/lib*.so entry
                if (name.length() < 13) {
                    continue;
                }

                if (!name.endsWith(libPostfix)) {
                    continue;
                }

                if (!name.startsWith(libDir)) {
                    continue;
                }

                int lastSlashAt = name.lastIndexOf('/');
                if (lastSlashAt < 0) {
                    continue;
                }
                if (!name.regionMatches(lastSlashAt + 1, libPrefix, 0, libPrefixLen)) {
                    continue;
                }

                // libDirLen + cpuAbiLen is 4 + 7 = 11, the index of the slash in "lib/armeabi/".
                // So "lib/armeabi/libfoo.so" passes, while "lib/armeabi-v7a/libfoo.so", whose last
                // slash is at 15, is skipped.
                if (lastSlashAt != libDirLen + cpuAbiLen) {
                    // Only take the .so's directly under lib/<abi>/,
                    // not those in any sub-directories.
                    continue;
                }

                if (!name.regionMatches(libDirLen, cpuAbi, 0, cpuAbiLen)) {
                    continue;
                }

                // 过滤非法文件名
                String fileName = name.substring(lastSlashAt + 1);
                // This File is built only to pass the bare name to FileUtil.isFilenameSafe; the
                // real target is libFile below.
                File outputFile = new File(fileName);
                if(!FileUtil.isFilenameSafe(outputFile)) {
                    continue;
                }

                String libPath = libsDir.getPath() + File.separator + fileName;
                File libFile = new File(libPath);
                // If ZipEntry.getSize() reports -1 because the size is unknown, the lengths never
                // match and the library is extracted again.
                if (libFile.exists() && (libFile.length() == entry.getSize() && libFile.lastModified() == entry.getTime())) {
                    // lib is exist and do not changed
                    continue;
                }
                if (!libsDir.exists()) {
                    libsDir.mkdirs();
                }
                // An IOException thrown here jumps to the outer catch, so the remaining entries
                // are not processed on this call.
                cacheSharedLibLI(zipFile, entry, libsDir, libFile);
            }
        } catch (IOException ioe) {
            AspLog.e(TAG, "cachePackageSharedLibsForAbi ioerr=" + Log.getStackTraceString(ioe));
        } catch (Exception e) {
            AspLog.e(TAG, "cachePackageSharedLibsForAbi excepterr=" + Log.getStackTraceString(e));
        } finally {
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The temp file is created inside libsDir, so renameTo stays within one directory. The
     * modification time is set to the entry's time to satisfy the caller's size-and-time check. If
     * copying, setting the time or renaming fails, the temp file is deleted and IOException is
     * thrown. The entry stream is closed in every case.
     */
    private static void cacheSharedLibLI(ZipFile apk, ZipEntry apkEntry, File libsDir, File targetFile) throws IOException {
        final InputStream inputStream = apk.getInputStream(apkEntry);

        try {
            File tempFile = File.createTempFile("tmp", ".tmp", libsDir);

            if (!FileUtil.copyToFile(inputStream, tempFile) || !tempFile.setLastModified(apkEntry.getTime()) || !tempFile.renameTo(targetFile)) {
                // The operation failed. Remove the file.
                tempFile.delete();
                throw new IOException("Couldn't create cached shared lib " + targetFile + " in " + libsDir);
            }
        } finally {
            inputStream.close();
        }
    }
}
