/*
 * Lists the chapters of a locally stored EPUB book by reading the navigation points kept in the
 * offline book-info folder named after the book file. The entry whose play order matches the
 * chapter being read is marked as current. While the activity is alive, a broadcast receiver waits
 * for the action that signals chapter info has been saved. On the first such broadcast it
 * unregisters itself and asks the list activity to refresh. It is registered in onActivityCreate
 * and removed in onActivityDestroy.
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
import java.util.Vector;

import elmero.uiframe.activity.ListBrowserActivity;

import reader.framework.loader.EpubContentLoader;

public class EpubChapterDataLoader extends LocalBookChapterDataLoader
{
      private BroadcastReceiver mParseChapterResultReceiver;
    
      public EpubChapterDataLoader(Activity caller, ListItemListener listener)
      {
          super(caller,listener);
      }
    @Override
    protected Vector<NavPoint> getAllChapterInfo()
    {
        // The content id is the file name between the last slash and the last dot. For example,
        // "/sdcard/books/abc.epub" gives "abc", which then names the book-info folder.
        String contentid=chapter.path.substring(chapter.path.lastIndexOf("/")+1,chapter.path.lastIndexOf("."));
        File f=new File(GlobalData.sOffLineBookPath+"bookinfo/"+contentid);
        // Points are read only when the folder exists and holds at least one entry. Returning null
        // sends the base loader down its empty-data path.
        if(f.exists() && f.list().length>0)
            return EpubContentLoader.getAllPointByContentid(contentid);
        return null;
    }
    @Override
    protected boolean isCurrentChapter(ChapterInfo chapter)
    {
           // Matching is on play order alone, so every entry that shares the current chapter's
           // order is treated as current.
           if(chapter.chapterOrder==this.chapter.chapterOrder)
           {
               return true;
           }
        return false;
    }
    
    public void registerParseChapterResultReceiver() {
        // The null check stops repeated calls from registering a second receiver.
        if (mParseChapterResultReceiver == null) {
            mParseChapterResultReceiver = new EpubChapterParseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(GlobalData.SAVECHAPTERINFO_COMPLETE_ACTION);
            mCallerActivity.registerReceiver(mParseChapterResultReceiver, filter);
        }
    }

    public void unregisterParserChapterResultReceiver() {
        // The receiver nulls this field once it has fired, so after a broadcast has arrived this
        // call does nothing.
        if ( mParseChapterResultReceiver != null) {
            mCallerActivity.unregisterReceiver(mParseChapterResultReceiver);
        }
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
         super.onActivityCreate(savedInstanceState);
         registerParseChapterResultReceiver();
    } 
    
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        unregisterParserChapterResultReceiver();
    }
    
    final class EpubChapterParseReceiver extends BroadcastReceiver
    {
    		private EpubChapterDataLoader loader;
    		EpubChapterParseReceiver(){
    			loader = EpubChapterDataLoader.this;
    		}
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                // The receiver unregisters on its first broadcast, so each registration triggers
                // only one refresh. Nulling the field keeps the destroy hook from unregistering it
                // a second time.
                if (mParseChapterResultReceiver != null) {
                    mCallerActivity.unregisterReceiver(mParseChapterResultReceiver);
                    mParseChapterResultReceiver = null;
                }
                // list更新数据
                ((ListBrowserActivity)mCallerActivity).doRefresh();
            }
    }
}
