package elmero.download.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmero.download.AbstractOrderUrl;
import elmero.download.DownloadBlock;
import elmero.download.DownloadBlocks;
import elmero.download.DownloadParams;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadService;
import elmero.download.OrderUrl;
import elmero.util.AspLog;

/**
 * 下载任务表(dwn_task)的读写工具。所有访问都经由DownloadProvider(DbParams.CONTENT_URI)。
 * 任务行的Uri为CONTENT_URI/_id；查询不到时返回null。
 */
public final class DownloadDBTool {
    private static final String TAG = "DownloadDBTool";

    private DownloadDBTool() {
    }

    public static Uri insert(Context context, ContentValues values) {
        return context.getContentResolver().insert(DbParams.CONTENT_URI, values);
    }

    public static int updateByUri(Context context, Uri uri, ContentValues values) {
        if (uri == null || values == null) {
            return 0;
        }
        return context.getContentResolver().update(uri, values, null, null);
    }

    public static int updateById(Context context, int id, ContentValues values) {
        return updateByUri(context, ContentUris.withAppendedId(DbParams.CONTENT_URI, id), values);
    }

    public static int deleteByUri(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        return context.getContentResolver().delete(uri, null, null);
    }

    /**
     * 下载任务列表。type为DownloadField.DOWNLOAD_ALL(-1)时不区分类型，否则只取该type的任务，按时间倒序。
     */
    public static Cursor queryAll(Context context, int type) {
        String where = null;
        String[] args = null;
        if (type != DownloadField.DOWNLOAD_ALL) {
            where = DownloadField.field_type + "=?";
            args = new String[]{String.valueOf(type)};
        }
        return context.getContentResolver().query(DbParams.CONTENT_URI, null, where, args,
                DownloadField.field_time + " desc");
    }

