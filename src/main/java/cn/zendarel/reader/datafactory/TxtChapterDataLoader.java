/*
 * Lists the chapters of a plain-text book whose chapters are found by a separate parser. Points
 * are read from a book-info entry named after the book file without its extension, or from a
 * "_temp" entry while parsing is still under way. If parsing is not finished when the activity is
 * created, a receiver collects new chapters, each sent in its own broadcast as a serialized
 * navigation point. The accumulated batch is pushed to the list every 50 chapters, and once more
 * when the parse-complete broadcast arrives. The current chapter is the one whose half-open offset
 * range contains the reading offset.
 */
package cn.zendarel.reader.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NavPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.FileUtil;

import reader.framework.loader.EpubContentLoader;

public class TxtChapterDataLoader extends LocalBookChapterDataLoader
{
    private BroadcastReceiver mParseChapterResultReceiver;
    /**
     * Created only when parsing is unfinished, and the receiver is registered only then, so it is
     * non-null whenever the receiver runs.
     */
    private List<AbstractListItemData> mTemp;
    /**
     * Counts chapters received by broadcast and drives the every-50 batching.
     */
    private int mIndex;
    /**
     * Set as a side effect of checkIfChaptersGenerated.
     */
    private String mBookName;
    public TxtChapterDataLoader(Activity caller, ListItemListener listener)
    {
        super(caller, listener);
    }
    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);
        // The receiver is registered only while chapters are still being generated.
        if(!checkIfChaptersGenerated())
        {
            mTemp=new ArrayList<AbstractListItemData>();
            registerParseChapterResultReceiver();
        }
    } 
    
    @Override
    public void onActivityDestroy()
    {
        super.onActivityDestroy();
        unregisterParserChapterResultReceiver();
    }
    
    @Override
    protected Vector<NavPoint> getAllChapterInfo()
    {
        // The condition is evaluated first, and it sets mBookName before the name is used. For
        // example, "novel.txt" reads "novel" once generation is done and "novel_temp" otherwise.
        return EpubContentLoader.getAllPointByContentid(checkIfChaptersGenerated() ? mBookName : (mBookName+"_temp"));
    }

    public void registerParseChapterResultReceiver()
    {
        if (mParseChapterResultReceiver == null)
        {
            mParseChapterResultReceiver = new TxtChapterParseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(GlobalData.PARSECHAPTER_COMPLETE_ACTION);
            // This second action carries one new chapter per broadcast.
            filter.addAction("create.newchapter");
            mCallerActivity.registerReceiver(
                    mParseChapterResultReceiver, filter);
        }
    }
    
    public void unregisterParserChapterResultReceiver()
    {
        // The receiver never clears this field, so it stays registered until this call in
        // onActivityDestroy.
        if (mParseChapterResultReceiver != null)
        {
            mCallerActivity
                    .unregisterReceiver(mParseChapterResultReceiver);
        }
    }
    
    final class TxtChapterParseReceiver extends BroadcastReceiver
    {
           private TxtChapterDataLoader loader;
           TxtChapterParseReceiver(){
        	   loader = TxtChapterDataLoader.this;
           }
           
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if(GlobalData.PARSECHAPTER_COMPLETE_ACTION.equals(action))
                {
                    // The whole accumulated list is passed again, the same list object used for
                    // earlier batches.
                    if(loader.mTemp!=null && loader.mTemp.size()>0)
                    {
                        ((ListBrowserActivity)loader.mCallerActivity).addListView(loader.mTemp, true);
                    }
                }
                else if("create.newchapter".equals(action))
                {
                    // The "chapter" extra is decoded by NavPoint.byteToInstance. A broadcast
                    // without it is ignored and not counted.
                    byte[] point=intent.getByteArrayExtra("chapter");
                    if(point!=null)
                    {
                        NavPoint p=new NavPoint();
                        p.byteToInstance(point);
                        ChapterInfo chapterInfo=new ChapterInfo();
                        chapterInfo.chapterid=p.id;
                        chapterInfo.chaptername=p.navLabel;
                        chapterInfo.chapterOrder=p.playOrder;
                        chapterInfo.offset=p.offset;
                        chapterInfo.end=p.end;
                        loader.mTemp.add(loader.new LocalReaderChapterItemData(loader.mCallerActivity,chapterInfo));
                        loader.mIndex=loader.mIndex+1;
                        // Pushes after the 50th, 100th chapter and so on. Chapters past the last
                        // multiple of 50 show only when the complete broadcast arrives.
                        if(loader.mIndex%50==0)
                        {
                            ((ListBrowserActivity)loader.mCallerActivity).addListView(loader.mTemp, true);
                        }
                    }
                }
            }
    }
    
    @Override
    protected boolean isCurrentChapter(ChapterInfo chapter)
    {
           // The range is half-open. Reading offset 100 matches a chapter spanning 100 to 250, not
           // one spanning 0 to 100.
           if(this.chapter.mOffset>=chapter.offset && this.chapter.mOffset<chapter.end)
           {
               return true;
           }
        return false;
    }
    
    /**
     * Chapters count as generated only when no temp entry exists and the final entry does. A
     * remaining temp entry means parsing is still in progress, even if the final entry exists.
     */
    private boolean checkIfChaptersGenerated()
    {
        mBookName=FileUtil.getFileNameWithoutExtension(chapter.mBookName);
        File f=new File(GlobalData.getOffLineBookInfoPath(mBookName+"_temp", false));
        return !f.exists() && (new File(GlobalData.getOffLineBookInfoPath(mBookName, false))).exists();
    }
    /**
     * Left empty, so no no-match item is shown. The list stays as it was cleared at the start
     * while broadcasts fill it.
     */
    @Override
    protected void doOtherIfEmptyData()
    {
    }
}
