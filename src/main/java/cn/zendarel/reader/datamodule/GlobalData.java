/*
 * Keeps process-wide reader state: storage directory paths computed when the singleton is first
 * built, helpers that derive and create per-book directories for offline, epub and downloaded
 * books, and static wrappers over a content provider for the local-book and bookmark tables.
 * getInstance must run before the path helpers, because sCachePath, sOffLineBookPath and sEpubPath
 * stay null until initPath fills them, and the helpers otherwise build paths from the text null.
 * Bookmarks take two routes: plain local text files are keyed by file path, while epub, meb and
 * path-less books are keyed by content id. It also launches the reading screen, login and logout
 * flows, and copies an object's fields into an Intent by reflection.
 */
package cn.zendarel.reader.datamodule;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.zendarel.miguhui.login.LoginActivity;
import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.dataitem.ReadErrorItemData;
import cn.zendarel.reader.provider.BookChapterDB;
import cn.zendarel.reader.provider.BookDbParams;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import elmero.download.db.DownloadField;
import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.StorageSelector;

/**
 * 维护一些全局数据
 *
 */
public class GlobalData implements IProguard.ProtectMembers {

    private static final String TAG = "GlobalData";

    /**
     * Read directory from StorageSelector plus a trailing separator; the root under which
     * offlinebook, epubbook and cache subfolders are made.
     */
    public static String sCachePath;     //缓存路径

    /**
     * Set only when the offlinebook directory exists or is created; otherwise it stays null, and
     * the bookinfo helpers then build paths starting with null.
     */
    public static String sOffLineBookPath;   //离线书路径
    /**
     * Download directory from DownloadField, used as the fallback book folder in
     * checkOffLineBookPath when a chapter has no path of its own.
     */
    public static String sMMOffLineBookPath;

    /**
     * Ends with a separator, so a content id is appended directly to name the book's folder.
     */
    public static String sEpubPath;      //epub书的路径

    /**
     * Target package of the explicit logout intent in logoutMM.
     */
    public static final String sMMPackageName = "com.aspire.mm";
    public static final String sReadPluginPackageName = "com.aspire.mm.readplugin";
    
    //为分享消息，传入参数mgid用。
    public static String sShareBaseUrl = "http://share.example:7071/pams2/l/s.do?c=2712&p=80&j=l&mgId=";

    public static String SAVECHAPTERINFO_COMPLETE_ACTION = "savechapterinfo";
    public static String PARSECHAPTER_COMPLETE_ACTION = "parsechapter";
    
    /**
     * Created on the first getInstance call; its constructor is the only place the static paths
     * are filled.
     */
    private static GlobalData mInstance;

    private GlobalData(Context context){
        initPath(context);
    }

    /**
     * Order matters: sCachePath is set first because both subfolders are derived from it. Example:
     * read directory /x/read gives sCachePath /x/read/, offline path /x/read/offlinebook/ and epub
     * path /x/read/epubbook/.
     */
    private void initPath(Context context){
        sCachePath = new StringBuilder(String.valueOf(StorageSelector.getInstance().getReadDirectory())).append(File.separator).toString();
        sMMOffLineBookPath = DownloadField.getDownloadDirPath(context);
        String offLineFileName;
        offLineFileName = new StringBuilder(String.valueOf(sCachePath)).append("offlinebook").append(File.separator).toString();
        if (MakeSureFileExist(offLineFileName)) {
            sOffLineBookPath = offLineFileName;
        }

        offLineFileName = new StringBuilder(String.valueOf(sCachePath)).append("epubbook").append(File.separator).toString();
        if (MakeSureFileExist(offLineFileName)){
            sEpubPath = offLineFileName;
        }
    }

    /**
     * mkdir creates only the last level, so this fails if sCachePath itself is missing; an
     * existing entry returns true even when it is a plain file.
     */
    private boolean MakeSureFileExist(String fileName){
        File file = new File(fileName);
        if (!file.exists()){
            return file.mkdir();
        }
        return true;
    }
    /**
     * Only the first caller's context is used; later calls ignore the argument and return the
     * existing instance.
     */
    public static GlobalData getInstance(Context context) {
        if (mInstance == null){
            mInstance = new GlobalData(context);
        }
        return mInstance;
    }

