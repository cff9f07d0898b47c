/*
 * Hosts the search screen: a search box with autocomplete suggestions above one hidden-tab page
 * that lists hot keywords. onActivityCreate first resets the shared SearchRefData state and reads
 * the search type and word from the launch intent, then wires the suggestion factory to the search
 * box. When a search is submitted, onSearchClicked either rewrites the content URLs of an embedded
 * results TabBrowserActivity and refreshes it, or returns an intent that launches
 * AppSearchTabFactory with the built URL. mCurrentFromTag and isAddFromSugget carry the search
 * source from the suggestion callbacks to that step. Download progress and package status
 * listeners are registered on create and removed on destroy, and progress is forwarded to the
 * suggestion adapter's items.
 */
package cn.zendarel.miguhui.search.datafactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TabHost;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.pkgmgr.PkgStatusUpdateListener;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.search.datafactory.SearchSuggestionJasonFactory.OnMyClickLister;
import cn.zendarel.miguhui.search.datafactory.SearchSuggestionJasonFactory.OnSaveKeywordToSqliteListener;
import cn.zendarel.miguhui.search.itemdata.SearchRefData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.LinearLayoutThatDetectsSoftKeyboard;
import cn.zendarel.miguhui.widget.LinearLayoutThatDetectsSoftKeyboard.Listener;
import cn.zendarel.miguhui.widget.SearchAutoCompleteView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.download.DownloadProgressStdReceiver.DownloadProgressMatcher;
import elmero.download.DownloadProgressStdReceiver.UpdateProgressListener;
import elmero.download.db.DownloadField;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.UriBuilder;

/**
 * 有搜索框，用来作为所有搜索页面的parent。在里面处理搜索界面与搜索结果界面的切换。
 */
