/*
 * Holds the column names, state codes, resource types and event names shared by the download table
 * and its callers. It also builds the SQL selection strings used to find tasks by URL, file name,
 * package name or version. Each string value is single-quoted with any embedded quotes doubled. It
 * also picks the directory for downloaded files: external storage when it is mounted, otherwise
 * the app's private cache folder. The table in DownloadDbHelper is created from these names, so a
 * renamed constant renames a column.
 */
package elmero.download.db;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

import elmero.util.FileUtil;
import elmero.util.StorageSelector;

/**
 * 下载管理中的有关信息字段
 */
public final class DownloadField {
    /**
     * Fallback used only when the package-manager lookup in the two path methods throws.
     */
    public final static  String DEFAULT_DATA_CACHE_PATH = "/data/data/com.aspire.mm/cache/";

    // 用户下载目录
    public final static String getPhoneDownloadDirPath(Context context) {
        // Gets the path from the app's own ApplicationInfo. For example, a dataDir of
        // "/data/user/0/x" gives "/data/user/0/x/cache/". If getApplicationInfo throws, the
        // exception is swallowed and the fixed default is returned.
        PackageManager manager = context.getPackageManager();
        String dataCachePath = DEFAULT_DATA_CACHE_PATH;
        try {
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            dataCachePath = info.dataDir + "/cache/";
        } catch (Exception e) {
        }
        
        return dataCachePath;
    }

