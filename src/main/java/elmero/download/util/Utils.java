/*
 * Reads and writes download preferences held in encrypted shared preferences. There is a permanent
 * mobile-data size limit and an optional temporary one, both stored in download.setting as text
 * like "500M", plus on/off flags in the default preferences. The limit readers parse that text
 * with DownloadSettings.parseDownloadLimit, clamp negative values to zero, and store the 500
 * default when nothing is saved. They then convert megabytes to bytes. A temporary limit, when
 * stored, takes priority over the permanent one, and a MIME type plus URL are mapped to a download
 * resource type.
 */
package elmero.download.util;

import android.content.Context;
import android.content.SharedPreferences;

import elmero.download.DownloadSettings;
import elmero.download.db.DownloadField;
import elmero.util.cypher.CryptSharedPreferences;

public class Utils extends elmero.util.Utils {
  
  /**
   * The permanent limit in megabytes, written to preferences the first time a limit is read and
   * none is stored.
   */
  public static int DEFAULT_WIFI_THRESHOLD = 500;//单位M
  /**
   * 临时的流量限制，用于非wifi下更新和下载，单位M
   * @param context
   * @param confirmdSize
   */
  public static void setTemporaryDownloadLimitedSize(Context context, int confirmdSize){
    // Stored with an M suffix, so 300 becomes "300M"; commit writes synchronously.
    CryptSharedPreferences.getSharedPreferences(context,
        "download.setting", Context.MODE_PRIVATE).edit()
        .putString("PREF_TEMPORARY_DOWNLOAD_FOLW_LIMIT", String.valueOf(confirmdSize) + "M")
        .commit();
  }
  
  /**
   * 是否需要提示用户更新和下载，只对非wifi有效
   * @param context
   * @param updateSize
   * @return
   */
  public static boolean isOnlyForWifiThresholdSet(Context context, long updateSize){
    // Returns true without looking at updateSize when the confirmed flag is set or a temporary
    // limit exists. Otherwise it returns true only if updateSize fits within the permanent limit.
    boolean confiremedOnlyForWifi = CryptSharedPreferences.getDefaultSharedPreferences(context)
        .getBoolean("PREF_DOWNLOAD_ONLY_WIFI_THRESHOLD_SET", false);
    if(confiremedOnlyForWifi){
      return true;
    }
    
    SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context,
        "download.setting", Context.MODE_PRIVATE);
    
    String temporaryValue = settings.getString("PREF_TEMPORARY_DOWNLOAD_FOLW_LIMIT", null);
    if(temporaryValue != null ){
      return true;
    }
    
    String value = settings.getString("PREF_DOWNLOAD_FOLW_LIMIT", null);
    int intValue;
    if(value == null){
      intValue = DEFAULT_WIFI_THRESHOLD;
      setDownloadLimitedSize(context, intValue);
    }else{
      intValue = DownloadSettings.parseDownloadLimit(context, value);
      if(intValue < 0){
        intValue = 0;
      }
    }

    // Converts megabytes to bytes with two 10-bit shifts: the default 500 gives 524,288,000, so a
    // 600 MB update (629,145,600 bytes) returns false.
    if(updateSize > ((intValue << 10) << 10)){
      return false;
    }
    
