/*
 * Loads the pages of a local EPUB book one chapter at a time on background threads. Chapter
 * navigation comes from the zip's .ncx table of contents, and page documents come from the zip
 * itself. The .ncx is parsed at most once per loader into mOffLineChapter, and each chapter's nav
 * point is cached as a file named by its play order; once those files exist, chapters are read
 * back from them instead. ChapterLoadThread resolves the requested chapter and page and builds a
 * NetGetChapterInfo holding prev/next links and the raw page content. The result becomes either a
 * prefetched neighbour chapter or the current page, and the automatic or manual listener is
 * notified. The setXxxUrl overrides move mReadChapter before getThread snapshots it into the next
 * thread.
 */
package reader.framework.loader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.zendarel.reader.R;
import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datafactory.EpubChapterDataLoader;
import cn.zendarel.reader.datamodule.Content;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NChapterInfo;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.OffLineChapter;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.netdata.DataBaseManager;
import cn.zendarel.reader.util.ReaderUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.Utils;
import elmero.util.ZipUtils;

/** Data Loader for Epub */
public class EpubContentLoader extends AbstractLocalContentLoader {

    public static String TAG = "EpubContentLoader";
    /**
     * Base name of the book path with directory and extension stripped, set by checkEpubBook; it
     * keys the offline chapter cache and the image cache directory.
     */
    String filename;
    /**
     * A value of -1 means no chapter has been loaded yet, which makes the first uncached load
     * start at the .ncx's first chapter; afterwards it holds the chapter order of the latest
     * request.
     */
    protected int mCurChapterOrder = -1;
    /**
     * Page index within the current chapter's content list; together with mCurChapterOrder it
     * marks the latest request that isCommonPage compares against.
     */
    protected int mCurPageOrder;
    /**
     * Nav point of the current chapter, reused as long as later requests stay in the same chapter.
     */
    protected NavPoint mCurPoint;
    /**
     * Parsed .ncx, created by the first thread that finds its chapter uncached; while it is null,
     * chapters are read from the cache files instead.
     */
    protected OffLineChapter mOffLineChapter;
    protected List<MyThread> mThreadList = new ArrayList<MyThread>();
    /**
     * Lazily filled, play-order-sorted list of all cached nav points, used only to resolve a
     * chapter path when no .ncx has been parsed.
     */
    private Vector<NavPoint> mAllPoints;

    public EpubContentLoader(Activity context, ReadChapter readChapter) {
        super(context, readChapter);
        // A page order of -100 is replaced by 0, so the chapter opens at its first page.
        if (mReadChapter.mPageOrder == -100) {
            mReadChapter.mPageOrder = 0;
        }
    }

    @Override
    public void loadContent() {
        // filename is set before the superclass load runs, since the cache paths in
        // ChapterLoadThread and processUrl are built from it.
        checkEpubBook();
        super.loadContent();
    }

    @Override
    protected boolean havePreChapter() {
        // A previous chapter exists only when the current page info carries a PrevChapter link,
        // which the thread sets only when the nav point has a prePoint; haveNextChapter works the
        // same way with nextPoint.
        return mCurrentNetGetChapterInfo != null && mCurrentNetGetChapterInfo.PrevChapter != null;
    }

    @Override
    protected boolean haveNextChapter() {
        return mCurrentNetGetChapterInfo != null && mCurrentNetGetChapterInfo.NextChapter != null;
    }

    @Override
    protected MyThread getThread() {
        // Copies the current load type, change mode, chapter order and page order into the thread,
        // so later setXxxUrl calls on mReadChapter don't alter a request already made.
        return new ChapterLoadThread(loadType, mChangePageMode, mReadChapter.chapterOrder,
                mReadChapter.mPageOrder);
    }

    private void checkEpubBook() {
        int pathIndex = mReadChapter.path.lastIndexOf("/");
        int suffixIndex = mReadChapter.path.lastIndexOf(".");
        // For the path "/sdcard/books/tale.epub" the last slash and last dot bound the substring,
        // giving "tale".
        filename = mReadChapter.path.substring(pathIndex + 1, suffixIndex);
    }

