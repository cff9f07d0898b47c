/*
 * Describes one download request as an Android Parcelable: source URLs, file name and size,
 * resource type, wifi-only and batch flags, and the caller's uid. Instances come from the
 * constructors or buildAppParams and are then adjusted through the setters. writeToParcel flattens
 * them, and CREATOR rebuilds them through the package-private no-arg constructor by reading the
 * same fields back in the same order. Null strings are written as empty strings, so a rebuilt copy
 * holds "" where the sender held null; iconUrl is the exception and is written as is.
 */
package elmero.download;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.download.db.DownloadField;
import elmero.util.Utils;

public class DownloadParams implements Parcelable {

    public String orderUrl;                /*订购地址*/
    public String downloadUrl;             /*直接的下载地址*/
    public String iconUrl;                 /*应用icon地址*/
    public String localFileName;           /*下载文件名称*/
    public long length;                    /*下载文件大小*/
    public boolean notification;           /*是否开启Notification进行通知*/
    public String reportUrl;               /*下载结果上报的地址*/
    public String downloadTag;             /*区分不同的来源*/
    public int resType;                    /*资源类型*/
    public int resSubtype;                 /*资源子类型*/
    public byte[] extendData;              /*扩展字段*/
    /**
     * buildAppParams fills this with DownloadField.NEWTASK; the other constructors take it from
     * the caller.
     */
    public byte taskType;
    public String packageName;            /*包名*/
    public long reallength;                /*文件真实大小*/
    public long starttime;
    public boolean onlywifi;               /*仅在wifi下载*/
    public String referer;
    /**
     * Set to true only by the batch constructor or setBatchDownload; everything else leaves it
     * false.
     */
    public boolean isInBatchDownload;
    /**
     * Every constructor sets this to 1. writeToParcel does not write it, so a rebuilt copy gets 1
     * from the no-arg constructor.
     */
    public int downloadthreadnum;

    /**
     * Reads must follow writeToParcel's order exactly, because Parcel fields carry no names.
     * Swapping two reads would shift every later value into the wrong field.
     */
    public static final Parcelable.Creator<DownloadParams> CREATOR = new Parcelable.Creator() {
        public DownloadParams createFromParcel(Parcel in) {
            DownloadParams params = new DownloadParams();
            params.orderUrl = in.readString();
            params.downloadUrl = in.readString();
            params.downloadTag = in.readString();
            params.length = in.readLong();
            params.notification = in.readByte() == 1;
            params.reportUrl = in.readString();
            params.resType = in.readInt();
            params.resSubtype = in.readInt();
            // writeToParcel puts this count in front of the array and writes 0 for both a null and
            // an empty array. So a sender holding new byte[0] gets back null, while one holding 3
            // bytes gets a fresh byte[3].
            int len = in.readInt();
            if (len > 0) {
                params.extendData = new byte[len];
                in.readByteArray(params.extendData);
            } else {
                params.extendData = null;
            }
            params.taskType = in.readByte();
            params.localFileName = in.readString();
            params.packageName = in.readString();
            params.reallength = in.readLong();
            params.onlywifi = in.readByte() == 1;
            params.referer = in.readString();
            params.isInBatchDownload = in.readByte() == 1;
            // callingUid and type are declared below CREATOR but are read here, after
            // isInBatchDownload, to match the write order.
            params.callingUid = in.readInt();
            params.type = in.readInt();
            params.iconUrl = in.readString();
            return params;
        }

        public DownloadParams[] newArray(int size) {
            return new DownloadParams[size];
        }
    };

    /**
     * 请求下载的调用者uid
     */
    public int callingUid;

    /**
     * 下载资源的类型，1表示仅在wifi下载
     */
    public int type;

    /**
     * Used by CREATOR, which overwrites the fields it reads. This constructor only sets defaults
     * such as one download thread and no wifi restriction.
     */
    DownloadParams() {
        packageName = "";
        reallength = 0;
        onlywifi = false;
        callingUid = 0;
        type = 0;
        downloadthreadnum = 1;
    }

    /**
     * 下载参数实例初始化
     *
     * @param orderUrl      订购地址
     * @param downloadUrl   应用的下载地址
     * @param downloadTag   来源标记
     * @param localFileName 下载文件名称
     * @param length        下载的文件大小
     * @param notification  下载过程中是否通知
     * @param reportUrl     该应用的上报地址
     * @param resType       资源类型
     * @param resSubtype    资源子类型
     * @param extendData    扩展数据
     * @param taskType      任务类型
     */
    public DownloadParams(String orderUrl, String downloadUrl,
                          String downloadTag, String localFileName, long length, boolean notification,
                          String reportUrl, int resType, int resSubtype, byte[] extendData, byte taskType) {
        // Copies the caller's values unchanged. The fields not passed in are reset to the same
        // defaults as the no-arg constructor, with batch mode off.
        this.orderUrl = orderUrl;
        this.downloadUrl = downloadUrl;
        this.downloadTag = downloadTag;
        this.length = length;
        this.notification = notification;
        this.reportUrl = reportUrl;
        this.resType = resType;
        this.resSubtype = resSubtype;
        this.extendData = extendData;
        this.taskType = taskType;
        this.localFileName = localFileName;
        packageName = "";
        reallength = 0;
        onlywifi = false;
        isInBatchDownload = false;
        callingUid = 0;
        type = 0;
        downloadthreadnum = 1;
    }