    /**
     * Makes sOffLineBookPath/bookinfo/<contentId>/ with mkdirs; does nothing when the offline root
     * was never set.
     */
    public static void checkOffLineBookInfoPath(String contentId) {
    	if (sOffLineBookPath != null) {
	    	File file = new File(new StringBuilder(sOffLineBookPath).append("bookinfo/").append(contentId).append("/").toString());
	    	if (!file.exists()) {
	    		file.mkdirs();
	    	}
    	}
    }

    /**
     * 获取缓存目录
     *
     * @return
     */
    public static String getCachePath() {

        // The directory is created only when sCachePath is known, but the path string is returned
        // either way.
        if (sCachePath != null) {
            File file = new File(new StringBuilder(sCachePath).append(
                    "cache/").toString());
            if (file.exists() == false) {
                file.mkdirs();
            }
        }
        return new StringBuilder(String.valueOf(sCachePath)).append("cache/").toString();
    }

    /**
     * Appends book plus the content id to the chapter's folder. Example: path /a/b/x.txt and
     * content id 42 give /a/b/book42; null when checkOffLineBookPath could not produce a folder.
     */
    public static String getOffLineBookBasePath(ReadChapter chapter) {
        String filePath = null;
        filePath = checkOffLineBookPath(chapter);
        if (!TextUtils.isEmpty(filePath)) {
            filePath = new StringBuilder(filePath).append("book").append(chapter.mContentId).toString();
        }
        return filePath;
    }

    /**
     * Uses the directory part of chapter.path, trailing slash included, creating it if needed; a
     * path with no slash gives an empty prefix, which cannot be created, so null is returned. With
     * no path, the download directory is used as is, with no separator added here.
     */
    public static String checkOffLineBookPath(ReadChapter chapter) {
        String filePath = null;
        if (!TextUtils.isEmpty(chapter.path)) {
            int lIndex = chapter.path.lastIndexOf("/");
            File file = new File(chapter.path.substring(0, lIndex + 1));
            if (!file.exists()) {
                if (file.mkdirs()) {
                    filePath = chapter.path.substring(0, lIndex + 1);
                }
            } else {
                filePath = chapter.path.substring(0, lIndex + 1);
            }
        } else {
            if (sMMOffLineBookPath != null) {
                File file = new File(sMMOffLineBookPath);
                if (file.exists() || file.mkdirs()) {
                    filePath = sMMOffLineBookPath;
                }
            }
        }
        return filePath;
    }

    public static String getOffLineBookInfoPath(String contentID) {
    	return getOffLineBookInfoPath(contentID, true);
    }

    /**
     * Passing false skips directory creation for a plain path lookup.
     */
    public static String getOffLineBookInfoPath(String contentID, boolean isCheck) {
    	if (isCheck) {
    		checkOffLineBookInfoPath(contentID);
    	}
    	return new StringBuilder(String.valueOf(sOffLineBookPath)).append("bookinfo/").append(contentID).append("/").toString();
    }

    /**
     * When the base path is null, String.valueOf yields null/META-INF/book.ncx, a path that
     * normally won't exist, so isOffLineBookChapterFileExist reports false.
     */
    public static String getOffLineBookChapterPath(ReadChapter chapter) {
        return new StringBuilder(String.valueOf(getOffLineBookBasePath(chapter))).append("/META-INF/book.ncx").toString();
    }

    public static boolean isOffLineBookChapterFileExist(ReadChapter chapter) {
    	File file = new File(getOffLineBookChapterPath(chapter));
    	return file.exists();
    }

