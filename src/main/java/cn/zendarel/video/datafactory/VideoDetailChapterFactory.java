/*
 * Drives a chapter grid screen for a video program: it reads program details from the launching
 * Intent, asks the PPS service which rate levels the content offers, and loads one chapter list
 * per chosen rate level. Rate query results arrive on a loader callback, which rebuilds mRateNames
 * and then calls setCurrentRate on the UI thread; that call either reuses a cached chapter list or
 * starts startLoadVideoChapterByRateLevel. Outside watch mode, tapping a chapter starts a download
 * at the current rate, and download progress broadcasts are forwarded to the cached items and
 * refresh the pending download badge. The progress receiver is registered in onActivityCreate and
 * unregistered in onActivityDestroy, so both must run in that order.
 */
package cn.zendarel.video.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.QueryOrderResult;
import cn.zendarel.miguhui.ui.BlackTitleBarDecorator;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.PopWindowBuilder;
import cn.zendarel.video.datamodule.VideoCharpterSet;
import cn.zendarel.video.itemdata.VideoChapterListItemDataV1;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadManager;
import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.db.DownloadField;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.UriBuilder;
import elmero.video.data.Coderate;
import elmero.video.db.VideoCharpter;
import elmero.video.tools.Tools;

/**
 * Acts both as the list data factory for the browser activity and as the chapter manager and
 * progress listener for each VideoChapterListItemDataV1 it creates, which is why `this` is passed
 * into every item.
 */
