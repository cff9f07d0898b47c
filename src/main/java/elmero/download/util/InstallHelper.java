/*
 * Installs downloaded APK files and sends a begin broadcast and an end broadcast around each
 * attempt, so listeners inside this app can track progress. installPackage checks that the file
 * exists and looks up the package name recorded in the download database. If that package is
 * already installed, it compares signatures, then hands off to installPackageSyn on a worker
 * thread. installPackageSyn tries installPackageSilent first, which runs the /vendor/bin/mmcp
 * executable when it is present and checks the installed version afterwards. If that path is not
 * taken, it falls back to installPackageNormal, which launches an installer activity. The download
 * database column "versioncode" is the reference for deciding whether a silent install took
 * effect.
 */
package elmero.download.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import elmero.download.db.DownloadDBTool;
import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.ThreadUtil;

/**
 * 用于辅助安装
 *
 */
public class InstallHelper {
  private static final String TAG = "InstallHelper";
  public static Boolean userRefused = false;

  /**
   * The broadcast is limited to this app's own package through setPackage and carries the APK path
   * as the content URL.
   */
  private static void sendInstallBeginBroadcast(Context context, String filePath) {
    Intent intent = new Intent(IntentUtil.ACTION_INSTALL_PACKAGE_BEGIN);
    intent.setPackage(context.getPackageName());
    IntentUtil.setContentUrl(intent, filePath);
    context.sendBroadcast(intent); 
  }
  
  /**
   * Sent after an install attempt finishes or is abandoned, so listeners get an end event to match
   * the begin they already received.
   */
  private static void sendInstallEndBroadcast(Context context, String filePath) {
    Intent intent = new Intent(IntentUtil.ACTION_INSTALL_PACKAGE_END);
    intent.setPackage(context.getPackageName());
    IntentUtil.setContentUrl(intent, filePath);
    context.sendBroadcast(intent); 
  }

  /**
   * 异步静默安装应用，不会抛出异常 <br>
 * 检查文件是否存在，如果不存在会广播安装完成<br>
 * 先尝试静默安装，如果不行再调用标准安装
   * 
   * @param context
   * @param filePath
   *            安装包路径
   * @param packageName
   *            可选参数
   */
  public static void installPackageSyn(final Context context, final String filePath, final String packageName) {
    // The begin event is broadcast on the caller's thread before work is queued, so listeners hear
    // it at once; the file check and the install itself run on the worker queued by
    // ThreadUtil.queueWork.
    AspLog.d(TAG, "installPackageSyn filepath = " + (filePath == null ? "null" : filePath));
    sendInstallBeginBroadcast(context, filePath);
    ThreadUtil.queueWork(new Runnable() {
      @Override
      public void run() {
        File file = new File(filePath);
        // A missing file ends the attempt with only the end broadcast; this method reports failure
        // only through broadcasts and logs and never throws.
        if (!file.exists()) {
          AspLog.d(TAG, "File is not exists " + "filePath = "
                  + filePath);
          sendInstallEndBroadcast(context, filePath);
        } else if (!installPackageSilent(context, filePath, packageName)) {
          AspLog.d(TAG, "not installPackageSilent");
          sendInstallEndBroadcast(context, filePath);
          File apkFile = new File(file.getAbsolutePath());
          if (!apkFile.exists()) {
            AspLog.e(TAG, "installPackage fail,file=" + filePath + ", not exist!");
          } else {
            // Exceptions from launching the installer are logged and swallowed, so the queued task
            // ends normally.
            try {
              installPackageNormal(context, filePath);
            } catch (Exception e) {
              AspLog.e(TAG, "installPackageNormal fail, reason=" + e);
            }
          }
        }
      }
    }, true);
  }

  /**
   * 目前只在路径列表为空时记录日志
   * 
   * @param context
   * @param paths
   */
  public static void installPackages(Context context, final List<String> paths) {

    if (paths == null || paths.size() <= 0) {
      AspLog.d(TAG, "installPackages: paths is empty");
    }
    
  }
  
