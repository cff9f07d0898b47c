/*
 * Holds the progress and metadata of a single download: URLs, state, speed, offset, total length,
 * package name and version. Instances are filled from constructors that sort a URL into the order
 * or download slot, from an Intent, from another instance, from a Parcel, or from database rows
 * read through parseCursor. The update methods set a sticky dataDirty flag whenever state, speed,
 * length, offset or saved flow actually change, and the flag stays set until resetDataDirty is
 * called. Two instances are equal when their order URLs or their download URLs compare equal, and
 * createFromDB uses this to find the stored record matching a new request.
 */
package elmero.download;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import elmero.download.db.DbParams;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.util.AspLog;
import elmero.util.Utils;

public class DownloadProgressData implements Parcelable {
    public String mIconUrl = null;//图标地址
    public String mOrderUrl = null;//订购地址
    public String mDownloadUrl = null;//原地址
    public String mReportUrl = null;//上报地址
    public String mDownloadTag = null;//来源标记
    public int mItemState = DownloadField.UNKOWN;//下载状态
    public float mDownloadSpeed = 0.0f;//下载速度
    public long mDownloadOffset = 0;//当前下载大小
    public long mDownloadLength = 0;//总的大小
    public long mSavedLength = 0;
    public int mVersionCode = 0;
    public int mDownType = 0;
    public int mResType;
    public int mResSubType;
    public byte[] mExtends;
    public int mDownloadThreadNum = 1;
    public String mLocalFile = null;
    /**
     * Only the update methods set this to true, and only resetDataDirty clears it, apart from
     * copies made by writeObject or a Parcel.
     */
    private boolean dataDirty = false;
    public String mPkgName = null;//包名

    /**
     * Reads in the same order writeToParcel writes. mExtends is not in the parcel, so a rebuilt
     * copy has null extension data.
     */
    public static final Parcelable.Creator<DownloadProgressData> CREATOR = new Parcelable.Creator() {
        public DownloadProgressData createFromParcel(Parcel in) {
            DownloadProgressData result = new DownloadProgressData();
            result.mIconUrl = in.readString();
            result.mOrderUrl = in.readString();
            result.mDownloadUrl = in.readString();
            result.mReportUrl = in.readString();
            result.mDownloadTag = in.readString();
            result.mItemState = in.readInt();
            result.mDownloadSpeed = in.readFloat();
            result.mDownloadOffset = in.readLong();
            result.mDownloadLength = in.readLong();
            result.mSavedLength = in.readLong();
            result.mVersionCode = in.readInt();
            result.mDownType = in.readInt();
            result.mDownloadThreadNum = in.readInt();
            result.mResType = in.readInt();
            result.mResSubType = in.readInt();
            result.mLocalFile = in.readString();
            result.dataDirty = in.readByte() != 0;
            result.mPkgName = in.readString();
            return result;
        }

        public DownloadProgressData[] newArray(int size) {
            return new DownloadProgressData[size];
        }
    };

    public DownloadProgressData() {
    }

    /**
     * Only the package name and version code are set; both URL slots stay null.
     */
    public DownloadProgressData(String pkgName, int versionCode) {
        mPkgName = pkgName;
        try {
            mVersionCode = versionCode;
        } catch (NumberFormatException nfe) {
            AspLog.d("DownloadProgressData", "NumberFormatException, version = " + versionCode);
            mVersionCode = 0;
        }
    }

    /**
     * A URL recognised by OrderUrl as an order or order-patch URL goes into mOrderUrl, and any
     * other URL into mDownloadUrl, so exactly one of the two slots is filled.
     */
    public DownloadProgressData(String pkgName, int versionCode, String url) {
        this(pkgName, versionCode);
        if (OrderUrl.isOrderUrl(url) || OrderUrl.isOrderPatchUrl(url)) {
            mOrderUrl = url;
        } else {
            mDownloadUrl = url;
        }
    }

