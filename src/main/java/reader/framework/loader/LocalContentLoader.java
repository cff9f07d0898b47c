/*
 * Opens a book file from local storage for the reading screen and moves through it chapter by
 * chapter. A background thread from getThread checks that the file exists, has the activity's page
 * factory open it, and fills a one-page chapter record. It then reports success to the listener
 * and starts a second thread that builds the chapter list. Chapter jumps set the factory's buffer
 * start and end to a stored chapter offset and redraw. The factory field is shared by the loader
 * thread, the chapter thread and the UI-facing methods.
 */
package reader.framework.loader;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.zendarel.reader.ReadActivity;
import cn.zendarel.reader.datafactory.TxtChapterDataLoader;
import cn.zendarel.reader.datamodule.NBookmark;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.datamodule.NetGetChapterInfo;
import cn.zendarel.reader.datamodule.ReadChapter;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.ToastUtil;

import reader.framework.control.LocalPageFactory;

public class LocalContentLoader extends AbstractLocalContentLoader {

    /**
     * Fetched from the ReadActivity on the first load and null until then, which onDestory checks.
     */
    private LocalPageFactory mFactory;

    /**
     * Zeroes the chapter's page order and the first and last page orders, so page counting for the
     * book starts at zero.
     */
    public LocalContentLoader(Activity activity, ReadChapter chapter) {
        super(activity, chapter);
        chapter.mPageOrder = 0;
        mFirstPageOrder = 0;
        mLastPageOrder = 0;
    }

    final class LoadLocalContentThread extends MyThread {
        private LocalContentLoader loader;

        private LoadLocalContentThread() {
            super();
            loader = LocalContentLoader.this;
        }

        public final boolean isCommonPage() {
            return false;
        }

        public final void run() {
            super.run();
            // preLoad is signalled before any file access. In the missing-file branch the loader
            // shows a notice and finishes the activity without calling loadSuccess.
            loader.mManuactionListener.preLoad();
            if (loader.mFactory == null) {
                loader.mFactory = (LocalPageFactory) ((ReadActivity) loader.mContext).getPageFactory();
            }
            if (!new File(loader.mReadChapter.path).exists()) {
                ToastUtil.showToast(loader.mContext, "该本地图书已被删除,无法阅读");
                loader.mContext.finish();
            } else {
                try {
                    loader.mFactory.openbook(loader.mReadChapter.path);
                } catch (IOException e) {
                    ToastUtil.showToast(loader.mContext, "读取本地图书失败");
                    loader.mContext.finish();
                    e.printStackTrace();
                }
                // Builds a fresh chapter record with no previous or next chapter and a total of
                // one page.
                loader.mCurrentNetGetChapterInfo = new NetGetChapterInfo();
                loader.mCurrentNetGetChapterInfo.NextChapter = null;
                loader.mCurrentNetGetChapterInfo.PrevChapter = null;
                loader.mCurrentNetGetChapterInfo.totalPage = 1;
                loader.mCurrentNetGetChapterInfo.chapterName = "";
                ((ReadActivity) loader.mContext).setComplete(true);
                loader.mManuactionListener.loadSuccess(loader.mChangePageMode, "", false);
                // Chapter list building starts only after loadSuccess has been reported.
                loader.loadChapter();
            }
        }
    }

    protected AbstractLocalContentLoader.MyThread getThread() {
        return new LoadLocalContentThread();
    }

    /**
     * Runs AutoGenerateChapter on its own thread, so the caller, the loader thread, returns
     * without waiting for it.
     */
    protected void loadChapter() {
        new Thread(new Runnable() {
            public final void run() {
                LocalContentLoader.this.mFactory.AutoGenerateChapter();
            }
        }).start();
    }

    public void cancelLoadContent() {
    }

    protected NBookmark getBookMark() {
        return null;
    }

    public boolean canPresent() {
        return false;
    }

