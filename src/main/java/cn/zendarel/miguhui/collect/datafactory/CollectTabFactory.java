/*
 * Builds the tab host for the favorites and history screens and runs their shared edit-and-delete
 * mode. createTabCreateSpec reads parentType from the launching intent (1 for history, otherwise
 * favorites) and creates one tab per CollectRefData.SEARCH_TYPES entry, each opening a
 * ListBrowserActivity backed by HistoryDataFactory or CollectDataFactory. The edit label and
 * bottom bar switch modes through setDelViewState, while getDelData records checked rows in
 * saveDelData. The bottom delete button sends saveDelData to a batch delete helper that is given
 * mHandler, whose success case refreshes the list, clears the selection and, for history, the
 * local database.
 */
package cn.zendarel.miguhui.collect.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectRefData;
import cn.zendarel.miguhui.collect.datamodule.FavorItem;
import cn.zendarel.miguhui.collect.datamodule.Items;
import cn.zendarel.miguhui.collect.datamodule.UmmarkItem;
import cn.zendarel.miguhui.collect.itemdata.CollectItemData;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.history.datafactory.HistoryDataFactory;
import cn.zendarel.miguhui.history.datamodule.DelHisItemsInfo;
import cn.zendarel.miguhui.history.datamodule.DelHisitemInfo;
import cn.zendarel.miguhui.history.util.HistoryDBUtil;
import cn.zendarel.miguhui.history.util.HistoryRecodeUtil;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.util.IntentUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import elmero.loader.dataloader.DataLoader;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.datafactory.PrimaryTabCreateFactory;
import elmero.uiframe.datafactory.SimpleListAdapter;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;
import elmero.util.CompareUtil;

/**
 * 收藏历史TabHost内部的activity的工厂类
 */