    /**
     * 指定类型的任务数
     */
    public static int getTotal(Context context, int type) {
        Cursor cursor = queryAll(context, type);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static Uri getCursorUri(Uri base, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        return ContentUris.withAppendedId(base, id);
    }

    public static ContentValues getContentValues(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                // BLOB列cursorRowToContentValues按字符串读，重新按字节读
                int idx = cursor.getColumnIndex(DownloadField.field_extends);
                if (idx >= 0) {
                    values.put(DownloadField.field_extends, cursor.getBlob(idx));
                }
                return values;
            }
        } catch (Exception e) {
            AspLog.e(TAG, "getContentValues fail, uri=" + uri + ",reason=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static ContentValues getContentValues(Context context, int id) {
        return getContentValues(context, ContentUris.withAppendedId(DbParams.CONTENT_URI, id));
    }

    public static DownloadParams getDownloadParams(Context context, Uri uri) {
        return getDownloadParams(context, getContentValues(context, uri));
    }

    /**
     * 按包名(packagename列)找到的第一个下载任务的参数；没有时为null。
     */
    public static DownloadParams getDownloadParams(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Uri[] uris = queryUris(context, DownloadField.field_packagename + "=?", new String[]{packageName});
        return uris == null ? null : getDownloadParams(context, uris[0]);
    }

    public static DownloadParams getDownloadParams(Context context, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        int idx = cursor.getColumnIndex(DownloadField.field_extends);
        if (idx >= 0) {
            values.put(DownloadField.field_extends, cursor.getBlob(idx));
        }
        return getDownloadParams(context, values);
    }

    public static DownloadParams getDownloadParams(Context context, ContentValues cv) {
        if (cv == null) {
            return null;
        }
        String localFile = cv.getAsString(DownloadField.field_localfile);
        Boolean notification = cv.getAsBoolean(DownloadField.field_notification);
        Integer taskType = cv.getAsInteger(DownloadField.field_tasktype);
        DownloadParams params = new DownloadParams(cv.getAsString(DownloadField.field_order_url),
                cv.getAsString(DownloadField.field_url), localFile, localFile,
                asLong(cv, DownloadField.field_filelength),
                notification != null && notification.booleanValue(),
                cv.getAsString(DownloadField.field_report_url),
                asInt(cv, DownloadField.field_res_type), asInt(cv, DownloadField.field_res_subtype),
                cv.getAsByteArray(DownloadField.field_extends),
                taskType == null ? 0 : taskType.byteValue());
        params.setRealLength(asLong(cv, DownloadField.field_realfilelength));
        String pkg = cv.getAsString(DownloadField.field_packagename);
        if (pkg != null) {
            params.setPackageName(pkg);
        }
        params.setReferer(cv.getAsString(DownloadField.field_referer));
        params.setIconUrl(cv.getAsString(DownloadField.field_iconurl));
        params.setCallingUid(asInt(cv, DownloadField.field_callinguid));
        params.setType(asInt(cv, DownloadField.field_type));
        // authentic 4: 用户选择了仅在wifi下载
        if (asInt(cv, DownloadField.field_authentic) == 4) {
            params.setOnlyWifi(true);
        }
        params.starttime = asLong(cv, DownloadField.field_time);
        return params;
    }

    private static long asLong(ContentValues cv, String key) {
        Long v = cv.getAsLong(key);
        return v == null ? 0L : v.longValue();
    }

    private static int asInt(ContentValues cv, String key) {
        Integer v = cv.getAsInteger(key);
        return v == null ? 0 : v.intValue();
    }

    /**
     * 下载标记(即本地文件全路径)对应的文件名，如"/sdcard/dl/a.apk"得到"a.apk"
     */
    public static String getFileNameFromTag(String tag) {
        if (tag == null) {
            return null;
        }
        int index = tag.lastIndexOf('/');
        return index >= 0 ? tag.substring(index + 1) : tag;
    }

    public static String getDownloadTag(Context context, Uri uri) {
        ContentValues cv = getContentValues(context, uri);
        return cv == null ? null : cv.getAsString(DownloadField.field_localfile);
    }

    /**
     * 本地已下载的字节数。多线程下载时文件预先按总长建好，进度记在块文件(".文件名")里，取各块已写长度之和；
     * 没有块文件时取文件长度；文件不存在为0。
     */
    public static long getDownloadStartOffset(String localFile) {
        if (TextUtils.isEmpty(localFile)) {
            return 0L;
        }
        File file = new File(localFile);
        if (!file.exists()) {
            return 0L;
        }
        File blkFile = new File(DownloadBlocks.createBlockName(null, localFile));
        if (blkFile.exists() && blkFile.length() >= 8 + DownloadBlock.SIZE) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(blkFile, "r");
                int num = (int) ((raf.length() - 8) / DownloadBlock.SIZE);
                byte[] buffer = new byte[DownloadBlock.SIZE];
                long wrote = 0L;
                for (int i = 0; i < num; i++) {
                    raf.seek(8L + (long) i * DownloadBlock.SIZE);
                    raf.readFully(buffer);
                    DownloadBlock block = DownloadBlock.fromByteArray(buffer);
                    if (block != null && block.getWroteLength() > 0) {
                        wrote += block.getWroteLength();
                    }
                }
                return wrote;
            } catch (Exception e) {
                AspLog.e(TAG, "getDownloadStartOffset read block file fail, reason=" + e);
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return file.length();
    }

    /**
     * fromDb为true时返回表中记录的startoffset，否则按本地文件计算。
     */
    public static long getDownloadStartOffset(Context context, Uri uri, boolean fromDb) {
        ContentValues cv = getContentValues(context, uri);
        if (cv == null) {
            return 0L;
        }
        if (fromDb) {
            return asLong(cv, DownloadField.field_startoffset);
        }
        return getDownloadStartOffset(cv.getAsString(DownloadField.field_localfile));
    }

    /**
     * 任务创建时间距今超过DownloadService.SILENTDOWNLOAD_EXPIRED_TIME(7天)即视为过期，已下载部分不再续传。
     */
    public static boolean checkTaskIfExpired(ContentValues cv) {
        if (cv == null) {
            return false;
        }
        long time = asLong(cv, DownloadField.field_time);
        return time > 0 && System.currentTimeMillis() - time > DownloadService.SILENTDOWNLOAD_EXPIRED_TIME;
    }

    /**
     * 本地文件所在分区的可用空间是否够放下剩余未下载的部分
     */
    public static boolean storageEnough(String localFile, long fileLength, Context context) {
        if (TextUtils.isEmpty(localFile)) {
            return false;
        }
        File dir = new File(localFile).getParentFile();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        long need = fileLength - getDownloadStartOffset(localFile);
        return need <= 0 || dir.getUsableSpace() > need;
    }

    private static Uri[] queryUris(Context context, String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DbParams.CONTENT_URI, null, where, args, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<Uri> uris = new ArrayList<Uri>();
            do {
                uris.add(getCursorUri(DbParams.CONTENT_URI, cursor));
            } while (cursor.moveToNext());
            return uris.toArray(new Uri[uris.size()]);
        } catch (Exception e) {
            AspLog.e(TAG, "query fail, where=" + where + ",reason=" + e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按订购地址或下载地址查找任务(两者任一相同即可)；都为空时返回null。
     */
    public static Uri[] queryByDownloadUrl(Context context, String orderUrl, String downloadUrl) {
        boolean hasOrder = !TextUtils.isEmpty(orderUrl);
        boolean hasDown = !TextUtils.isEmpty(downloadUrl);
        if (hasOrder && hasDown) {
            return queryUris(context, DownloadField.field_order_url + "=? or " + DownloadField.field_url + "=?",
                    new String[]{orderUrl, downloadUrl});
        } else if (hasOrder) {
            return queryUris(context, DownloadField.field_order_url + "=?", new String[]{orderUrl});
        } else if (hasDown) {
            return queryUris(context, DownloadField.field_url + "=?", new String[]{downloadUrl});
        }
        return null;
    }

    /**
     * 按下载地址中的产品标识(如app_order的goodsid)查找任务，地址参数不同但指向同一产品的任务也能找到。
     */
    public static Uri[] queryByDownloadUrlWithProductId(Context context, String downloadUrl) {
        if (AbstractOrderUrl.parseFrom(downloadUrl) == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = queryAll(context, DownloadField.DOWNLOAD_ALL);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            List<Uri> uris = new ArrayList<Uri>();
            int urlIdx = cursor.getColumnIndex(DownloadField.field_url);
            int orderIdx = cursor.getColumnIndex(DownloadField.field_order_url);
            do {
                String url = cursor.getString(urlIdx);
                String order = cursor.getString(orderIdx);
                if ((!TextUtils.isEmpty(url) && AbstractOrderUrl.compareEqual(url, downloadUrl))
                        || (!TextUtils.isEmpty(order) && AbstractOrderUrl.compareEqual(order, downloadUrl))) {
                    uris.add(getCursorUri(DbParams.CONTENT_URI, cursor));
                }
            } while (cursor.moveToNext());
            return uris.isEmpty() ? null : uris.toArray(new Uri[uris.size()]);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按本地文件查找任务：全路径与localfile比较，只有文件名时与fileName比较。
     */
    public static Uri[] queryByFileName(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (fileName.indexOf('/') >= 0) {
            return queryUris(context, DownloadField.field_localfile + "=?", new String[]{fileName});
        }
        return queryUris(context, DownloadField.field_fileName + "=?", new String[]{fileName});
    }

    /**
     * 订购地址与orderUrls之一相同(OrderUrl比较内容标识)的任务行；没有时返回null。
     */
    public static ContentValues[] queryByOrderUrl(Context context, String[] orderUrls) {
        if (orderUrls == null || orderUrls.length == 0) {
            return null;
        }
        Cursor cursor = null;
        List<ContentValues> result = new ArrayList<ContentValues>();
        try {
            cursor = queryAll(context, DownloadField.DOWNLOAD_ALL);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int orderIdx = cursor.getColumnIndex(DownloadField.field_order_url);
            do {
                String order = cursor.getString(orderIdx);
                if (TextUtils.isEmpty(order)) {
                    continue;
                }
                for (String url : orderUrls) {
                    if (order.equals(url) || OrderUrl.compareEqual(order, url)) {
                        ContentValues cv = new ContentValues();
                        DatabaseUtils.cursorRowToContentValues(cursor, cv);
                        result.add(cv);
                        break;
                    }
                }
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result.isEmpty() ? null : result.toArray(new ContentValues[result.size()]);
    }

    /**
     * 已完成(state为4)的任务
     */
    public static List<DownloadProgressData> queryAllDownloaded(Context context) {
        List<DownloadProgressData> all = DownloadProgressData.queryAllDownloadProgress(context,
                DownloadField.DOWNLOAD);
        List<DownloadProgressData> done = new ArrayList<DownloadProgressData>();
        if (all != null) {
            for (DownloadProgressData data : all) {
                if (data.mItemState == DownloadField.END) {
                    done.add(data);
                }
            }
        }
        return done;
    }

    /**
     * 通知栏所需的各任务状态：_id -> {文件名, 状态, 节省流量(M), 子类型}
     */
    public static HashMap<Integer, String[]> queryAllDownloadState(Context context) {
        HashMap<Integer, String[]> states = new HashMap<Integer, String[]>();
        Cursor cursor = null;
        try {
            cursor = queryAll(context, DownloadField.DOWNLOAD);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    long saved = cursor.getLong(cursor.getColumnIndex(DownloadField.field_realfilelength))
                            - cursor.getLong(cursor.getColumnIndex(DownloadField.field_filelength));
                    float savedM = saved > 0 ? saved / 1048576f : 0f;
                    states.put(id, new String[]{
                            cursor.getString(cursor.getColumnIndex(DownloadField.field_fileName)),
                            String.valueOf(cursor.getInt(cursor.getColumnIndex(DownloadField.field_state))),
                            String.valueOf(savedM),
                            String.valueOf(cursor.getInt(cursor.getColumnIndex(DownloadField.field_res_subtype)))});
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AspLog.e(TAG, "queryAllDownloadState fail, reason=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return states;
    }
}