  /**
   * 根据apk路径获取数据库里面存储的资源版本，如果没有则返回-1.
   */
  public static int getVersionCodeByPath(Context context, String path) { 
    // -1 means "unknown", and installPackageSilent treats it as "skip the version comparison". Any
    // failure leaves -1, including no matching row or a null versioncode column, since unboxing a
    // null Integer throws a NullPointerException that the catch absorbs.
    int versionCode = -1; 
    try {
      // Only the first matching download record is read when several share this file name.
      Uri[] uris = DownloadDBTool.queryByFileName(context, path); 
      if (uris != null && uris.length > 0) {
        ContentValues values = DownloadDBTool.getContentValues(context, uris[0]); 
        if (values != null) {
          versionCode = values.getAsInteger("versioncode");
        }
      }
    } catch (Exception e) {
    }
    return versionCode;
  }

  /**
   * 安装应用，会抛出异常<br>
 * 检查文件是否存在，如果不存在会抛出异常<br>
 * 先尝试静默安装，如果不行再调用标准安装
   * 
   * @param context
   * @param filePath
   * @throws FileNotFoundException
   * @throws Exception
   */
  public static void installPackage(final Context context, final String filePath) throws FileNotFoundException, Exception {
    // Unlike installPackageSyn, a missing file is reported to the caller as a
    // FileNotFoundException before any broadcast is sent.
    AspLog.d(TAG, "installPackage: " + filePath + " " + context);
    File file = new File(filePath);
    if (!file.exists()) {
      throw new FileNotFoundException("File is not exists " + "filePath = " + filePath);
    }
    sendInstallBeginBroadcast(context, filePath);
    // Everything after this runs on a worker thread, and the caller returns as soon as the task is
    // queued.
    ThreadUtil.queueWork(new Runnable() {
      @Override
      public void run() {
        PackageInfo packageInfo = null;
        String packageName = null;
        try {
          // The package name comes from the download record for this path. If there is none, it
          // stays null and installPackageSilent reads it from the APK later.
          Uri[] uris = DownloadDBTool.queryByFileName(context, filePath);
          ContentValues values = null;
          if (uris != null && uris.length > 0) {
            values = DownloadDBTool.getContentValues(context, uris[0]);
  
            if (null != values) {
              packageName = values.getAsString("packagename");
              
            }
          }
          
          if (!TextUtils.isEmpty(packageName)) {
            try {
              // A lookup failure here just means the package is not installed yet, and that skips
              // the signature check.
              packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (Exception ex) {
              packageInfo = null;
            }
          }

          // Signatures are compared only for an upgrade, that is, when the package is already
          // installed.
          if (null != packageInfo) {
            PackageInfo archiveInfo = null;
            // From API 14 the platform parser reads the archive, and older versions use
            // PackageUtil's parser. The flags are added with +, which equals a bitwise OR because
            // they are distinct bits.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
              archiveInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES + PackageManager.GET_SIGNATURES);
            else
              archiveInfo = PackageUtil.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES + PackageManager.GET_SIGNATURES);

            // An archive that cannot be parsed ends the attempt without installing it.
            if (null == archiveInfo) {
              sendInstallEndBroadcast(context, filePath);
              return;
            }
            if (TextUtils.isEmpty(packageName)) {
              packageName = archiveInfo.packageName;
            }
            // needUninstallBeforeInstall throws if its package lookups fail; the outer catch
            // swallows that, and installation still goes ahead.
            needUninstallBeforeInstall(context, archiveInfo, packageName);

           }
        } catch (Exception e) {
        }
        
        // This end event closes this method's begin event. installPackageSyn then opens its own
        // begin/end pair for the actual install, receiving the looked-up package name, which may
        // be null.
        sendInstallEndBroadcast(context, filePath);
        installPackageSyn(context, filePath, packageName);
      }
    });
  }
  
  /**
   * 静默安装应用，不抛出异常
   * 
   * @param context
   * @param filePath
   * @param packageName
   *            可选参数
   * @return
   */
  public static boolean installPackageSilent(final Context context, final String filePath, String packageName) {

    try {
      sendInstallBeginBroadcast(context, filePath);
      // When no package name is supplied, it is read from the APK itself.
      if (TextUtils.isEmpty(packageName)) {
        PackageInfo info = PackageUtil.archievePackageInfo(context, filePath);
        if (null != info)
          packageName = info.packageName;
      }
      // This app's own package is never installed silently: false tells installPackageSyn to use
      // the standard installer. equals with a null argument returns false, so an unresolved name
      // continues on.
      if (context.getPackageName().equals(packageName)) {
        sendInstallEndBroadcast(context, filePath);
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // 安装
      
    final String targetPackageName = packageName;
    boolean result = false;
    File file = new File("/vendor/bin/mmcp");
    AspLog.d(TAG, "packageName:");
    AspLog.d(TAG, packageName);
    // Whether the executable exists decides the path. If it does, the method returns true at once,
    // and the install, the check and any fallback happen on a worker.
    if (file.exists()) {
      AspLog.d(TAG, "mmcp exists");
      result = true;
      ThreadUtil.queueWork(new Runnable() {
        @Override
        public void run() {
          boolean mmcpFlag = true;
          try {
            if (null != filePath && new File(filePath).exists()) {
              String[] command = new String[] { "/vendor/bin/mmcp", filePath };
              AspLog.d(TAG, "command: " +  command[0] + " " + command[1]);
              AspLog.d(TAG, Long.toString(System.currentTimeMillis()));
              // waitFor blocks the worker until the external process exits. Its exit code is not
              // read; success is judged afterwards from the installed package.
              Runtime.getRuntime().exec(command).waitFor();
              AspLog.d(TAG, Long.toString(System.currentTimeMillis()));
            }
          } catch (Exception ex) {
            AspLog.d(TAG, ex.getMessage());
          }
          sendInstallEndBroadcast(context, filePath);
          try {
            PackageInfo info = context.getPackageManager().getPackageInfo(targetPackageName, PackageManager.GET_ACTIVITIES);
            int versionCode = getVersionCodeByPath(context, filePath);
            // By operator precedence this means: not installed, or installed with a version
            // different from the recorded one when a version is recorded. For example, recorded 42
            // and installed 41 fails, while a recorded -1 accepts any installed version.
            if (null == info || info.versionCode != versionCode && versionCode != -1) {
              mmcpFlag = false;
            }
          } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is still absent after mmcp has run.
            mmcpFlag = false;
          }

          // When the silent install did not take effect, the standard installer activity is
          // launched as a fallback, and its errors are printed and dropped.
          if (!mmcpFlag) {
            try {
              installPackageNormal(context, filePath);
            } catch (FileNotFoundException e) {
              e.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
    } else {
          // Without the executable no work is queued: the end event is sent, and false tells the
          // caller to use the standard installer.
          AspLog.d(TAG, "mmcp not exists");
         sendInstallEndBroadcast(context, filePath);
          result = false;
    }
    return result;
  }

  /**
   * 生成安装的intent
   * 
   * @param filePath
   * @return
   */
  public static Intent getInstallPackageNormalIntent(Context context, String filePath) {
    // Returns null for a missing file. PackageUtil's intent is tried first, and a plain
    // ACTION_VIEW with the APK MIME type is used when it gives null.
    File file = new File(filePath);
    if (!file.exists()) {
      return null;
    }
    Uri uri = Uri.fromFile(file);
    Intent ret = PackageUtil.getSilentInstallIntent(context, uri);

    if (ret == null) {
      ret = new Intent(Intent.ACTION_VIEW);
      ret.setDataAndType(uri, "application/vnd.android.package-archive");
    }
    // setFlags replaces any flags already set with just NEW_TASK, which is needed to start an
    // activity from a non-activity context.
    ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    return ret;
  }

  /**
   * 安装应用，标准的安装方法，不检查异常
   * 
   * @param context
   * @param filePath
   * @return
   * @throws FileNotFoundException
   * @throws Exception
   */
  public static boolean installPackageNormal(final Context context, final String filePath) throws FileNotFoundException, Exception {
    // Returns false without throwing when the file is missing, despite the throws clause.
    File file = new File(filePath);
    if (!file.exists()) {
      return false;
    }
    
    
    // If PackageUtil builds its own install intent, that intent takes priority and the method ends
    // there.
    Intent intent = PackageUtil.getinstallPackageIntent(context, file);
    if(intent != null){
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      PackageUtil.callInstallActivity(context, intent);
      
      return true;
    }
    
    Uri uri = Uri.fromFile(file);
     Intent ret = PackageUtil.getSilentInstallIntent(context,
     uri);

    if (ret == null) {
      ret = new Intent(Intent.ACTION_VIEW);
      ret.setDataAndType(uri, "application/vnd.android.package-archive");
    }
    // EXTRA_NOT_UNKNOWN_SOURCE asks the system installer not to treat the APK as coming from an
    // unknown source. Here addFlags keeps any flags the helper set, unlike
    // getInstallPackageNormalIntent.
    ret.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
    ret.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    PackageUtil.callInstallActivity(context, ret);

    return true;
  }

  /**
 * 生成pm install命令，兼容Android4.2以下版本调用
   * 
   * @param filePath
   * @return
   */
  public static String generatePmInstallCommand(String filePath) {
    // Each single quote is written as close-quote, escaped quote, reopen, so the path stays one
    // shell word; for example a'b becomes 'a'\''b'. A null path produces the literal text null.
    String quotedPath = filePath == null ? null : filePath.replace("'", "'\\''");
    // -r replaces an existing install, and from API 17 -d is added as well, which allows a version
    // downgrade.
    return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? "pm install -r -d '" + quotedPath + "'" : "pm install -r '"
        + quotedPath + "'";
  }
  
  /**
 * 判断APK是否需要卸载
   * 
 * 如果签名不同，则需要先卸载，再安装<br>
   * 
   * @param mContext
   * @param archiveInfo
   * @param packageName
   * @return
   * @throws Exception
   */
  public static boolean needUninstallBeforeInstall(Context mContext, PackageInfo archiveInfo, String packageName) throws Exception {

    PackageInfo packageInfo = null;
    if (packageName != null) {
       // getPackageInfo throws NameNotFoundException when the package is not installed, and that
       // propagates to the caller; the archive's own package name is tried only when no name is
       // given.
       packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }
    if (packageInfo == null && archiveInfo != null) {
      packageInfo = mContext.getPackageManager().getPackageInfo(archiveInfo.packageName, PackageManager.GET_SIGNATURES);
    }

    String signatureMD5,installedSignatureMD5;
    // Only the first signature on each side is hashed, and the two are compared as MD5 hex
    // strings.
    Signature[] pesignature = archiveInfo.signatures;
    signatureMD5 = null;
    installedSignatureMD5 = null;
    Signature[] installedSignatures = packageInfo.signatures;

    if (pesignature != null && pesignature.length > 0)
      signatureMD5 = Utils.getHexMD5Str(pesignature[0].toByteArray());

    if (installedSignatures != null && installedSignatures.length > 0)
      installedSignatureMD5 = Utils.getHexMD5Str(installedSignatures[0].toByteArray());

    // A missing signature on either side counts as no mismatch, so true means both are known and
    // differ.
    if (signatureMD5 != null && installedSignatureMD5 != null && !signatureMD5.equals(installedSignatureMD5)) {
      return true;
    } else {
      return false;
    }
  }
	  

}