    /**
     * Sorts the URL the same way as the three-argument constructor, but records only the resource
     * type and leaves the package name null.
     */
    public DownloadProgressData(int resType, String url) {
        mResType = resType;
        if (OrderUrl.isOrderUrl(url) || OrderUrl.isOrderPatchUrl(url)) {
            mOrderUrl = url;
        } else {
            mDownloadUrl = url;
        }
    }

    public DownloadProgressData(String pkgName, int versionCode, String url, String referUrl) {
        this(pkgName, versionCode);
        // Only URLs passing Utils.isHttpUrl are stored. referUrl is handled second, so if both
        // land in the same slot, referUrl wins. For example, two plain download URLs leave
        // mDownloadUrl equal to referUrl.
        if (Utils.isHttpUrl(url)) {
            if (OrderUrl.isOrderUrl(url) || OrderUrl.isOrderPatchUrl(url)) {
                mOrderUrl = url;
            } else {
                mDownloadUrl = url;
            }
        }
        if (Utils.isHttpUrl(referUrl)) {
            if (OrderUrl.isOrderUrl(referUrl) || OrderUrl.isOrderPatchUrl(referUrl)) {
                mOrderUrl = referUrl;
            } else {
                mDownloadUrl = referUrl;
            }
        }
    }

    /**
     * 更新状态
     */
    public void updateState(int newState) {
        // The OR keeps the flag set once any change is seen. Moving from state 2 to 3 marks the
        // data dirty, and a later repeat of 3 does not clear it.
        dataDirty |= (mItemState != newState);
        mItemState = newState;
    }

    /**
     * 更新下载速度
     */
    public void updateSpeed(float speed) {
        // A change of 0.01 or less is not counted as dirty, but the new speed is still stored. For
        // example, moving from 1.000 to 1.005 stays clean.
        dataDirty |= (Math.abs(mDownloadSpeed - speed) > 0.01);
        mDownloadSpeed = speed;
    }

    /**
     * 更新下载ＵＲＬ
     */
    public void updateUrl(String orderUrl, String downloadUrl, String downloadTag) {
        // Both URLs are replaced even when the new value is null. The tag is replaced only by a
        // non-empty value. None of this touches dataDirty.
        mOrderUrl = orderUrl;
        mDownloadUrl = downloadUrl;
        if (!TextUtils.isEmpty(downloadTag)) {
            mDownloadTag = downloadTag;
        }
    }

    /**
     * 更新文件大小
     */
    public void updateLength(long length) {
        dataDirty |= (mDownloadLength != length);
        mDownloadLength = length;
    }

    /**
     * 更新已下载大小
     */
    public void updateOffset(long offset) {
        dataDirty |= (mDownloadOffset != offset);
        mDownloadOffset = offset;
    }

    /**
     * 更新已节省流量
     *
     * @param flow save flow this time
     */
    public void updateSavedFlow(long flow) {
        dataDirty |= (mSavedLength != flow);
        mSavedLength = flow;
    }

    public boolean isDataDirty() {
        return dataDirty;
    }

    public void resetDataDirty() {
        dataDirty = false;
    }

    /**
     * A null intent changes nothing. Plain fields are assigned directly, while URLs, offset,
     * length, saved flow, state and speed go through the update methods, so only the latter can
     * mark the data dirty. The "pluginpkg" extra becomes mDownloadTag.
     */
    public void updateFromIntent(Intent i) {
        if (i != null) {
            String orderUrl = i.getStringExtra("orderurl");
            String url = i.getStringExtra("downurl");
            String pluginPkg = i.getStringExtra("pluginpkg");
            mIconUrl = i.getStringExtra("iconurl");
            mReportUrl = i.getStringExtra("reporturl");
            mDownType = i.getIntExtra("downtype", 0);
            mDownloadThreadNum = i.getIntExtra("threadnum", 1);
            mLocalFile = i.getStringExtra("localfile");
            mResType = i.getIntExtra("restype", DownloadField.RESTYPE_APK);
            mResSubType = i.getIntExtra("ressubtype", 0);
            mPkgName = i.getStringExtra("packageName");
            mExtends = i.getByteArrayExtra("extends");
            mVersionCode = i.getIntExtra("versioncode", 0);
            updateUrl(orderUrl, url, pluginPkg);
            updateOffset(i.getLongExtra("progress", 0));
            updateLength(i.getLongExtra("length", 0));
            updateSavedFlow(i.getLongExtra("savedflow", 0));
            updateState(i.getIntExtra("state", DownloadField.UNKOWN));
            updateSpeed(i.getFloatExtra("speed", 0));
        }
    }

