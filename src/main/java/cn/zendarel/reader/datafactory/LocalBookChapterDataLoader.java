/*
 * Base for loaders that build a chapter list from the navigation points of a book stored on the
 * device. The constructor reads the chapter being read from the caller's intent. startLoader then
 * works on a new thread: it clears the list, fetches the points through the subclass's
 * getAllChapterInfo, turns each point into a ChapterInfo wrapped in a list item, and hands the
 * whole list to the listener. Subclasses decide which entry is current, and setSelectChapter
 * scrolls to that entry on the main thread. When no points are found, doOtherIfEmptyData runs
 * instead; by default it shows a single no-match item.
 */
package cn.zendarel.reader.datafactory;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.dataitem.ReaderChapterItemData;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.datamodule.ReadChapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.proto.PageInfo;

public abstract class LocalBookChapterDataLoader extends AsyncListDataLoader
{
    /**
     * Built from the caller's intent in the constructor. Subclasses compare list entries against
     * it to find the current chapter.
     */
    protected ReadChapter chapter;
    /**
     * Cached once a fetch returns non-null, so later startLoader calls reuse it. A null result is
     * fetched again on the next call.
     */
    protected Vector<NavPoint> mAllPoints;
    public LocalBookChapterDataLoader(Activity caller, ListItemListener listener)
    {
        super(caller,listener);
        chapter=ReadChapter.fromIntent(caller.getIntent());
    }
    @Override
    public void startLoader()
    {
         // getAllChapterInfo and the listener calls run on this background thread. Only the list
         // selection is posted back to the main thread.
         new Thread(new Runnable(){
             @Override
             public void run()
             {
                mListener.onEmptyListItem();
                ((ListBrowserActivity)mCallerActivity).hideErrorMsg();
                if(mAllPoints==null)
                {
                    mAllPoints=getAllChapterInfo();
                }
                List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
                if(mAllPoints!=null && mAllPoints.size()>0)
                {
                    for(int i=0;i<mAllPoints.size();i++)
                    {
                        if(i>=mAllPoints.size())
                        {
                            break;
                        }
                        NavPoint p=mAllPoints.get(i);
                        // Null points produce no list item.
                        if(p==null)
                        {
                            continue;
                        }
                        ChapterInfo chapterInfo=new ChapterInfo();
                        chapterInfo.chapterid=p.id;
                        chapterInfo.chaptername=p.navLabel;
                        chapterInfo.chapterOrder=p.playOrder;
                        chapterInfo.offset=p.offset;
                        chapterInfo.end=p.end;
                        // isCurrent is set after the item is built, on the same ChapterInfo
                        // instance that was passed to it.
                        items.add(new LocalReaderChapterItemData(mCallerActivity,chapterInfo));
                        if(isCurrentChapter(chapterInfo))
                        {
                            chapterInfo.isCurrent=true;
                            // Each matching entry posts its own selection. Posts run in order, so
                            // the last match is the one left selected.
                            setSelectChapter(i);
                        }
                    }
                    // The listener receives the full list in one call, with null page info because
                    // the list is not paged.
                    mListener.onListItemReady(items, null);
                }
                else
                {
                    doOtherIfEmptyData();
                }
             }
        }).start();
    }
    
    /**
     * Default empty handling is one no-match item with the empty message and icon. Subclasses
     * override this to fall back elsewhere or to wait.
     */
    protected void doOtherIfEmptyData()
    {
        List<AbstractListItemData> items=new ArrayList<AbstractListItemData>();
        NoMatchListItemData noMatchItem = new NoMatchListItemData(mCallerActivity, R.string.empty_msg,  R.drawable.readorder_empty_icon);
        items.add(noMatchItem);
        mListener.onListItemReady(items,null);
    }
    protected abstract boolean isCurrentChapter(ChapterInfo chapter);
  
    protected abstract Vector<NavPoint> getAllChapterInfo();
    
    /**
     * When called off the UI thread, the method reposts itself to the main looper. There the
     * UI-thread check passes, and the list scrolls so that position sits at the top.
     */
    protected void setSelectChapter(final int position)
    {
        if(((ListBrowserActivity)mCallerActivity).isUIThread())
        {
            ((ListBrowserActivity)mCallerActivity).getListView().setSelectionFromTop(position, 0);
        }
        else
        {
            new Handler(mCallerActivity.getMainLooper()).post(new Runnable(){
                @Override
                public void run()
                {
                    setSelectChapter(position);
                }
            });
        }
    }
    
    /**
     * Does nothing, so a load thread that has already started runs to completion.
     */
    @Override
    public void cancel()
    {
    }
    @Override
    public PageInfo getPageInfo()
    {
        return null;
    }
    
    /**
     * After the base binding, the chapter name is written into the bookdetailchaptername view.
     */
    public final class LocalReaderChapterItemData extends ReaderChapterItemData { 
        public LocalReaderChapterItemData(Context context, ChapterInfo chapter) {
                super(context, chapter);
        }
        @Override
        public final void updateView(View view, int position, ViewGroup group) {
        	super.updateView(view, position, group);
            TextView cname=(TextView)view.findViewById(R.id.bookdetailchaptername);
            cname.setText(mChapterInfo.chaptername);
        }
    }
}
