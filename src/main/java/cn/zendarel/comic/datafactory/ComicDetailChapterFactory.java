/*
 * Supplies the chapter grid for a comic's detail page. It sets up the host GridView, turns the
 * chapter list read from JSON into item data, and handles chapter taps. A tap either opens or
 * plays the chapter, or starts its download, depending on the isWatchMe intent flag. The factory
 * is also the download-progress listener. A receiver registered in onActivityCreate and
 * unregistered in onActivityDestroy sends it each update, which it passes to DownloadUtils before
 * refreshing the pending-download badge.
 */
package cn.zendarel.comic.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zendarel.cartoon.itemdata.CartoonChapterListItemDataV2;
import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.download.DownloadManager;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;

public class ComicDetailChapterFactory extends AbstractJsonListDataFactory implements CartoonChapterListItemDataV2.ChapterManager, DownloadProgressStdReceiver.UpdateProgressListener {
	ChapterData data = null;
	protected ComicChapters mChapters = null;
	/**
	 * Created once and never cleared, so each call to readItems appends to what earlier calls
	 * added.
	 */
	protected List<AbstractListItemData> chapterItems = new ArrayList<AbstractListItemData>();
	private DownloadProgressStdReceiver mDownloadProgressReceiver;
	GridView mGridView;
	/**
	 * Index of the first chapter turned into an item; it defaults to 0, and any value outside 0 to
	 * items.length - 1 produces no chapter items.
	 */
	protected int mChapterOffset;
	private boolean isWatchMe;
	PageInfo mPageInfo;
	private String mTitle;
	protected String mIconUrl;

	public ComicDetailChapterFactory(Activity caller) {
		super(caller);
		init();
	}

	public ComicDetailChapterFactory(Activity caller, Collection defaultItems) {
		super(caller, defaultItems);
		init();
	}

	public void init() {
		new BlackTitleBarDecorator().setup(mCallerActivity);
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);

		// Assumes the caller is a ListBrowserActivity whose list view is a GridView, otherwise the
		// cast throws ClassCastException.
		mGridView = (GridView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
		mGridView.setNumColumns(5);
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGridView.setClipToPadding(true);
		mGridView.setPadding(1, 1, 1, 1);
		// A fully transparent selector hides the pressed-cell highlight.
		mGridView.setSelector(new ColorDrawable(0x00000000));

		
		Intent intent = mCallerActivity.getIntent();
		// With no extra present, the screen defaults to watch mode rather than download mode.
		isWatchMe = intent.getBooleanExtra("isWatchMe", true);
		mTitle = (intent != null) ? IntentUtil.getTitleText(intent) : "目录";
		mCallerActivity.setTitle(mTitle);
		mIconUrl = (intent != null) ? intent.getStringExtra("ICONURL") : "";
		ProgressBar loadingview = (ProgressBar) mCallerActivity.findViewById(R.id.loadingbar);
		
	}