    // 用户下载目录
    public final static String getPhoneCocoplayDirPath(Context context) {
        // Same lookup and fallback as getPhoneDownloadDirPath, so both methods return the same
        // folder.
        PackageManager manager = context.getPackageManager();
        String dataCachePath = DEFAULT_DATA_CACHE_PATH;
        try {
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), 0);
            dataCachePath = info.dataDir + "/cache/";
        } catch (Exception e) {
        }
        
        return dataCachePath;
    }

    public final static String getSDCardDownloadDirPath() {
        // The path ends with a separator, so callers can append a file name directly.
        String sdCardDownloadDirPath = StorageSelector.getInstance().getDownloadDirectory() + File.separator;
    
        return sdCardDownloadDirPath;
    }

    public final static String getDownloadDirPath(Context context) {
        // The choice is made on every call, so the result can change if storage is mounted or
        // removed between calls.
        if (FileUtil.isExternalStorageMounted())
            return getSDCardDownloadDirPath();
        else
            return getPhoneDownloadDirPath(context);
    }

    /**
     * 字段名为order_url
     */
    public final static String field_order_url = "order_url";

    /**
     * 字段名为url
     */
    public final static String field_url = "url";

    /**
     * 字段名为fileName
     */
    public final static String field_fileName = "fileName";

    /**
     * 字段名为localfile
     */
    public final static String field_localfile = "localfile";

    /**
     * 字段名为filelength
     */
    public final static String field_filelength = "filelength";

    /**
     * Stored as a LONG column next to filelength. The table gives it no default, so rows inserted
     * without it hold NULL.
     */
    public final static String field_realfilelength = "realfilelength";

    /**
     * LONG column with no default.
     */
    public final static String field_startoffset = "startoffset";

    /**
     * 字段名为state
     */
    public final static String field_state = "state";

    /**
     * 字段名为time
     */
    public final static String field_time = "time";

    /**
     * 字段名为type
     */
    public final static String field_type = "type";

    /**
     * 字段名为report_url
     */
    public final static String field_report_url = "report_url";
    /**
     * 字段名为authentic
     */
    public final static String field_authentic = "authentic";

    /**
     * The column is named "resource_type" even though the field is res_type. It defaults to 0,
     * which is RESTYPE_ALL.
     */
    public final static String field_res_type = "resource_type";

    public final static String field_res_subtype = "resource_subtype";

    /**
     * BOOLEAN column that defaults to false.
     */
    public final static String field_notification = "notification";

    public final static String field_tasktype = "tasktype";
    
    public final static String field_failcount = "failcount";
    
    public final static String field_failreason = "failreason";

    public final static String field_referer = "referer";
    
    /**
     * Defaults to 0 in the table, which has the same value as FAIL_REASON_OK.
     */
    public final static String field_reasoncode = "reasoncode";

    public final static String field_packagename = "packagename";
    
    public final static String field_versioncode = "versioncode";
    
    public final static String field_callinguid = "callinguid";
    
    /**
     * Created as a BLOB column, unlike the other fields, which are text or numbers.
     */
    public final static String field_extends = "extends";
    
    /** 图标链接*/
    public final static String field_iconurl = "iconurl";
    

    /**
     * 字段状态
     */
    // 等待下载
    public final static int WAIT = 0;
    // 暂停下载
    public final static int STOP = 1;
    // 正在下载
    public final static int START = 2;
    // 下载暂停
    public final static int PAUSE = 3;
    // 下载成功
    public final static int END = 4;
    // 新安装
    public final static int INSTALLED = 5;
    // 删除
    public final static int DELETED = 6;
    // 订购
    public final static int ORDER = 7;
    // 订购失败
    public final static int ORDER_FAIL = 8;
    // 组装
    public final static int ASSEMBLING = 9;
    // 校验文件
    public final static int VERIFYING = 10;
    // 等待wifi
    public final static int WAIT_FOR_WIFI = 11;
    /**增量下载，正在安装*/
    public final static int INSTALLING = 12;
    
    // 下载错误
    public final static int ERROR = 255;
    // 未知状态
    public final static int UNKOWN = -1;

    // 下载内容类别
    // 全部
    public final static int RESTYPE_ALL = 0;
    // 游戏
    public final static int RESTYPE_GAME = 1;
    // 音乐
    public final static int RESTYPE_MUSIC = 2;
    // 视频
    public final static int RESTYPE_VIDEO = 3;
    // 电子书
    public final static int RESTYPE_BOOK = 4;
    // 应用程序
    public final static int RESTYPE_APK = 7;
    // 漫画
    public final static int RESTYPE_COMIC = 5;
    // 动漫
    public final static int RESTYPE_CARTOON = 6;
    // 其他
    public final static int RESTYPE_OTHER = 100;

    // 子类型
    public final static int RES_SUB_FULL = 0;
    /**
     * Sub-type codes share values 0 to 3 with RES_SUB_FULL. The resource_subtype column defaults
     * to 0.
     */
    public final static int RES_SUB_TYPE_COMIC = 1;
    public final static int RES_SUB_TYPE_ANIMATION = 2;
    public final static int RES_SUB_DIFF_APK = 3;


    /**
     * Values for the type column. Every single-task selection below appends type=0 (DOWNLOAD).
     * DOWNLOAD_ALL is -1, which the table never sets as a default.
     */
    public final static int DOWNLOAD_ALL = -1;
    public final static int DOWNLOAD = 0;
    public final static int DOWNLOAD_SILENT = 1;

    // 任务类型
    public final static byte NEWTASK = 1;
    /**
     * Task types are bytes, unlike the int state and resource codes.
     */
    public final static byte CONTINUE = 2;
    public final static byte PLUGIN = 3;
    public final static byte OTHER = 15;
    /**
     * Event name strings. EVENT_DOWNLOAD_ALLFINISHED carries the text "event_download_no_tasks",
     * which differs from its field name.
     */
    public final static String EVENT_DOWNLOAD_PAUSED = "event_download_paused";
    public final static String EVENT_DOWNLOAD_FAILED = "event_download_failed";
    public final static String EVENT_DOWNLOAD_ALLFINISHED = "event_download_no_tasks";
    public final static String EVENT_DOWNLOADREPORT_SUCCESSED = "event_downloadreport_successed";
    public final static String EVENT_DOWNLOADREPORT_FAILED = "event_downloadreport_failed";

    // patch镜像失败情况
    public final static int FAIL_REASON_OK = 0;//镜像成功
    /**
     * Codes numbered in order from 0 (FAIL_REASON_OK) to 6.
     */
    public final static int FAIL_REASON_STORAGE_FULL = 1;//磁盘空间不足
    public final static int FAIL_REASON_VERIFY_FAIL = 2;//加密包校验失败
    public final static int FAIL_REASON_DIFF_FILE_ERROR = 3;//差分包生成失败
    public final static int FAIL_REASON_SRC_APK_UNINST = 4;//增量报异常
    public final static int FAIL_REASON_PATCH_ERROR = 5;//镜像异常
    public final static int FAIL_REASON_ORDER_FAIL = 6;//订购失败


    
    /**
     * A non-blank url is quoted with doubled apostrophes, so "it's" gives "url='it''s' and
     * type=0". A null or blank url gives just "type=0", which matches every ordinary download.
     */
    public static String getDownloadQuerySelection(String url) {
        if (url != null && url.trim().length() != 0)
            return DownloadField.field_url + "='" + url.replace("'", "''") + "' and "
                    + DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
        else
            return DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
    }
    
    /**
     * Same pattern as getDownloadQuerySelection but matches the fileName column. A blank name
     * widens the match to all type-0 rows.
     */
    public static String getDownloadQueryFileNameSelection(String fileName) {
        if (fileName != null && fileName.trim().length() != 0)
            return DownloadField.field_fileName + "='" + fileName.replace("'", "''") + "' and "
                    + DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
        else
            return DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
    }
    /**
     * Same pattern keyed on packagename. Blankness is tested after trim, so "  " counts as blank.
     */
    public static String getDownloadQueryPackageNameSelection(String packageName) {
        if (packageName != null && packageName.trim().length() != 0)
            return DownloadField.field_packagename + "='" + packageName.replace("'", "''") + "' and "
                    + DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
        else
            return DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
    }    
    
    /**
     * The version test uses "".equals with no trim, so a versionCode of "  " is still appended.
     * The versionCode is added without quotes, while the package name is quoted. For example,
     * ("a", "5") gives "packagename='a' and versioncode=5 and type=0".
     */
    public static String getDownloadQueryParamSelection(String packageName,String versionCode) {
        if (packageName != null && packageName.trim().length() != 0)
        {
            if(versionCode != null && !"".equals(versionCode))
            {
                return DownloadField.field_packagename + "='" + packageName.replace("'", "''") + "' and "
                    + DownloadField.field_versioncode + "=" + versionCode + " and " 
                    + DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
            }
            else
            {
                return   DownloadField.field_packagename + "='" + packageName.replace("'", "''") + "' and "
                + DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
            }          
        }
        else
            return DownloadField.field_type + "=" + DownloadField.DOWNLOAD;
    } 
    

    
    // 根据packageName和versionCode查询全部下载任务
    public static String getAllDownloadQueryParamSelection(String packageName,String versionCode) {
        // Unlike getDownloadQueryParamSelection, no type condition is added, so rows of any type
        // match. A blank package name gives "" rather than a condition.
        if (packageName != null && packageName.trim().length() != 0)
        {
            if(versionCode != null && !"".equals(versionCode))
            {
                return DownloadField.field_packagename + "='" + packageName.replace("'", "''") + "' and "
                    + DownloadField.field_versioncode + "=" + versionCode;         
            }
            else
            {
                return   DownloadField.field_packagename + "='" + packageName.replace("'", "''") + "'";
            }          
        }
        else
            return "";
    } 
    /**
     * One value is checked against both order_url and url joined by OR. For example, "u" gives
     * "order_url='u' or url='u'". A null or empty url gives "", with no trim, so "  " is still
     * matched.
     */
    public static String getAllDownloadQueryParamSelection(String url) {
    	if(url != null && !"".equals(url))
        {
            return DownloadField.field_order_url + "='" + url.replace("'", "''") + "' or "
                    + DownloadField.field_url + "='" + url.replace("'", "''") + "'";         
        }
        else
        {
            return "";
        }  		
    	
    }
    
    /**
     * 当前下载任务的错误报告。包括下载URL、错误信息及附加说明
     */
    public static synchronized String getUploadErrorMessage(String url, String message,
            String rettype, String statecode){
        // The header is always appended first, so the builder is never empty. The method returns
        // the text unless an exception is thrown, and only then returns null.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("download error message:\n");
            if (url != null) {
                sb.append("url=").append(url).append('\n');
            }
            if (message != null) {
                sb.append("message=").append(message).append('\n');
            }
            if (rettype != null) {
                // rettype and statecode are appended as-is, with no "name=" label, unlike url and
                // message.
                sb.append(rettype).append('\n');
            }
            if (statecode != null) {
                sb.append(statecode).append('\n');
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
