/*
 * Adds the download module's broadcast action names to the inherited intent helpers: the install
 * begin and end actions that InstallHelper sends, and a progress action built from the app's
 * package name.
 */
package elmero.download.util;

import android.content.Context;

/**
 * Intent helper for the download module.
 * 
 * @see elmero.uiframe.util.IntentUtil
 * 
 * 
 */
public class IntentUtil extends elmero.uiframe.util.IntentUtil {

  public static final String ACTION_INSTALL_PACKAGE_BEGIN = "com.aspire.installpkg.begin";
  public static final String ACTION_INSTALL_PACKAGE_END = "com.aspire.installpkg.end";
  public static final String ACTION_PACKAGE_DOWNLOADED = "com.aspire.mm.downloaded";

  
  /**
   * Built once per process from the first context passed in and cached after that; for example,
   * package a.b gives a.b.downloadprogress.
   */
  private static String downloadProgressAction = null;
  
  public static String getDOWNLOAD_PROGRESS_ACTION(Context context){
    if(downloadProgressAction==null){
      downloadProgressAction = String.format("%s.downloadprogress", context.getPackageName()); 
    }
    return downloadProgressAction;
  }

}