public class CollectTabFactory extends PrimaryTabCreateFactory implements
		View.OnClickListener, MiguApplication.ITokenSyncListener {
	/**
	 * Underline views stored by createIndicatorView at the tab's index; the tab change listener
	 * highlights the one at the current index and clears the rest.
	 */
	private View[] indicators;
	/** 编辑框 */
	private TextView textview_del;
	/** 返回按钮 */
	private ImageButton imagebutton_back;
	/** 标题 */
	private TextView downloading_tv_title;
	/** 删除按钮 */
	private ImageButton imagebutton_del;
	private View donload_linearlayout_view;
	/** 底部操作框（全选/全不选 删除） */
	View download_include_bottom_del_view, not_login_view;
	/** TabHost 参数表 */
	TabCreateSpec[] tabs;
	/** 取消按钮 */
	TextView download_cacle_tv;
	/** 全选/全不选的按钮 */
	TextView download_bottom_allcheck_tv, download_bottom_del_tv;
	/**
	 * 1 means history and any other value means favorites; createTabCreateSpec is the only place
	 * it is assigned, and until then it holds 0.
	 */
	int parentType = 0;
	/** 删除中的dialog */
	View collect_del_loading_view;
	/** 删除中的进度条 */
	ProgressBar collect_loading_pb;
	/** dialog中的提示文字 */
	TextView collect_loading_tv;
	/** 登录按钮 */
	Button loginbt;
	/**
	 * Tab content container; checkIsLogin pads its top by paddingTop while the history login
	 * prompt is visible and resets it to 0 otherwise.
	 */
	View tabcontent_view;
	/** 没有登录时的偏差 */
	int paddingOffest = 0;

	/** 保存被删除项的数据 key:contentid,value:AbstractListItemData */
	Map<String, AbstractListItemData> saveDelData;
	/** editstate状态下是否显示checkbox */
	boolean isCheckVisible = false;

	protected CollectTabFactory(TabBrowserActivity callerActivity) {
		super(callerActivity);
	}

	@Override
	public void onActivityCreate(Bundle bundle) {
		super.onActivityCreate(bundle);
		// Created before the views are wired because setBottomDelTvView and the tab change
		// listener read it; a LinkedHashMap keeps selection order, which is the order the batch
		// requests and row removals follow.
		saveDelData = new LinkedHashMap<String, AbstractListItemData>();
		// paddingTop is declared further down, next to mHandler; checkIsLogin reads it, so it must
		// be set before that call.
		paddingTop = (int) mCallerActivity.getResources().getDimension(
				R.dimen.padding_login_offest);
		paddingOffest = (int) mCallerActivity.getResources().getDimension(
				R.dimen.notlogin_paddingoffest);
		not_login_view = mCallerActivity.findViewById(R.id.not_login_view);
		loginbt = (Button) not_login_view.findViewById(R.id.loginbt);
		loginbt.setOnClickListener(this);
		tabcontent_view = mCallerActivity
				.findViewById(android.R.id.tabcontent);
		// Only acts on history (parentType 1); onActivityResume and onTokenSync repeat the check
		// so the prompt follows later login changes.
		checkIsLogin();
		donload_linearlayout_view = mCallerActivity
				.findViewById(R.id.donload_linearlayout_view);
		donload_linearlayout_view.setVisibility(View.GONE);
		downloading_tv_title = (TextView) mCallerActivity
				.findViewById(R.id.downloading_tv_title);
		downloading_tv_title.setText("" + 
				IntentUtil.getTitleText(mCallerActivity.getIntent()));

		imagebutton_back = (ImageButton) mCallerActivity
				.findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(this);

		imagebutton_del = (ImageButton) mCallerActivity
				.findViewById(R.id.imagebutton_del);
		imagebutton_del.setOnClickListener(this);

		textview_del = (TextView) mCallerActivity
				.findViewById(R.id.textview_del);
		textview_del.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the label keeps its place in the title bar while hidden.
		setTextViewDelVisible(false);

		download_cacle_tv = (TextView) mCallerActivity
				.findViewById(R.id.download_cacle_tv);
		download_cacle_tv.setOnClickListener(this);

		download_include_bottom_del_view = mCallerActivity
				.findViewById(R.id.download_include_bottom_del_view);
		download_bottom_allcheck_tv = (TextView) mCallerActivity
				.findViewById(R.id.download_bottom_allcheck_tv);
		// The select-all button is shown only on the history screen.
		download_bottom_allcheck_tv
				.setVisibility(parentType == 1 ? View.VISIBLE : View.GONE);
		download_bottom_del_tv = (TextView) mCallerActivity
				.findViewById(R.id.download_bottom_del_tv);

		download_bottom_allcheck_tv.setOnClickListener(this);
		download_bottom_del_tv.setOnClickListener(this);
		// With saveDelData still empty this puts the bottom delete button into its plain, disabled
		// state.
		setBottomDelTvView();
		final TabHost tabHost = (TabHost) mCallerActivity
				.findViewById(android.R.id.tabhost);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Changing tabs always leaves edit mode and drops the selection, because the
				// selected keys belong to the previous tab's list.
				setDelViewState(true, false);
				saveDelData.clear();
				if (mCallerActivity instanceof TabBrowserActivity) {
					int currentIndex = tabHost.getCurrentTab();

					// With a dummy tab the TabHost index is one higher than the indicators index,
					// so it is shifted down; e.g. tab 2 highlights indicators[1].
					if (mCallerActivity.hasDummyTab()) {
						currentIndex--;
					}
					for (int i = 0; i < indicators.length; i++) {
						// Indices without an indicator view are null and are skipped.
						if (indicators[i] != null) {
							if (i == currentIndex) {
								indicators[i]
										.setBackgroundResource(R.drawable.tab_choose_line_bg);
							} else {
								indicators[i].setBackgroundResource(0);
							}
						}
					}
				}
			}
		});

		collect_del_loading_view = mCallerActivity
				.findViewById(R.id.collect_del_loading_view);
		// The progress bar and text live inside the loading overlay, so setProgressVisibility
		// shows and hides them together by toggling the overlay.
		collect_loading_pb = (ProgressBar) collect_del_loading_view
				.findViewById(R.id.collect_loading_pb);
		collect_loading_tv = (TextView) collect_del_loading_view
				.findViewById(R.id.collect_loading_tv);

	}

	/** 检测是否登录 */
	private void checkIsLogin() {
		// On favorites nothing here changes; on history, when not logged in, the prompt is shown
		// and the content pushed down by paddingTop, and once logged in both are undone.
		if (not_login_view != null && tabcontent_view != null) {
			if (parentType == 1) {// 历史记录
				if (MiguApplication.isLogged(mCallerActivity)) {
					not_login_view.setVisibility(View.GONE);
					tabcontent_view.setPadding(0, 0, 0, 0);
				} else {
					not_login_view.setVisibility(View.VISIBLE);
					tabcontent_view.setPadding(0, paddingTop, 0, 0);
				}
			}
		}
	}

	/** 设置删除按钮的显示与隐藏 */
	public void setTextViewDelVisible(boolean visisble) {
		textview_del.setVisibility(visisble ? View.VISIBLE:View.INVISIBLE);
	}

	/** 设置底部 删除按钮的状态 */
	private void setBottomDelTvView() {
		// Label, colour and enabled state all follow the selection size: with 3 rows selected the
		// label is downloaded_del_count_num formatted with 3, the first colour is used and the
		// button is enabled; with none the plain label, second colour and disabled state mean an
		// empty delete cannot be clicked.
		String text = "删除";
		if (saveDelData.size() > 0) {
			text = mCallerActivity.getString(R.string.downloaded_del_count_num,
							saveDelData.size());
		}
		download_bottom_del_tv.setText(text);
		download_bottom_del_tv.setTextColor(saveDelData.size() > 0 ? 0xFFFF4A8C
				: 0xFF9A9691);
		download_bottom_del_tv.setEnabled((saveDelData.size() > 0 ? true : false));
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		// Both arrays are sized to every search type even on history, where the live and songmenu
		// slots of tabs stay null.
		indicators = new View[CollectRefData.SEARCH_TYPES.length];
		parentType = mCallerActivity.getIntent().getIntExtra("parentType", 0);
		tabs = new TabCreateSpec[CollectRefData.SEARCH_TYPES.length];
		for (int i = 0; i < CollectRefData.SEARCH_TYPES.length; i++) {
			if (parentType == 1) {
				// History has no live or songmenu tab.
				if(CollectRefData.SEARCH_TYPES[i].equals("live") || CollectRefData.SEARCH_TYPES[i].equals("songmenu"))
				{
					continue;
				}
				// History tabs pass no content URL; HistoryDataFactory gets only the type extra.
				final Intent launchMeIntent = ListBrowserActivity
						.getLaunchMeIntent(mCallerActivity,
								HistoryDataFactory.class.getName());
				launchMeIntent.putExtra("type",
						CollectRefData.SEARCH_TYPES[i]);
				tabs[i] = new TabCreateSpec(CollectRefData.SEARCH_TYPE_NAMES[i],
						-1, launchMeIntent);
				
				// -1 means the type has no report page id, so no refer module id is set.
				if(getPageId(CollectRefData.SEARCH_TYPES[i])!=-1)
					IntentUtil.setReferModuleId(launchMeIntent, getPageId(CollectRefData.SEARCH_TYPES[i]));  // 为数据上报初始化pageID
			} else {
				// Favorite tabs get a server URL from getCollectTabUrl, the parentType extra and
				// the pull-to-refresh list layout.
				final Intent launchMeIntent = ListBrowserActivity
						.getLaunchMeIntent(mCallerActivity, null,
								getCollectTabUrl(CollectRefData.SEARCH_TYPES[i]),
								CollectDataFactory.class.getName(), null);
				launchMeIntent.putExtra("type",
						CollectRefData.SEARCH_TYPES[i]);
				launchMeIntent.putExtra("parentType", parentType); // 1：历史记录
				IntentUtil.setLayoutID(launchMeIntent,
						R.layout.uif_pullrefresh_listview_layout); // 设置刷新
				if(getPageId(CollectRefData.SEARCH_TYPES[i])!=-1)
					IntentUtil.setReferModuleId(launchMeIntent, getPageId(CollectRefData.SEARCH_TYPES[i]));  // 为数据上报初始化pageID
				tabs[i] = new TabCreateSpec(CollectRefData.SEARCH_TYPE_NAMES[i],
						-1, launchMeIntent);
			}

		}
		return tabs;
	}
	
	/**
	 * 获取pageid
	 */
	private int getPageId(String type){
		// Ids depend on both screen and type, compared case-insensitively; history has none for
		// songmenu or live, and any other parentType or unknown type falls through to -1.
		if(parentType == 1){ // 历史
			if ("video".equalsIgnoreCase(type)) // 视频
				return 820;
			if ("comic".equalsIgnoreCase(type)) // 漫画
				return 821;
			if ("cartoon".equalsIgnoreCase(type)) // 动画
				return 822;
			if ("music".equalsIgnoreCase(type)) // 音乐
				return 823;
			if ("read".equalsIgnoreCase(type)) // 精彩阅读
				return 824;	
		}
		if(parentType ==0){ // 收藏
			if ("video".equalsIgnoreCase(type)) // 视频
				return 801;
			if ("comic".equalsIgnoreCase(type)) // 漫画
				return 802;
			if ("cartoon".equalsIgnoreCase(type)) // 动画
				return 803;
			if ("music".equalsIgnoreCase(type)) // 音乐
				return 804;
			if ("songmenu".equalsIgnoreCase(type)) // 歌单
				return 805;
			if ("read".equalsIgnoreCase(type)) // 精彩阅读
				return 806;	
			if ("live".equalsIgnoreCase(type)) // 直播
				return 807;	
		}

		return -1;	
	}

	private void setHistoryContentView() {
		if(tabs != null){
			if(parentType == 0){
				
			}
		}

	}

	private String getCollectTabUrl(String type) {
		String url = getCommonCollectTabUrl(type);
		try {
			// The single-argument URLDecoder.decode uses the platform default charset; if it
			// throws, the trace is printed and the undecoded URL is returned.
			url = URLDecoder.decode(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	private String getCommonCollectTabUrl(String type) {
		String url = MiguApplication.getServiceAddress(mCallerActivity)
				.getPPSBaseAddress()
				+ "?";
		// Example: type "music" on favorites appends requestid=getfavor_v1&favortype=music after
		// the base address, on history requestid=gethistory_v1&type=music; the type is appended
		// without escaping.
		if (parentType == 1) {
			url += "requestid=gethistory_v1&type=" + type;
		} else {
			url += "requestid=getfavor_v1&favortype=" + type;
		}
		return url;
	}

	@Override
	protected View createIndicatorView(TabCreateSpec spec, int index) {
		View topTabView = mCallerActivity.getLayoutInflater().inflate(
				R.layout.download_topbar_tab, null);
		View toptab_text = topTabView.findViewById(R.id.toptab_text);
		View indicator = topTabView.findViewById(R.id.indicator);
		// Only index 0 starts highlighted; the tab change listener moves the highlight afterwards.
		if (index == 0) {
			indicator.setBackgroundResource(R.drawable.tab_choose_line_bg);
		} else {
			indicator.setBackgroundResource(0);
		}
		// index must be below SEARCH_TYPES.length, the size of indicators, or this assignment
		// throws.
		indicators[index] = indicator;

		try {
			// Without a name the resource id mTabNameRes is used; if setting the text throws, the
			// trace is printed and the layout's default text stays.
			if (TextUtils.isEmpty(spec.mTabName)) {
				int tabNameRes = spec.mTabNameRes;
				((TextView) toptab_text).setText(tabNameRes);
			} else {
				((TextView) toptab_text).setText(spec.mTabName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return topTabView;
	}

	@Override
	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Edit mode hides the floating player in setDelViewState, so resume brings it back only
		// outside edit mode.
		if (!isCheckVisible) {
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
		}
		// Login is rechecked on every resume, then the token sync listener is registered;
		// onActivityDestroy is the only place it is removed.
		checkIsLogin();
		((MiguApplication) mCallerActivity.getApplication())
				.addTokenSyncListener(this);
	}

	@Override
	public void onTokenSync() {
		// A token change can log the user in or out, so the history login prompt is updated.
		checkIsLogin();
		setHistoryContentView();
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		((MiguApplication) mCallerActivity.getApplication())
				.removeTokenSyncListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imagebutton_back:
			mCallerActivity.finish();
			break;
		case R.id.imagebutton_del:// 删除
			// Edit mode is entered only when getCurrentFactoryItemNum, the list count minus one,
			// is not 0.
			if (getCurrentFactoryItemNum() != 0) {
				setDelViewState(false, false);
			}
			break;
		case R.id.textview_del:// 删除字样
			// The label text doubles as the mode flag: "编辑" means not editing, so this enters edit
			// mode; any other text means editing, so it leaves it.
			if (textview_del.getText().equals("编辑")) {
				if (getCurrentFactoryItemNum() != 0) {
					setDelViewState(false, false);
				}
			} else {
				setDelViewState(true, false);
			}
			break;
		case R.id.download_cacle_tv:// 取消
			setDelViewState(true, false);
			break;
		case R.id.download_bottom_allcheck_tv:// 全选
			// The label again holds the state: "全选" checks every row through
			// setDelViewState(false, true); the other label unchecks them while staying in edit
			// mode.
			if (CompareUtil.compareString(download_bottom_allcheck_tv.getText()
					.toString(), "全选")) {
				setDelViewState(false, true);
			} else {
				setDelViewState(false, false);
			}
			break;
		case R.id.download_bottom_del_tv:// 删除
			// Sends the batch delete for the current screen, then shows the loading overlay;
			// mHandler hides it again in both its success and failure cases.
			delCurrentFactorItem();
			setProgressVisibility(true, "正在删除");
			break;
		case R.id.loginbt:
			// 0 is the tag passed on to LoginVerifier.ensureLoggedUsing.
			goLoginer(0);
			break;
		}
	}

	/** 设置ProgressBar的显示与隐藏、 text:仅为历史记录提示文字“正在删除” */
	public void setProgressVisibility(boolean visisble, String text) {
		if (collect_del_loading_view != null) {
			collect_del_loading_view.setVisibility(visisble ? View.VISIBLE:View.GONE);
			// The text is set only on history; favorites keep whatever text the overlay already
			// has.
			if (parentType == 1) {
				collect_loading_tv.setText("" + text);
			}
		}
	}

	private void goLoginer(int tag) {
		new LoginVerifier(mCallerActivity).ensureLoggedUsing(tag, true,
				new LoginResultHandler() {
					@Override
					public void onLoggedSuccess() {
						// After a login only a history list reloads its data; favorites lists are
						// left alone, and a failed login does nothing.
						AbstractListDataFactory factory = getCurrentFactory();
						if (factory instanceof HistoryDataFactory) {
							((HistoryDataFactory) factory).loadBeginData();
						}
					}

					@Override
					public void onLoggedFail() {
					}
				});

	}

	/** 用户删除历史记录以后，更新数据库 */
	private void updateHistoryDb() {
		// Called from mHandler on success before updateCollectDataFactionView clears saveDelData,
		// so it still sees the deleted keys.
		if (saveDelData == null || saveDelData.size() == 0) {
			return;
		}
		List<FavorItem> favorItems = new ArrayList<FavorItem>();
		Iterator<Entry<String, AbstractListItemData>> it = saveDelData.entrySet().iterator();
		String userId = "";
		while (it.hasNext()) {
			Entry<String, AbstractListItemData> entry = it.next();
			String key = entry.getKey();
			String programId = ((CollectItemData) entry.getValue()).getProgramid();
			// type and userId come from the current HistoryDataFactory; if the current list is
			// some other factory, type stays null and userId empty.
			AbstractListDataFactory factory = getCurrentFactory();
			String type = null;
			if (factory != null && factory instanceof HistoryDataFactory) {
				type = ((HistoryDataFactory) factory).getCurrentType();
				userId = ((HistoryDataFactory) factory).getUserId();
			}
			final FavorItem item = new FavorItem();
			item.contentid = key;
			item.type = type;
			item.programid = programId;
			favorItems.add(item);
		}
		// A single call deletes all collected rows for that user.
		HistoryDBUtil.deleteHistoryDB(mCallerActivity, userId, favorItems);
	}

	/** 根据title来判断是删除收藏还是历史，执行并移除item */
	private void delCurrentFactorItem() {
		final Activity currActivity = mCallerActivity.getCurrentActivity();
		// Chosen by parentType, not by the tab's factory type.
		if (parentType == 1) {// 1、历史 0、收藏
			bathDelHistoryRecode(currActivity);
		} else {
			bathDelCollect(currActivity);
		}
	}

	/** 批量删除收藏 */
	private void bathDelCollect(final Activity currActivity) {
		final Items info = new Items();
		// Sized to the whole selection; slots are filled, counted by j, only while the current
		// factory is a CollectDataFactory.
		final UmmarkItem[] items = new UmmarkItem[saveDelData.size()];
		int j = 0;
		if (currActivity instanceof ListBrowserActivity && saveDelData != null
				&& saveDelData.size() > 0) {
			Iterator<Entry<String, AbstractListItemData>> it = saveDelData
					.entrySet().iterator();
			while (it.hasNext()) {
				final Entry<String, AbstractListItemData> entry = it.next();
				AbstractListDataFactory factory = getCurrentFactory();
				if (factory != null && factory instanceof CollectDataFactory) {
					final UmmarkItem item = new UmmarkItem();
					item.favortype = ((CollectDataFactory) factory)
							.getCurrentType();
					final String key = entry.getKey();
					item.contentid = key;
					final AbstractListItemData value = entry.getValue();
					item.programid = ((CollectItemData) value).getProgramid();
					items[j] = item;
					((CollectDataFactory) factory).removeListItem(item.contentid);
					j++;
				}
			}
			info.items = items;
			// The helper is given mHandler, whose cases 0 and 1 handle success and failure.
			final CollectDelUtilPair pair = new CollectDelUtilPair(
					mCallerActivity, mHandler);
			pair.batchCancleCollect(info);
		}
	}

	/** 批量删除历史记录 */
	private void bathDelHistoryRecode(final Activity currActivity) {
		DelHisItemsInfo info = new DelHisItemsInfo();
		DelHisitemInfo[] items = new DelHisitemInfo[saveDelData.size()];
		int j = 0;
		if (currActivity instanceof ListBrowserActivity && saveDelData != null
				&& saveDelData.size() > 0) {
			Iterator<Entry<String, AbstractListItemData>> it = saveDelData
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, AbstractListItemData> entry = it.next();
				AbstractListDataFactory factory = getCurrentFactory();
				if (factory != null && factory instanceof HistoryDataFactory) {
					DelHisitemInfo item = new DelHisitemInfo();
					// Each entry carries the current HistoryDataFactory's user id and type, the
					// map key as contentid and the row's programid.
					item.userid = ((HistoryDataFactory) factory).getUserId();
					item.type = ((HistoryDataFactory) factory).getCurrentType();
					String key = entry.getKey();
					item.contentid = key;
					AbstractListItemData value = entry.getValue();
					item.programid = ((CollectItemData) value).getProgramid();
					items[j] = item;
					((HistoryDataFactory) factory).removeMusicItemList(item.contentid);
					j++;
				}
			}
			info.items = items;
			final HistoryRecodeUtil rUtil = new HistoryRecodeUtil(mCallerActivity ,mHandler);
			rUtil.batchCancleCollect(info);
		}
	}

	/**
	 * Bound to the main looper, so the view updates below run on the main thread whichever thread
	 * posts the result.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: // 成功
				String message = "删除成功";
				if (parentType == 1) {// 历史记录
					message = "删除历史记录成功";
					// The local database rows go first, while saveDelData still holds them.
					updateHistoryDb();
				}
				updateCollectDataFactionView();
				ToastUtil.showCommonToast(mCallerActivity, "" + message, 1000);
				setProgressVisibility(false, "");
				break;
			case 1:// 失败
				String failMessage = "删除失败";
				if (parentType == 1)
					failMessage = "删除历史记录失败";
				// On failure saveDelData and edit mode stay as they were; only a toast is shown
				// and the overlay hidden.
				ToastUtil.showCommonToast(mCallerActivity, "" + failMessage, 1000);
				setProgressVisibility(false, "");
				break;

			}
		}
	};
	int paddingTop = 0;

	/** 删除操作结束后,移除FactoryItem、清空saveDelData数据、更新删除数量与透明状态 */
	private void updateCollectDataFactionView() {
		final Activity currActivity = mCallerActivity.getCurrentActivity();

		if (currActivity instanceof ListBrowserActivity && saveDelData != null
				&& saveDelData.size() > 0) {
			Iterator<Entry<String, AbstractListItemData>> it = saveDelData
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, AbstractListItemData> entry = it.next();
				String key = entry.getKey();
				// For each deleted key the favorite play state is updated first, then the row is
				// removed from the visible list.
				setMusicCollectState(key);
				AbstractListItemData item = entry.getValue();
				if (item == null) {
					return;
				}
				((ListBrowserActivity) currActivity).removeListItem(item);
			}
			// Clearing the selection returns the bottom delete button to its disabled state.
			saveDelData.clear();
			setBottomDelTvView();
			// When the list is now empty: leave edit mode, hide the edit label, drop the cached
			// response for the list's content URL and show the factory's empty message.
			if (getCurrentFactoryItemNum() == 0) {
				setDelViewState(true, false);
				setTextViewDelVisible(false);
				if (!TextUtils.isEmpty(
						IntentUtil.getContentUrl(currActivity.getIntent()))) {
					DataLoader.getCachedUrlManager(currActivity).delCache(
							 IntentUtil.getContentUrl(currActivity.getIntent()));
				}
				AbstractListDataFactory factory = getCurrentFactory();
				if (factory instanceof HistoryDataFactory) {
					((HistoryDataFactory) factory).showErrorMsg();
					((HistoryDataFactory) factory).setEditState(true);
				} else if (factory instanceof CollectDataFactory) {
					((CollectDataFactory) factory).showErrorMsg();
					((CollectDataFactory) factory).setEditState(true);
				}
			}
		}
	}

	/** 设置PlayLogic中的状态 */
	private void setMusicCollectState(String key) {
		// Favorites only: a bean in PlayLogic.saveMap under the deleted key gets favort "false",
		// and if that key is the current song's id, checkFavResult is called with that bean.
		if (parentType != 1) {
			Map<String, MusicBean> saveMap = PlayLogic.saveMap;
			if (saveMap != null && saveMap.size() > 0) {
				MusicBean saveBean = saveMap.get(key);
				if (saveBean != null) {
					PlayLogic.saveMap.get(key).favort = "false";
					// 删除更新当前播放歌曲的收藏状态
					MusicBean playBean = MusicStauts.getInstance(
							mCallerActivity).getCurMusic();
					if (playBean != null
							&& CompareUtil.compareString(key, playBean.getId())) {
						PlayLogic.getInstance(mCallerActivity).checkFavResult(
								PlayLogic.saveMap.get(key));
					}
				}
			}
		}
	}

	public int getCurrentFactoryItemNum() {
		final Activity currentActivity = mCallerActivity.getCurrentActivity();
		if (currentActivity instanceof ListBrowserActivity) {
			AbsListView absListView = (((ListBrowserActivity) currentActivity).getAbsListView());
			// One less than the list view's count, e.g. a count of 6 gives 5; a tab that is not a
			// list gives 0.
			return absListView.getCount() - 1;
		}
		return 0;
	}

	private AbstractListDataFactory getCurrentFactory() {
		// Returns the data factory of the list shown in the current tab, or null; callers test its
		// concrete type each time.
		final Activity currentActivity = mCallerActivity.getCurrentActivity();
		if (currentActivity instanceof ListBrowserActivity) {
			return ((ListBrowserActivity) currentActivity).getListDataFactory();
		}
		return null;
	}

	/**
	 * 收藏历史列表状态 在编辑与取消状态之间转换
	 */
	public void setDelViewState(boolean state, boolean isAllChack) {
		// state true leaves edit mode and false enters it; checkboxes are shown only in edit mode,
		// and isAllChack sets them all checked or all unchecked.
		final Activity currActivity = mCallerActivity.getCurrentActivity();

		if (currActivity instanceof ListBrowserActivity) {
			setCheckBoxState(currActivity, !state, isAllChack);
		}
		// The floating player is hidden during edit mode and shown otherwise.
		if (!state) {
			PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
		} else {
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
		}

		// This text is what onClick and onKeyDown read back as the current mode.
		textview_del.setText(state ? "编辑" : "取消");
		textview_del.setTextColor(state ? 0xFFEF66AD : 0xFF999999);
		download_include_bottom_del_view.setVisibility(state ? View.GONE:View.VISIBLE);
		// INVISIBLE keeps the back button's space, so the title bar does not shift in edit mode.
		imagebutton_back.setVisibility(state ? View.VISIBLE:View.INVISIBLE);
		// Normal mode puts the sequence play item back on top of a non-empty list; edit mode
		// removes it.
		setSequencePlayMusicItemInVisible(currActivity, state);
	}

	/**
	 * state:true 加入 false 移除
	 * @param currActivity
	 * @param state
	 */
	private void setSequencePlayMusicItemInVisible(Activity currActivity, boolean state) {
		AbstractListDataFactory factory = getCurrentFactory();
		if (factory instanceof HistoryDataFactory) {
			if (state) {
				// Added only when getCurrentFactoryItemNum is above 0, so an emptied list gets
				// none.
				if (getCurrentFactoryItemNum() > 0)
					((HistoryDataFactory) factory).addSequencePlayMusicItemToFirstItem();
			} else {
				((HistoryDataFactory) factory).removeSequencePlayMusicItem();
			}
		} else if (factory instanceof CollectDataFactory) {
			if (state) {
				if (getCurrentFactoryItemNum() > 0)
					((CollectDataFactory) factory).addSequencePlayMusicItemToFirstItem();
			} else {
				((CollectDataFactory) factory).removeSequencePlayMusicItem();
			}
		}
	}

	/**
	 * 编辑状态下，设置checkbox显示与隐藏,
	 *  editable: true可见  false 隐藏
	 */
	private void setCheckBoxState(final Activity currActivity, boolean editable, boolean isAllChecked) {
		// Recorded before the adapter check, so isCheckBoxVisisble and onActivityResume see the
		// mode even when the list has no adapter.
		this.isCheckVisible = editable;
		final SimpleListAdapter adapter =
				(SimpleListAdapter) ((ListBrowserActivity) currActivity).getAbsListView().getAdapter();
		if (adapter != null) {
			// Only CollectItemData rows receive the flags; one notifyDataSetChanged afterwards
			// redraws every row.
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item != null && item instanceof AbstractListItemData) {
					AbstractListItemData data = (AbstractListItemData) item;
					if (data != null && data instanceof CollectItemData) {
						((CollectItemData) data).setCheckBoxVisible(editable);
						((CollectItemData) data).setAllCheck(isAllChecked);
					}
				}
			}
			((ListBrowserActivity) currActivity).notifyDataSetChanged();
		}
	}

	/** 记录选中或取消选中的删除项，并更新底部按钮状态 */
	public void getDelData(String key, boolean isSelect, AbstractListItemData data) {
		// Adding a key already present or removing one that is absent leaves the map unchanged.
		if (isSelect) {
			if (saveDelData.get(key) == null) {
				saveDelData.put(key, data);
			}
		} else {
			if (saveDelData.get(key) != null) {
				saveDelData.remove(key);
			}
		}

		// When the selection equals the item count, e.g. 5 of 5, the button offers "全不选";
		// otherwise it goes back to "全选" only if it was showing "全不选".
		if (saveDelData.size() == getCurrentFactoryItemNum()) {
			download_bottom_allcheck_tv.setText("全不选");
		} else {
			if (CompareUtil.compareString(download_bottom_allcheck_tv
					.getText().toString(), "全不选")) {
				download_bottom_allcheck_tv.setText("全选");
			}
		}

		setBottomDelTvView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In edit mode back only leaves edit mode and consumes the key; otherwise the activity
			// is finished.
			if (textview_del.getText().equals("取消")) {
				setDelViewState(true, false);
				return true;
			} else {
				mCallerActivity.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 根据取消按钮的状态 获取此时的CheckBox是可见或隐藏状态 可见：true 隐藏:false */
	public boolean isCheckBoxVisisble() {
		return isCheckVisible;
	}

}
