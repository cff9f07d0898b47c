/*
 * Parses a chapter list response into rows, flattening the chapters of every volume into one list
 * in order. The constructor reads an optional last-read chapter from the EXTRA_LASTCHAPTER intent
 * extra and adds top padding to the list. readItems puts that chapter first as a
 * LastChapterItemData row, but only on the first page. getPageInfo and isFirstPage depend on
 * mChapterInfos as set by the latest readItems call.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.widget.ListView;

import cn.zendarel.book.datamodule.ChapterData;
import cn.zendarel.book.itemdata.LastChapterItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.reader.dataitem.ReaderChapterItemData;
import cn.zendarel.reader.datamodule.ChapterInfo;
import cn.zendarel.reader.datamodule.VolumnData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;

public class ReaderChapterDataFactory extends AbstractJsonListDataFactory {
	private ChapterData mChapterInfos ;
	private ChapterInfo mLastChapterInfo ;
    public static final String EXTRA_LASTCHAPTER = "last.chapter";

	public ReaderChapterDataFactory(Activity activity, Collection downloads) {
		super(activity, downloads);
		// Null when the caller passes no last chapter, and then no leading row is added.
		mLastChapterInfo = mCallerActivity.getIntent().getParcelableExtra(EXTRA_LASTCHAPTER);
	    if (mCallerActivity instanceof ListBrowserActivity) {
	    	ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
	        listView.setPadding(0, (int)mCallerActivity.getResources().getDimension(R.dimen.list_left_padding), 0, 0);
	        listView.setClipToPadding(false);
	    }
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		mChapterInfos = new ChapterData();
		reader.readObject(mChapterInfos);
		List<AbstractListItemData> lst = new ArrayList<AbstractListItemData>();
		// A response without volumes gives an empty list, with no last-chapter row either.
		if(mChapterInfos.volumnInfoList != null){
			List<ChapterInfo> chapterinfos = getChapterInfo(mChapterInfos);
			// isFirstPage reads the page info just parsed above, so the check must come after
			// readObject.
			if(isFirstPage() && mLastChapterInfo != null){
				lst.add(new LastChapterItemData(mCallerActivity, mLastChapterInfo));
			}
			for(ChapterInfo chapterInfo : chapterinfos){
				lst.add(new ReaderChapterItemData(mCallerActivity, chapterInfo));
			}
		}
		return lst;
	}
	
	/**
	 * Keeps volume order and chapter order within each volume. Volumes of 3 and 2 chapters give 5
	 * entries, starting with the first volume's first chapter.
	 */
	private List<ChapterInfo> getChapterInfo(ChapterData chaptInfos){
		VolumnData[] volumeInfos = chaptInfos.volumnInfoList ;
		List<ChapterInfo> chapterInfoList = new ArrayList<ChapterInfo>() ;
		for(VolumnData volumnInfo : volumeInfos){
			for(ChapterInfo chapterInfo : volumnInfo.chapterinfolist){
				chapterInfoList.add(chapterInfo);
			}
		}
		return chapterInfoList ;
	}
	
	/**
	 * Counts as the first page when the response has no page info, or when the activity reports a
	 * page count of 1.
	 */
	protected boolean isFirstPage() {
        PageInfo pageInfo = getPageInfo();
        if (pageInfo != null) {
            if (mCallerActivity instanceof ListBrowserActivity) {
                if (((ListBrowserActivity) mCallerActivity).getPageCount() == 1) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

	@Override
	public PageInfo getPageInfo() {
		return mChapterInfos != null ? mChapterInfos.pageInfo : null;
	}
}
