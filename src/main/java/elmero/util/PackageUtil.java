/*
 * Static helpers an Android client uses to inspect installed packages, running processes and
 * tasks, disk space, and to install or launch APKs. Many lookups go through PackageManager and
 * ActivityManager; where the public API gives nothing, hidden framework classes are reached by
 * reflection, directly or through ReflectHelper. installPackageNormal chooses the install route
 * with getinstallPackageIntent and then getSilentInstallIntent before callInstallActivity starts
 * it. getCurrentTask supplies getTopActivity, getBaseActivity and getNumActities.
 * startActivityInService brings this app's task to the front and then sends an intent through
 * startIntent. The only mutable static state used is the FileProvider authority, which init should
 * set before an install intent is built.
 */
package elmero.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IActivityWatcher;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PackageUtil {
	public static String[] homeAppPackets;
	
	/**
	 * Default authority, used until init replaces it; it must match a FileProvider declared for
	 * the app, or FileProvider.getUriForFile throws when an install intent is built.
	 */
	private static String fileProviderAuthority = "elmero.fileprovider";
	
	/**
	 * Gives each application id its own authority, for example package "a.b" gives
	 * "a.b.fileprovider".
	 */
	public static void init(Context context){
		fileProviderAuthority = context.getPackageName() + ".fileprovider";
	}
	
	/**
	 * Substrings passed to isContainsString by isInnerPackage; a match can fall anywhere in the
	 * name, so "com.sony" also matches every "com.sonyericsson" package.
	 */
	public static final String[] INNER_PACKAGE = {
		"com.android.",
		"com.htc",
		"com.miui",
		"com.motorola",
		"com.sonyericsson",
		"com.sony",
		"com.zte",
		"com.samsung"
	};
	
	/**
	 * Returns true on the first entry that appears as a substring of str, for example
	 * "com.android.phone" matches "com.android."; a null or empty str gives false and empty
	 * entries are skipped so they cannot match everything.
	 */
	public static boolean isContainsString(String str, String[] strList){
		if (TextUtils.isEmpty(str))return false;
		for (int i = 0; i < strList.length; i++){
			String s = strList[i];
			if (TextUtils.isEmpty(s))continue;
			if(str.contains(s)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isInnerPackage(String packageName){
		return isContainsString(packageName, INNER_PACKAGE);
	}
	
	/**
	 * Substrings checked by isExcludeProcess; short entries such as "home" or "system" match any
	 * process name containing them, not just whole names.
	 */
	public static String[] EXCLUDE_PROCESS = {
		"system",
		"home",
		"launcher",
		"android.process",
		"com.chinamobile.icontacts.im",
		"cn.com.fetion",
		"com.aspire.g3wlan.client",
		"cmcc.kvpioneer",
		"com.feinno.felio",
		"cn.cj.pe",
		"com.huawei.mobilenotes",
		"com.sec.",
		"com.thunderst.radio",
		"kvpioneer.safecenter",
		"com.autonavi.cmccmap"
	};
	
	public static boolean isExcludeProcess(String name){
		return isContainsString(name, EXCLUDE_PROCESS);
	}
	
	/**
	 * The flags decide the result: an updated system app returns true, an app without FLAG_SYSTEM
	 * returns true, and only a system app that was never updated, or an unknown package name,
	 * returns false.
	 */
	public static boolean isSystemProcess(Context context,String processName){
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo=null;
		try {
			appInfo = pm.getApplicationInfo(processName, 0);
			if(appInfo==null)return result;
		} catch (NameNotFoundException e) {
			AspLog.e("PackageUtil", "not found this process, processName = " + processName );
			return result;
		}
		// Updated system apps are tested first because they also carry FLAG_SYSTEM, so the order
		// of these two checks changes the outcome.
		if((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0){
			result=true;
		}else if(((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)){
			return true;
		}
		return result;
	}
	
	/**
	 * <p>Description:解析安装包文件获取PackageInfo;</p>
	 * @param context
	 * @param archiveFilePath
	 * @return
	 * @throws Exception
	 */
	public static synchronized PackageInfo archievePackageInfo(Context context, String archiveFilePath) throws Exception{
		PackageManager pm = context.getPackageManager();
		
		// getPackageArchiveInfo returns null when the archive cannot be parsed, so callers must
		// handle null as well as the declared exception.
		return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);//activity为1；receiver为2；service为4； provider为8
	}
	
	/**
	 * 获取已安装应用的publicSourceDir，未安装时返回null
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getPackageSourceDir(Context context, String packageName) {
		String publicSourceDir = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			
			if(pi != null && pi.applicationInfo != null) {
				// publicSourceDir is the path of the installed APK that other apps may read.
				publicSourceDir = pi.applicationInfo.publicSourceDir;
			}
		} catch (NameNotFoundException e) {
		}
		
		return publicSourceDir;
	}
	
	public static synchronized boolean isServiceRunning(Context context, ComponentName service) {
		ActivityManager acm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services are searched, so a service beyond that limit is
		// reported as not running; equality is on the full ComponentName, both package and class.
		List<RunningServiceInfo> list = acm.getRunningServices(100);
		
		if(list != null) {
			for(RunningServiceInfo info : list) {
				if(info.service.equals(service)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static synchronized boolean stopService(Context context, RunningServiceInfo info) {
		boolean result = false;
		try {
			// An explicit intent naming the running component is what stopService needs to find
			// the service; any exception, including a SecurityException, is logged and gives
			// false.
			Intent stopIntent = new Intent();
			stopIntent.setComponent(info.service);
			result = context.stopService(stopIntent);
			AspLog.d("PackageUtil","stopService: " + info.service + " result=" + result);
		} catch(Exception e) {
			AspLog.w("PackageUtil", Log.getStackTraceString(e));
		}
		
		return result;
	}
	
	public static synchronized void killPackageProcess(Context context, String packageName) {
		try {
			AspLog.v("PackageUtil","killPackageProcess: " + packageName);
			ActivityManager acm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Any exception from the call is logged and swallowed, so the caller gets no sign of
			// failure.
			acm.restartPackage(packageName);
		} catch(Exception e) {
			AspLog.w("PackageUtil", Log.getStackTraceString(e));
		}
	}
	/**
	 * <p>Description:获取所有Home应用的包名</p>
	 * @param context
	 * @return
	 */
	public static synchronized List<ResolveInfo> getAllLauncherPackage(Context context){
		// Returns every activity that can handle the HOME intent, one entry per activity, so a
		// package with two home activities appears twice.
		Intent intents = new Intent(Intent.ACTION_MAIN);
		intents.addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = context.getPackageManager();
		return pm.queryIntentActivities(intents,
				PackageManager.MATCH_DEFAULT_ONLY);
	}
	
	public static String[] getActivePackages(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Set<String> enablePackages = new HashSet<String>();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A process counts only at IMPORTANCE_FOREGROUND; every package in its pkgList is added,
		// and the set removes packages shared by several processes.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				enablePackages.addAll(Arrays.asList(appProcess.pkgList));
			}
		}
		return enablePackages.toArray(new String[enablePackages.size()]);
	}
	
	public static String[] queryHomeAppPackets(Context context){
		Set<String> packs = new HashSet<String>();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Entries without activityInfo, applicationInfo or package name are skipped, and the set
        // collapses several home activities of one package into a single name.
        for (ResolveInfo app : info) {
            if (app.activityInfo != null && app.activityInfo.applicationInfo != null && app.activityInfo.applicationInfo.packageName != null) {
            	packs.add(app.activityInfo.applicationInfo.packageName);
            }
        }
        return packs.toArray(new String[packs.size()]);
	}
	
	/**
	 * 得到pid对应的进程process
	 * @param context
	 * @param pid
	 * @return
	 */
	public static ActivityManager.RunningAppProcessInfo getProcess(Context context, int pid) {
		AspLog.d("PackageUtil", "getProcess: " + pid);
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Linear search of the running processes visible to this app; returns null when no process
		// has the given pid.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.pid == pid) {
				AspLog.v("PackageUtil", "get process: " + appProcess.processName + " " + appProcess.pid + " " + appProcess.importance);
				return appProcess;
			}
		}
		return null;
	}
	
	public static String getProcessName(int pid) {
		String processName = null;
		FileInputStream in = null;
		try {
			// The kernel stores the command line as arguments separated by NUL bytes, and the
			// first argument is the process name.
			String fn = "/proc/" + pid + "/cmdline";
			in = new FileInputStream(fn);
			byte[] buffer = new byte[1024];
			int len = in.read(buffer);
			int pos = -1;
			// If read returns -1 for an empty file, len is negative and the loop does not run.
			for (int i = 0; i < len; i++) {
				if (buffer[i] == 0) {
					pos = i;
					break;
				}
			}
			// With a NUL after at least one byte, for example "com.x:svc\0", only the bytes before
			// it are kept; otherwise the whole 1024-byte buffer is decoded.
			if (pos > 0) {
				processName = new String(buffer, 0, pos);
			} else {
				processName = new String(buffer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
		return processName;
	}
	
	public static String getCurrentProgressName(Context context) {
		int pid = android.os.Process.myPid();
		// Reads this process's own name from /proc, which for a process declared with
		// android:process includes its suffix, for example "pkg:remote".
		return getProcessName(pid);
	}
	
	public static synchronized boolean isLauncherProcess(Context context, int pid) {
		boolean result = false;
		ActivityManager.RunningAppProcessInfo appProcess = getProcess(context, pid);
		if (appProcess != null) {
			// The process name is lowercased, so "Launcher" and "HOME" also match; a pid not found
			// by getProcess gives false.
			String processName = appProcess.processName.toLowerCase();
			if (processName.contains("launcher") 
					|| processName.contains("home")) {
				result = true;
			}
		}
		AspLog.v("PackageUtil","isLauncherProcess: pid = " + pid + " result = " + result);
		return result;
	}
	
	public static synchronized boolean isProcessRunning(int pid) {
		boolean result = false;
		if(pid > 0) {
			// A process is taken as running when /proc holds a directory for its pid; pid 0 or
			// below always gives false.
			File procDir = new File("/proc/" + pid);
			if(procDir.exists() && procDir.isDirectory()) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * <p>Description:判断是否是系统应用</p>
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isSystemApplication(Context context,String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName
					, PackageManager.GET_CONFIGURATIONS);
			// Updated system apps keep FLAG_SYSTEM, so they are reported as system apps here; an
			// unknown package is logged and gives false.
			if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!= 0){
				AspLog.d("PackageUtil","package:[" + packageName + "] is system app");
				return true;// 属于系统应用
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		AspLog.d("PackageUtil","package:[" + packageName + "] is not system app");
		return false;// 不属于系统应用
	}
	
	/**
	 * <p>Description:通过反射私有类PackageParser解析安装包，获取PackageInfo</p>
	 * @param archiveFilePath
	 * @param flags
	 * @return
	 */
	public static PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		PackageInfo packageInfo = null;
		try {
			// Reaches the hidden PackageParser by reflection; any failure, such as a missing class
			// or a method signature absent on this platform, is caught below and null is returned.
			Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
			Class<?>[] innerClasses = packageParserClass.getDeclaredClasses();

			String nameOfPackageClass = "android.content.pm.PackageParser$Package";
			Class<?> packageClass = null;
			// Finds the nested Package class by its binary name, since it is needed as a parameter
			// type for the lookups below.
			for (Class<?> cls : innerClasses) {
				if (cls.getName().compareTo(nameOfPackageClass) == 0) {
					packageClass = cls;
					break;
				}
			}
			java.lang.reflect.Constructor<?> packageParserConstructor = packageParserClass.getConstructor(java.lang.String.class);
			// These lookups name exact parameter lists, so they succeed only on platform builds
			// whose hidden methods have these signatures.
			Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", java.io.File.class, java.lang.String.class, android.util.DisplayMetrics.class, int.class);
			Method collectCertificatesMethod = packageParserClass.getDeclaredMethod("collectCertificates", packageClass, int.class);
			Method generatePackageInfoMethod = packageParserClass.getDeclaredMethod("generatePackageInfo", packageClass, int[].class, int.class, long.class, long.class);
			packageParserConstructor.setAccessible(true);
			parsePackageMethod.setAccessible(true);
			collectCertificatesMethod.setAccessible(true);
			generatePackageInfoMethod.setAccessible(true);

			Object packageParser = packageParserConstructor.newInstance(archiveFilePath);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			displayMetrics.setToDefaults();
			java.io.File sourceFile = new java.io.File(archiveFilePath);
			// Flags 0 parse the archive with default display metrics; parsePackage returns null
			// when the archive is not a valid package.
			Object pkg = parsePackageMethod.invoke(packageParser, sourceFile, archiveFilePath, displayMetrics, 0);

			if (pkg == null) { return null; }
			// Certificates are collected only when GET_SIGNATURES is requested, because
			// generatePackageInfo can fill signatures only after that step.
			if ((flags & PackageManager.GET_SIGNATURES) != 0) {
				collectCertificatesMethod.invoke(packageParser, pkg, 0);
			}

			// The method is invoked with a null target, so it is called as static; the null gids
			// and the zero install and update times leave those fields unset in the result.
			packageInfo = (PackageInfo) generatePackageInfoMethod.invoke(null, pkg, null, flags, 0, 0);
		} catch (Exception e) {
			Log.e("Signature Monitor", "android.content.pm.PackageParser reflection failed: " + e.toString());
		}

		return packageInfo;
	}
	
	public static Intent getSilentInstallIntent(Context context, Uri filepath){
		// Explicit intent for one installer package; it is returned only if that package has an
		// activity resolving it, otherwise the caller gets null.
		Intent intent = new Intent("android.intent.action.SILENT_INSTALL_PACKAGE");
		intent.setPackage("com.aspire.silentinstaller");
		intent.setDataAndType(filepath, "application/vnd.android.package-archive");
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if(infos != null && infos.size() > 0){
			// NEW_TASK lets the intent be started from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return intent;
		}
		return null;
	}
	
	public static boolean isMMApp(PackageInfo packageInfo) {
		if (packageInfo != null) {
			Signature[] signature = packageInfo.signatures;
			if (signature != null && signature.length != 0) {
				// Both the package name and the signature digest must match; a missing or empty
				// signatures array gives false, so the PackageInfo must be fetched with
				// GET_SIGNATURES.
				if ("com.aspire.mm".equals(packageInfo.packageName)) {
					// 取签名
					StringBuilder buf = new StringBuilder();
					try {
						// Signatures are joined in array order with a newline between them, so the
						// digest depends on that order.
						for (Signature sig : signature) {
							if (buf.length() > 0)
								buf.append("\n");
							buf.append(sig.toCharsString());
						}
						// The digest is compared with a fixed uppercase hex string; an exception
						// while hashing falls through to false.
						String md5 = md5Hex(buf.toString().getBytes());
						if ("EAE55D9068DA271B1134B8BBAEBE8836".equals(md5)) {
							return true;
						}
					} catch (Exception e) {
					}
				}
			}
		}

		return false;
	}

	/**
	 * 求md5
	 * 
	 * @param data
	 *            数据
	 * @return md5 字符串
	 * @throws Exception
	 */
	private static String md5Hex(byte[] data) throws Exception {
		String result = null;
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] md5Hash = md.digest(data);
		StringBuffer strBuf = new StringBuffer(MD5_HASH_HEX_STRING_LEN);
		for (int i = 0; i < md5Hash.length; i++) {
			// 把Byte化成两个16进制数字,不足的补足0
			int value = md5Hash[i];
			while (value < 0) {
				value = value + 256;
			}
			// Values below 16 get a leading zero, so 0x0a is written "0a" and every byte takes
			// exactly two characters.
			if (value < 16) {
				strBuf.append('0');
			}
			strBuf.append(Integer.toString(value, 16));
		}
		result = strBuf.toString();
		// Uppercased so the result can be compared with uppercase hex constants such as the one in
		// isMMApp.
		result = result.toUpperCase();
		return result;
	}
	/**
	 * 16 digest bytes at two hex characters each.
	 */
	private static final int MD5_HASH_HEX_STRING_LEN = 32; // 16个byte对应32个16进制字符
	
	/**
	 * <p>
	 * Description:获Data分区(Data/data)的存储空间的可用容量
	 * </p>
	 * 
	 * @return
	 */
	public static float getDataStorageAvailableSize() {
		// Returns bytes as a float, so very large sizes lose their low digits.
		return getStatFsAvailableSize(Environment.getDataDirectory().getPath());
	}
	
	
	/**
	 * <p>Description:获取Data分区(Data/data)的存储空间的总容量</p>
	 * @return
	 */
	public static float getDataStorageTotalSize() {
		return getStatFsTotalSize(Environment.getDataDirectory().getPath());
	}
	
	
	/**
	 * <p>Description:获外置存储卡的总容量</p>
	 * @param context
	 * @return
	 */
	public static float getExternalStoragetTotalSize(Context context) {
		float size = 0;
		String[] externalStorageDirectories = Utils.getExternalStorageDirectories(context);
		// Sums total bytes over every directory Utils returns; a null array gives 0.
		if (externalStorageDirectories != null){
			for (int i = 0; i < externalStorageDirectories.length; i++) {
				String item = externalStorageDirectories[i];
				size += getStatFsTotalSize(item);
			}
		}
		return size;
	}
	
	/**
	 * <p>Description:获取外置存储卡的存储空间的可用容量</p>
	 * @param context
	 * @return
	 */
	public static float getExternalStoragetAvailableSize(Context context) {
		float size = 0;
		String[] externalStorageDirectories = Utils.getExternalStorageDirectories(context);
		// Sums the free bytes over every directory Utils returns; a null array gives 0.
		if (externalStorageDirectories != null){
			for (int i = 0; i < externalStorageDirectories.length; i++) {
				String item = externalStorageDirectories[i];
				size += getStatFsAvailableSize(item);
			}
		}
		return size;
	}
	
	/**
	 * 获取磁盘总容量
	 * @param path
	 * @return 返回byte
	 */
	private static float getStatFsTotalSize(String path) {
		File file = new File(path);
		// A path that is not a directory, including one that does not exist yet, is replaced by
		// its parent, for example "/sdcard/app.apk" becomes "/sdcard".
		if (!file.isDirectory()) {
			path = file.getParent();
		}
		AspLog.i("PackageUtil","getStatFsAvailableSize: path = " + path);
		StatFs statFs = new StatFs(path);
		
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		
		// Multiplying in long avoids int overflow; for example 4096-byte blocks times 1,000,000
		// blocks gives 4,096,000,000 bytes before widening to float.
		long size = blockSize * totalBlocks;
		
		AspLog.d("PackageUtil","getStatFstotalSize: " + size);
		return size;
	}

	
	/**
	 * <p>Description:判断一个文件是否能够顺利下载到目标文件夹中</p>
	 * @param dir 目标文件夹的绝对路径
	 * @param length 目标文件的大小
	 * @return 如果可以顺利下载，则返回true；否则，返回false
	 */
	public static boolean hasEnoughAvailableSize(String dir, long length) {
		
		AspLog.v("PackageUtil", "hasEnoughAvailableSize: " + dir + " " + length);
		
		// An empty dir or a length of zero or below is a caller error and throws instead of
		// returning false.
		if (TextUtils.isEmpty(dir)) {
			throw new IllegalArgumentException("path = " + dir);
		}

		if (length <= 0) {
			throw new IllegalArgumentException("length = " + length);
		}

		float available = getStatFsAvailableSize(dir);

		// The comparison is strict, so a 100-byte file with exactly 100 bytes free gives false.
		if (length < available) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取磁盘可用容量
	 * 
	 * @param path
	 * @return 返回byte
	 */
	public static float getStatFsAvailableSize(String path) {
		File file = new File(path);
		// As in getStatFsTotalSize, a file path is measured through its parent directory; a
		// relative path with no parent would pass null to StatFs.
		if (!file.isDirectory()) {
			path = file.getParent();
		}
		AspLog.i("PackageUtil","getStatFsAvailableSize: path = " + path);
		StatFs statFs = new StatFs(path);
		
		long blocSize = statFs.getBlockSize();
		// getAvailableBlocks counts only blocks usable by ordinary apps, which can be fewer than
		// all free blocks.
		long availaBlock = statFs.getAvailableBlocks();
		
		long size = blocSize * availaBlock;
		
		AspLog.d("PackageUtil","getStatFsAvailableSize: " + size);
		return size;
	}

	/**
	 * <p>Description:获Root分区(/)的存储空间的可用容量</p>
	 * @return
	 */
	public static float getRootStorageAvailableSize() {
		// Measures the system partition returned by getRootDirectory, whose path is usually not
		// "/".
		float size = getStatFsAvailableSize(Environment
				.getRootDirectory().getPath());
		return size;
	}
	
	/** 启动已安装完的apk
	 */
	public static boolean startPackage(Context context, String pkgName){
		Intent appIntent = new Intent(Intent.ACTION_MAIN , null);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		// Scans all launcher activities and starts the first one whose package equals pkgName, in
		// a new task; false means none was found and nothing was started.
		List<ResolveInfo> appList = pm.queryIntentActivities(appIntent, 0);
		
        if (appList!=null){ 
	        int count = appList.size();
			for(int i=0; i < count; i++){
				ResolveInfo info = appList.get(i);
				String packageName = info.activityInfo.packageName;
				if(pkgName.equals(packageName)){
					String name = info.activityInfo.name;
					AspLog.i("PackageUtil","startPackage: " + packageName + " & " + name);
					ComponentName component = new ComponentName(packageName, name);
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setComponent(component);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				}
			}
        }
        return false;
	}
	
	public static Intent getinstallPackageIntent(Context context, File file){
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// Returns null unless both the app's target and the device are on N or later, leaving
		// installPackageNormal to fall back to a file URI for older cases.
		if (applicationInfo.targetSdkVersion < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.N)  {
			return null;
		}
		
        // The content URI comes from FileProvider with the authority set by init, and the read
        // grant lets the installer open the file.
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(
        		FileProvider.getUriForFile(context, fileProviderAuthority, file),
                "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The intent is returned only when some activity can handle it.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        if(infos != null && infos.size() > 0){
			return intent;
		}
		return null;
	}
	
	public static boolean installPackageNormal(Context context, String appPath){
		boolean ret = false;
		// A missing file gives false before any intent is built.
		File file = new File(appPath);
		if (!file.exists()) {
			return false;
		}
		// First route: the FileProvider install intent on N or later.
		Intent intent = getinstallPackageIntent(context, file);
		if(intent != null){
			ret = true;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callInstallActivity(context, intent);
			return ret;
		}
		// Second route is the silent installer intent, and if that is not available a plain
		// ACTION_VIEW on the file URI.
		Uri path = Uri.fromFile(file);
		intent = getSilentInstallIntent(context, path);
		if(intent == null){
			intent = new Intent(Intent.ACTION_VIEW);		
			intent.setDataAndType(path, "application/vnd.android.package-archive");
		}
		// EXTRA_NOT_UNKNOWN_SOURCE asks the installer not to treat the APK as coming from an
		// unknown source.
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE ,true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callInstallActivity(context, intent);

		// True means an install activity was asked to start, not that installation finished.
		ret = true;

		return ret;
	}
	
	public static synchronized RunningTaskInfo getCurrentTask(Context context,Class<?> activity) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTasks = null;
		try{
			// Up to 100 tasks; exceptions from getRunningTasks are logged and handled as an empty
			// list.
			runningTasks = activityManager.getRunningTasks(100);
		} catch(Exception e){
			AspLog.w("PackageUtil", "getRunningTasks fail,reasion=" + e);
		}
		//如果重新获取还是不能获取时，构建自己的RunningTaskInfo
		if(runningTasks == null || runningTasks.isEmpty()) {
			AspLog.w("PackageUtil", "RunningTaskInfo list is null or empty, reload!");
			// 重新获取，并且等待500ms
			try {
				// After a 500 ms wait the list is fetched again through the reflective
				// getRunningTasks; the sleep holds the class lock, so other synchronized methods
				// of this class wait too.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			runningTasks = getRunningTasks(100);
		}
		if(runningTasks == null || runningTasks.isEmpty()) {
			AspLog.w("PackageUtil", "RunningTaskInfo list is null or empty, create self RunningTaskInfo!");
			// Last resort: a fabricated task whose base and top activity are the given class, so
			// callers never get null from this method.
			RunningTaskInfo rti = new RunningTaskInfo();
			rti.baseActivity = new ComponentName(context,activity);
			rti.numActivities = 1;
			rti.topActivity = new ComponentName(context,activity);
			rti.numRunning = 1;
			return rti;
		}
		// The first task whose base or top activity belongs to this package wins, otherwise the
		// first task in the list is returned.
		RunningTaskInfo taskInfo = runningTasks.get(0);
		Iterator<RunningTaskInfo> iterator = runningTasks.iterator();
		while(iterator.hasNext()) {
			RunningTaskInfo info = iterator.next();
			if(isMyTask(context, info)) {
				taskInfo = info;
				AspLog.v("PackageUtil", "getCurrentTask: " + taskInfo.topActivity);
				return taskInfo;
			}
		}
		AspLog.v("PackageUtil", "getCurrentTask2: " + taskInfo.topActivity);
		return taskInfo;
	}
	
	/**
	 * <p>Description:判断当前任务栈顶层的Activity是否是本包的：BaseActivity/TopActivity</p>
	 * @param context
	 * @param info
	 * @return
	 */
	public static synchronized boolean isMyTask(Context context,RunningTaskInfo info) {
		boolean result = false;
		// A null context or task gives false; either the base or the top activity being in this
		// package is enough.
		if((info == null) || (context == null)) {
			return result;
		}
		String packageName = context.getPackageName();
		if((packageName != null) && (packageName.equals(info.baseActivity.getPackageName())
				|| packageName.equals(info.topActivity.getPackageName()))) {
			result = true;
		}
		return result;
	}
	
	public static synchronized String getTopActivity(Context context,Class<?> activity) throws Exception {
		// getCurrentTask never returns null, so the top activity is at worst the fabricated one
		// built from the given class.
		RunningTaskInfo taskInfo = PackageUtil.getCurrentTask(context,activity);
		String className = taskInfo.topActivity.getClassName();	
		AspLog.v("PackageUtil", "getTopActivity: " + className);
		return className;
	}
	
	public static synchronized String getBaseActivity(Context context,Class<?> activity){
		// Same source as getTopActivity; the base is the first activity of the chosen task.
		RunningTaskInfo taskInfo = PackageUtil.getCurrentTask(context,activity);
		String baseClassName = taskInfo.baseActivity.getClassName();
		AspLog.v("PackageUtil", "getBaseActivity: " + baseClassName);
		return baseClassName;
	}
	
	public static synchronized int getNumActities(Context context,Class<?> activity){
		RunningTaskInfo taskInfo = PackageUtil.getCurrentTask(context,activity);
		// For a fabricated task this is 1.
		int numActivities = taskInfo.numActivities;
		AspLog.v("PackageUtil", "getNumActities: " + numActivities);
		return numActivities;
	}
	
	// 通过反射获取任务栈前台的前maxNum个任务
	public static List<RunningTaskInfo> getRunningTasks(int maxNum) {
		List<RunningTaskInfo> tasks = null;
		// ServiceManager.getService returns the activity manager binder, and
		// ActivityManagerNative.asInterface wraps it in a callable proxy; a null at either step
		// gives null.
		Object am = ReflectHelper.callStaticMethod("android.os.ServiceManager", "getService", new Class[] { String.class }, new Object[] { Context.ACTIVITY_SERVICE });
		if(am != null) {
			am = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "asInterface", new Class[] { IBinder.class }, new Object[] { am });
			if(am != null) {
				Class<?> tr = null;
				try {
					// The receiver type is needed to select the three-argument getTasks; if the
					// class is absent the method returns null.
					tr = Class.forName("android.app.IThumbnailReceiver");
				}
				catch(ClassNotFoundException e) {
					AspLog.e("PackageUtil", "Class 'android.app.IThumbnailReceiver' not found!");
					return tasks;
				}
				// Calls getTasks(maxNum, 0, null): no flags and no thumbnail receiver.
				tasks = (List<RunningTaskInfo>)ReflectHelper.callMethod(am, "getTasks", new Class[] { int.class, int.class, tr }, new Object[] { maxNum, 0, null });
			}
		}
		return tasks;
	}

	public static void startActivityInService(final Context context, final Intent intent, final int type) {
		AspLog.v("PackageUtil", "model==" + Build.MODEL);
		// The proxy object used below for the reflective watcher and moveTaskToFront calls.
		final Object am = ReflectHelper.callStaticMethod("android.app.ActivityManagerNative", "getDefault", null, null); // 获取ActivityManagerNative.getDefault()返回的对象
		final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final Handler handler = new Handler(context.getMainLooper()) {
			
			// Counts retry rounds for one call of startActivityInService, since each call builds
			// its own handler.
			private int retryCount = 0;
			
			@Override
			public final void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					boolean needRetry = false;
					// Pending messages 1 are removed first, so only one retry or final start is
					// queued at a time.
					removeMessages(1);
					// A message with arg2 0 is the final one posted by the watcher and starts at
					// once; otherwise the counter goes 1, 2, 3 with a retry each time, and the
					// fourth round starts the intent.
					if (message.arg2 == 0 || ++retryCount >= 4) {
						
						needRetry = false;
						
					} else {
						
						AspLog.i("PackageUtil", "moveTaskToFront fail,try count=" + retryCount);
						// Retries need both the watcher API and one of the three moveTaskToFront
						// overloads; if any is missing, needRetry stays false and the intent is
						// started now.
						if (ReflectHelper.methodSupported(am, "registerActivityWatcher", new Class[] { IActivityWatcher.class })) {
							
							if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class })) {
								ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class }, new Object[] { message.arg1 });
								needRetry = true;
							} else if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class, int.class })) {
								ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class, int.class }, new Object[] { message.arg1, ActivityManager.MOVE_TASK_WITH_HOME });
								needRetry = true;
							} else if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class, int.class, Bundle.class })) {
								ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class, int.class, Bundle.class },
										new Object[] { message.arg1, ActivityManager.MOVE_TASK_WITH_HOME, null });
								needRetry = true;
							} else {
								AspLog.e("PackageUtil", "moveTaskToFront not support!");
							}
						} else {
							AspLog.e("PackageUtil", "registerActivityWatcher not support!");
						}
					}
					// 启动activity
					if (needRetry) {
						// The retry copy is sent with no delay and keeps arg1 as the task id and
						// obj as the watcher.
						Message msg = Message.obtain(message);
						sendMessageDelayed(msg, 0);
					} else {
						// message.obj is always the watcher, so it is unregistered before the
						// intent is started.
						ReflectHelper.callMethod(am, "unregisterActivityWatcher", new Class[] { IActivityWatcher.class }, new Object[] { message.obj });
						startIntent(context, intent, type);
					}
					break;
				default:
					super.handleMessage(message);
					break;
				}
			}
		};
		final IActivityWatcher.Stub watcher = new IActivityWatcher.Stub() {
			
			// Set when the watcher is created, just before the watcher is registered, so the
			// delays below grow with the time the task took to come forward.
			long startTs = System.currentTimeMillis();
			
			@Override
			public final void closingSystemDialogs(String reason) throws RemoteException {
			}
			
			@Override
			public final void activityResuming(int pid) throws RemoteException {
				long current = System.currentTimeMillis();
				// The top task is taken from the public API, then by reflection if that gives
				// nothing.
				List<RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1); // 只取最前端的一个，如果断定TaskInfo的num即是Activity的num的话，只需要取1个即可
				if (taskInfos == null || taskInfos.size() == 0) {
					taskInfos = getRunningTasks(1);
				}
				// Only when this app's task is on top does the watcher replace any queued retry
				// with one final message carrying arg2 0.
				if (taskInfos != null && taskInfos.size() > 0 && context.getPackageName().equals(taskInfos.get(0).baseActivity.getPackageName())) {
					handler.removeMessages(1);
					Message msg = handler.obtainMessage(1, this);
					msg.arg1 = taskInfos.get(0).id;
					msg.arg2 = 0; // last try
					// Delay is 400 ms plus 100 ms per whole second elapsed, at most 600; for
					// example 1500 ms elapsed gives 400 + 100 = 500, 2500 ms gives 600, and a zero
					// or negative gap gives 200.
					long dt = (current - startTs) - 0;
					if (dt > 0) {
						dt = 200 + ((dt / 1000 * 100) + 200);
						if (dt > 600) {
							dt = 600;
						}
					} else {
						dt = 200;
					}
					AspLog.i("PackageUtil", "moveTaskToFront success! startActivity after " + dt + "ms");
					handler.sendMessageDelayed(msg, dt);
				}
			}
		};
		
		// get current task at begining
		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
		// Finds the first task whose base activity belongs to this package; -1 means the app has
		// no task.
		int id = -1;
		if (tasks != null) {
			Iterator<RunningTaskInfo> iterator = tasks.iterator();
			while (iterator.hasNext()) {
				RunningTaskInfo task = iterator.next();
				if (context.getPackageName().equals(task.baseActivity.getPackageName())) {
					id = task.id;
					break;
				}
			}
		}
		
		// With no task of its own there is nothing to bring forward, so the intent is sent right
		// away.
		if (id < 0) {
			
			startIntent(context, intent, type);
			
		} else {
			int interval = 0;
			if (!ReflectHelper.methodSupported(am, "registerActivityWatcher", new Class[] { IActivityWatcher.class })) {
				AspLog.e("PackageUtil", "registerActivityWatcher not support!");
				
				// Without a watcher API, a 1200 ms wait gives the task time to come forward before
				// the first message is handled.
				interval = 1200;
			}
			// The watcher is registered before the move so that it can see this task resuming.
			ReflectHelper.callMethod(am, "registerActivityWatcher", new Class[] { IActivityWatcher.class }, new Object[] { watcher });
			if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class })) {
				ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class }, new Object[] { id });
			} else if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class, int.class })) {
				ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class, int.class }, new Object[] { id, ActivityManager.MOVE_TASK_WITH_HOME });
			} else if (ReflectHelper.methodSupported(am, "moveTaskToFront", new Class[] { int.class, int.class, Bundle.class })) {
				ReflectHelper.callMethod(am, "moveTaskToFront", new Class[] { int.class, int.class, Bundle.class },
						new Object[] { id, ActivityManager.MOVE_TASK_WITH_HOME, null });
			} else {
				AspLog.e("PackageUtil", "moveTaskToFront not support!");
				
				// When no overload exists the wait becomes 500 ms, replacing 1200, and the proxy's
				// methods are logged for diagnosis.
				interval = 500;
				Method[] methods = am.getClass().getDeclaredMethods();
				for (Method method : methods) {
					AspLog.i("PackageUtil", "method=" + method.toString());
				}
			}
			// arg2 1 marks a message that may retry; it carries the task id and the watcher that
			// must be unregistered later.
			Message msg = handler.obtainMessage(1, watcher);
			msg.arg1 = id;
			msg.arg2 = 1;
			handler.sendMessageDelayed(msg, interval);
		}
	}
	
	protected static void startIntent(Context context, Intent intent, int type) {
		// A null intent or a type other than the three constants below does nothing.
		if (intent != null) {
			if (type == TYPE_SERVICE) {
				context.startService(intent);
			} else if (type == TYPE_ACTIVITY) {
				context.startActivity(intent);
			} else if (type == TYPE_BROADCAST) {
				context.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Values for the type argument of startActivityInService and startIntent.
	 */
	public static final int TYPE_SERVICE = 1;
	public static final int TYPE_ACTIVITY = 2;
	public static final int TYPE_BROADCAST = 3;

	public static void callInstallActivity(Context context, Intent intent) {
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Below N, when the context offers startActivities, the intent is started through it as a
		// one-element array; otherwise startActivity is used, which can throw if no activity
		// handles the intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && ReflectHelper.methodSupported(context, "startActivities", new Class[] { Intent[].class })) {
			Intent[] intentArray = new Intent[] { intent };
			ReflectHelper.callMethod(context, "startActivities", new Class[] { Intent[].class }, new Object[] { intentArray });
			
		} else {
			context.startActivity(intent);
		}
	}
}