public class AppSearchHomeFactory extends CategorySearchTabCreateFactory implements OnClickListener,
        Listener, UpdateProgressListener, PkgStatusUpdateListener {
	
	private boolean mIsThirdCall;//是否第三方调起货其他逻辑
	
	/**
	 * Set to true by the suggestion callbacks so that the next search keeps the source tag they
	 * chose. onSearchClicked and getSearchResultTabIntent clear it again, and when it is false
	 * they force Search_from_Auto.
	 */
	private boolean isAddFromSugget = false;//是否来自智能联想

	public static final String TAG = "AppSearchTabFactory";

	public static final int Search_from_Auto = 1;// 搜索 根据用户输入数据
													// 作为参数进行搜索，调出的搜索结果界面。

	public static final int Search_from_Hot = 2;// 搜索 热搜词进入 例如：搜索 热搜词
												// 作为参数进行搜索，调出的搜索界面

	public static final int Search_from_Suggest = 3;// 搜索 智能联想进入(按智能联想之字进入)，
													// 例如:搜索智能联想列表 作为参数进行搜索，调出的搜索界面

	public static final int Search_from_History = 4;// 搜索
													// 根据搜索历史提示选择搜索历史，作为参数进行搜索，调出的搜索结果界面.

	public static final int Search_from_Other = 9;// 搜索 根据桌面快捷方式等来源的搜索 例如:直接搜索 作为参数进行搜索，调出的搜索界面

	private View mSearchToolBar;
	private View mSearchMic;
	private SearchAutoCompleteView mSearchText;
	private View mSearchBarcode;
	/** 搜索来源，取值见 Search_from_* */
	private int mCurrentFromTag = Search_from_Other;

	/**
	 * prepareLoading turns null, "" or "null" into "all". The value "all" selects requestid
	 * searchall_index_v1 in getSearchUrl(), and any other value selects search_channel_v1; it also
	 * picks the initially selected results tab.
	 */
	private String mSearchType = "all";// 当前搜索类型
	/**
	 * Sent as xType in suggestion requests. It is copied from mSearchType in prepareLoading and
	 * again when the search box is cleared, and setAssociateType can override it.
	 */
	private String mAssociateType = "all";// 搜索联想归属类型
	
	public static final String IS_MMGENIUS_KEY = "com.aspire.mm.ismmgenius"; // return is search come from mm genius
	
	public static final String CURRENT_CHANNEL_KEY = "com.aspire.mm.currchan";

	public static final String KEY_SEARCHTYPE_INDEX = "search_type_index";

	public static final String KEY_SEARCH_WORD = "searchword";
	/**
	 * Keyword from the launch intent, used by getSearchUrl() only when mSearchText has not been
	 * found yet.
	 */
	private String mDefaultSearchData = "";

	private SearchSuggestionJasonFactory mSuggestionFactory;
	private String mSearchUrl;
	/** 搜索结果界面的各个子页面Intent */
	List<Intent> mTabIntents;
	
	/**
	 * Extra put on every results tab intent during a search: true for tabs other than the visible
	 * one, false for the visible one.
	 */
	private final String KEY_SEARCHURLCHANGE="searchurlchange" ;

	/**
	 * Builds an intent that opens TabBrowserActivity with this factory, tab id 0 selected and the
	 * app_search_tab_activity layout.
	 */
	public static Intent getLaunchMeIntent(Context context) {
		Intent intent = TabBrowserActivity.getLaunchMeIntent(context,
				AppSearchHomeFactory.class.getName(), new int[] { 0 });
		IntentUtil.setLayoutID(intent, R.layout.app_search_tab_activity);
		return intent;
	}

	protected AppSearchHomeFactory(TabBrowserActivity caller) {
		// The receiver gets this instance as its progress listener. It is registered in
		// onActivityCreate and unregistered in onActivityDestroy.
		super(caller);
		mDownloadProgressReceiver = new DownloadProgressStdReceiver(
				this);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		// Runs before the base class setup so that SearchRefData is reset and the search type is
		// normalized before super.onActivityCreate executes.
		prepareLoading();

		super.onActivityCreate(savedInstanceState);
		mCallerActivity.hideTitleBar();

		// ADJUST_RESIZE lets the window resize when the soft keyboard opens. The panel that
		// detects this reports to onSoftKeyboardShown on this instance.
		mCallerActivity.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		((LinearLayoutThatDetectsSoftKeyboard) mCallerActivity
				.findViewById(R.id.search_pannel)).setListener(this);

		DownloadUtils.registerDownloadProgressReceiver(
				mCallerActivity,
				mDownloadProgressReceiver);

		DownloadUtils.registerPkgStatusUpdateListener(
				mCallerActivity, this);

		// The tab bar is hidden because createTabCreateSpec supplies a single tab.
		mCallerActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
		mSearchText = (SearchAutoCompleteView) mCallerActivity
				.findViewById(R.id.searchText);
		Intent intent = mCallerActivity.getIntent();
		if (intent != null) {
			String searchword = intent.getStringExtra(KEY_SEARCH_WORD);
			if (!TextUtils.isEmpty(searchword)) {
				mSearchText.setText(searchword);
			}
		}
		// A threshold of 1 makes suggestions start after the first typed character.
		mSearchText.setThreshold(1);
		mSuggestionFactory = new SearchSuggestionJasonFactory(mCallerActivity,
				mAssociateType);
		mSuggestionFactory
				.setRequestUrlGenerator(new SearchSuggestionJasonFactory.RequestUrlGenerator() {

					@Override
					public String generateRequestUrl(CharSequence str) {

						// Produces
						// base?requestid=search_relatedwords_v1&keyword=<str>&xType=<type>. The
						// keyword is appended without encoding, and mAssociateType is read on each
						// request, so a later setAssociateType affects later queries.
						StringBuilder requesturl = new StringBuilder();

						ServiceAddress addrobj = MiguApplication
								.getServiceAddress(mCallerActivity);

						requesturl.append(addrobj.getPPSBaseAddress())
								.append("?");
						requesturl.append("requestid=search_relatedwords_v1")
								.append("&").append("keyword=")
								.append(str).append("&")
								.append("xType=").append(mAssociateType);
						return requesturl.toString();
					}

					@Override
					public TokenInfo obtainTokenInfo() {
						return MiguApplication.getTokenInfo(mCallerActivity);
					}

				});

		mSuggestionFactory.setOnMyClickLister(new OnMyClickLister() {

			@Override
			public void onViewTouch(CharSequence autoHisWord) {
				// Touching the suggestion list closes the soft keyboard.
				InputMethodManager inputManager = (InputMethodManager) mCallerActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mSearchText.getWindowToken(),0);
			}

			@Override
			public void onKeySubitTxt(CharSequence sequence, int type) {
				// Puts the chosen suggestion into the box without searching and moves the cursor
				// to its end; the source tag is kept for the search that follows.
				mCurrentFromTag = type;
				isAddFromSugget = true;
				mSearchText.setText(sequence);
				mSearchText.dismissDropDown();
				mSearchText.setSelection(sequence.length());
			}

			@Override
			public void onKeySubitSearch(CharSequence sequence, int index) {
				// Fills the box and then clicks the search button programmatically, so the search
				// runs at once with this index as the source tag.
				mCurrentFromTag = index;
				isAddFromSugget = true;
				mSearchText.replaceText(sequence);
				mSearchText.setSelection(sequence.length());
				mSearchButton.performClick();
			}

			@Override
			public void onDirectDownloadDetailClick() {
				hideInputBox();

			}
		});
		mSearchText.setSuggestionFactory(mSuggestionFactory);

		setSearchHint();
		mSuggestionFactory.setOnSaveKeywordToSqliteListener(onSaveKeywordToSqliteListener );
	}

	OnSaveKeywordToSqliteListener onSaveKeywordToSqliteListener = new SearchSuggestionJasonFactory.OnSaveKeywordToSqliteListener() {

		@Override
		public void onSaveSuccess() {
			TabBrowserActivity caller = mCallerActivity;
			final TabHost tabHost = caller.getTabHost();
			int current = tabHost.getCurrentTab();
			if (caller.hasDummyTab()) {
				current--;
			}
		}
	};

	/**
	 * 设置默认搜索提示语
	 */
	void setSearchHint() {
		// Does nothing until onActivityCreate has found the search box.
		if (mSearchText != null) {
			if ("nt:gcontent:all".equalsIgnoreCase(mSearchType)) {
				mSearchText.setHint(searchHintStr);
			} else {
				mSearchText.setHint(searchHintStr);
			}
		}
	}

	private void prepareLoading() {
		// Clears the SearchRefData singleton shared with the result pages before this screen's
		// search type is stored in it.
		SearchRefData.getInstance().reset();
		Intent intent = mCallerActivity.getIntent();
		if (intent != null) {
			intent.putExtra(CURRENT_CHANNEL_KEY, mCallerActivity.getString(R.string.search));
			mDefaultSearchData = intent.getStringExtra(KEY_SEARCH_WORD);
			IntentUtil.getChannelType(intent);
			// Falls back to "all" for null, empty or the literal string "null".
			if (mSearchType == null || "".equals(mSearchType) || "null".equals(mSearchType)) {
				mSearchType = "all";
			}
			mAssociateType = mSearchType;// 跟搜索类型一致
			SearchRefData.getInstance().setSearchType(mSearchType);
        }
	}

	public void setCurrentFromTag(int mCurrentFromTag) {
		this.mCurrentFromTag = mCurrentFromTag;
	}
	
	/*
	 * 清空所有或者某条记录
	 */
	public void delHistoryKeyWord(String word, boolean isDelAll){
		// Does nothing before onActivityCreate creates the suggestion factory. isDelAll chooses
		// between removing every stored keyword and removing only the given word.
		if(mSuggestionFactory != null){
			if(!isDelAll){
				mSuggestionFactory.deleteKeywordOneToSqlite(mCallerActivity, word);
			}else{
				mSuggestionFactory.deleteKeywordToSqlite(mCallerActivity);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		// The floating player window is shown only when the keyboard is hidden and the screen is
		// not paused; in every other case it is cleared.
		if(!isShowing && !isPause){
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();	
		}else{
			PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();	
		}
		
	}
	

	@Override
	protected Intent onSearchClicked(String keyword, int type) {
		String postion = StatSdkWrapper.getCommonStatStr(
	            mCallerActivity, keyword);
		StatSdkWrapper.onEvent(mCallerActivity, "searchclick", postion);
		String sarchWord = mSearchText.getText().toString();
		SearchRefData.getInstance().setSearchText(sarchWord);
		Activity localActivity = mCallerActivity.getLocalActivityManager().getActivity(mSearchTag);
		Intent intent = null;
		if (localActivity != null && localActivity instanceof TabBrowserActivity) {

			// Consumes the flag set by the suggestion callbacks; a search typed by hand is tagged
			// Search_from_Auto.
			if (!isAddFromSugget) {
				mCurrentFromTag = Search_from_Auto;
			} else {
				isAddFromSugget = false;
			}

			if (mSearchText.isPopupShowing()) {
				mSearchText.dismissDropDown();
			}

			String text = mSearchText.getText().toString();
			if (mSuggestionFactory != null) {
				// Stops any pending suggestion query for this text and saves the text to search
				// history before the result pages load.
				mSuggestionFactory.stopQuery(text);
				mSuggestionFactory.saveHistory(text);
			}

			TabBrowserActivity tabActivity = (TabBrowserActivity) localActivity;
			AppSearchTabFactory searchFactory = (AppSearchTabFactory) tabActivity
					.getTabCreateFactory();
			int currentTab = tabActivity.getTabHost().getCurrentTab();
			// With a dummy tab in front, the tab host index is one higher than the SEARCH_TYPES
			// index. For example, host index 2 maps to type index 1.
			if (tabActivity.hasDummyTab()) {
				currentTab--;
			}
			
			mTabIntents = searchFactory.getTabIntents();
			// Expects mTabIntents to hold at least SEARCH_TYPES.length intents, in the same order
			// as SEARCH_TYPES, because each index is used for both.
			for (int i = 0; i < SearchRefData.SEARCH_TYPES.length; i++) {
				String path = SearchRefData.SEARCH_TYPES[i];
				boolean isCurrent = i == currentTab;
				String contentUrl = getSearchUrl(path, isCurrent);
				IntentUtil.setContentUrl(mTabIntents.get(i), contentUrl);
				
				if (i != currentTab) {
					mTabIntents.get(i).putExtra(KEY_SEARCHURLCHANGE, true);
				} else {
					mTabIntents.get(i).putExtra(KEY_SEARCHURLCHANGE, false);
				}
				
				// Refreshes the page on the visible tab so that it reloads with its new content
				// URL. The other tabs are only flagged through KEY_SEARCHURLCHANGE.
				ListBrowserActivity listBrowserActivity = (ListBrowserActivity) tabActivity.getCurrentActivity();
				if (null != listBrowserActivity) {
					listBrowserActivity.doRefresh();
				}
			}
		} else {
			// 跳转到搜索结果界面
			intent = getSearchResultTabIntent(sarchWord);
		}
		return intent;
	}
	
	/** 获取指定标签对应的Url */
	private String getSearchUrl(String path, boolean isCurrent) {
		StringBuilder requesturl = new StringBuilder();
		String sarchWord  = mSearchText.getText().toString();
		try {
			// The keyword is UTF-8 encoded twice, as the whole URL is decoded once below; if
			// encoding throws, the raw text is used.
			sarchWord = URLEncoder.encode(URLEncoder.encode(sarchWord, "UTF-8"), "UTF-8");
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		// When mSearchUrl is empty, the base address is the PPS base address followed by "?".
		String searchBaddr=mSearchUrl;
		if (TextUtils.isEmpty(searchBaddr)) {
			ServiceAddress serviceAddress = MiguApplication
					.getServiceAddress(mCallerActivity);
			searchBaddr = serviceAddress.getPPSBaseAddress()+"?";
		}
		requesturl.append(searchBaddr);
		if("all".equalsIgnoreCase(path)){
		    requesturl.append("requestid=searchall_index_v1").
		    append("&").append("keyword=").append(sarchWord).append("&").
		    append("xType=").append(path);
		} else {
            requesturl.append("requestid=search_channel_v1").
            append("&").append("keyword=").append(sarchWord).append("&").
            append("xType=").append(path);
		}
		// Only the visible tab reached from a suggestion is rebuilt. Its keyword comes from
		// mSearchTextView unencoded, so the final decode may change characters in it.
		if (isCurrent) {
			try {
				if (mCurrentFromTag == Search_from_Suggest) {//  智能联想进入
					if("all".equalsIgnoreCase(path)){
						requesturl= new StringBuilder(searchBaddr).append("requestid=searchall_index_v1").
						append("&").append("keyword=").
						append(mSearchTextView.getText().toString()).append("&").
						append("xType=").append(path);
					} else {
						requesturl= new StringBuilder(searchBaddr).append("requestid=search_channel_v1").
						append("&").append("keyword=").
						append(mSearchTextView.getText().toString()).append("&").
						append("xType=").append(path);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On an exception the URL is returned without the final decode.
				return requesturl.toString();
			}
		}
		String url = requesturl.toString();
		try {
			// Decoding the whole URL also undoes the outer of the two keyword encodings above, e.g.
			// "a&b" becomes "a%2526b" and then "a%26b".
			url = URLDecoder.decode(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}	

	/**
	 * 创建一个新的Tab对应的Intent
	 */
	Intent getSearchResultTabIntent(String sarchWord) {
		if (!isAddFromSugget) {
			mCurrentFromTag = Search_from_Auto;
		} else {
			isAddFromSugget = false;
		}
		if (mSuggestionFactory != null) {
			mSuggestionFactory.stopQuery(sarchWord);
			mSuggestionFactory.saveHistory(sarchWord);
		}

		Intent intent = TabBrowserActivity.getLaunchMeIntent(mCallerActivity,
				getSearchUrl(), AppSearchTabFactory.class.getName(), null);
		IntentUtil.setSelectedTabIds(intent, new int[]{SearchRefData.getSearchTabIndex(mSearchType)});
		intent.putExtra("searchWord", sarchWord);
		intent.putExtra("urlprefix", mSearchUrl);
		intent.putExtra("currentFromTag", mCurrentFromTag);
		IntentUtil.setLayoutID(intent, R.layout.toptab_activity);
		IntentUtil.setTabType(intent, 3);
		return intent;
	}
	
	/**
	 * Unlike the per-tab variant, the keyword is not encoded here, xType is mSearchTag and
	 * currentPage carries mCurrentFromTag. The suggestion branch rebuilds the URL without
	 * currentPage.
	 */
	private String getSearchUrl() {
		String sarchWord = null;
		if (mSearchText != null) {
			sarchWord = mSearchText.getText().toString();
		} else {
			sarchWord = mDefaultSearchData;
		}
		String searchBaddr=mSearchUrl;
		if (TextUtils.isEmpty(searchBaddr)) {
			ServiceAddress serviceAddress = MiguApplication
					.getServiceAddress(mCallerActivity);
			searchBaddr = serviceAddress.getPPSBaseAddress()+"?";
		}
		StringBuilder requesturl = new StringBuilder();
		if("all".equalsIgnoreCase(mSearchType)){
		    requesturl.append(searchBaddr).append("requestid=searchall_index_v1").
		    append("&").append("keyword=").append(sarchWord).append("&").
		    append("xType=").append(mSearchTag).append("&").append("currentPage=").append(mCurrentFromTag);
		} else {
            requesturl.append(searchBaddr).append("requestid=search_channel_v1").
            append("&").append("keyword=").append(sarchWord).append("&").
            append("xType=").append(mSearchTag).append("&").append("currentPage=").append(mCurrentFromTag);
		}
		try {
			if (mCurrentFromTag == Search_from_Suggest) {//  智能联想进入
				if("all".equalsIgnoreCase(mSearchType)){
					requesturl= new StringBuilder(searchBaddr).append("requestid=searchall_index_v1").
					append("&").append("keyword=").
					append(mSearchTextView.getText().toString()).append("&").
					append("xType=").append(mSearchTag);
				} else {
					requesturl= new StringBuilder(searchBaddr).append("requestid=search_channel_v1").
					append("&").append("keyword=").
					append(mSearchTextView.getText().toString()).append("&").
					append("xType=").append(mSearchTag);
				}
			}
			String url = requesturl.toString();
			// Decodes the whole URL once; if that throws, the catch falls through and returns the
			// undecoded string.
			url = URLDecoder.decode(url);
			return  url;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return	requesturl.toString();
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		ArrayList<TabCreateSpec> createData = new ArrayList<TabCreateSpec>();
		// The only tab this screen creates; it shows the hot keyword list.
		TabCreateSpec recommendTab = new TabCreateSpec("热词", -1,
				getSearchHotworldIntent());
		createData.add(recommendTab);
		return createData
				.toArray(new TabCreateSpec[createData.size()]);
	}

	/**
	 * 获取热搜词界面Intent
	 */
	private Intent getSearchHotworldIntent() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        ServiceAddress serviceAddress = MiguApplication.getServiceAddress(
                mCallerActivity);

        // The request URL is built by UriBuilder from requestid=search_hot_keyword_v1 and
        // xType=all, and the list page loads it through AppSearchHotDataFactory.
        params.add(new BasicNameValuePair("requestid", "search_hot_keyword_v1"));
        params.add(new BasicNameValuePair("xType", "all"));
        String requestUrlPrefix = serviceAddress.getPPSBaseAddress();
        String requestUrl = UriBuilder.buildUri(requestUrlPrefix, params)
                .toString();
        return ListBrowserActivity.getLaunchMeIntent(mCallerActivity, null,
                requestUrl, AppSearchHotDataFactory.class.getName(), null);
    }

	/**
	 * 设置搜索获取智能联想的参数
	 * @param type
	 */
	public void setAssociateType(String type) {
		// Requires onActivityCreate to have run, since mSuggestionFactory is used without a null
		// check.
		mAssociateType = type;
		mSuggestionFactory.setSearchType(mAssociateType);
	}
	
	/**是否暂停*/
	boolean isPause=false;
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Read by onSoftKeyboardShown, so the floating window is not shown while paused.
		isPause=false;
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// Hides the keyboard and then reports a page event built from the base class's resume and
		// pause times. isPause is set only after the report.
		hideInputBox();
		 MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
	        builder.setPageId(IntentUtil.getReferModuleId(
	                mCallerActivity)).setTarget(401).setEvent(4)
	                .setStartTime(__act_resume_time).setEndTime(__act_pause_time);
	        MiguEvent event = builder.build();
	        event.report();
	        isPause=true;
	}
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Both registrations are removed together, guarded by the receiver that the constructor
		// always creates.
		if (mDownloadProgressReceiver != null) {
			DownloadUtils.unRegisterDownloadProgressReceiver(mCallerActivity, mDownloadProgressReceiver);
			DownloadUtils.unRegisterPkgStatusUpdateListener(
					mCallerActivity, this);
		}
	}

	@Override
	protected void onTextchange(String sequence) {
		super.onTextchange(sequence);
		// When the box is cleared while a results tag exists, the associate type returns to the
		// search type. A full back key press, down then up, is then dispatched to the root
		// activity, so back handling there runs as it would for a real key.
		if (sequence != null && sequence.length() == 0 && !TextUtils.isEmpty(mSearchTag)) {
			mAssociateType = mSearchType;
			// 模拟返回键
			KeyEvent event = null;
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			Activity rootActivity = Utils.getRootActivity(mCallerActivity);
			rootActivity.dispatchKeyEvent(event);
			event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			rootActivity.dispatchKeyEvent(event);
		}
	}
	
    @Override
    public void onPkgStatusUpdate(String packageName,String status)
    {
        // Passes the package status change on to DownloadUtils for this activity.
        DownloadUtils.updatePkgStatus(mCallerActivity, packageName, status);
    }
    
    private DownloadProgressStdReceiver mDownloadProgressReceiver;

    @Override
    public void updateProgress(DownloadProgressData data)
    {
        // Skips updates whose mDownType is 1 unless the item has reached DownloadField.END.
        // Otherwise each suggestion item that is a DownloadProgressMatcher gets the data, and the
        // adapter is notified whenever an item reports that it handled it.
        if(data.mDownType!=1 || data.mItemState==DownloadField.END){
            BaseAdapter adapter=null;
            if(mSearchText!=null){
                adapter=(BaseAdapter)mSearchText.getAdapter();
            }
            if(adapter!=null){
                int count=adapter.getCount();
                for(int i=0;i<count;i++){
                    Object item=adapter.getItem(i);
                    if(item!=null && item instanceof AbstractListItemData){
                        AbstractListItemData itemData=(AbstractListItemData)item;
                        if(itemData!=null){
                            if(itemData instanceof DownloadProgressMatcher){
                                if(((DownloadProgressMatcher)itemData).handleMyDownloadProgress(data)){
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // Uses component id 401, the same target reported in the pause event.
        return new UniComponentInfo(401, "搜索", "");
    }
}
