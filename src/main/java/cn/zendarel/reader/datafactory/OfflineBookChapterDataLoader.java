/*
 * Lists the chapters of an offline copy of an online book, keyed by the content id carried in the
 * intent. When the local book-info folder for that id holds navigation points, they are listed
 * through the base loader. Otherwise the activity's intent is rewritten on the main thread to
 * point at the online chapter list URL. It also sets OnlineBookChapterDataFactory as the data
 * factory and uses the older chapter list layout. The activity is then refreshed so the list is
 * fetched online.
 */
package cn.zendarel.reader.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.zendarel.reader.R;
import cn.zendarel.reader.datamodule.BookChannelRequestId;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NavPoint;

import java.io.File;
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.util.Utils;

import reader.framework.loader.EpubContentLoader;

public class OfflineBookChapterDataLoader extends LocalBookChapterDataLoader
{
    
    public OfflineBookChapterDataLoader(Activity caller,
            ListItemListener listener)
    {
        super(caller, listener);
    }
    
    @Override
    public void doOtherIfEmptyData()
    {
        // 直接转向在线获取章节目录页
        final OfflineBookChapterDataLoader loader = this;
        
        // The base loader calls this from its background thread, so the intent change and refresh
        // are posted to the main looper.
        new Handler(mCallerActivity.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent i=mCallerActivity.getIntent();
                // The URL is built from the chapter-list request id and the content id taken from
                // the intent.
                IntentUtil.setContentUrl(i,BookChannelRequestId.getInstance(loader.mCallerActivity).getUrlByRequestidAndContentID(BookChannelRequestId.BOOKDETAILLIST_REQUESTID,
                    loader.chapter.mContentId));
                IntentUtil.setContentFactoryClass(i, OnlineBookChapterDataFactory.class.getName());
                IntentUtil.setLayoutID(i, R.layout.reader_chapterlist_layout_old);
                ((ListBrowserActivity) loader.mCallerActivity).doRefresh();
            }
        });
    }

    @Override
    protected boolean isCurrentChapter(ChapterInfo chapter)
    {
        // As with EPUB books, the current chapter is found by play order.
        if (chapter.chapterOrder == this.chapter.chapterOrder)
        {
            return true;
        }
        return false;
    }

    @Override
    protected Vector<NavPoint> getAllChapterInfo()
    {
        File f=new File(GlobalData.sOffLineBookPath+"bookinfo/"+chapter.mContentId);
        // Returns null, which triggers the online fallback, unless the folder exists, is non-empty
        // and the content id is not empty.
        if(f.exists() && f.list().length>0 && !Utils.isEmpty(chapter.mContentId))
            return EpubContentLoader.getAllPointByContentid(chapter.mContentId);
        return null;
    }
}