	@Override
	public void onActivityCreate(Bundle icicle) {
		super.onActivityCreate(icicle);
		View cache = mCallerActivity.findViewById(R.id.cache_container_layout);
		View comic_chapter_container_layout = mCallerActivity.findViewById(R.id.comic_chapter_container_layout);
		View definitioncontainer = mCallerActivity.findViewById(R.id.definitioncontainer);
		if(definitioncontainer != null){
			definitioncontainer.setVisibility(View.GONE);
		}
		// Watch mode shows the chapter container and hides the cache area. Download mode does the
		// reverse, wires the download entrance and shows the pending-download badge.
		if (isWatchMe) {
			if (cache != null) {
				cache.setVisibility(View.GONE);
			}
			if (comic_chapter_container_layout != null) {
				comic_chapter_container_layout.setVisibility(View.VISIBLE);
			}
		} else {
			if (cache != null) {
				cache.setVisibility(View.VISIBLE);
			}
			if (comic_chapter_container_layout != null) {
				comic_chapter_container_layout.setVisibility(View.GONE);
			}
			ImageView downloadentrance = (ImageView) mCallerActivity.findViewById(R.id.cache_image);
			downloadentrance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LaunchUtil lu = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					// Opens the download manager page, passing along this page's component info.
					lu.launchBrowser("", "miguhui://downloadmanager", bundle, false);
				}
			});
			TextView cache_dot = (TextView) mCallerActivity.findViewById(R.id.cache_dot);
			// The badge shows the count only when it is positive, for example 3 pending shows "3"
			// and 0 hides the badge.
			int undownloadcount = DownloadManager.queryUnDownloadedCount(mCallerActivity);
			if (undownloadcount > 0) {
				cache_dot.setText(undownloadcount + "");
				cache_dot.setVisibility(View.VISIBLE);
			} else {
				cache_dot.setVisibility(View.GONE);
			}
		}
		
		// Paired with the unregister call in onActivityDestroy, so progress updates arrive only
		// while the activity lives.
		DownloadUtils.registerDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
	}
	
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws UniformErrorException, IOException, Exception {
		mChapters = new ComicChapters();
		if (null != reader) {
			// Any parse failure is swallowed, leaving an empty ComicChapters. Its items may then
			// be null, and no chapter items are added.
			try {
				mChapters = new ComicChapters();
				reader.readObject(mChapters);
			} catch (Exception e) {
			}
		}
		// Example: offset 2 with 10 chapters builds items for indices 2 to 9, which is 8 items.
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0 && mChapterOffset < mChapters.items.length) {
			for (int i = mChapterOffset; i < mChapters.items.length; ++i) {
				CartoonChapterListItemDataV2 item = new CartoonChapterListItemDataV2(mCallerActivity, mChapters, mChapters.items[i], this);
				chapterItems.add(item);
			}
		}
		// Applies saved download progress to the items before the list is returned.
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, chapterItems);
		return chapterItems;
	}

	@Override
	public void onActivityDestroy() {
		DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
		super.onActivityDestroy();
	}


	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	@Override
	public boolean isWatchMode() {
		return isWatchMe;
	}

	@Override
	public boolean isHistorical(ChapterData chapterdata) {
		return false;
	}

	@Override
	public boolean isCurrentChapter(ChapterData chapterdata) {
		return false;
	}

	@Override
	public void openChapter(ChapterData chapterdata, String orderurl) {
		if (chapterdata != null) {
			String title = chapterdata.charptername;
			// Prefixes the chapter name with the page title, for example title "X" and chapter
			// "Ch1" give "X[Ch1]"; with no title the chapter name is used alone.
			if (mTitle != null && !mTitle.isEmpty()) {
				title = mTitle + "[" + title + "]";
			}
			if (isWatchMode()) {
				// Chapters with a non-empty download tag open through the comic plugin with the
				// full chapter list. Other chapters are wrapped in a type 8 Item and passed to
				// PlayUtils.
				if( !TextUtils.isEmpty(chapterdata.downloadtag) ){
					Bundle bundle = ComicActivity.getCartoonBundle(mChapters, chapterdata,null,"");
					LaunchUtil lu = new LaunchUtil(mCallerActivity);
					IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
					lu.launchBrowser("","miguhui://comic_plugin",bundle,true);
				}else{
					Item item=new Item();
					item.name = title;
					item.orderurl = chapterdata.orderurl;
					item.type = 8;
					item.iconurl = mIconUrl;
					
					PlayUtils.doPlayAction(mCallerActivity, null, item, getUniComponentInfo());
				}
			} else {
				// Download mode builds the same kind of Item and starts a comic-type download
				// keyed by the chapter's order URL.
				Item	item	=	new Item();
				item.orderurl	=	chapterdata.orderurl;
				item.name		=	title;
				item.iconurl	=	mIconUrl;
				item.type		=	8;
				DownloadProgressData downloadstate = new DownloadProgressData(DownloadField.RESTYPE_COMIC, chapterdata.orderurl);
				DownloadUtils.doDownloadAction(mCallerActivity, downloadstate, item);
			}
		}
	}

	@Override
	public void updateProgress(DownloadProgressData data) {
		// Every update is forwarded, but the pending count is re-queried only for the WAIT,
		// WAIT_FOR_WIFI, END and DELETED states, so other states skip the query.
		DownloadUtils.updateProgress(mCallerActivity, data);
		if (null != data) {
			int downloadstates = data.mItemState;
			if (downloadstates == DownloadField.WAIT || downloadstates == DownloadField.WAIT_FOR_WIFI
					|| downloadstates == DownloadField.END || downloadstates == DownloadField.DELETED) {
				updateDownloadCount();
			}
		}
	}

	/**
	 * Same badge logic as in onActivityCreate, but it does nothing when the badge view is absent
	 * from the layout.
	 */
	private void updateDownloadCount() {
		TextView downloadcount_text = (TextView) mCallerActivity.findViewById(R.id.cache_dot);
		if (downloadcount_text != null) {
			int undownloadcount = DownloadManager.queryUnDownloadedCount(mCallerActivity);
			if (undownloadcount > 0) {
				downloadcount_text.setText(undownloadcount + "");
				downloadcount_text.setVisibility(View.VISIBLE);
			} else {
				downloadcount_text.setVisibility(View.GONE);
			}
		}
	}
}