    return true;
  }
  
  
  public static void setOnlyForWifiThreshold(Context context, boolean ok){
    CryptSharedPreferences.getDefaultSharedPreferences(context)
      .edit().putBoolean("PREF_DOWNLOAD_ONLY_WIFI_THRESHOLD_SET", ok)
      .commit();
    
    // Turning the flag off also removes any temporary limit, so the permanent one applies again.
    if(!ok){
      clearTemporaryDownloadLimitedSize(context);
    }
  }
  
  /**
   * 去掉临时的非Wifi下载限制
   * @param context
   */
  public static void clearTemporaryDownloadLimitedSize(Context context){
    CryptSharedPreferences.getSharedPreferences(context, "download.setting", Context.MODE_PRIVATE).edit()
      .remove("PREF_TEMPORARY_DOWNLOAD_FOLW_LIMIT").commit();
  }
  
  /**
   * Ignores the temporary limit; getDownloadLimitedSize is the variant that prefers it.
   */
  public static long getRealDownloadLimitedSize(Context context){
    SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context,
        "download.setting", Context.MODE_PRIVATE);
    String value = settings.getString("PREF_DOWNLOAD_FOLW_LIMIT", null);
    int intValue;
    if(value == null){
      intValue = DEFAULT_WIFI_THRESHOLD;
      setDownloadLimitedSize(context, intValue);
    }else{
      intValue = DownloadSettings.parseDownloadLimit(context, value);
      if(intValue < 0){
        intValue = 0;
      }
    }
    return (intValue << 10) << 10;
  }
  
  public static long getDownloadLimitedSize(Context context){
    SharedPreferences settings = CryptSharedPreferences.getSharedPreferences(context,
        "download.setting", Context.MODE_PRIVATE);
    int intValue;
    String temporaryValue = settings.getString("PREF_TEMPORARY_DOWNLOAD_FOLW_LIMIT", null);
    // A stored temporary value wins: if it parses to 100 while the permanent limit is 500, the
    // result is 104,857,600 bytes.
    if(temporaryValue != null ){
      intValue = DownloadSettings.parseDownloadLimit(context, temporaryValue);
      if(intValue < 0){
        intValue = 0;
      }
    }else{
      String value = settings.getString("PREF_DOWNLOAD_FOLW_LIMIT", null);  
      if(value == null){
        intValue = DEFAULT_WIFI_THRESHOLD;
        setDownloadLimitedSize(context, intValue);
      }else{
        intValue = DownloadSettings.parseDownloadLimit(context, value);
        if(intValue < 0){
          intValue = 0;
        }
      }
    }
    return (intValue << 10) << 10;
  }
  
  
  /**
   * Writes the permanent limit in the same "NM" text form that the readers parse.
   */
  public static void setDownloadLimitedSize(Context context, int limitedSize){
    CryptSharedPreferences.getSharedPreferences(context,
        "download.setting", Context.MODE_PRIVATE).edit()
        .putString("PREF_DOWNLOAD_FOLW_LIMIT", String.valueOf(limitedSize) + "M")
        .commit();
  }
  
  /**
   * 是否只在wifi下载
   * 
   * @param context
   * @return
   */
  public static boolean isOnlyForWiFiChecked(Context context) {
    return true;
  }

  /**
   * 安装成功后是否删除安装包
   * 
   * @param context
   * @return
   */
  public static boolean isDeleteInstalledApk(Context context) {
    // Defaults to true when the preference has never been set.
    return CryptSharedPreferences.getDefaultSharedPreferences(context)
        .getBoolean("PREF_DOWNLOAD_DELINSTALLEDPKG", true);
  }

  /**
  * 是否启用省流量升级
   * 
   * @param context
   * @return
   */
  public static boolean isZeroFlow4Update(Context context) {
    // Defaults to false when the preference has never been set.
    return CryptSharedPreferences.getDefaultSharedPreferences(context).getBoolean(
        "PREF_DOWNLOAD_ZEROFLOW", false);
  }

  /**
   * @param context
   * @param zeroFlow
   *            是否启用省流量升级
   */
  public static void setZeroFlow4Update(Context context, boolean zeroFlow) {

    CryptSharedPreferences.getDefaultSharedPreferences(context).edit()
    .putBoolean("PREF_DOWNLOAD_ZEROFLOW", zeroFlow).commit();
  }

  /**
   * 返回包的资源类型<br>
   * 7:应用 2：音频 3：视频 100其他<br>
   * 
   * @param mimetype
   * @param url
   * @return
   */
  public static int getResourceType(String mimetype, String url) {
    int rt;
    // Without a MIME type, only a URL ending in .apk is recognised.
    if (mimetype == null) {
      if (url != null && url.endsWith(".apk")) {
        rt = DownloadField.RESTYPE_APK;
      } else {
        rt = DownloadField.RESTYPE_OTHER;
      }
    } else {
      // Surrounding whitespace is trimmed before the case-sensitive prefix checks.
      mimetype = mimetype.trim();
      // Audio and video prefixes are tested before the APK checks, so video/mp4 on a URL ending in
      // .apk still yields VIDEO.
      if (mimetype.startsWith("audio/")) {
        rt = DownloadField.RESTYPE_MUSIC;
      } else if (mimetype.startsWith("video/")) {
        rt = DownloadField.RESTYPE_VIDEO;
      } else if ((url != null && url.endsWith(".apk")) || mimetype.startsWith("application/vnd.android.package-archive")) {
        rt = DownloadField.RESTYPE_APK;
      } else {
        rt = DownloadField.RESTYPE_OTHER;
      }
    }
    return rt;
  }

}