    /**
     * Does nothing for null or for this same object. Copies every field except mPkgName and
     * dataDirty, and shares the mExtends array with the source instead of cloning it.
     */
    public void updateFrom(DownloadProgressData entity) {
        if (entity != this && entity != null) {
            mIconUrl = entity.mIconUrl;
            mOrderUrl = entity.mOrderUrl;
            mDownloadUrl = entity.mDownloadUrl;
            mReportUrl = entity.mReportUrl;
            mDownloadTag = entity.mDownloadTag;
            mItemState = entity.mItemState;
            mDownloadSpeed = entity.mDownloadSpeed;
            mDownloadOffset = entity.mDownloadOffset;
            mDownloadLength = entity.mDownloadLength;
            mSavedLength = entity.mSavedLength;
            mVersionCode = entity.mVersionCode;
            mDownType = entity.mDownType;
            mDownloadThreadNum = entity.mDownloadThreadNum;
            mResType = entity.mResType;
            mResSubType = entity.mResSubType;
            mExtends = entity.mExtends;
            mLocalFile = entity.mLocalFile;
        }
    }

    public boolean matchOrderUrl(String order) {
        return OrderUrl.compareEqual(mOrderUrl, order);
    }

    public boolean matchDownloadUrl(String downUrl) {
        return AbstractOrderUrl.compareEqual(mDownloadUrl, downUrl);
    }

    /**
     * Both package names must be non-empty before the comparison. The name match ignores case, but
     * the version must be identical: "com.a.B" v3 matches "com.a.b" v3 but not "com.a.b" v4.
     */
    public boolean matchPkgNameAndVersionCode(DownloadProgressData data) {
        return data != null && !TextUtils.isEmpty(data.mPkgName) && !TextUtils.isEmpty(mPkgName)
                && matchPkgNameAndVersionCode(data.mPkgName, data.mVersionCode);
    }

    public boolean matchPkgNameAndVersionCode(String pkgName, int version) {
        return !TextUtils.isEmpty(mPkgName) && mPkgName.equalsIgnoreCase(pkgName) && mVersionCode == version;
    }

    /**
     * 从DB里取得所有的下载进度信息
     *
     * @param context 上下文环境
     * @return 下载列表下载进度信息
     */
    public static List<DownloadProgressData> queryAllDownloadProgress(Context context) {
        return queryAllDownloadProgress(context, 0);
    }