    public ReadChapter getCurChapterInfo() {
        try {
            // Starts from the superclass record and overlays local-book data: the activity's
            // current page start as the offset, and the progress percentage in the name. Any
            // exception, for example a context that is not a ReadActivity, makes the method return
            // null.
            ReadChapter chapterInfo = super.getCurChapterInfo();
            chapterInfo.path = this.mReadChapter.path;
            chapterInfo.mOffset = ((ReadActivity) this.mContext).getPageStartPosition();
            chapterInfo.isLocal = true;
            chapterInfo.mContentType = "6";
            chapterInfo.mLogoUrl = "";
            chapterInfo.mChapterName = "全书进度"
                    + ((ReadActivity) this.mContext).getPageProgress() + "%";
            chapterInfo.mContentId = this.mReadChapter.mBookName;
            return chapterInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public void onDestory() {
        super.onDestory();
        // The factory exists only once the loader thread has run, so parsing is stopped only when
        // the factory was created.
        if (this.mFactory != null)
            this.mFactory.stopParse();
    }

    public void AddSystemBookMark() {
        super.AddSystemBookMark();
    }

    public String getCurChapterName() {
        if (this.mReadChapter != null) {
            return this.mReadChapter.mBookName;
        }

        return null;
    }

    public Intent getChapterIntent() {
        return ListBrowserActivity.getLaunchMeIntent(this.mContext, TxtChapterDataLoader.class.getName());
    }

    public void loadPreChapter() {
        // Does nothing until the factory reports that parsing is complete. With currentOrder 3,
        // targetOrder is 2 and both buffer bounds are set to entry 2's offset, so the next redraw
        // starts at that chapter. At order 0 a notice is shown instead.
        if (this.mFactory.isParseComplete()) {
            int currentOrder = this.mFactory.getcurrentchapterorder();
            Vector<NavPoint> chapterInfos = this.mFactory.getChapterInfos();
            if (currentOrder > 0) {
                LocalPageFactory factory = this.mFactory;
                int targetOrder = currentOrder - 1;
                factory.m_mbBufBegin = chapterInfos.get(targetOrder).offset;
                this.mFactory.m_mbBufEnd = this.mFactory.m_mbBufBegin;
                ((ReadActivity) this.mContext).invalidateSurfaceView();
                ((ReadActivity) this.mContext).getMenuBarManager().showPageProgress();
            } else {
                ToastUtil.showToast(this.mContext, "已经是第一章");
            }
        }
    }

    public void loadNextChapter() {
        if (this.mFactory.isParseComplete()) {
            int currentOrder = this.mFactory.getcurrentchapterorder();
            Vector<NavPoint> chapterInfos = this.mFactory.getChapterInfos();
            // With 5 chapters the last index is 4, so from order 4 the notice is shown and the
            // position does not move.
            if (currentOrder < chapterInfos.size() - 1) {
                LocalPageFactory factory = this.mFactory;
                int targetOrder = currentOrder + 1;
                factory.m_mbBufBegin = chapterInfos.get(targetOrder).offset;
                this.mFactory.m_mbBufEnd = this.mFactory.m_mbBufBegin;
                ((ReadActivity) this.mContext).invalidateSurfaceView();
                ((ReadActivity) this.mContext).getMenuBarManager().showPageProgress();
            } else {
                Toast.makeText(this.mContext, "已经是最后一章", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean ifShowMiddleController() {
        return false;
    }

    public void loadNewChapterContent() {
        // Both bounds take the stored offset narrowed to int. The offset is then reset to 0, so a
        // later call starts from 0 instead of reusing it. Cached line text is cleared before the
        // superclass reload.
        mFactory.m_mbBufBegin = (int) this.mReadChapter.mOffset;
        mFactory.m_mbBufEnd = (int) this.mReadChapter.mOffset;
        mReadChapter.mOffset = 0;
        mFactory.clearAllLineText();
        super.loadNewChapterContent();
    }

}