public class VideoDetailChapterFactory extends AbstractJsonListDataFactory implements
		VideoChapterListItemDataV1.ChapterManager, DownloadProgressStdReceiver.UpdateProgressListener {

	/**
	 * Not read or written anywhere in this class.
	 */
	ChapterData data = null;
	/**
	 * Chapter set parsed by readItems; it is replaced by a one-chapter fallback set when parsing
	 * yields nothing usable.
	 */
	protected VideoCharpterSet mChapters = null;
	
	/**
	 * Defaults to true when the Intent lacks the extra; true hides the cache and definition
	 * controls and makes openChapter do nothing.
	 */
	private boolean isWatchMe;
	private String programid;
	private String orderurl;
	private int pricetype;
	private String contentname;
	private DownloadProgressStdReceiver mDownloadProgressReceiver;
	private Item mDownLoadItem;

	private static final String mRateName0 = "标清";
	private static final String mRateName1 = "高清";
	private static final String mRateName2 = "超清";
	private static final String mRateName3 = "蓝光";
	private static final String mRateName4 = "流畅";
	PageInfo mPageInfo;
	private String mDetailOrderUrl;
	GridView mGridView;
	/**
	 * Index of the first chapter to show; both chapter builders skip earlier entries and fall back
	 * to a single chapter when it is out of range.
	 */
	protected int mChapterOffset;
	protected String mIconUrl;
	private String contentId;
	private View.OnClickListener mSelectRateListener = new SelectRateListener();
	private DialogInterface.OnClickListener mRatesDialogListener = new RatesDialogListener();
	/**
	 * An index into mRateNames, not a server rate level; getRateType turns the name at this index
	 * into the level.
	 */
	private int mCurrentRateType = 0;
	/**
	 * Default picker order before any server answer; index 1 holds the mRateName0 text, which is
	 * what the query callback looks for when the server gives no levels.
	 */
	private String[] mRateNames = {mRateName4,mRateName0, mRateName1, mRateName2 };
	/**
	 * Caches built chapter item lists keyed by server rate level (the getRateType value), so
	 * switching back to a rate reuses the list and updateAdapterProgress can reach every loaded
	 * item.
	 */
	private HashMap<Integer, List<AbstractListItemData>> mListAbstractListItemDataHolder = new HashMap<Integer, List<AbstractListItemData>>();
	QueryOrderResult queryOrderResult;
	TextView definitiontext;
	private String mTitle;

	public VideoDetailChapterFactory(Activity activity, Collection sharedryDataKeys) {
		super(activity, sharedryDataKeys);
		init();
	}

	public VideoDetailChapterFactory(Activity activity) {
		super(activity);
		init();
	}

	/**
	 * Runs from both constructors, after super has set mCallerActivity; it assumes the caller is a
	 * ListBrowserActivity whose list view is a GridView, otherwise the casts throw.
	 */
	public void init() {
		new BlackTitleBarDecorator().setup(mCallerActivity);

		mDownloadProgressReceiver = new DownloadProgressStdReceiver(this);
		mGridView = (GridView) ((ListBrowserActivity) mCallerActivity)
				.getAbsListView();
		// Five chapters per row; the fallback single-chapter path switches this to one column.
		mGridView.setNumColumns(5);
		mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGridView.setClipToPadding(true);
		mGridView.setPadding(1, 1, 1, 1);
		mGridView.setSelector(new ColorDrawable(0));
		Intent intent = mCallerActivity.getIntent();
		isWatchMe = intent.getBooleanExtra("isWatchMe", true);
		contentId = intent.getStringExtra("contentid");
		programid = intent.getStringExtra("programid");
		mDetailOrderUrl = intent.getStringExtra("DetailData");
		orderurl = intent.getStringExtra("orderurl");
		contentname = intent.getStringExtra("contentname");
		pricetype = intent.getIntExtra("pricetype", 0);
		// The title is kept in mTitle because openChapter prefixes it to each chapter name.
		mTitle = intent != null ? IntentUtil.getTitleText(intent) : "目录";
		mCallerActivity.setTitle(mTitle);
		mIconUrl = intent != null ? intent.getStringExtra("ICONURL") : "";
		ProgressBar mProgressBar = (ProgressBar) mCallerActivity
				.findViewById(R.id.loadingbar);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		View mCacheRl = mCallerActivity
				.findViewById(R.id.cache_container_layout);
		View mDefinitionRl = mCallerActivity
				.findViewById(R.id.comic_chapter_container_layout);
		View mDefinContRl = mCallerActivity
				.findViewById(R.id.definitioncontainer);
		definitiontext = (TextView) mCallerActivity
				.findViewById(R.id.definition_text);
		// Stays disabled until CartoonRatelevelJsonPare has read a query result and enables it on
		// the UI thread.
		definitiontext.setEnabled(false);
		// The rate query runs on a worker thread and only when a content id was passed; without it
		// no rate is selected and no per-rate chapter list is loaded here.
		if(contentId!=null&&!contentId.equals("")){
			ThreadUtil.queueWork(new Runnable() {
				
				@Override
				public void run() {
					startLoadRatelevel(contentId);
				}
			}); 
		}
		
		// Watch mode shows only the chapter container; download mode shows the cache entry and the
		// definition picker instead.
		if (isWatchMe) {
			if (mCacheRl != null)
				mCacheRl.setVisibility(View.GONE);
			if (mDefinContRl != null)
				mDefinContRl.setVisibility(View.GONE);
			if (mDefinitionRl != null)
				mDefinitionRl.setVisibility(View.VISIBLE);
		} else {
			if (mCacheRl != null)
				mCacheRl.setVisibility(View.VISIBLE);
			if (mDefinContRl != null)
				mDefinContRl.setVisibility(View.VISIBLE);
			if (definitiontext != null) {
				// Shows the name at index 0 of the default list until the rate query picks another
				// index.
				definitiontext.setText(getRateName(mCurrentRateType));
				definitiontext.setOnClickListener(mSelectRateListener);
			}
			if (mDefinitionRl != null)
				mDefinitionRl.setVisibility(View.GONE);
			ImageView cacheImg = (ImageView) mCallerActivity
					.findViewById(R.id.cache_image);
			cacheImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LaunchUtil launcher = new LaunchUtil(mCallerActivity);
					Bundle unicomponentinfo = new Bundle();
					IntentUtil.setUniComponentInfo(unicomponentinfo,
							getUniComponentInfo());
					launcher.launchBrowser("",
							"miguhui://downloadmanager", unicomponentinfo,
							false);

				}
			});
			TextView cacheDot = (TextView) mCallerActivity
					.findViewById(R.id.cache_dot);
			// Pending download count shown as a badge; updateDownloadCount repeats this when
			// download states change.
			int cout = DownloadManager.queryUnDownloadedCount(mCallerActivity);
			if (cout > 0) {
				cacheDot.setText(cout + "");
				cacheDot.setVisibility(View.VISIBLE);
			} else {
				cacheDot.setVisibility(View.GONE);
			}
		}
		// Registered in both modes so updateProgress can update items and the badge.
		DownloadUtils.registerDownloadProgressReceiver(mCallerActivity,
				mDownloadProgressReceiver);
	}
	/**
	 * 查询码率
	 */
	private void startLoadRatelevel(String pramater) {
		// Query parameters for the PPS order query; the contentid comes from the caller and tid is
		// a fresh order number from Utils.
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		ServiceAddress serviceAddress = MiguApplication
				.getServiceAddress(mCallerActivity);
		param.add(new BasicNameValuePair("requestid", "queryorder_v1"));
		param.add(new BasicNameValuePair("programid", programid));
		param.add(new BasicNameValuePair("type", "4"));
		param.add(new BasicNameValuePair("contentid", pramater));
		param.add(new BasicNameValuePair("optype", "1"));
		param.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));
		Uri bookListUri = UriBuilder.buildUri(
				serviceAddress.getPPSBaseAddress(), param);

		// The answer is handled asynchronously by CartoonRatelevelJsonPare, which sets the current
		// rate and so triggers the chapter load.
		CartoonRatelevelJsonPare jsonPare = new CartoonRatelevelJsonPare(
				mCallerActivity);
		IHttpHeaderMaker headerMaker = MiguApplication
				.getDefaultHttpHeaderMaker(mCallerActivity);
		DataLoader.getDefault(mCallerActivity).loadUrl(bookListUri.toString(),
				(String) null, headerMaker, jsonPare);

	}

	/**
	 * Loads the chapter list for one server rate level and caches it under nRate; setCurrentRate
	 * calls it only when no list is cached for that level.
	 */
	private void startLoadVideoChapterByRateLevel(final int nRate) {
		// Captured by the parser and the UI runnable, so each call fills its own list.
		final List<AbstractListItemData> chapterItems = new ArrayList<AbstractListItemData>();
		Context context = mCallerActivity;
		IHttpHeaderMaker headerMaker = new DefaultHttpHeaderMaker(mCallerActivity);
		String url = cn.zendarel.miguhui.util.UriBuilder.buildPPSUri(context,
				new BasicNameValuePair[] {
						new BasicNameValuePair("requestid", "videotoc_v1"),
						new BasicNameValuePair("parentid",programid),
						new BasicNameValuePair("ratelevel",String.valueOf(nRate)), })
				.toString();
		DataLoader.getDefault(mCallerActivity).loadUrl(url, (String) null, headerMaker,
				new JsonBaseParser(mCallerActivity) {
					@Override
					protected boolean parseJsonData(JsonObjectReader reader,
							String errorMessage, boolean localData)
							throws UniformErrorException {
						VideoCharpterSet chapters = new VideoCharpterSet();
						// A null reader keeps the empty set, and a parse exception sets chapters
						// to null; both lead to the fallback branch below.
						if (reader != null) {
							try {
								chapters = new VideoCharpterSet();
								reader.readObject(chapters);
							} catch (Exception e) {
								chapters = null;
							}
						}
						
						// Example: with mChapterOffset 0 and five parsed chapters, items 0 through
						// 4 become five grid cells.
						if (chapters != null && chapters.items != null
								&& mChapterOffset >= 0
								&& mChapterOffset < chapters.items.length) {
							for (int i = mChapterOffset; i < chapters.items.length; i++) {
								chapterItems.add(new VideoChapterListItemDataV1(
										mCallerActivity, chapters.items[i],
										VideoDetailChapterFactory.this));
							}
						} else {
							// Fallback: a single chapter built from the Intent values, shown in a
							// one-column grid, so the program can still be opened or downloaded.
							VideoCharpter chapter = new VideoCharpter();
							chapter.charpterid = programid;
							chapter.charptername = contentname;
							chapter.orderurl = orderurl;
							chapter.downmode = 1;
							chapter.type = 1;
							chapters = new VideoCharpterSet();
							chapters.items = new VideoCharpter[] { chapter };
							mGridView.setNumColumns(1);
							chapterItems.add(new VideoChapterListItemDataV1(
									mCallerActivity, chapter,
									VideoDetailChapterFactory.this));
						}
						final AbstractListItemBaseAdapter listAdpater = new AbstractListItemBaseAdapter(
								chapterItems);
						// The adapter is set and saved download progress restored on the UI
						// thread, since this parser callback may run elsewhere.
						mCallerActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mCallerActivity instanceof ListBrowserActivity) {
									((ListBrowserActivity) mCallerActivity)
											.setListAdapter(listAdpater);
								}
								DownloadUtils.restoreDownloadProgressFromDB(
										mCallerActivity, chapterItems);
							}
						});
						// Stored after the UI post is queued; later rate switches to nRate reuse
						// this list instead of reloading.
						mListAbstractListItemDataHolder.put(nRate, chapterItems);
						return localData;
					}
				});
	}
	/**
	 * 查询回调
	 */
	class CartoonRatelevelJsonPare extends JsonBaseParser {
		public CartoonRatelevelJsonPare(Context context) {
			super(context);
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String errorMessage,
				boolean localData) throws UniformErrorException {
			if (reader != null) {
				try {
					queryOrderResult = new QueryOrderResult();
					reader.readObject(queryOrderResult);
					int retcode = queryOrderResult.retcode;
					mCallerActivity.runOnUiThread(new Runnable() {
						public void run() {
							definitiontext.setEnabled(true);
						}
					});
					String allratelevels = queryOrderResult.allratelevels;
					// Return codes 0 or 2, or no level list, keep the current names and select the
					// entry equal to the mRateName0 text; with the default array that is index 1,
					// giving rate level 2.
					if (retcode == 0 || retcode == 2 || TextUtils.isEmpty(allratelevels)) {
						if(mRateNames != null){
							for(int i = 0;i< mRateNames.length;i++){
								if(mRateNames[i].equalsIgnoreCase("标清")){
									final int n = i;
									mCallerActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											setCurrentRate(n);

										}
									});
									break;
								}
							}
							
						}
					} else {
						// Levels are separated by ';' and sorted as strings. Example: "4;2;3"
						// sorts to "2","3","4", and currentRate becomes 0 because level "2" sits
						// at index 0; without a "2" index 0 is used.
						String[] ratelevels = allratelevels.split(";");
						Arrays.sort(ratelevels);
						String[] rateNames = new String[ratelevels.length];
						int currentRate=0;
						for (int i = 0; i < ratelevels.length; i++) {
							Coderate coderatesData = new Coderate();
							coderatesData.rateType = ratelevels[i];
							rateNames[i] = Tools.getRateText(coderatesData, 0);
							if("2".equals(ratelevels[i])){
								currentRate=i;
							}
						}
						// Replaced before setCurrentRate runs so getRateName reads the new list.
						mRateNames=rateNames;
						final int finalIndex = currentRate;						
						mCallerActivity.runOnUiThread(new Runnable() {
							public void run() {
								setCurrentRate(finalIndex);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Builds picker names from entries of the form "<level>>>…": the integer before ">>" is parsed
	 * (non-numeric input throws NumberFormatException) and the levels are sorted numerically.
	 * Example: "2>>a" and "0>>b" become levels 0 and 2, named by getSplitRatelevel; nIndex must
	 * then be valid for the new array.
	 */
	public void setRatelevel(String[] ratelevels, int nIndex){
		String[] rateNames = new String[ratelevels.length];
		int[] rateLevel=new int[ratelevels.length];
		int rateLevelindex=0;
		for (String ratelevel : ratelevels) {
			rateLevel[rateLevelindex]=Integer.parseInt(ratelevel.split(">>")[0]);
			rateLevelindex++;
		}
		Arrays.sort(rateLevel);
		int index=0;
		for (int ratelevel1 : rateLevel) {
			rateNames[index] = getSplitRatelevel(ratelevel1);
			index++;
		}
		mRateNames = rateNames;
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setCurrentRate(nIndex);

			}
		});
		
	}
	
	/**
	 * Maps levels 0 to 3 onto the four names in order; any other level gives null.
	 */
	private String getSplitRatelevel(int ratelevel){
		String tmpratelevel = null;
		switch (ratelevel) {
		case 0:
			tmpratelevel="标清";
			break;
		case 1:
			tmpratelevel="高清";
			break;
		case 2:
			tmpratelevel="超清";
			break;
		case 3:
			tmpratelevel="蓝光";
			break;

		default:
			break;
		}
		return tmpratelevel;
	}
	
	/**
	 * Framework parse hook for the initial list; unlike the per-rate loads, its result is not
	 * stored in mListAbstractListItemDataHolder. Parse exceptions are ignored, so a partly read
	 * set is used as is.
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		List<AbstractListItemData> result = new ArrayList<AbstractListItemData>();
		if (reader != null) {
			try {
				mChapters = new VideoCharpterSet();
				reader.readObject(mChapters);
			} catch (Exception e) {
			}
		}

		if (mChapters != null && mChapters.items != null && mChapterOffset >= 0
				&& mChapterOffset < mChapters.items.length) {
			for (int i = mChapterOffset; i < mChapters.items.length; i++) {
				mChapters.items[i].charptername = mChapters.items[i].charptername;
				result.add(new VideoChapterListItemDataV1(mCallerActivity,
						mChapters.items[i], this));
			}

		} else {
			VideoCharpter chapter = new VideoCharpter();
			chapter.charpterid = programid;
			chapter.charptername = contentname;
			chapter.orderurl = orderurl;
			chapter.type = 1;
			chapter.downmode = 1;
			mChapters = new VideoCharpterSet();
			mChapters.items = new VideoCharpter[] { chapter };
			mGridView.setNumColumns(1);
			result.add(new VideoChapterListItemDataV1(mCallerActivity, chapter,
					this));
		}
		// Restores saved download progress synchronously on the returned items.
		DownloadUtils.restoreDownloadProgressFromDB(mCallerActivity, result);
		return result;
	}

	@Override
	public void onActivityDestroy() {
		DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity,
				mDownloadProgressReceiver);
		super.onActivityDestroy();
	}

	@Override
	public PageInfo getPageInfo() {
		return mPageInfo;
	}

	public String getDetailValue() {
		return mDetailOrderUrl;
	}

	/**
	 * Stores the new detail value and redraws the grid so items can pick it up.
	 */
	public void setDetaiValue(String detail) {
		this.mDetailOrderUrl = detail;
		notifyDataChange();
	}

	/**
	 * Only refreshes when the grid already has an adapter; before the first list is set this does
	 * nothing.
	 */
	public void notifyDataChange() {
		if (mGridView != null && mGridView.getAdapter() != null) {
			((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Passes the progress data to every cached item that implements DownloadProgressMatcher; each
	 * item decides whether the data is its own.
	 */
	private void updateAdapterProgress(DownloadProgressData progressData) {
		if (mListAbstractListItemDataHolder != null) {
			for (List<AbstractListItemData> items : mListAbstractListItemDataHolder.values() ) {
				if (items != null) {
					for (int i =0; i < items.size(); i++) {
						AbstractListItemData data = items.get(i);
						if (data != null
								&& data instanceof DownloadProgressStdReceiver.DownloadProgressMatcher) {
							((DownloadProgressStdReceiver.DownloadProgressMatcher) data)
									.handleMyDownloadProgress(progressData);
						}
					}
				}
		    }
		}
	}

	@Override
	public void updateProgress(DownloadProgressData progressData) {
		DownloadUtils.updateProgress(mCallerActivity, progressData);
		updateAdapterProgress(progressData);
		if (progressData != null) {
			int state = progressData.mItemState;
			if(state == DownloadField.WAIT || state == DownloadField.WAIT_FOR_WIFI || state == DownloadField.END || state == DownloadField.DELETED) {
				updateDownloadCount();
			}
		}
	}

	/**
	 * Re-queries the pending download count; a zero count hides the badge.
	 */
	private void updateDownloadCount() {
		TextView cacheDot = (TextView) mCallerActivity
				.findViewById(R.id.cache_dot);
		if (cacheDot != null) {
			int cout = DownloadManager.queryUnDownloadedCount(mCallerActivity);
			if (cout > 0) {
				cacheDot.setText(cout + "");
				cacheDot.setVisibility(View.VISIBLE);
			} else {
				cacheDot.setVisibility(View.GONE);
			}
		}
	}

	/** 码率选择 */
	private class SelectRateListener implements View.OnClickListener,
			PopupWindow.OnDismissListener {

		@Override
		public void onClick(View v) {
			// Shows the current mRateNames in a popup offset 20 pixels left of the clicked label,
			// with RatesDialogListener handling the choice.
			new PopWindowBuilder(mCallerActivity, this).showPopupWindow(v,
					-20, 0, mRateNames, mRatesDialogListener);

		}

		@Override
		public void onDismiss() {
			
		}
	}

	private class RatesDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Choosing the rate already selected does nothing, and indices above 3 are ignored.
			if (mCurrentRateType != which) {
				if (which <= 3) {
					setCurrentRate(which);
				}
			}
		}
	}

	/**
	 * Shared by the picker and the query callbacks; must run on the UI thread because it touches
	 * views and may swap the list adapter.
	 */
	private void setCurrentRate(int nIndex) {
		mCurrentRateType = nIndex;
		TextView definitiontext = (TextView) mCallerActivity.findViewById(R.id.definition_text);
		if (definitiontext != null) {
			definitiontext.setText(getRateName(mCurrentRateType));
		}
		// Example: name at index 1 of the default list is the mRateName0 text, giving level 2; if
		// no list is cached for level 2, it is loaded, otherwise the cached list is shown again
		// with its saved progress.
		int rateLevel = getRateType(getRateName(nIndex));
		if(!mListAbstractListItemDataHolder.containsKey(rateLevel)){
			 startLoadVideoChapterByRateLevel(rateLevel);
		}else{
			if(mGridView != null){
				final AbstractListItemBaseAdapter listAdpater = new AbstractListItemBaseAdapter(
						mListAbstractListItemDataHolder.get(rateLevel));
				if (mCallerActivity instanceof ListBrowserActivity) {
					((ListBrowserActivity) mCallerActivity)
							.setListAdapter(listAdpater);
				}
				DownloadUtils.restoreDownloadProgressFromDB(
						mCallerActivity, mListAbstractListItemDataHolder.get(rateLevel));
			}
		}
		
	}

	/**
	 * Converts a picker name to the server rate level: mRateName4 gives 0, mRateName0 gives 2,
	 * mRateName1 gives 3, mRateName2 gives 4, and any other name gives 0.
	 */
	private int getRateType(String rateText) {
		int rtnType = 0;
		if (rateText.equals(mRateName4)) {
			rtnType = 0;
		} else if (rateText.equals(mRateName0)) {
			rtnType = 2;
		} else if (rateText.equals(mRateName1)) {
			rtnType = 3;
		} else if (rateText.equals(mRateName2)) {
			rtnType = 4;
		}
		return rtnType;
	}

	/**
	 * nIndex must lie within the current mRateNames or an ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	private String getRateName(int nIndex) {
		return mRateNames[nIndex];
	}

	@Override
	public boolean isCurrentChapter(VideoCharpter chapter) {
		return false;
	}

	@Override
	public boolean isHistorical(VideoCharpter chapter) {
		return false;
	}

	@Override
	public void openChapter(VideoCharpter chapter, String cpid) {
		if (chapter != null) {
			String name = chapter.charptername;

			if (mTitle != null && !mTitle.isEmpty()) {
				name = mTitle + "[" + name + "]";
			}
			if (!isWatchMode()) {
				if (!NetworkManager.isNetworkAvailable(mCallerActivity)) {
					ToastUtil.showCommonToast(mCallerActivity, mCallerActivity
							.getResources().getString(R.string.no_net_available),
							Toast.LENGTH_SHORT);
				} else {
					Item item = new Item();
					item.orderurl = chapter.orderurl;
					item.name = name;
					item.iconurl = mIconUrl;
					item.type = 6;
					// Uses the same name-to-level conversion as the chapter list, so the download
					// matches the rate shown in the picker.
					item.carttonClarity = getRateType(getRateName(mCurrentRateType));
					String key = chapter.orderurl;
					DownloadProgressData progressData = new DownloadProgressData(
							DownloadField.RESTYPE_VIDEO, key);
					DownloadUtils.doDownloadAction(mCallerActivity, null,
							progressData, item, orderResultRatelevel);
					// Kept after starting the download, then the list is redrawn so the tapped
					// item can show its new state.
					mDownLoadItem = item;
					((ListBrowserActivity) mCallerActivity)
							.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Result handler for downloads started in openChapter; success needs no action and failure
	 * shows a toast.
	 */
	OrderResultHandler orderResultRatelevel = new OrderResultHandler() {

		@Override
		public void onOrderSuccess(Bundle data) {
		}

		@Override
		public void onOrderFail(Bundle data) {
			AspLog.d("LOG", "Faile");
			ToastUtil.showCommonToast(mCallerActivity, "下载失败, 该内容可能已下架", Toast.LENGTH_SHORT);
		}
	};

	@Override
	public boolean isWatchMode() {
		return isWatchMe;
	}

}