    /**
     * 判断离线书是否存在
     *
     * @param chapter
     * @return
     */
    public static boolean ifOffLineBookExists(ReadChapter chapter) {
        // getOffLineBookBasePath may create the chapter's parent directory as a side effect of
        // this check.
        String bookPath = getOffLineBookBasePath(chapter);
        if (bookPath == null) {
            return false;
        }
        File file = new File(bookPath);
        if (!file.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 判断Epub书是否存在
     *
     * @param contentId
     * @return
     */
    public static boolean ifEpubBookExist(String contentId) {
        // True for either a file or a directory named by the content id under sEpubPath.
        File file = new File(new StringBuilder(String.valueOf(sEpubPath)).append(contentId).toString());
        if(file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Requires the content id entry to be a directory, then asks FileUtil for a file with the .ncx
     * extension inside it; any failed step returns null.
     */
    public static String getEpubBookChapterPath(String contentId) {

        File file = new File(new StringBuilder(String.valueOf(sEpubPath)).append(contentId).toString());
        if (file.exists() == false) {
            return null;
        }

        if (file.isDirectory() == false) {
            return null;
        }

        file = FileUtil.getFileByExtension(new StringBuilder(String.valueOf(sEpubPath)).append(contentId).toString(), ".ncx");
        if (file == null) {
            return null;
        }

        return file.getAbsolutePath();
    }

    /**
     * Directory holding the .ncx file, derived from getEpubBookChapterPath; null when that lookup
     * fails.
     */
    public static String getEpubOebpsPath(String contentId) {
        String pathName = getEpubBookChapterPath(contentId);
        if (pathName != null) {
            File file = new File(pathName);
            return file.getParentFile().getAbsolutePath();
        }

        return null;
    }

    /**
     * Scans the fixed download directory for a subdirectory whose name contains the content id;
     * the first entry of listFiles wins, and its order is not specified. An empty string means no
     * match, which startReadActivity tests for.
     */
    private static String isExitBookDirectory(final String contentId) {
        File dir = new File("/sdcard/mm/download/");
        if (dir.exists()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    String dirPath = dir.getAbsolutePath();
                    File file = new File(dirPath + File.separator + filename);
                    boolean isFile = file.isDirectory();
                    boolean isContainKeyStr = filename.contains(contentId);
                    return (isFile && isContainKeyStr);
                }
            });

            if (files != null && files.length > 0) {
                if (files[0] != null && files[0].getName() != null) {
                    return files[0].getAbsolutePath();
                }
            }
        }
        return "";
    }

    /**
     * 判定下载目录中是否存在解密cer文件
     * @param contentId
     * @return
     */
    private static String isExitKeyFile(final String contentId) {
        File dir = new File("/sdcard/mm/download/");
        if (dir.exists()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean isExit = filename.toLowerCase().endsWith(".cer");
                    boolean isContainKeyStr = filename.contains(contentId);
                    return (isExit && isContainKeyStr);
                }
            });