    /**
     * One load request. Its chapter and page order can be rewritten during run when a chapter path
     * is resolved, or when a first load falls back to the first chapter.
     */
    final class ChapterLoadThread extends MyThread implements ContentLoader.ParseResult {
        private int loadType;
        private int changePageMode;
        private int chapterOrder;
        private int pageOrder;

        public ChapterLoadThread(int ltype, int changePage, int queryChap, int queryPage) {
            loadType = ltype;
            changePageMode = changePage;
            chapterOrder = queryChap;
            pageOrder = queryPage;
        }

        @Override
        public boolean isCommonPage() {
            // run assigns these shared fields from its own request before testing, so false means
            // another thread has since recorded a different request, and this thread's result is
            // dropped.
            return ((mCurChapterOrder == chapterOrder) && (mCurPageOrder == pageOrder));
        }

        @Override
        public void run() {
            super.run();
            try {
                /* 显示loading */
                if (loadType == 1) {
                    mManuactionListener.preLoad();
                } else {
                    mAutoactionListener.preLoad();
                }
                // A chapter path, when given, is resolved to the nav point whose content list has
                // a src ending with it. The index of that content entry becomes the page order;
                // for example, "ch3.html" matching content[2].src "Text/ch3.html" gives page 2.
                if (!Utils.isEmpty(mReadChapter.mChapterPath)) {// 根据contentId和href获取
                    NavPoint point = null;
                    // With a parsed .ncx the point is looked up directly by path; otherwise each
                    // cached point is scanned.
                    if (mOffLineChapter != null) {
                        point = mOffLineChapter
                                .getChapterInfoByChapterPath(mReadChapter.mChapterPath);
                        for (int i = 0; i < point.content.size(); i++) {
                            Content content = point.content.get(i);
                            if (!Utils.isEmpty(content.src)
                                    && content.src.endsWith(mReadChapter.mChapterPath)) {
                                mReadChapter.mPageOrder = i;
                                break;
                            }
                        }
                    } else {
                        // Loaded once per loader and kept until onDestory.
                        if (mAllPoints == null) {
                            mAllPoints = getAllPointByContentid(filename);
                        }
                        // The scan stops at the first point with a matching src. Non-matching
                        // points reset point to null, so it is null after the loop when nothing
                        // matched.
                        for (Iterator<NavPoint> it = mAllPoints.iterator(); it.hasNext();) {
                            point = it.next();
                            boolean goon = false;
                            for (int i = 0; i < point.content.size(); i++) {
                                Content content = point.content.get(i);
                                if (!Utils.isEmpty(content.src)
                                        && content.src.endsWith(mReadChapter.mChapterPath)) {
                                    mReadChapter.mPageOrder = i;
                                    goon = true;
                                    break;
                                }
                            }
                            if (goon) {
                                break;
                            } else {
                                point = null;
                            }
                        }
                    }
                    // On a match the chapter order, name and id come from the point and the offset
                    // restarts at 0. The thread's own orders are updated too, so the rest of run
                    // loads the resolved page.
                    if (point != null) {
                        mReadChapter.chapterOrder = point.playOrder;
                        mReadChapter.mChapterName = point.navLabel;
                        mReadChapter.mChapterId = point.id;
                        mReadChapter.mOffset = 0;
                        chapterOrder = mReadChapter.chapterOrder;
                        pageOrder = mReadChapter.mPageOrder;
                    }
                    // The path is cleared whether or not it matched, so the lookup runs only for
                    // this request.
                    mReadChapter.mChapterPath = null;
                }

                // The cache file for a chapter is the book info path with the chapter order
                // appended; if it is absent, the .ncx must be parsed.
                boolean ispointExist = isPointCacheExist(filename, mReadChapter.chapterOrder + "");
                if (!ispointExist) {
                    // The .ncx is parsed only once per loader; later uncached chapters reuse
                    // mOffLineChapter.
                    if (mOffLineChapter == null) {
                        // The .ncx bytes from the zip are decoded as UTF-8 and turned into an
                        // OffLineChapter through DataBaseManager.
                        byte[] bytes = ZipUtils.getBytesByZipName(mReadChapter.path, "", ".ncx");
                        File bookinfofile = new File(GlobalData.getOffLineBookInfoPath(filename));
                        boolean iscreate = bookinfofile.exists();
                        AspLog.d(TAG, "bookinfofile = " + bookinfofile.getAbsolutePath()
                                + ", iscreate = " + iscreate);
                        mOffLineChapter = (OffLineChapter) DataBaseManager
                                .getInstance(mContext).getBeanByData(
                                        OffLineChapter.class.getName(),
                                        new String(bytes, "utf-8"));
                        mOffLineChapter.setType(1);
                        // The chapter list is saved, and its completion broadcast, only when the
                        // book info path already exists.
                        if (iscreate) {
                            AspLog.d(TAG, "saveChapterInfo = "
                                    + bookinfofile.getAbsolutePath());
                            mOffLineChapter.saveChapterInfo(bookinfofile.getAbsolutePath());
                            // An open chapter list (EpubChapterDataLoader) reloads on this.
                            mContext.sendBroadcast(new Intent(GlobalData.SAVECHAPTERINFO_COMPLETE_ACTION)
                                    .setPackage(mContext.getPackageName()));
                        }
                        // On the very first load the requested chapter is replaced by the .ncx's
                        // first chapter.
                        if (mCurChapterOrder == -1) {
                            chapterOrder = mOffLineChapter.getFirstChapterOrder();
                        }
                    }
                }
                // The nav point is fetched only on a chapter change; page turns within a chapter
                // reuse mCurPoint.
                if ((chapterOrder != mCurChapterOrder)) {
                    if (mOffLineChapter != null) {
                        mCurPoint = mOffLineChapter.getChapterInfoByChapterOrder(chapterOrder);
                        // A freshly parsed chapter is written to the same path that
                        // isPointCacheExist and getPointByPath read, so later loads of it skip the
                        // .ncx.
                        if (!ispointExist) {
                            Utils.writeFile(
                                    mCurPoint.toBytes(),
                                    GlobalData.getOffLineBookInfoPath(filename)
                                            + mCurPoint.playOrder);
                        }
                    } else {
                        // Without a parsed .ncx the chapter's cached nav point is read from disk.
                        mCurPoint = getPointByPath(filename, chapterOrder + "");
                    }
                }
                mCurChapterOrder = chapterOrder;
                mCurPageOrder = pageOrder;
                // Each content entry of a nav point is one page, so totalPage is the number of
                // entries; the prev/next links carry only play orders.
                NetGetChapterInfo chapterInfo = new NetGetChapterInfo();
                chapterInfo.chapterName = mCurPoint.navLabel;
                chapterInfo.chapterOrder = mCurPoint.playOrder;
                chapterInfo.pageOrder = pageOrder;
                chapterInfo.totalPage = mCurPoint.content.size();
                if (mCurPoint.prePoint != null) {
                    chapterInfo.PrevChapter = new NChapterInfo();
                    chapterInfo.PrevChapter.chapterorder = mCurPoint.prePoint.playOrder;
                }
                if (mCurPoint.nextPoint != null) {
                    chapterInfo.NextChapter = new NChapterInfo();
                    chapterInfo.NextChapter.chapterorder = mCurPoint.nextPoint.playOrder;
                }
                // The .ncx's parent path inside the zip is the base for content src values; if it
                // is null, an IOException is raised, which shows a toast and closes the activity.
                String parent = ZipUtils.getZipFileParentPath(mReadChapter.path, "", ".ncx");
                if (parent == null) {
                    throw new IOException();
                }
                // pageOrder indexes the chapter's content list; page 2 of a chapter with five
                // entries loads the third file.
                String src = mCurPoint.content.get(pageOrder).src;
                byte[] bytes = ZipUtils.getBytesByZipName(mReadChapter.path, parent + src, "");
                // Missing bytes leave content null; the branches below then skip to the
                // neighbouring page.
                if (bytes != null) {
                    chapterInfo.content = new String(bytes, "utf-8");
                }
                // 需要预读上一章或下一章时，也在此通知成功并停止
                if ((changePageMode == ReadActivity.sNextChapter || changePageMode == ReadActivity.sPreChapter)
                        && loadType == 0) {
                    if (mIsStop) {
                        mAutoactionListener.cancelLoad();
                    } else if (isCommonPage()) {
                        if (changePageMode == ReadActivity.sNextChapter) { // 预读下一章
                            // An empty page is skipped by asking for the following page, and
                            // loadSuccess is not sent for it.
                            if (bytes == null) {
                                loadNextPage();
                                return;
                            } else {
                                mNextNetGetChapterInfo = chapterInfo;
                                // The link list is copied into a new Vector, so the prefetched
                                // chapter keeps its own links.
                                mNextNetGetChapterInfo.parseContent = documentAsText(mNextNetGetChapterInfo);
                                mNextNetGetChapterInfo.parseimgsrc = mImgSrc;
                                mNextNetGetChapterInfo.parseLink = new Vector<>();
                                mNextNetGetChapterInfo.parseLink.addAll(mLink);

                                // Stop is checked again after parsing; a stopped prefetch discards
                                // its result.
                                if (mIsStop) {
                                    mNextNetGetChapterInfo = null;
                                    mAutoactionListener.cancelLoad();
                                    return;
                                }
                                // Marks the prefetched next chapter as ready; mIfPreChapterLoaded
                                // does the same for the previous one.
                                mIfNextChapterLoaded = true;
                            }
                        } else if (changePageMode == ReadActivity.sPreChapter) { // 预读上一章
                            if (bytes == null) {
                                loadPrePage();
                                return;
                            } else {
                                mPreNetGetChapterInfo = chapterInfo;
                                mPreNetGetChapterInfo.parseContent = documentAsText(mPreNetGetChapterInfo);
                                mPreNetGetChapterInfo.parseimgsrc = mImgSrc;
                                mPreNetGetChapterInfo.parseLink = new Vector<>();
                                mPreNetGetChapterInfo.parseLink.addAll(mLink);

                                if (mIsStop) {
                                    mPreNetGetChapterInfo = null;
                                    mAutoactionListener.cancelLoad();
                                    return;
                                }
                                mIfPreChapterLoaded = true;
                            }
                        }
                        // 通知上一章／下一章加载成功
                        mAutoactionListener.loadSuccess(changePageMode, "", mIsStop);
                    }
                } else {
                    // Manual loads and in-chapter page turns end here and update the current page.
                    if (mIsStop) {
                        if (loadType == 0) {
                            mAutoactionListener.cancelLoad();
                        } else {
                            mManuactionListener.cancelLoad();
                        }
                    } else {
                        if (isCommonPage()) {
                            mCurrentNetGetChapterInfo = chapterInfo;
                            // 获取当前页面的chapterId,chapterName
                            pageOrder = mCurrentNetGetChapterInfo.pageOrder;
                            mReadChapter.mChapterId = mCurrentNetGetChapterInfo.chapterID;
                            mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.chapterOrder;
                            mReadChapter.mChapterName = mCurrentNetGetChapterInfo.chapterName;

                            // mAllPage holds the loaded pages of the current chapter by page
                            // order, and mFirstPageOrder and mLastPageOrder bound that loaded
                            // range. Page turns widen it by one, while a chapter change resets it
                            // to this single page.
                            if (changePageMode == ReadActivity.sNextPage) {
                                mLastPageOrder = pageOrder;
                                mAllPage.put(pageOrder, mCurrentNetGetChapterInfo);
                            } else if (changePageMode == ReadActivity.sPrePage) {
                                mFirstPageOrder = pageOrder;
                                mAllPage.put(pageOrder, mCurrentNetGetChapterInfo);
                            } else if (changePageMode == ReadActivity.sPreChapter
                                    || changePageMode == ReadActivity.sNextChapter) {
                                mFirstPageOrder = pageOrder;
                                mLastPageOrder = pageOrder;
                                mAllPage.clear();
                                mAllPage.put(pageOrder, mCurrentNetGetChapterInfo);
                            }

                            // After a manual jump to the previous chapter, the prefetched next
                            // chapter's flag is cleared; after a jump to the next chapter, the
                            // previous one's flag is cleared.
                            if (loadType == 1) {
                                if (changePageMode == ReadActivity.sPreChapter) {
                                    mIfNextChapterLoaded = false;
                                }
                                if (changePageMode == ReadActivity.sNextChapter) {
                                    mIfPreChapterLoaded = false;
                                }
                            }

                            if (mIsStop) {
                                if (loadType == 0) {
                                    mAutoactionListener.cancelLoad();
                                } else {
                                    mManuactionListener.cancelLoad();
                                }
                                return;
                            } else {
                                // 记录本章节数据加载完毕
                                if (mAllPage.size() == getCurChapterTotalPage()) {
                                    ((ReadActivity) mContext).setComplete(true);
                                }
                                // If the content is null try to load previous
                                // or next page.
                                if (bytes == null) {
                                    // Backward modes step to the page before and forward modes to
                                    // the page after, so an empty content file is passed over in
                                    // the reading direction.
                                    if (changePageMode == ReadActivity.sPrePage
                                            || changePageMode == ReadActivity.sPreChapter) {
                                        loadPrePage();
                                    }
                                    if (changePageMode == ReadActivity.sNextPage
                                            || changePageMode == ReadActivity.sNextChapter) {
                                        loadNextPage();
                                    }
                                } else {
                                    // A non-empty page goes to the HTML parser, with this thread
                                    // as the ParseResult giving its load type, mode and stop
                                    // state.
                                    doParseHtmlForSelf(this);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // Any IOException, including a missing .ncx parent path, shows a read-failure
                // toast and finishes the activity.
                ToastUtil.showToast(mContext, "读取本地图书失败");
                mContext.finish();
            } catch (Exception e) {
                // Any other exception is reported as failure code -300 with the exception text.
                if (loadType == 1) {
                    mManuactionListener.loadFial(-300, e.toString());
                } else {
                    mAutoactionListener.loadFial(-300, e.toString());
                }
            }
        }

        @Override
        public int getLoadType() {
            return loadType;
        }

        @Override
        public int getChangePageMode() {
            return changePageMode;
        }

        @Override
        public boolean getIsStop() {
            // Reads the loader's shared stop flag, so a stop requested after this thread was
            // created is still seen.
            return mIsStop;
        }
    }

    @Override
    protected void setPrePageUrl() {
        mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.chapterOrder;
        // The previous page is the one before the first loaded page of the chapter; with pages 3
        // to 5 loaded, page 2 is requested.
        mReadChapter.mPageOrder = mFirstPageOrder - 1;
    }

    @Override
    protected void setNextPageUrl() {
        mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.chapterOrder;
        // The next page follows the last loaded page; with pages 3 to 5 loaded, page 6 is
        // requested.
        mReadChapter.mPageOrder = mLastPageOrder + 1;
    }

    @Override
    protected void setPreChapterUrl() {
        // The previous chapter opens at its last page: four content entries give page order 3.
        // Without a parsed .ncx the cached point is used, and a missing cache file falls back to
        // page 0.
        mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.PrevChapter.chapterorder;
        if(mOffLineChapter != null){
        mReadChapter.mPageOrder = mOffLineChapter.getChapterInfoByChapterOrder(
                mReadChapter.chapterOrder).content.size() - 1;
        }else{
            NavPoint  point = getPointByPath(filename, mReadChapter.chapterOrder + "");
            if(point != null){
                mReadChapter.mPageOrder = point.content.size() - 1;
            }else{
                mReadChapter.mPageOrder = 0;
            }
        }
    }

    @Override
    protected void setNextChapterUrl() {
        mReadChapter.chapterOrder = mCurrentNetGetChapterInfo.NextChapter.chapterorder;
        // The next chapter always opens at its first page.
        mReadChapter.mPageOrder = 0;
    }

    @Override
    public ReadChapter getCurChapterInfo() {
        try {
            // Marks the chapter as local and not downloaded, and uses the chapter order as its id,
            // so order 7 becomes "7". Any exception makes the method return null.
            ReadChapter data = super.getCurChapterInfo();
            data.mContentType = "6";
            data.isLocal = true;
            data.isDownLoad = false;
            data.mChapterId = data.chapterOrder + "";
            return data;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onDestory() {
        // Drops the cached point list and the parsed .ncx before the superclass cleans up.
        if (mAllPoints != null) {
            mAllPoints = null;
        }
        if (mOffLineChapter != null) {
            mOffLineChapter = null;
        }
        super.onDestory();
    }

    @Override
    public void AddSystemBookMark() {
        super.AddSystemBookMark();
    }

    @Override
    public Intent getChapterIntent() {
        // The chapter list opens through ListBrowserActivity, backed by EpubChapterDataLoader and
        // the reader chapter list layout.
        Intent chapterIntent = ListBrowserActivity.getLaunchMeIntent(mContext,
                EpubChapterDataLoader.class.getName());
        IntentUtil.setLayoutID(chapterIntent, R.layout.reader_chapterlist_layout);
        return chapterIntent;
    }

    @Override
    public Bitmap getBitmap() {
        // The image for the current mImgSrc is read from the book's zip; it is null when either
        // the source or the book path is empty.
        if (Utils.isEmpty(mImgSrc) || Utils.isEmpty(mReadChapter.path)) {
            return null;
        }
        return ReaderUtil.getZipImg(mImgSrc, mReadChapter.path);
    }

    @Override
    public String processUrl(String url) {
        if (Utils.isEmpty(mImgSrc) || Utils.isEmpty(mReadChapter.path)) {
            return url;
        }
        // The image is extracted into a cache directory named after the book. The original url is
        // returned when inputs are empty or no saved path comes back.
        String ret = ReaderUtil.saveZipImg(GlobalData.getCachePath() + filename, mImgSrc,
                mReadChapter.path);
        return ret == null ? url : ret;
    }

    @Override
    public boolean ifShowMiddleController() {
        return false;
    }

    protected boolean isPointCacheExist(String filename, String n) {
        // An empty chapter order returns false; otherwise chapter 12 is looked up at the book info
        // path with "12" appended.
        if (Utils.isEmpty(n)) {
            return false;
        }
        File file = new File(GlobalData.getOffLineBookInfoPath(filename) + n);
        return file.exists();
    }

    /**
     * 获取某本epub书缓存的所有章节节点，按playOrder排序
     */
    public static Vector<NavPoint> getAllPointByContentid(String contentid) {
        Vector<NavPoint> vector = new Vector<NavPoint>();
        File file = new File(GlobalData.getOffLineBookInfoPath(contentid));
        File[] files = file.listFiles();
        // Files are ordered by the play order decoded from each file, and each comparison reads
        // both files again. Files that cannot be decoded compare as equal and are dropped by the
        // loop below.
        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                int order = 0;
                NavPoint lpoint = getPointByFile(lhs);
                NavPoint rpoint = getPointByFile(rhs);
                if (lpoint != null && rpoint != null) {
                    // Only the sign of the play order difference is returned, as -1, 0 or 1.
                    int value = lpoint.playOrder - rpoint.playOrder;
                    if (value < 0) {
                        order = -1;
                    } else if (value > 0) {
                        order = 1;
                    }
                }
                return order;
            }
        });
        for (File f : files) {
            NavPoint point = getPointByFile(f);
            if (point != null) {
                vector.add(point);
            }
        }
        return vector;
    }

    /**
     * Reads the whole file in 10240-byte chunks and decodes a NavPoint from the bytes. A missing
     * or unreadable file is logged and returns null, and the stream is closed in either case.
     */
    public static NavPoint getPointByFile(File f) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int len;
        byte[] bytes = new byte[10240];
        try {
            inputStream = new FileInputStream(f);
            while ((len = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, len);
            }
            NavPoint cookie = new NavPoint();
            cookie.byteToInstance(outputStream.toByteArray());
            return cookie;
        } catch (FileNotFoundException e) {
            AspLog.e(TAG, "error msg=", e);
        } catch (IOException e) {
            AspLog.e(TAG, "error msg=", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static NavPoint getPointByPath(String filename, String n) {
        // Chapter n's cache file is the book info path with n appended, without a separator.
        File f = new File(GlobalData.getOffLineBookInfoPath(filename) + n);
        return getPointByFile(f);
    }

    @Override
    public String getBookName() {
        // The title comes from the parsed .ncx; if this loader read only cached chapters, an empty
        // string is returned.
        if (mOffLineChapter != null) {
            return mOffLineChapter.docTitle;
        }
        return "";
    }

}
