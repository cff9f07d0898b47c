/*
 * Presents a cartoon's chapter catalogue as one row of a list screen. It fetches the chapter list
 * over the network, merges each chapter's download progress from the download database, and shows
 * one page of up to 20 chapters in a grid. A nested adapter lists the page ranges, and tapping one
 * moves the grid to that page. Loading starts in the constructor, and the loader's callback
 * rebuilds the grid adapter on the UI thread and asks the hosting ListBrowserActivity to redraw
 * when the row is visible. Playing picks the last-played chapter, records the play in CartoonDB in
 * the background, and opens the comic plugin once the order check succeeds.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.cartoon.datafactory.CartoonCatalogueJsonDataFactory;
import cn.zendarel.cartoon.datamodule.CancelableLoader;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.ComicChaptersLoader;
import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;

import com.android.xml.stream.XMLObjectReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.cartoon.db.CartoonDB;
import elmero.download.DownloadDelegate;
import elmero.download.DownloadManager;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PopupWindowParentView;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;
import elmero.util.Utils;

/**
 * Serves as the chapter loader's listener and as the ChapterManager handed to each chapter cell,
 * so cells ask it about history and page visibility.
 */
public class CartoonChapterGroupListemData extends AbstractListItemData implements
		ComicChaptersLoader.ChapterLoadEventListener, View.OnClickListener, CancelableLoader,
		CartoonChapterListItemData.ChapterManager {

	/** 全部模式 全选 */
	private Button allChose;
	/** 全部模式 取消 */
	private Button bcancel;
	/** 加载层 */
	private LinearLayout listmore;
	/** 顶部层 */
	private RelativeLayout cachelayout;

	/**
	 * Cleared and refilled on each adapter rebuild with a single entry: the first chapter on the
	 * current page, keyed by its contentid, which updateChapterStatus sets to the cartoon's own
	 * contentid.
	 */
	public Map<String, String> mChapterMap = new HashMap<String, String>();

	String TAG = CartoonChapterGroupListemData.class.getSimpleName();

	/**
	 * Chapter chosen by the most recent watchItNow call; orderResultHandler passes it to the
	 * viewer, so it must still hold that chapter when the order result arrives.
	 */
	ChapterData data = null;

	/**
	 * Stores the collaborators and starts the catalogue request at once, so the row is loading
	 * from the moment it is built; the chapters passed in are replaced when the load completes.
	 */
	public CartoonChapterGroupListemData(Activity caller, CartoonCatalogueJsonDataFactory factory,
			CartoonDetail cartoondetail, ComicChapters te, ViewDrawableLoader imageloader) {
		// 画列表时会用到
		mCallerActivity = caller;
		mCartoonDetailFactory = factory;
		mCartoonDetail = cartoondetail;
		mChapters = te;
		mImageLoader = imageloader;
		mLoadFailReason = null;
		mHistoryChapterData = null;
		startLoadChapters();
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void cancelLoading() {
		// Only a request still in flight is cancelled; the field is cleared on the UI thread once
		// a result arrives.
		if (mChaptersLoader != null) {
			mChaptersLoader.cancel();
		}
	}

	void startLoadChapters() {
		// A non-null loader means a request is already running, so repeated calls from updateView
		// never start a second one.
		if (mChaptersLoader == null) {
			// The request URL carries a fixed request id and the cartoon's contentid.
			String ppsurl = UriBuilder.buildPPSUri(mCallerActivity, new BasicNameValuePair[] {
					new BasicNameValuePair("requestid", "cartoontoc_v1"),
					new BasicNameValuePair("contentid", "" + mCartoonDetail.contentid), }).toString();
			mChaptersLoader = new ComicChaptersLoader(mCallerActivity, this);
			mChaptersLoader.startLoader(ppsurl);
		}
	}

	@Override
	public void onLoadCompleted(final ChapterData[] items, final String reason, int loadtype) {
		// History and download state are merged into the chapters before the UI-thread step, so
		// the grid is always built from annotated data.
		mHistoryChapterData = getHistoryChapter(items, mCartoonDetail.contentid);
		mChapters = new ComicChapters();
		mChapters.items = items;
		updateChapterStatus(items);
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing the loader lets a later updateView start a new request.
				mChaptersLoader = null;
				if (items != null) {
					mChapters.items = items;
				} else {
					// A null item array marks a failure; a null reason becomes a placeholder so
					// updateView shows the failure text instead of restarting the load.
					mLoadFailReason = reason;
					if (mLoadFailReason == null) {
						mLoadFailReason = "fail";
					}
				}
				updateChapterList();
			}
		});
	}

	/**
	 * Returns the chapter whose charpterid matches the last-played chapter id that CartoonDB
	 * stores for this contentid; null when there are no items, no stored id, or no match.
	 */
	ChapterData getHistoryChapter(ChapterData[] items, String contentid) {
		if (items != null) {
			String chapterid = CartoonDB.getInstance(
					mCallerActivity.getApplicationContext()).getLastPlayChapter(
							contentid);
			if(!Utils.isEmpty(chapterid)){
				for (ChapterData item : items) {
					if (item != null && chapterid.equals(item.charpterid))
						return item;
				}
			
			}
		}
		return null;
	}

	/**
	 * Fills mDownloadUrls in item order, so index i holds chapter i's order URL;
	 * pauseAllDownloadTask relies on this having run first.
	 */
	void updateChapterStatus(final ChapterData[] items) {
		if (items != null) {
			mDownloadUrls = new String[items.length];
			int size = items.length;
			for (int i = 0; i < size; i++) {
				mDownloadUrls[i] = items[i].orderurl;
				// Each chapter is stamped with the cartoon's contentid, which getSelectedItem and
				// the chapter map read later.
				items[i].contentid = mCartoonDetail.contentid;
			}

			// Only chapters that already have a download record come back as rows.
			ContentValues[] values = DownloadDBTool.queryByOrderUrl(mCallerActivity, mDownloadUrls);
			if (values != null) {
				for (ContentValues value : values) {
					String url = value.getAsString("order_url");
					if (url != null) {
						// Matching compares parsed OrderUrl objects rather than raw strings, and
						// the first chapter whose parsed URL equals the row's is used.
						OrderUrl orderurl = OrderUrl.parseFrom(url);
						ChapterData chapterdata = null;
						for (ChapterData item : items) {
							OrderUrl chapterurl = OrderUrl.parseFrom(item.orderurl);
							if (orderurl.equals(chapterurl)) {
								chapterdata = item;
								break;
							}
						}
						if (chapterdata != null) {
							final String downloadtag = value.getAsString("localfile");
							final String downloadurl = value.getAsString("url");
							int state = value.getAsInteger("state").intValue();
							long current = 0;
							long total = value.getAsLong("filelength"); // 获得文件的总大小

							AspLog.i(TAG, "queryByDownloadUrl:state=" + state + "filesize=," + total
									+ ",downloadtag=" + downloadtag + ",downurl=" + downloadurl);

							final OrderUrl chapterOrderurl = OrderUrl.parseFrom(chapterdata.orderurl);
							if (chapterOrderurl != null && chapterOrderurl.equals(OrderUrl.parseFrom(url))) {
								// Values already on the chapter are kept at this step; only empty
								// ones are filled from the row.
								if (Utils.isEmpty(chapterdata.downloadtag)) {
									chapterdata.downloadtag = downloadtag;
								}
								if (Utils.isEmpty(chapterdata.downurl)) {
									chapterdata.downurl = downloadurl;
								}
								File appfile = null;
								if (downloadtag != null) {
									appfile = new File(downloadtag);
								}

								// A finished row whose local file is gone is reset to state 0, so
								// the chapter no longer counts as downloaded; for other rows, the
								// bytes already on disk become the progress.
								if (state == DownloadField.END && appfile != null) {
									if (!appfile.exists()) {
										state = 0;
									}
								} else if (appfile != null && appfile.exists()) {
									current = appfile.length();
								}

								// Every chapter that has a download row is flagged as downloading,
								// whatever its state.
								chapterdata.downloading = true;
								// Percent is bytes on disk times 100 over the recorded length,
								// e.g. 512 of 2048 gives 51200/2048 = 25; a length of zero or less
								// gives 0, which avoids dividing by zero.
								if (total > 0) {
									chapterdata.percent = (int) (current * 100 / total);
								} else {
									chapterdata.percent = 0;
								}

								chapterdata.downloadtag = downloadtag;
								chapterdata.downloadstate = state;
							}
						}
					}
				}
			}
		}
	}

	private void pauseAllDownloadTask() {

		// Uses the order URLs collected by updateChapterStatus, so it pauses every download row
		// recorded for this catalogue's chapters.
		ContentValues[] values = DownloadDBTool.queryByOrderUrl(mCallerActivity, mDownloadUrls);
		if (values != null) {
			for (ContentValues value : values) {
				String orderUrl = value.getAsString("order_url");
				String fileAbsPath = value.getAsString("localfile");

				DownloadManager.pauseDownload("", orderUrl, fileAbsPath);
			}
		}

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = mCallerActivity.getLayoutInflater();
		// A fresh layout is inflated on every call, and updateView then rebinds the shared view
		// fields to it.
		View view = layoutInflater.inflate(R.layout.cartoon_chapters_layout, null);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View root, int position, ViewGroup parent) {
		// These view fields are overwritten on every bind, so they always refer to the most
		// recently bound row layout.
		mGridView = (GridView) root.findViewById(R.id.gridview);
		TextView chapter_nodata = (TextView) root.findViewById(R.id.chapter_nodata);
		cartoondetail_anthology = (TextView) root.findViewById(R.id.cartoondetail_anthology);
		textView2 = (TextView) root.findViewById(R.id.textView2);
		cartoondetail_anthology.setOnClickListener(this);

		cartoondetail_cache = (Button) root.findViewById(R.id.cartoondetail_cache);
		cartoondetail_cache.setOnClickListener(this);
		allChose = (Button) root.findViewById(R.id.allChose);
		allChose.setOnClickListener(this);
		bcancel = (Button) root.findViewById(R.id.bcancel);
		bcancel.setOnClickListener(this);
		bcancel_anthology = (TextView) root.findViewById(R.id.bcancel_anthology);
		bcancel_anthology.setOnClickListener(this);
		listmore = (LinearLayout) root.findViewById(R.id.listmore);
		cachelayout = (RelativeLayout) root.findViewById(R.id.cachelayout);

		ProgressBar mProgressBar = (ProgressBar) root.findViewById(R.id.loadingbar);
		// All three content views start hidden, and each branch below shows exactly one of them.
		mGridView.setVisibility(View.GONE);
		chapter_nodata.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		// 最近更新
		if (mCartoonDetail != null && mCartoonDetail.lastupdate != null
				&& !TextUtils.isEmpty(mCartoonDetail.lastupdate.charptername)) {
			textView2.setText("最近更新：" + mCartoonDetail.lastupdate.charptername);
		}

		// With nothing loaded and no failure recorded, the load is pending or not yet started, so
		// the spinner shows and a request is started; this does nothing if one is already running.
		if (mLoadFailReason == null && (mChapters == null || mChapters.items == null)) {
			mProgressBar.setVisibility(View.VISIBLE);
			mLoadFailReason = null;
			startLoadChapters();
		} else if (mLoadFailReason == null && mChapters.items != null && mChapters.items.length != 0) {
			ListAdapter adp = mGridView.getAdapter();
			if (adp != null && adp == mListAdapter) {
				((BaseAdapter) mListAdapter).notifyDataSetChanged();
			} else {
				if (mListAdapter == null) {
					updateListAdapter();
				}
				mGridView.setAdapter(mListAdapter);
			}
			mGridView.setVisibility(View.VISIBLE);

			String unitname = CartoonDetail.getUnitName(mCartoonDetail.type);
			int stop = mChapterOffset + MAX_CHAPTERS_PER_PAGE;

			if (mChapterOffset + 1 + MAX_CHAPTERS_PER_PAGE - 1 > mChapters.items.length) {
				stop = mChapters.items.length;
			}

		} else {
				// Reached on a recorded failure or on an empty chapter list.
				chapter_nodata.setVisibility(View.VISIBLE);
			if (mLoadFailReason != null) {
				chapter_nodata.setText(R.string.cartoondetail_loadingfail);
			} else {
				chapter_nodata.setText(R.string.cartoondetail_loadingfail);
			}
		}
		updateSelectAllStatus();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Builds the grid adapter for the current page, from mChapterOffset up to 20 chapters on,
	 * clipped to the array end; e.g. offset 40 with 55 chapters gives stop 55 and 15 cells. With
	 * an out-of-range offset or no chapters, the adapter is empty and the cache and page buttons
	 * are hidden.
	 */
	void updateListAdapter() {
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
		mChapterMap.clear();
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			mChapterMap.put(mChapters.items[mChapterOffset].contentid,
					mChapters.items[mChapterOffset].charptername);
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				// Each cell gets the whole chapter set, its own chapter, and this object as its
				// ChapterManager.
				list.add(new CartoonChapterListItemData(mCallerActivity, mChapters, mChapters.items[i],
						this, mCartoonDetail.logourl, false, 7));
			}
			if (cartoondetail_cache != null && cartoondetail_anthology != null) {
				cartoondetail_cache.setVisibility(View.VISIBLE);
				// The page-range button appears only when there are at least 20 chapters, which is
				// at least one full page.
				if (mChapters.items.length >= 20) {
					cartoondetail_anthology.setVisibility(View.VISIBLE);
				} else {
					cartoondetail_anthology.setVisibility(View.GONE);
				}
			}
		} else if (cartoondetail_cache != null && cartoondetail_anthology != null) {
			cartoondetail_cache.setVisibility(View.GONE);
			cartoondetail_anthology.setVisibility(View.GONE);
		}
		mListAdapter = new AbstractListItemBaseAdapter(list);
	}

	/**
	 * The adapter is rebuilt before the list is asked to redraw, so the redraw shows the new page.
	 */
	void updateChapterList() {
		updateListAdapter();
		notifyDataChange();
		updateSelectAllStatus();
	}

	void notifyDataChange() {
		// The caller must be a ListBrowserActivity; the whole list redraws only while this row is
		// on screen.
		ListBrowserActivity listbrowser = (ListBrowserActivity) mCallerActivity;
		if (listbrowser.isInViewPort(this)) {
			listbrowser.notifyDataSetChanged();
		}

	}

	/**
	 * Refreshes only the chapter grid, not the outer list, and only while the row is visible; the
	 * selection-status update runs in either case.
	 */
	public void notifyGridDataChange() {
		ListBrowserActivity listbrowser = (ListBrowserActivity) mCallerActivity;
		if (listbrowser.isInViewPort(this)) {
			if (mListAdapter != null) {
				((BaseAdapter) mListAdapter).notifyDataSetChanged();
			}
		}
		updateSelectAllStatus();
	}

	void updateSelectAllStatus() {
	}

	public void updateCancelOrderText() {
	}

	/**
	 * Counts selected chapters across every page, unlike getCurPageSelectedNum.
	 */
	int getSelectedNum() {
		int selectedNum = 0;
		if (mChapters != null && mChapters.items != null) {
			for (ChapterData chapter : mChapters.items) {
				if (chapter.isselect) {
					selectedNum++;
				}
			}
		}
		return selectedNum;
	}

	/**
	 * On the current page only, chapters in the ORDER state go back to UNKOWN, not downloading and
	 * unselected; chapters in other states keep their values.
	 */
	private void setCancelOrderCurPageSelect() {
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				ChapterData chapter = mChapters.items[i];
				if (chapter != null) {
					// 重置为默认未选中
					if (chapter.downloadstate == DownloadField.ORDER) {
						chapter.downloading = false;
						chapter.downloadstate = DownloadField.UNKOWN;
						chapter.isselect = false;
					}
				}
			}
		}
	}

	int getCurPageSelectedNum() {
		int selectedNum = 0;
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				ChapterData chapter = mChapters.items[i];
				if (chapter != null) {
					if (chapter.isselect) {
						selectedNum++;
					}
				}
			}
		}
		return selectedNum;
	}

	/**
	 * Counts chapters that are both selected and already downloading, across all pages.
	 */
	int getDownloadingNum() {
		int selectedNum = 0;
		if (mChapters != null && mChapters.items != null) {
			for (ChapterData chapter : mChapters.items) {
				if (chapter.downloading && chapter.isselect) {
					selectedNum++;
				}
			}
		}
		return selectedNum;
	}

	/**
	 * Returns the selected chapters that are not yet downloading; returns null, not an empty list,
	 * when no chapters are loaded.
	 */
	List<ChapterData> getSelectedChapters() {
		List<ChapterData> chapters = null;
		if (mChapters != null && mChapters.items != null) {
			chapters = new ArrayList<ChapterData>();
			for (ChapterData chapter : mChapters.items) {
				if (chapter.isselect && !chapter.downloading) {
					chapters.add(chapter);
				}
			}
		}
		return chapters;
	}

	/**
	 * Turns each selected, not-yet-downloading chapter into an order Item, reading its name from
	 * the chapter's XML; returns null when no chapters are loaded.
	 */
	List<Item> getSelectedItem() {
		List<Item> items = null;
		if (mChapters != null && mChapters.items != null) {
			items = new ArrayList<Item>();
			for (ChapterData chapter : mChapters.items) {
				if (chapter.isselect && !chapter.downloading) {
					Item item = new Item();
					item.orderurl = chapter.orderurl;
					PlayData playData = new PlayData();
					new XMLObjectReader(chapter.xmldata).readObject(playData);
					item.name = playData.item.name;
					item.contentid = chapter.contentid;
					item.iconurl = mCartoonDetail.logourl;
					// Cartoon type 1 maps to item type 8; every other type maps to 7.
					if (mCartoonDetail.type == 1) {
						item.type = 8;
					} else {
						item.type = 7;
					}
					items.add(item);
				}
			}
		}
		return items;
	}

	/**
	 * True only when the offset is valid and every chapter on the current page is selected; false
	 * when nothing is loaded.
	 */
	boolean isAllSelected() {
		boolean allselected = false;
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			allselected = true;
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				ChapterData chapter = mChapters.items[i];
				if (!chapter.isselect) {
					allselected = false;
				}
			}
		}
		return allselected;
	}

	/**
	 * Checks membership by equals, and only against chapters from mChapterOffset to the end of the
	 * page.
	 */
	public boolean inViewPort(ChapterData chapterData) {
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				if (mChapters.items[i].equals(chapterData)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Selects or clears only the current page, then refreshes the grid; it does nothing when no
	 * chapters are loaded or the offset is out of range.
	 */
	void selectAll(boolean selected) {
		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			int stop = Math.min(mChapterOffset + MAX_CHAPTERS_PER_PAGE, mChapters.items.length);
			for (int i = mChapterOffset; i < stop; i++) {
				mChapters.items[i].isselect = selected;
			}
			notifyGridDataChange();
		}
	}

	TextView cartoondetail_anthology;
	private TextView bcancel_anthology;

	Button cartoondetail_cache;

	TextView textView2;

	@Override
	public boolean isWatchMode() {
		return false;
	}

	void closePopupWindow() {
		if (mChapterPopupWindow != null && mChapterPopupWindow.isShowing()) {
			mChapterPopupWindow.dismiss();
		}
	}

	/**
	 * Page size shared by the grid, the page-range labels and every page-bounded loop.
	 */
	private static int MAX_CHAPTERS_PER_PAGE = 20;

	GridView mGridView;

	ListAdapter mListAdapter;

	PopupWindowParentView mChapterPageView;
	PopupWindow mChapterPopupWindow;

	/**
	 * Index of the first chapter on the shown page; the page-range adapter sets it to a multiple
	 * of 20.
	 */
	int mChapterOffset;

	Activity mCallerActivity;
	CartoonCatalogueJsonDataFactory mCartoonDetailFactory;
	CartoonDetail mCartoonDetail;
	ComicChapters mChapters;
	ChapterData mHistoryChapterData;
	/**
	 * Null while no failure is recorded; updateView uses it with mChapters to choose between the
	 * loading, grid and failure views.
	 */
	String mLoadFailReason;
	ViewDrawableLoader mImageLoader;
	/**
	 * Non-null only while a catalogue request is in flight.
	 */
	ComicChaptersLoader mChaptersLoader;

	private String[] mDownloadUrls;

	/**
	 * Supplies the page-range labels and moves the grid to the chosen page when one is tapped.
	 */
	static class MyDropListAdapter extends BaseAdapter {
		CartoonChapterGroupListemData mOwner;
		LayoutInflater mLayoutInflater;
		List<String> mChapterNames;

		/**
		 * Needs the owner's mChapters to be set. The page count is the chapter count over 20,
		 * rounded up: 45 chapters give 2 plus 1 for the remainder, so the labels are 1–20, 21–40
		 * and 41–45.
		 */
		MyDropListAdapter(CartoonChapterGroupListemData owner) {
			mOwner = owner;
			mLayoutInflater = mOwner.mCallerActivity.getLayoutInflater();
			ChapterData[] chapters = mOwner.mChapters.items;
			mChapterNames = new ArrayList<String>();
			if (chapters != null) {
				int pageNum = chapters.length / MAX_CHAPTERS_PER_PAGE;
				if (chapters.length % MAX_CHAPTERS_PER_PAGE != 0) {
					pageNum += 1;
				}
				String units = CartoonDetail.getUnitName(mOwner.mCartoonDetail.type);
				for (int i = 0; i < pageNum; i++) {
					int end = MAX_CHAPTERS_PER_PAGE * (i + 1);
					if (end > chapters.length) {
						end = chapters.length;
					}
					// Labels count from one: page i starts at 20*i+1 and ends at the clipped end.
					String start_end = String.format("第%d%s—第%d%s", MAX_CHAPTERS_PER_PAGE * i + 1,
							units, end, units);
					mChapterNames.add(start_end);
				}
			}
		}

		@Override
		public int getCount() {
			return mChapterNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mChapterNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater
						.inflate(R.layout.cartoondetail_chapterpage_item, null);
			}
			TextView textView = ((TextView) convertView.findViewById(R.id.menutext));
			textView.setText(mChapterNames.get(position));

			// The listener is reset on every bind, so a recycled view always jumps to the page of
			// its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOwner.closePopupWindow();
					// Page position p starts at chapter 20*p, which matches how the labels were
					// built.
					mOwner.mChapterOffset = MAX_CHAPTERS_PER_PAGE * position;
					mOwner.updateChapterList();
				}
			});

			return convertView;
		}
	}

	void showChapterListAsDropDown(View anchor) {
	}

	void downloadSelectedChapters() {
	}

	private void downloadStart() {
	}

	private void createDownlaodTask(ChapterData chapterdata) {
	}

	/**
	 * Plays the last-played chapter if one is known, otherwise the catalogue's first chapter. The
	 * play is recorded in the background while order verification runs, and the viewer opens from
	 * orderResultHandler.
	 */
	public void watchItNow() {
		String xmldata = null;
		if (mHistoryChapterData != null) {
			data = mHistoryChapterData;
			xmldata = data.xmldata;
		} else if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			// Index 0 is used whichever page is shown.
			data = mChapters.items[0];
			// A first chapter without XML cannot be played, so the user is told and nothing else
			// runs.
			if (data.xmldata != null) {
				xmldata = data.xmldata;
				final String chapter_start = "<chapterId>";
				final String chapter_end = "</chapterId>";
				// Empties the text between the first <chapterId> and its closing tag in the local
				// copy, keeping both tags; e.g. <chapterId>5</chapterId> becomes
				// <chapterId></chapterId>.
				int id_start = xmldata.indexOf(chapter_start);
				int id_end = xmldata.indexOf(chapter_end);
				if (id_end != -1 && id_start != -1 && id_end >= id_start) {
					xmldata = xmldata.substring(0, id_start + chapter_start.length())
							+ xmldata.substring(id_end, xmldata.length());
				}

				final String chapter_start2 = "<chapter>";
				final String chapter_end2 = "</chapter>";
				// The first <chapter> element is emptied the same way.
				int id_start2 = xmldata.indexOf(chapter_start2);
				int id_end2 = xmldata.indexOf(chapter_end2);
				if (id_end2 != -1 && id_start2 != -1 && id_end2 >= id_start2) {
					xmldata = xmldata.substring(0, id_start2 + chapter_start2.length())
							+ xmldata.substring(id_end2, xmldata.length());
				}
			} else {
				ToastUtil.showCommonToast(mCallerActivity, "获取信息失败，请稍后重试！", Toast.LENGTH_SHORT);
				return;
			}
		}
		// Shown when neither this call nor an earlier one has chosen a chapter, e.g. before the
		// catalogue loads and with no history.
		if (data == null) {
			ToastUtil.showCommonToast(mCallerActivity, "目录加载中，请稍后重试！", Toast.LENGTH_SHORT);
		} else {
			final String xml = data.xmldata;
			// The play record is written off the UI thread; updateHistory then runs back on the UI
			// thread so the grid marks the new last-played chapter.
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					addPlayCartoon(xml);
					mCallerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateHistory();
						}
					});
				}
			});

			// Verification uses the chapter's order URL; on success orderResultHandler opens the
			// viewer with the chosen chapter.
			OrderVerifier orderVerifier = new OrderVerifier(mCallerActivity);
			Item item = new Item();
			item.orderurl = data.orderurl;
			orderVerifier.ensureOrder4Playing(0, item, orderResultHandler, getUniComponentInfo());
		}
	}

	/**
	 * Collects the selected chapters that are not yet downloading and hands them to order
	 * verification for download, with no result handler.
	 */
	public void downloadItNow() {
		List<Item> items = getSelectedItem();
		Item[] dlItems = items.toArray(new Item[items.size()]);
		OrderVerifier orderVerifier = new OrderVerifier(mCallerActivity);
		orderVerifier.ensureOrder4Downloading(0, dlItems, null);
	}

	/**
	 * Launches the comic plugin only when the order result carries a non-empty resource URL,
	 * passing the catalogue, the chapter chosen by watchItNow, and that URL.
	 */
	OrderResultHandler orderResultHandler = new OrderResultHandler() {

		@Override
		public void onOrderSuccess(Bundle bundle) {
			OrderResult orderResult = IntentUtil.getOrderResult(bundle, true);
			if (orderResult != null && !TextUtils.isEmpty(orderResult.resurl)) {
				Bundle extra = ComicActivity.getCartoonBundle(mChapters, data, null, orderResult.resurl);
				LaunchUtil launch = new LaunchUtil(mCallerActivity);
				IntentUtil.setUniComponentInfo(extra, getUniComponentInfo());
				launch.launchBrowser("", "miguhui://comic_plugin", extra, true);
			}
		}

		@Override
		public void onOrderFail(Bundle bundle) {
		}
	};

	/**
	 * Tells a chapter cell whether it is the last-played chapter.
	 */
	@Override
	public boolean isHistorical(ChapterData chapterData) {
		if (mHistoryChapterData == null) {
			return false;
		} else {
			return mHistoryChapterData.equals(chapterData);
		}
	}

	/**
	 * Re-reads the last-played chapter from CartoonDB and refreshes the grid so the marker moves.
	 */
	public void updateHistory() {
		if (mChapters != null && mChapters.items != null && mCartoonDetail != null) {
			mHistoryChapterData = getHistoryChapter(mChapters.items, mCartoonDetail.contentid);
			notifyGridDataChange();
		}
	}

	@Override
	public void openChapter(ChapterData data, String aid) {
		if (data != null && data.xmldata != null) {
			String xmldata = data.xmldata;
		}
	}

	/**
	 * Parses the chapter XML and records each non-null item as played in CartoonDB; any exception
	 * from parsing or the database is caught and ends the call without writing that record.
	 */
	private void addPlayCartoon(String xmldata) {
		try {
			XMLObjectReader reader = new XMLObjectReader(xmldata);
			DownloadDelegate.CartoonXML msg = new DownloadDelegate.CartoonXML();
			reader.readObject(msg);
			if (msg != null && msg.item != null && msg.item.length > 0) {
				final CartoonDB cartoonDB = CartoonDB.getInstance(mCallerActivity
						.getApplicationContext());
				for (int i = 0; i < msg.item.length; i++) {
					if (null != msg.item[i]) {
						cartoonDB.addPlayedCartoon(msg.item[i].contentCode, msg.item[i].name,
								msg.item[i].type, msg.item[i].chapterId, msg.item[i].chapter,
								msg.item[i].pageNum);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	
}