            if (files != null && files.length > 0) {
                if (files[0] != null && files[0].getName() != null) {
                    return files[0].getName();
                }
            }
        }
        return "";
    }

    /**
     * 判定下载目录中是否存在json文件
     * @param contentId
     * @return
     */
    private static File isExitUserIdFile(final String contentId) {
        File dir = new File("/sdcard/mm/download/");
        if (dir.exists()) {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    boolean isExit = filename.toLowerCase().endsWith(".json");
                    boolean isContainKeyStr = filename.contains(contentId);
                    return (isExit && isContainKeyStr);
                }
            });

            if (files != null && files.length > 0) {
                if (files[0] != null && files[0].getName() != null) {
                    return files[0].getAbsoluteFile();
                }
            }
        }
        return null;
    }

    public static String generateShareMessage(Context context,String mgid){
          // Replaces the #bookurl placeholder in the share_message resource with the share base
          // URL followed by mgid.
          return context.getResources().getString(R.string.share_message).replace("#bookurl", sShareBaseUrl + mgid);
    }

    /**
     * Explicit intent naming another package's activity; startActivity fails with
     * ActivityNotFoundException if that app is absent, and nothing here catches it.
     */
    public static void logoutMM(Context context){
        Intent logoutIntent = new Intent("com.aspire.mm.logout");
        logoutIntent.setClassName(GlobalData.sMMPackageName, "com.aspire.mm.app.ThirdPartyLoginActivity");
        context.startActivity(logoutIntent);
    }

    /**
     * Two branches: a chapter with a local book name only has the download directory checked, and
     * may get a toast, but no activity is launched; other chapters with one of the listed content
     * types open ReadActivity.
     */
    public static void startReadActivity(final Activity activity,ReadChapter chapter){
        if (chapter == null){
            AspLog.e(TAG, "chapter is null.");
            return;
        }
        // Local branch. A toast appears only when no book folder matches: no .cer file gives the
        // downloading message, a .cer file without a .json file gives the re-download message, and
        // both present give nothing.
        if (chapter.mLocalBookName != null && !"".equals(chapter.mLocalBookName)){
            //本地读
            if ("".equals(isExitBookDirectory(chapter.mContentId))){
                if (!"".equals(isExitKeyFile(chapter.mContentId))){
                    File jsonKeyFile = isExitUserIdFile(chapter.mContentId);
                    if (jsonKeyFile == null){  //不存在json文件
                        // runOnUiThread lets this method be called from a background thread, since
                        // Toast must be shown on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "重新下载解密证书，请稍候", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "正在下载解密证书，请稍候", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }else if(chapter.mContentType.equals(NContentInfo.ContentType_OnLineBook)
                || chapter.mContentType.equals(NContentInfo.ContentType_LocalBook)
                || chapter.mContentType.equals(NContentInfo.ContentType_OutLineBook)
                || chapter.mContentType.equals("9")){   //在线读

            try{
                Intent intent = ReadActivity.startMe(activity, chapter);
                // CLEAR_TOP finishes activities above an existing ReadActivity in the task; the
                // result comes back to the caller's onActivityResult with request code 100.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivityForResult(intent, 100);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }


    /**
     * 将对象中的数据填充到 Intent中
     *
     * @param intent
     * @param local
     */
    public static void putChapterParams(Intent intent, Object local) {
        // Copies each non-static, non-final field declared on the runtime class (superclass fields
        // are not included) into the intent, keyed by field name. Only the primitive types short,
        // int, long, float, double, boolean and byte and String are copied; char and other types
        // are skipped. Fields that reflection cannot read throw, and the empty catch leaves them
        // out.
        if (local == null) {
            return;
        }
        Class<?> fClass = local.getClass();
        Field[] fields = fClass.getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();
            int modoraty = field.getModifiers();//获取修饰符数值
            if (Modifier.isFinal(modoraty)
                    || Modifier.isStatic(modoraty)) {//如果是final或者static的常量，忽略
                continue;
            }
            try {
                if (type.equals(Short.TYPE)) {
                    intent.putExtra(field.getName(), field.getShort(local));
                } else if (type.equals(Integer.TYPE)) {
                    intent.putExtra(field.getName(), field.getInt(local));
                } else if (type.equals(Long.TYPE)) {
                    intent.putExtra(field.getName(), field.getLong(local));
                } else if (type.equals(Float.TYPE)) {
                    intent.putExtra(field.getName(), field.getFloat(local));
                } else if (type.equals(Double.TYPE)) {
                    intent.putExtra(field.getName(), field.getDouble(local));
                } else if (type.equals(Boolean.TYPE)) {
                    intent.putExtra(field.getName(), field.getBoolean(local));
                } else if (type.equals(Byte.TYPE)) {
                    intent.putExtra(field.getName(), field.getByte(local));
                } else if (type.equals(String.class)) {
                    String value = (String)field.get(local);
                    intent.putExtra(field.getName(), value);
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * 插入本地书
     *
     * @param context
     * @param chapter
     */
    public static void insertLocalBook(Context context, ReadChapter chapter) {
        // Upserts a row keyed by bookpath: if a row with this path exists it is updated, otherwise
        // a new row is inserted. Exceptions are caught and ignored, so the caller gets no result.
        try {
            if (chapter != null) {
                ContentResolver cr = context.getContentResolver();
                Cursor cursor = cr.query(BookDbParams.LOCALBOOK_URI, null,
                        "bookpath=?",
                        new String[]{chapter.path}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The update writes only progress and state columns (offset, order, chapter
                    // id, download) and marks the row local and not new; name, size, logo and
                    // content id keep their stored values.
                    ContentValues values = new ContentValues();
                    values.put("offset", chapter.mOffset);
                    values.put("new", 0);
                    values.put("time", System.currentTimeMillis());
                    values.put("local", 1);
                    values.put("chapterorder", chapter.chapterOrder);
                    values.put("pageorder", chapter.mPageOrder);
                    if (chapter.mChapterId != null) {
                        values.put("chapterid", chapter.mChapterId);
                    }
                    values.put("download", chapter.isDownLoad ? 1 : 0);
                    cr.update(BookDbParams.LOCALBOOK_URI, values, "bookpath=?", new String[]{chapter.path});
                } else {
                    // A new row also records name, path, size, position and logo; content id and
                    // chapter id are only set when present.
                    ContentValues values = new ContentValues();
                    values.put("offset", chapter.mOffset);
                    values.put("local", 1);
                    values.put("contentname", chapter.mBookName);
                    values.put("bookpath", chapter.path);
                    values.put("booksize", chapter.bookzie);
                    values.put("position", chapter.mPostion);
                    values.put("time", System.currentTimeMillis());
                    values.put("chapterorder", chapter.chapterOrder);
                    values.put("pageorder", chapter.mPageOrder);
                    if (chapter.mChapterId != null) {
                        values.put("chapterid", chapter.mChapterId);
                    }

                    values.put("logo", chapter.mLogoUrl);
                    if (chapter.mContentId != null) {
                        values.put("contentid", chapter.mContentId);
                    }

                    values.put("download", chapter.isDownLoad ? 1 : 0);
                    cr.insert(BookDbParams.LOCALBOOK_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 插入书签
     *
     * @param context
     * @param chapter
     * @return
     */
    public static boolean insertBookMark(Context context, ReadChapter chapter) {
        // Routing example: /a/b.txt goes to the path-keyed local bookmark; /a/b.epub, /a/b.meb or
        // an empty path go to the content-id-keyed bookmark. Returns false for a null chapter.
        if (chapter != null) {
            if (!TextUtils.isEmpty(chapter.path) && !isTheFormatBook(chapter.path,"epub") && !isTheFormatBook(chapter.path,"meb")) {
                //本地文本文件书
                return insertLocalFileBookMark(context, chapter);
            } else {
                return insertFormatBookMark(context, chapter);
            }
        }
        return false;
    }

    /**
     * 判断是否为对应格式的书
     *
     * @param bookPath
     * @param format
     * @return
     */
    public static boolean isTheFormatBook(String bookPath, String format) {
        // Case-sensitive plain suffix test with no dot required: x.EPUB fails, while a name ending
        // xepub passes.
        if (!TextUtils.isEmpty(bookPath) && bookPath.endsWith(format)) {
            return true;
        }
        return false;
    }

    /**
     * 是否存在。
     *
     * @param bookPath
     * @return
     */
    public static boolean isTheFileEXists(String bookPath) {
        File file = new File(bookPath);
        return file.exists();
    }

    /**
     * 删除书签
     *
     * @param context
     * @param chapter
     * @return
     */
    public static boolean deleteLocalBookMark(Context context, ReadChapter chapter) {
        // Deletes the bookmark at this exact position and returns true if any row was removed. The
        // key is chosen only by whether a path is present, not by book format as in
        // insertBookMark; format bookmarks also store bookpath, so they can match here by path.
        boolean isDeleted = false;
        ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(chapter.path)) {
            int row = cr.delete(BookDbParams.BOOKMARK_URI, "bookpath=? and offset=? and chapterid=? and chapterorder=? " +
                    "and pageorder=?", new String[]{chapter.path, chapter.mOffset + "", chapter.mChapterId, chapter.chapterOrder + "", chapter.mPageOrder + ""});
            isDeleted = (row != 0);
        } else {
            int row = cr.delete(BookDbParams.BOOKMARK_URI, "contentid=? and offset=? and chapterorder=? and chapterid=? and pageorder=?",
                    new String[]{chapter.mContentId, chapter.mOffset + "", chapter.chapterOrder + "", chapter.mChapterId, chapter.mPageOrder + ""});
            isDeleted = (row != 0);
        }
        return isDeleted;
    }

    /**
     * Returns bookmarks newest first, using the same path or content-id routing as insertBookMark;
     * the vector is empty for a null chapter or when nothing matches.
     */
    public static Vector<ReadChapter> getBookMark(Context context, ReadChapter chapter) {
        Cursor cursor = null;
        Vector<ReadChapter> chapters = new Vector<ReadChapter>();
        ContentResolver cr = context.getContentResolver();
        if (chapter != null) {
            if (!TextUtils.isEmpty(chapter.path) && !isTheFormatBook(chapter.path,"epub") && !isTheFormatBook(chapter.path,"meb")) {
                cursor = cr.query(BookDbParams.BOOKMARK_URI, null,
                        "bookpath=?",
                        new String[]{chapter.path}, "time  DESC");
            } else {
                cursor = cr.query(BookDbParams.BOOKMARK_URI, null,
                        "contentid=?",
                        new String[]{chapter.mContentId}, "time  DESC");
            }
        }
        if (cursor != null && cursor.getCount() > 0) {
            // A fresh cursor sits before the first row, so moveToNext visits every row starting
            // from the first.
            while (cursor.moveToNext()) {
                ReadChapter chapterBean = new ReadChapter();
                chapterBean.mContentId = cursor.getString(cursor.getColumnIndex("contentid"));
                chapterBean.mBookName = cursor.getString(cursor.getColumnIndex("contentname"));
                chapterBean.mChapterId = cursor.getString(cursor.getColumnIndex("chapterid"));
                chapterBean.mLogoUrl = cursor.getString(cursor.getColumnIndex("logo"));

                chapterBean.mPageOrder = cursor.getInt(cursor.getColumnIndex("pageorder"));
                chapterBean.chapterOrder = cursor.getInt(cursor.getColumnIndex("chapterorder"));

                chapterBean.mOffset = cursor.getInt(cursor.getColumnIndex("offset"));
                chapterBean.path = cursor.getString(cursor.getColumnIndex("bookpath"));
                chapterBean.mChapterName = cursor.getString(cursor.getColumnIndex("chaptername"));
                chapterBean.time = cursor.getLong(cursor.getColumnIndex("time"));
                chapterBean.mText = cursor.getString(cursor.getColumnIndex("text"));
                chapters.add(chapterBean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return chapters;
    }


    /**
     * 插入格式文件书签
     *
     * @param context
     * @param chapter
     * @return
     */
    private static boolean insertFormatBookMark(Context context, ReadChapter chapter) {
        // Inserts only when no bookmark already has the same content id, offset, chapter order,
        // chapter id and page order; returns true only when it inserts, and false for a duplicate
        // or on any exception.
        boolean isInsertSuc = false;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(BookDbParams.BOOKMARK_URI, null,
                    "contentid=? and offset=? and chapterorder=? and chapterid=? and pageorder=?",
                    new String[]{chapter.mContentId, chapter.mOffset + "", chapter.chapterOrder + "", chapter.mChapterId, chapter.mPageOrder + ""}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("contentid", chapter.mContentId);
                values.put("chapterid", chapter.mChapterId);
                values.put("chaptername", chapter.mChapterName);
                values.put("chapterorder", chapter.chapterOrder);
                values.put("pageorder", chapter.mPageOrder);
                values.put("logo", chapter.mLogoUrl);
                values.put("offset", chapter.mOffset);
                values.put("contentname", chapter.mBookName);
                values.put("time", System.currentTimeMillis());
                values.put("text", chapter.mText);
                values.put("bookpath", chapter.path);
                cr.insert(BookDbParams.BOOKMARK_URI, values);
                isInsertSuc = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return isInsertSuc;
    }

    /**
     * 插入本地文本书书签
     *
     * @param context
     * @param chapter
     */
    private static boolean insertLocalFileBookMark(Context context, ReadChapter chapter) {
        // Duplicate check on path, offset, chapter order and page order, without chapter id; true
        // only when a row is inserted.
        boolean isInsertSuc = false;
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(BookDbParams.BOOKMARK_URI, null,
                    "bookpath=? and offset=? and chapterorder=? and pageorder=?",
                    new String[]{chapter.path, chapter.mOffset + "", chapter.chapterOrder + "", chapter.mPageOrder + ""}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues values = new ContentValues();
                values.put("offset", chapter.mOffset);
                values.put("contentname", chapter.mBookName);
                values.put("bookpath", chapter.path);
                values.put("time", System.currentTimeMillis());
                values.put("text", chapter.mText);
                values.put("chaptername", chapter.mChapterName);
                values.put("chapterorder", chapter.chapterOrder);
                values.put("pageorder", chapter.mPageOrder);
                values.put("contentid", chapter.mContentId);
                values.put("chapterid", chapter.mChapterId);
                cr.insert(BookDbParams.BOOKMARK_URI, values);
                isInsertSuc = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {

        }
        return isInsertSuc;
    }

    /**
     * 插入阅读记录表
     *
     * @param context
     * @param chapter
     */
    public static void insertReadBook(Context context, ReadChapter chapter) {
        // The content type is parsed as an int; a null or non-numeric value throws, the empty
        // catch absorbs it, and nothing is written.
        try {
            if (chapter != null) {
                //默认为1是上次阅读
                int type = Integer.parseInt(chapter.mContentType);
                ContentResolver cr = context.getContentResolver();
                // Looks for a row with this content id that is not marked local (local=0).
                Cursor cursor = cr.query(BookDbParams.LOCALBOOK_URI, null,
                        "contentid=? and local=?",
                        new String[]{chapter.mContentId, "0"}, null);

                // An existing row is updated unless the type is 6; type 6 always inserts a new
                // local row with path and size.
                if (cursor != null && cursor.getCount() > 0 && type != 6) {
                    cursor.moveToFirst();
                    ContentValues values = new ContentValues();
                    values.put("time", System.currentTimeMillis());
                    values.put("offset", chapter.mOffset);
                    values.put("new", 0);
                    values.put("recom", 0);

                    // Per-type flags: 1 sets read with the chapter position, 9 sets download, 8
                    // sets the oreder column, 10 sets collect; other types update only time and
                    // offset.
                    if (type == 1) {
                        //说明是阅读记录
                        values.put("read", 1);
                        values.put("updatestatus", 0);
                        values.put("chapterid", chapter.mChapterId);
                        values.put("pageorder", chapter.mPageOrder);
                        values.put("position", chapter.mPostion);
                    } else if (type == 9) {
                        //9是我的下载
                        values.put("download", 1);

                        values.put("chapterorder", chapter.chapterOrder);
                        if (!TextUtils.isEmpty(chapter.mChapterId)) {
                            values.put("chapterid", chapter.mChapterId);
                        }
                        // A page order of -100 is not written: the update leaves the stored page
                        // order as it is, and the insert at type 9 writes 0 instead.
                        if(chapter.mPageOrder != -100){                   	
                        	values.put("pageorder", chapter.mPageOrder);                        	
                        }
                    } else if (type == 8) {
                        values.put("oreder", 1);
                    } else if (type == 10) {
                        values.put("collect", 1);
                    }
                    // The update is keyed by content id alone, so it also changes rows with that
                    // id marked local=1, not only the one found above.
                    cr.update(BookDbParams.LOCALBOOK_URI, values, "contentid=?", new String[]{chapter.mContentId});
                } else {
                    ContentValues values = new ContentValues();
                    values.put("offset", chapter.mOffset);
                    values.put("contentid", chapter.mContentId);
                    values.put("contentname", chapter.mBookName);
                    values.put("time", System.currentTimeMillis());
                    values.put("logo", chapter.mLogoUrl);
                    if (type == 1) {
                        values.put("read", 1);
                        values.put("chapterid", chapter.mChapterId);
                        values.put("pageorder", chapter.mPageOrder);
                        values.put("position", chapter.mPostion);
                    } else if (type == 8) {
                        values.put("oreder", 1);
                    } else if (type == 10) {
                        values.put("collect", 1);
                    } else if (type == 9) {
                        values.put("download", 1);
                        values.put("chapterorder", chapter.chapterOrder);
                        values.put("pageorder", chapter.mPageOrder == -100 ? 0 : chapter.mPageOrder);
                        values.put("chapterid", chapter.mChapterId);
                    } else if (type == 6) {
                        values.put("local", 1);
                        values.put("bookpath", chapter.path);
                        values.put("booksize", chapter.bookzie);
                        values.put("position", chapter.mPostion);
                    }
                    cr.insert(BookDbParams.LOCALBOOK_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Overload that hands the write to BookChapterDB with an explicit type instead of parsing
     * mContentType.
     */
    public static boolean insertReadBook(Context context, ReadChapter chapter,int type){
        return BookChapterDB.getInstance(context).insertReadBook(chapter,type);
    }

    public static void removeLocalBook(Context context, ReadChapter chapter) {
        BookChapterDB.getInstance(context).updateBook(chapter, false);
    }

    public static void getLocalBookByContentid(Context context, ReadChapter chapter) {
        BookChapterDB.getInstance(context).getLocalBookByContentId(chapter);
    }

    /**
     * Replaces the loading indicator with a full-screen error panel whose button starts login. The
     * click hides the panel and launches LoginActivity with a broadcast PendingIntent addressed to
     * this app's own package.
     */
    public static void showLoginBtnError(final FrameActivity activity){

        ReaderErrorInfo errorInfo = new ReaderErrorInfo();
        errorInfo.code = -1;
        errorInfo.btnstr = "登录";
        errorInfo.errmsg = "收费章节需要移动登录用户才能订购";
        errorInfo.mListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideErrorMsg();
                Intent loginIntent = new Intent();
                loginIntent.setPackage(activity.getPackageName());
                loginIntent.setAction("com.aspire.mm.loginresult");
                // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 100 and
                // the same action, replacing its extras instead of creating a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,100,loginIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                activity.startActivity(LoginActivity.getLaunchMeIntent(activity, pendingIntent, null));
            }
        };

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The loading indicator is hidden first so that the error panel is not shown under it.
        activity.hideLoadingIndicator();
        activity.showErrorMsg(new ReadErrorItemData(activity, errorInfo), lParams);
    }
}