    /**
     * 从DB里取得普通下载（type为0）以及批量下载中已完成（type为1且state为4）的下载进度信息
     *
     * @param context 上下文环境
     * @return 下载列表下载进度信息
     */
    public static List<DownloadProgressData> queryAllDownloadProgressExt(Context context) {
        List<DownloadProgressData> dataList = null;
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // Takes rows whose type is 0, together with type-1 rows whose state is 4, with the
            // newest first by the time column.
            cursor = cr.query(DbParams.CONTENT_URI, null, "type=0 or (type=1 and state=4)", null,
                    "time desc");
            // Returns null rather than an empty list when there are no rows or the query fails, so
            // callers must check for null.
            dataList = parseCursor(cursor);
        } catch (Exception exp) {
            AspLog.e("DownloadProgressData", "queryAllDownloadProgressExt fail,error=" + exp);
            dataList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * 从DB里取得所有的下载进度信息
     *
     * @param context 上下文环境
     * @return 下载列表下载进度信息
     */
    public static List<DownloadProgressData> queryAllDownloadProgress(Context context, int isBatch) {
        // Reads the rows from DownloadDBTool.queryAll and parses them with parseCursor. Any
        // exception turns the result into null, and the cursor is closed in every case.
        List<DownloadProgressData> dataList = null;
        Cursor cursor = null;
        try {
            cursor = DownloadDBTool.queryAll(context, isBatch);
            dataList = parseCursor(cursor);
        } catch (Exception exp) {
            AspLog.e("DownloadProgressData", "queryAllDownloadProgress fail,error=" + exp);
            dataList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataList;
    }

    /**
     * Returns null when the cursor is null or has zero rows. Otherwise it returns a list with one
     * entry per row that parsed without error, so a failing row is logged and skipped instead of
     * aborting the whole read.
     */
    private static List<DownloadProgressData> parseCursor(Cursor cursor) {
        List<DownloadProgressData> dataList = null;
        try {
            if (cursor != null && (cursor.getCount() > 0)) {
                dataList = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    try {
                        DownloadProgressData data = new DownloadProgressData();
                        data.mIconUrl = cursor.getString(cursor.getColumnIndex("iconurl"));
                        data.mOrderUrl = cursor.getString(cursor.getColumnIndex("order_url"));
                        data.mDownloadUrl = cursor.getString(cursor.getColumnIndex("url"));
                        data.mReportUrl = cursor.getString(cursor.getColumnIndex("report_url"));
                        // mDownloadTag is read from the localfile column, the same column that
                        // fills mLocalFile below.
                        data.mDownloadTag = cursor.getString(cursor.getColumnIndex("localfile"));
                        data.mItemState = cursor.getInt(cursor.getColumnIndex("state"));
                        data.mPkgName = cursor.getString(cursor.getColumnIndex("packagename"));
                        data.mVersionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
                        data.mDownType = cursor.getInt(cursor.getColumnIndex("type"));
                        data.mResType = cursor.getInt(cursor.getColumnIndex("resource_type"));
                        data.mResSubType = cursor.getInt(cursor.getColumnIndex("resource_subtype"));
                        data.mExtends = cursor.getBlob(cursor.getColumnIndex("extends"));
                        data.mLocalFile = cursor.getString(cursor.getColumnIndex("localfile"));
                        // the offset is read from the local file
                        long offset = DownloadDBTool.getDownloadStartOffset(data.mLocalFile);
                        long realLength = cursor.getLong(cursor.getColumnIndex("realfilelength"));
                        long length = cursor.getLong(cursor.getColumnIndex("filelength"));
                        long savedFlow = 0;
                        if (savedFlow > 0) {
                            data.mSavedLength = savedFlow;
                        }
                        // The offset comes from the local file through DownloadDBTool, not from a
                        // column, while the total length comes from the filelength column. Speed,
                        // saved length and thread count keep their defaults.
                        data.mDownloadOffset = offset;
                        data.mDownloadLength = length;
                        if (savedFlow > 0) {
                            data.mDownloadLength = realLength;
                        }
                        dataList.add(data);
                    } catch (Exception exp2) {
                        AspLog.e("DownloadProgressData", "queryAllDownloadProgress error, reason=" + exp2);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception exp) {
            AspLog.e("DownloadProgressData", "queryAllDownloadProgress2 error, reason=" + exp);
        }
        return dataList;
    }

    /**
     * Builds a probe from the package, version and URL, then returns the first stored row equal to
     * it by order or download URL. When no row matches or the query returns null, the probe itself
     * is returned.
     */
    public static DownloadProgressData createFromDB(Context context, String pluginPkg, int version, String url) {
        List<DownloadProgressData> list = queryAllDownloadProgressExt(context);
        DownloadProgressData srcData = new DownloadProgressData(pluginPkg, version, url);

        if (list != null) {
            for (DownloadProgressData data : list) {
                if (data.equals(srcData)) {
                    return data;
                }
            }
        }
        return srcData;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("orderurl=" + mOrderUrl);
        buffer.append(",downurl=" + mDownloadUrl);
        // The value labelled pluginPkg is mDownloadTag, the same field that updateFromIntent fills
        // from the "pluginpkg" extra.
        buffer.append(",pluginPkg=" + mDownloadTag);
        buffer.append(",state=" + mItemState);
        buffer.append(",speed=" + mDownloadSpeed);
        buffer.append(",offset=" + mDownloadOffset);
        buffer.append(",length=" + mDownloadLength);
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (this == obj) {
            ret = true;
        } else if (obj instanceof DownloadProgressData) {
            DownloadProgressData other = (DownloadProgressData) obj;
            // Equal when either the order URLs or the download URLs match. Package name and
            // version play no part.
            ret = OrderUrl.compareEqual(mOrderUrl, other.mOrderUrl)
                    || AbstractOrderUrl.compareEqual(mDownloadUrl, other.mDownloadUrl);
        }
        return ret;
    }

    /**
     * Strips the directory and then the last extension. For example, "/sdcard/dl/app.v2.apk"
     * becomes "app.v2.apk" and then "app.v2". A name with no dot is returned unchanged, and null
     * is returned as null.
     */
    public String getFileName(String localFile) {
        if (localFile != null) {
            int loc = localFile.lastIndexOf("/");
            if (loc >= 0) {
                localFile = localFile.substring(loc + 1);
            }
            loc = localFile.lastIndexOf(".");
            if (loc >= 0) {
                localFile = localFile.substring(0, loc);
            }
        }
        return localFile;
    }

    public String getFileName() {
        return getFileName(mLocalFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nulls are written as "", so a rebuilt copy holds empty strings where this one held null.
        out.writeString(mIconUrl == null ? "" : mIconUrl);
        out.writeString(mOrderUrl == null ? "" : mOrderUrl);
        out.writeString(mDownloadUrl == null ? "" : mDownloadUrl);
        out.writeString(mReportUrl == null ? "" : mReportUrl);
        out.writeString(mDownloadTag == null ? "" : mDownloadTag);
        out.writeInt(mItemState);
        out.writeFloat(mDownloadSpeed);
        out.writeLong(mDownloadOffset);
        out.writeLong(mDownloadLength);
        out.writeLong(mSavedLength);
        out.writeInt(mVersionCode);
        out.writeInt(mDownType);
        out.writeInt(mDownloadThreadNum);
        out.writeInt(mResType);
        out.writeInt(mResSubType);
        out.writeString(mLocalFile == null ? "" : mLocalFile);
        out.writeByte((byte) (dataDirty ? 1 : 0));
        out.writeString(mPkgName == null ? "" : mPkgName);
    }

    /**
     * Ignores null and anything that is not a DownloadProgressData. Unlike updateFrom, it also
     * copies dataDirty and mPkgName, but it does not copy mDownType.
     */
    public void writeObject(Object obj) {
        if (obj != null && obj instanceof DownloadProgressData) {
            DownloadProgressData ent = (DownloadProgressData) obj;
            mIconUrl = ent.mIconUrl;
            mOrderUrl = ent.mOrderUrl;
            mDownloadUrl = ent.mDownloadUrl;
            mReportUrl = ent.mReportUrl;
            mDownloadTag = ent.mDownloadTag;
            mItemState = ent.mItemState;
            mDownloadSpeed = ent.mDownloadSpeed;
            mDownloadOffset = ent.mDownloadOffset;
            mDownloadLength = ent.mDownloadLength;
            mSavedLength = ent.mSavedLength;
            mVersionCode = ent.mVersionCode;
            mDownloadThreadNum = ent.mDownloadThreadNum;
            mResType = ent.mResType;
            mResSubType = ent.mResSubType;
            mLocalFile = ent.mLocalFile;
            mExtends = ent.mExtends;
            dataDirty = ent.dataDirty;
            mPkgName = ent.mPkgName;
        }
    }
}