    /**
     * 下载参数实例初始化，新增批量参数
     */
    public DownloadParams(String orderUrl, String downloadUrl,
                          String downloadTag, String localFileName, long length, boolean notification,
                          String reportUrl, int resType, int resSubtype, byte[] extendData, byte taskType, boolean batch) {
        // Same as the eleven-argument constructor, except that batch membership comes from the
        // last argument instead of being forced to false.
        this.orderUrl = orderUrl;
        this.downloadUrl = downloadUrl;
        this.downloadTag = downloadTag;
        this.length = length;
        this.notification = notification;
        this.reportUrl = reportUrl;
        this.resType = resType;
        this.resSubtype = resSubtype;
        this.extendData = extendData;
        this.taskType = taskType;
        this.localFileName = localFileName;
        packageName = "";
        reallength = 0;
        onlywifi = false;
        isInBatchDownload = batch;
        callingUid = 0;
        type = 0;
        downloadthreadnum = 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true when at least one of the two URLs passes Utils.isHttpUrl. For example, a
     * missing downloadUrl still passes if orderUrl qualifies.
     */
    public boolean isValidUrl() {
        return Utils.isHttpUrl(downloadUrl) || Utils.isHttpUrl(orderUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string is replaced by "" when null before writing.
        dest.writeString(orderUrl != null ? orderUrl : "");
        dest.writeString(downloadUrl != null ? downloadUrl : "");
        dest.writeString(downloadTag != null ? downloadTag : "");
        dest.writeLong(length);
        dest.writeByte((byte) (notification ? 1 : 0));
        dest.writeString(reportUrl != null ? reportUrl : "");
        dest.writeInt(resType);
        dest.writeInt(resSubtype);
        // The length prefix lets the reader decide between allocating an array and leaving
        // extendData null.
        if (extendData != null && extendData.length > 0) {
            dest.writeInt(extendData.length);
            dest.writeByteArray(extendData);
        } else {
            dest.writeInt(0);
        }
        dest.writeByte(taskType);
        dest.writeString(localFileName != null ? localFileName : "");
        dest.writeString(packageName != null ? packageName : "");
        dest.writeLong(reallength);
        dest.writeByte((byte) (onlywifi ? 1 : 0));
        dest.writeString(referer != null ? referer : "");
        dest.writeByte((byte) (isInBatchDownload ? 1 : 0));
        dest.writeInt(callingUid);
        dest.writeInt(type);
        // Written last and without a null substitute, matching the final read in CREATOR.
        dest.writeString(iconUrl);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setRealLength(long realLength) {
        this.reallength = realLength;
    }

    public long getRealLength() {
        return reallength;
    }

    public void setOnlyWifi(boolean onlyWifi) {
        this.onlywifi = onlyWifi;
    }

    public boolean isOnlyWifi() {
        return this.onlywifi;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getReferer() {
        return this.referer;
    }

    public void setBatchDownload(boolean batchDownload) {
        this.isInBatchDownload = batchDownload;
    }

    public boolean getBatchDownload() {
        return this.isInBatchDownload;
    }

    /**
     * 设置请求下载应用的调用者uid
     *
     * @param calluid
     */
    public void setCallingUid(int calluid) {
        this.callingUid = calluid;
    }

    /**
     * 取得请求下载应用的调用者uid
     *
     * @return
     */
    public int getCallingUid() {
        return this.callingUid;
    }

    /**
     * 取得下载资源的类型，1表示仅在wifi下载
     *
     * @return
     */
    public int getType() {
        return this.type;
    }

    /**
     * 设置下载资源的类型
     *
     * @param type 1表示仅在wifi下载
     */
    public void setType(int type) {
        // Selecting DownloadField.DOWNLOAD_SILENT also turns on onlywifi. Switching to any other
        // type later leaves onlywifi as it was, so it must be cleared through setOnlyWifi.
        this.type = type;
        if (this.type == DownloadField.DOWNLOAD_SILENT)  //限制了只能在wifi下下载
        {
            setOnlyWifi(true);
        }
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * 获取应用的下载参数实例
     *
     * @param orderUrl    订购地址
     * @param downloadUrl 应用的下载地址
     * @param reportUrl   该应用的上报地址
     * @param downloadTag 来源标记
     */
    public static DownloadParams buildAppParams(String orderUrl, String downloadUrl,
                                                String reportUrl, String downloadTag) {
        // Builds an APK request with notification on, no file name, length 0, subtype 0, no
        // extension data and task type NEWTASK.
        DownloadParams dParams = new DownloadParams(orderUrl, downloadUrl, downloadTag,
                null, 0, true, reportUrl, DownloadField.RESTYPE_APK,
                0, null, DownloadField.NEWTASK);

        return dParams;
    }
}
