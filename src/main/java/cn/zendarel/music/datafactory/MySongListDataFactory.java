/*
 * Backs a "my song lists" screen that parses a paged JSON list of song menus into checkable list
 * rows and lets the user create, open, select and delete song lists. Creation starts from a dialog
 * and deletion from the selection kept in saveDelMap; both requests go through the shared
 * SongListUtils instance, which reports back through createSongListResport and
 * delUserSongListResport. Those callbacks call refreshData to reload or patch the list. setMode
 * switches between view and edit mode on the UI thread, toggling row checkboxes, title-bar labels,
 * the bottom delete bar and the floating player window. countSongList is the shared total that
 * drives the counter text and the "select all" state.
 */
package cn.zendarel.music.datafactory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.SoftKeyboardUtils;
import cn.zendarel.miguhui.util.SongListUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MyLengthFilter;
import cn.zendarel.music.activity.SongMenuActivity;
import cn.zendarel.music.datamodule.CreateSongListInfo;
import cn.zendarel.music.datamodule.MySongListData;
import cn.zendarel.music.datamodule.SongListDataResportInfo;
import cn.zendarel.music.datamodule.SongMenuData;
import cn.zendarel.music.inter.SongListResportInterFace;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;
import cn.zendarel.music.itemdata.MySongListItemData;
import cn.zendarel.music.itemdata.NullSongMenuItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.NormalTitleBar;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;
import elmero.util.UIUtil;

/**
 * 我的歌单的数据工厂
 * 
 */
public class MySongListDataFactory extends AbstractJsonListDataFactory
		implements View.OnClickListener,SongListResportInterFace,SongListUtils.SongMenuDataEditChangeListener,SoftKeyboardUtils.Listener {
	/**
	 * Page types: only PageType_AddSong changes behaviour here, turning the title button into a
	 * "new" button and blocking edit mode.
	 */
	public static final int PageType_MySong = 0;//我的歌单
	public static final int PageType_AddSong = 1;//添加到歌单
	/**
	 * Fixed at PageType_MySong in this class, so the edit/view toggle and the song-list counter
	 * are active by default.
	 */
	protected int curPageType = PageType_MySong;

	/**
	 * Values for refreshData's refreshtype argument, choosing between inserting new rows and
	 * removing the selected ones.
	 */
	public static final int REFRESHTYPE_ADD = 0;
	public static final int REFRESHTYPE_DELETE = 1;

	TextView download_bottom_allcheck_tv;
	TextView download_bottom_del_tv;

	/**
	 * mode_edit shows row checkboxes and the bottom delete bar; mode_view hides them and lets a
	 * row tap open the song list.
	 */
	enum SongMode {
		mode_edit, mode_view
	};

	private SongMode mSongmode;

	protected View count_songlist_view;
	View create_songlist_view;
	View download_include_bottom_del_view;

	TextView createsonglist_name_edit_num;
	EditText create_songlist_edit;
	TextView downloading_tv_title, count_mysonglist_num;
	TextView cancle_clear_tv;
	TextView sure_clear_tv;
	TextView textview_edit;

	ImageButton button_cleaner;
	ImageButton imagebutton_back;

	PageInfo mPageinfo;
	
	private Dialog mDialog;

	private ErrorInfo mErrorInfo;

	private NormalTitleBar mTitleBar;
	
	/**
	 * Image loader shared by every row, built in onActivityCreate with a rounded-rectangle
	 * listener sized to 32 dp.
	 */
	IViewDrawableLoader vdl = null;
	
	/**
	 * Set by a row before it forwards its click to onClick; without it a root-view click opens
	 * nothing.
	 */
	protected SongMenuData mSelectedSongMenu; // 当前点击的歌单数据

	/**
	 * Selected rows keyed by song-list contentid; the LinkedHashMap keeps selection order for the
	 * delete request. Created in onActivityCreate, so getDelData must not run before that.
	 */
	Map<String, AbstractListItemData> saveDelMap = null;
	
	/**
	 * Total song lists, taken from the page info's totalRows or the item count, then adjusted by
	 * one per row added or removed in refreshData.
	 */
	int countSongList = 0;

	/**
	 * True when every row is selected; the "select all" button passes its negation to setIsCheck.
	 */
	private boolean mIsCheck;

	/**
	 * Written by UpdateTitleBar before it posts to the UI thread, so a later setMode sees it when
	 * deciding whether to show the edit button.
	 */
	private boolean mHasData;//判断是否有数据返回
	private boolean mIsPreloaded;//判断是否是预加载

	public MySongListDataFactory(Activity activity, Collection collection) {
		super(activity, collection);

	}

	/**
	 * Builds the launch intent for SongMenuActivity with this factory's class name, plus the
	 * layout and title-bar class that initView expects to find.
	 */
	public static Intent getIntent(Context context , String contentid)
	{
		Intent intent = SongMenuActivity.getLaunchMeIntent(context,contentid,MySongListDataFactory.class.getName());
		IntentUtil.setLayoutID(intent, R.layout.act_mysonglist_layout);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class.getName());
		return intent;
	}
	
	/**
	 * 预加载的方法
	 */
	public void setIsPreload(){
		// Only sets the flag; nothing shown in this class reads it yet.
		mIsPreloaded = true;
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		
		// Must exist before any row calls getDelData or setBottomDelTvView runs, both of which
		// read it without a null check.
		saveDelMap = new LinkedHashMap<String, AbstractListItemData>();
		SongListUtils.getInstance(MySongListDataFactory.this)
				.registerSongMenuDataEditChangeListener(MySongListDataFactory.this);
		// Half of 64 density units, i.e. 32 dp; at density 3.0 this gives 3.0 * 64 / 2 = 96 px for
		// both sides.
		int width = (int)((UIUtil.getDisplayMetric(mCallerActivity).density * 64 / 2.0f));
		int height = (int)((UIUtil.getDisplayMetric(mCallerActivity).density * 64 / 2.0f));
		int quarterX = (int)mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
		vdl = new ViewDrawableLoader(mCallerActivity,
				new RoundRectDrawableListener(width, height, quarterX));
		
		// An empty list shows this placeholder row, and tapping it opens the create dialog, so a
		// user with no song lists can still add one.
		NullSongMenuItemData nullSongMenuItemData = new NullSongMenuItemData(mCallerActivity);
		nullSongMenuItemData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateSongListDialog();
			}
		});
		mErrorInfo = new ErrorInfo(nullSongMenuItemData);
		initView();
		// Puts the screen in view mode after the views exist, because setMode writes to title and
		// bottom-bar views that initView looks up.
		setMode(SongMode.mode_view);
		
		// Registers this factory for soft-keyboard changes; onSoftKeyboardShown then hides or
		// shows the floating player window.
		SoftKeyboardUtils.assistActivity(mCallerActivity, this);
		
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Unregisters both listeners so the shared SongListUtils instance stops calling back into
		// a factory whose activity is gone.
		SongListUtils.getInstance().removeSongListResportInterface(this);
		SongListUtils.getInstance().removeSongMenuDataEditChangeListener(this);
	}
	
	private void initView() {

		// Uses the layout's own title view if present, otherwise inflates one; either way it is
		// detached from any parent before being handed to NormalTitleBar.
		ViewGroup vg = (ViewGroup) mCallerActivity.findViewById(R.id.title_view);
		if (vg == null) {
			vg = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(R.layout.act_downloadtab_include_title_layout, null);
		}
		if (vg.getParent() != null) {
			((ViewGroup)vg.getParent()).removeView(vg);
		}
		View downloadView= vg.findViewById(R.id.donload_linearlayout_view);
		downloadView.setVisibility(View.GONE);
		//返回键
		imagebutton_back = (ImageButton) vg.findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(this);
		//编辑按钮
		textview_edit = (TextView)vg.findViewById(R.id.textview_del);
		textview_edit.setOnClickListener(this);
		// The same button toggles edit mode on the "my song lists" page and opens the create
		// dialog on the "add to song list" page; onClick branches on curPageType the same way.
		textview_edit.setText(curPageType == PageType_MySong ? "编辑" : "新建");
		//标题文字
		downloading_tv_title = (TextView) vg.findViewById(R.id.downloading_tv_title);
		downloading_tv_title.setText(curPageType == PageType_MySong ? "我的歌单" : "添加到歌单");
		View viewLine = vg.findViewById(R.id.viewLine);
		if(viewLine != null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
			if(params != null){
				params.height = Utils.dip2px(mCallerActivity, 1);
				viewLine.setLayoutParams(params);
			}
			viewLine.setVisibility(View.VISIBLE);
		}
		// Wraps the title view in a NormalTitleBar and installs it on the caller, which is cast to
		// TitleBarActivity.
		mTitleBar = new NormalTitleBar(mCallerActivity, vg);
		if(mCallerActivity != null) {
			((TitleBarActivity) mCallerActivity).setTitleBar(mTitleBar);
		}
		
		//歌单个数
		count_mysonglist_num = (TextView) mCallerActivity.findViewById(R.id.count_mysonglist_num);
		//创建歌单按钮
		create_songlist_view= mCallerActivity.findViewById(R.id.create_songlist_view);
		create_songlist_view.setOnClickListener(this);
		//歌单个数和新建歌单Linearlayout
		count_songlist_view = mCallerActivity.findViewById(R.id.count_songlist_view);
		count_songlist_view.setVisibility(View.GONE);
		//底部删除区域LinearLayout
		download_include_bottom_del_view = mCallerActivity.findViewById(R.id.download_include_bottom_del_view);
		//全选
		download_bottom_allcheck_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_allcheck_tv);
		download_bottom_allcheck_tv.setOnClickListener(this);
		//删除textview
		download_bottom_del_tv = (TextView) mCallerActivity.findViewById(R.id.download_bottom_del_tv);
		download_bottom_del_tv.setOnClickListener(this);
	}

	/**
	 * 显示创建歌单的dialog
	 */
	public void showCreateSongListDialog() {
		// The Dialog object is reused, but a fresh content view is inflated on every call, so the
		// field references below always point at the latest dialog's views and the text starts
		// empty.
		if(mDialog == null){
			mDialog =  new Dialog(mCallerActivity,R.style.chargingdialog);
		}
		View contentView = LayoutInflater.from(mCallerActivity).inflate(R.layout.act_mysonglist_dialog_view, null);
		mDialog.setContentView(contentView);
		mDialog.setCanceledOnTouchOutside(false);
		
		button_cleaner = (ImageButton)contentView.findViewById(R.id.button_cleaner);
		button_cleaner.setOnClickListener(this);
		button_cleaner.setVisibility(View.GONE);
		createsonglist_name_edit_num = (TextView)contentView.findViewById(R.id.createsonglist_name_edit_num);
		create_songlist_edit = (EditText)contentView.findViewById(R.id.create_songlist_edit);
		// Caps the name at 20 units through MyLengthFilter; the counter text below shows the
		// current length as, e.g., "5/20".
		create_songlist_edit.setFilters(new InputFilter[] { new MyLengthFilter(20, mCallerActivity) });
		create_songlist_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the clear button and disables the confirm button; any text
				// re-enables both, so an empty name cannot be confirmed.
				if (s.length() == 0) {
					button_cleaner.setVisibility(View.GONE);
					setSaveEnable(false);
				} else {
					button_cleaner.setVisibility(View.VISIBLE);
					setSaveEnable(true);
				}
				createsonglist_name_edit_num.setText(s.length() + "/20");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		cancle_clear_tv = (TextView)contentView.findViewById(R.id.cancle_clear_tv);
		cancle_clear_tv.setOnClickListener(this);
		sure_clear_tv = (TextView)contentView.findViewById(R.id.sure_clear_tv);
		sure_clear_tv.setOnClickListener(this);
		
		// Sets the confirm button's start state, since the watcher fires only on later edits.
		if(TextUtils.isEmpty(create_songlist_edit.getText())){
			setSaveEnable(false);
		}else{
			setSaveEnable(true);
		}
		
		mDialog.show();
	}
	
	/**
	 * Enables or disables the confirm button and switches its text colour; it does nothing when
	 * the dialog has not been built yet.
	 */
	private void setSaveEnable(boolean bEnable)
	{
		if(sure_clear_tv != null)
		{
			if(bEnable )
			{
				sure_clear_tv.setEnabled(true);
				sure_clear_tv.setTextColor(Color.parseColor("#ff4a8c"));
			}
			else 
			{
				sure_clear_tv.setEnabled(false);
				sure_clear_tv.setTextColor(Color.parseColor("#999999"));
			}
		}
	}

	/** 创建歌单或者修改歌单名称成功的时候，dialog消失*/
	public void dismissCreateSongListDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// One click handler serves the title bar, the dialog buttons, the bottom delete bar and
		// the rows, dispatching on view id.
		switch (v.getId()) {
		case R.id.imagebutton_back:
			mCallerActivity.finish();
			break;
		case R.id.textview_del:
			if(curPageType == PageType_MySong){
				if (mSongmode == SongMode.mode_view) {
					setMode(SongMode.mode_edit);
				} else {
					setMode(SongMode.mode_view);
				}
			}
			if(curPageType == PageType_AddSong){
				//弹出对话框
				showCreateSongListDialog();
			}
			break;
		case R.id.button_cleaner:
			create_songlist_edit.setText("");
			break;

		case R.id.cancle_clear_tv:
			// Cancel only dismisses; the next showCreateSongListDialog inflates a new view, so the
			// typed text is dropped.
			mDialog.dismiss();
			break;
		case R.id.sure_clear_tv:
			// Only starts the request; the dialog stays open until createSongListResport reports
			// success.
			createSongList();
			break;
		case R.id.create_songlist_view:
			showCreateSongListDialog();
			break;
		case R.id.mysonglist_root_view:
			// A row tap opens the detail page only in view mode; in edit mode the tap is left to
			// the row's own checkbox handling.
			if (mSongmode == SongMode.mode_view && mSelectedSongMenu != null) {
				String uri = "miguhui://songmenudetail?requestid=songmenudetail_v2&" + "contentid=" + mSelectedSongMenu.contentid;
				LaunchUtil launch = new LaunchUtil(mCallerActivity);
				Bundle outState = new Bundle();//此处增加statistics统计
				// Copies this factory's statistics component info into the launch bundle so the
				// opened page can attribute the visit.
				IntentUtil.setUniComponentInfo(outState, getUniComponentInfo());
				launch.launchBrowser("", uri, outState,false);
			}
			break;
		case R.id.download_bottom_allcheck_tv: {
			// Flips the all-selected state; setIsCheck acts only in edit mode.
			setIsCheck(mIsCheck ? false : true);
		}
			break;
		case R.id.download_bottom_del_tv:
			delUserSongList();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public ErrorInfo checkErrorIfOccured() {
		// Always returns the placeholder built in onActivityCreate, so the list shows the "create
		// a song list" row whenever it is empty.
		return mErrorInfo;
	}

	/** 创建一个歌单 */
	private void createSongList() {
		// Checks run in order: empty name, then names containing '@' or '#', then network
		// availability, and each shows a toast and stops.
		String songListName = create_songlist_edit.getText().toString();
		if (songListName == null || songListName.equals("")) {
			ToastUtil.showCommonToast(mCallerActivity, "请输入内容",
					1000);
			return;
		} else {
			if (songListName.contains("@") || songListName.contains("#")) {
				ToastUtil.showCommonToast(mCallerActivity,
						"歌单标题支持汉字、字母、数字、字符，不支持@、#字符",
						1);
				return;
			}
		}
		if (!NetworkManager.isNetworkAvailable(mCallerActivity.getApplicationContext())) {
			ToastUtil.showCommonToast(mCallerActivity.getApplicationContext(),
					"没有检测到网络，请稍后再试！", 17);
			return;
		} else {
			
		
			TokenInfo token = MiguApplication
					.getTokenInfo(mCallerActivity);
			// With no login token the method returns silently, with no toast and no request.
			if (token != null) {
				CreateSongListInfo info = new CreateSongListInfo();
				info.name = songListName;
				info.nickname = token.nickname;
				info.passid = token.passid;
				info.userlogo = token.logourl;
				// The result comes back asynchronously through createSongListResport, which closes
				// the dialog and reloads the list.
				SongListUtils.getInstance().createSongList(mCallerActivity,
						info);
			}
		}
	}

	/** 删除歌单 */
	private void delUserSongList() {
		// Nothing is sent when no row is selected; the delete button is also disabled then by
		// setBottomDelTvView.
		if (saveDelMap == null || saveDelMap.size() == 0) {
			return;
		}
		String[] idList = new String[saveDelMap.size()];
		Set<Map.Entry<String, AbstractListItemData>> entrys = saveDelMap
				.entrySet();
		if (entrys != null) {
			int i = 0;
			// Copies the selected contentids in selection order; with two rows checked, A then B,
			// the request gets ["A", "B"].
			for (Map.Entry<String, AbstractListItemData> entry : entrys) {
				idList[i++] = entry.getKey();
			}
			// The outcome arrives through delUserSongListResport, which on success calls
			// refreshData to reload the list and clear the selection.
			SongListUtils.getInstance().delUserSongList(mCallerActivity, idList);
		}
	}


	
	/**
	 * Posts the switch to the UI thread because it is also called from readItems, which may run on
	 * a loader thread.
	 */
	protected void setMode(final SongMode songmode) {
		mCallerActivity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				
				
				if (songmode == SongMode.mode_edit) {
					// Edit mode is refused on the "add to song list" page, leaving mSongmode
					// unchanged.
					if(curPageType == PageType_AddSong){
						return;
					}
					
					
					mSongmode = songmode;
					ListBrowserActivity wrap = (ListBrowserActivity) mCallerActivity;
					if (wrap instanceof ListBrowserActivity) {
						// Row checkboxes and the back button are toggled only when the caller is a
						// ListBrowserActivity.
						setCheckBoxVisible(true);
						imagebutton_back.setVisibility(View.INVISIBLE);
					}
					
					
					download_include_bottom_del_view.setVisibility(View.VISIBLE);
					textview_edit.setText("取消");
					textview_edit.setTextColor(0xFF999999);
					// Refreshes the delete button label so it reflects any selection kept from
					// before.
					setBottomDelTvView();
					
					count_mysonglist_num.setText(mCallerActivity.getString(R.string.count_mysonglist_num,countSongList));
					count_songlist_view.setVisibility(View.GONE);
					
					// Hides the floating player window while the bottom delete bar is shown; view
					// mode on the main page brings it back.
					PlayLogic.getInstance(wrap).clearFloatWindonView();
				}
				if (songmode == SongMode.mode_view) {
					mSongmode = songmode;
					ListBrowserActivity wrap = (ListBrowserActivity) mCallerActivity;
					if (wrap instanceof ListBrowserActivity) {
						setCheckBoxVisible(false);
						imagebutton_back.setVisibility(View.VISIBLE);
					}
					
					
					download_include_bottom_del_view.setVisibility(View.GONE);
					
					if(PageType_MySong == curPageType){
						
						textview_edit.setText("编辑");
						textview_edit.setTextColor(0xFFEF66AD);
						PlayLogic.getInstance(wrap).showFloatWindonView();
						
						// The edit button is shown again only if the last load returned rows, so
						// an empty list never offers edit mode.
						if(mHasData){
							textview_edit.setVisibility(View.VISIBLE);
						}
						
						count_mysonglist_num.setText(mCallerActivity.getString(R.string.count_mysonglist_num,countSongList));
						count_songlist_view.setVisibility(View.VISIBLE);
						
					} else {
						count_songlist_view.setVisibility(View.GONE);
						textview_edit.setTextColor(0xFFEF66AD);
						textview_edit.setVisibility(View.VISIBLE);

						
					}
				}
			}
			
		});
	}

	/**
	 * Applies the same checked state to every MySongListItemData row and redraws; mIsCheck changes
	 * only when an adapter exists and the screen is in edit mode.
	 */
	private void setIsCheck(boolean isCheck) {
		if (mSongmode == SongMode.mode_edit) {
			if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
				ListBrowserActivity wrap = (ListBrowserActivity) mCallerActivity;
				ListAdapter adapter = wrap.getListAdapter();
				if (adapter != null) {
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						Object item = adapter.getItem(i);
						if(item != null && item instanceof AbstractListItemData){
							AbstractListItemData data = (AbstractListItemData)item;
							if(data instanceof MySongListItemData)
							{
								MySongListItemData itemData = (MySongListItemData)data;
								itemData.setAllCheck(isCheck);
							}
						}
					}
					wrap.notifyDataSetChanged();
					mIsCheck= isCheck;
				}
			}
		}
	}

	/**
	 * Shows or hides the checkbox on every song-list row; other row types, such as the bottom
	 * marker, are skipped by the instanceof check.
	 */
	private void setCheckBoxVisible(boolean isVisible) {
		if (mCallerActivity != null && mCallerActivity instanceof ListBrowserActivity) {
			ListBrowserActivity wrap = (ListBrowserActivity) mCallerActivity;
			ListAdapter adapter = wrap.getListAdapter();
			if (adapter != null) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					Object item = adapter.getItem(i);
					if(item != null && item instanceof AbstractListItemData){
						AbstractListItemData data = (AbstractListItemData)item;
						if(data instanceof MySongListItemData)
						{
							MySongListItemData itemData = (MySongListItemData)data;
							itemData.setCheckBoxVisible(isVisible);
						}
					}
				}
				wrap.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets checkbox visibility and checked state together for every song-list row in one pass,
	 * then redraws once.
	 */
	private void setCheckBoxState(ListBrowserActivity wrap, boolean isShow,
			boolean isCheck) {
		ListAdapter adapter = wrap.getListAdapter();
		if (adapter != null) {
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Object item = adapter.getItem(i);
				if(item != null && item instanceof AbstractListItemData){
					AbstractListItemData data = (AbstractListItemData)item;
					if(data instanceof MySongListItemData)
					{
						MySongListItemData itemData = (MySongListItemData)data;
						
						itemData.setCheckBoxVisible(isShow);
						itemData.setAllCheck(isCheck);
					}
				}
			}
			wrap.notifyDataSetChanged();
		}
	}

	//当选中一个poster的时候，记录下这个数据方便在下边请求界面数据
	public void setSelectedSongMenuData(SongMenuData songMenuData) {
		this.mSelectedSongMenu = songMenuData;
	}

	/** 当item必选，item调用的方法 */
	public void getDelData(AbstractListItemData data , SongMenuData songMenuData,
			boolean ischeck) {
		// Called by a row when its checkbox changes: checking adds the row under its contentid,
		// unchecking removes it, and re-checking the same id just replaces the entry.
		if (ischeck) {
			saveDelMap.put(songMenuData.contentid, data);
		} else {
			saveDelMap.remove(songMenuData.contentid);
		}

		// When the selection covers every list, e.g. 3 of countSongList 3, the button reads
		// "deselect all" and the next tap clears all; otherwise it reverts to "select all".
		if (saveDelMap.size() == countSongList) {
			download_bottom_allcheck_tv.setText("全不选");
			mIsCheck = true;
		} else {
			String res = download_bottom_allcheck_tv.getText().toString();
			mIsCheck = false;
			if (CompareUtil.compareString(res, "全不选")) {
				download_bottom_allcheck_tv.setText("全选");
			}
		}
		setBottomDelTvView();
	}

	
	/**
	 * With 2 rows selected the button shows the count string for 2 in the active colour and is
	 * enabled; with none it reads "Delete", greyed out and disabled.
	 */
	private void setBottomDelTvView() {
		download_bottom_del_tv.setText(saveDelMap.size() > 0 ? mCallerActivity
				.getString(R.string.downloaded_del_count_num,
						saveDelMap.size()) : "删除");
		download_bottom_del_tv
				.setTextColor(saveDelMap.size() > 0 ? 0xFFFF3B30
						: 0xFF9A9691);
		download_bottom_del_tv.setEnabled(saveDelMap.size() > 0 ? true : false);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode only leaves edit mode and consumes the key; in view mode it finishes
		// the activity and still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mSongmode == SongMode.mode_edit) {
				setMode(SongMode.mode_view);
				return true;
			} else {
				mCallerActivity.finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改标题栏的布局
	 * 
	 */
	private void UpdateTitleBar(final boolean HasData) {
		mHasData = HasData;
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mTitleBar == null){
					return;
				}
				View titleview = mTitleBar.getTitleBar();
				if (titleview != null) {
					if (!HasData) {// 显示数据为空
						View viewLine = titleview.findViewById(R.id.viewLine);
						if(viewLine != null){
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();
							if(params != null){
								params.height = Utils.dip2px(mCallerActivity, 1);
								viewLine.setLayoutParams(params);
							}
							viewLine.setVisibility(View.VISIBLE);
						}
						
						textview_edit.setVisibility(View.INVISIBLE);
					} else {// 显示数据不为空
						View viewLine = titleview.findViewById(R.id.viewLine);
						if(viewLine != null){
							viewLine.setVisibility(View.GONE);
						}
							
						if (textview_edit != null) {
							textview_edit.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		});
	}

	/**
	 * 解析获得的json数据
	 */
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		MySongListData data = new MySongListData();
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();

		try {
			// Fills data from the JSON stream; any exception is caught below and the rows built so
			// far are returned.
			reader.readObject(data);
			//分页
			mPageinfo = data.pageinfo;
			// Without page info the item count is the total; with it, totalRows covers every page,
			// not just this one.
			if(mPageinfo == null){
				countSongList = data.items.length;
			}
			else{
				countSongList = mPageinfo.totalRows;
			}
			if (data.items != null && data.items.length > 0) {
				for (SongMenuData itemdata : data.items) {
					MySongListItemData item = new MySongListItemData(mCallerActivity, itemdata, vdl,
							this);
					item.setDataFactory(MySongListDataFactory.this);
					//设置选择按钮是否显示
					if(mSongmode == SongMode.mode_view){
						item.setCheckBoxVisible(false);
					}
					if(mSongmode == SongMode.mode_edit){
						item.setCheckBoxVisible(true);
					}
					list.add(item);
				}
				
				// Re-applies the current mode so the title button, counter and bottom bar match
				// the freshly loaded data.
				setMode(mSongmode);
				
				
				// The bottom marker row is added once, after the last rows: always when there is
				// no paging, otherwise only when curPage equals totalPage, e.g. page 3 of 3 but
				// not page 2 of 3.
				if(mPageinfo == null) {//当不需要加载时，在第一也的数据底部添加小白点
					list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
				} else if(mPageinfo != null && mPageinfo.totalPage == mPageinfo.curPage){
					list.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
				}

				
			} 
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-empty result updates the title bar for data; an empty one hides the edit button
		// and forces view mode so the user is not left in edit mode with nothing to select.
		if (list != null && list.size() > 0) {
			UpdateTitleBar(true);
		} else {
			UpdateTitleBar(false);
			setMode(SongMode.mode_view);
		}
		return list;
	}

	@Override
	public PageInfo getPageInfo() {
		// Returns the page info from the last parse; null means the last response carried no
		// paging.
		return mPageinfo;
	}

	// 下拉的时候显示footview
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// Returns no footer item; readItems appends its own bottom marker row instead.
		return null;
	}

	/**
	 * 更新歌单数量
	 */
	protected void refreshData(final SongMenuData[] result, final int refreshtype) {
		// A null or empty result triggers a full reload of the list through doRefresh; the two
		// report callbacks here always pass null, so they take this branch.
		if (null == result || result.length <= 0) {

			if (mCallerActivity instanceof ListBrowserActivity) {
				mCallerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListBrowserActivity listWrap = (ListBrowserActivity) mCallerActivity;
						listWrap.hideErrorMsg();
						
						listWrap.doRefresh();
						
						if(refreshtype == REFRESHTYPE_DELETE) 
						{
							// After a delete reload the old selection is cleared so the delete
							// button resets to its disabled state.
							saveDelMap.clear();

							setBottomDelTvView();
						}
					}
				});
			}
		} else {
			if (mCallerActivity instanceof ListBrowserActivity) {
				mCallerActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListBrowserActivity listWrap = (ListBrowserActivity) mCallerActivity;
						listWrap.hideErrorMsg();
						
						// Inserts each new list at position 0 in turn, so for result [A, B] B ends
						// up above A; countSongList grows by one per item.
						if(refreshtype == REFRESHTYPE_ADD)
						{
							for (SongMenuData data : result) {
								MySongListItemData itemdata = new MySongListItemData(
										mCallerActivity, data, vdl, MySongListDataFactory.this);
								itemdata.setDataFactory(MySongListDataFactory.this);
								countSongList++;
								listWrap.addListItem(itemdata, 0);
							}
						}
						
						if(refreshtype == REFRESHTYPE_DELETE)
						{
							// Removes every selected row from the list, lowering countSongList by
							// one each, then clears the selection and resets the delete button.
							Iterator i = saveDelMap.entrySet().iterator();  
							while(i.hasNext())  
							{  
							    Map.Entry entry = (Map.Entry)i.next();
							    AbstractListItemData data = (AbstractListItemData)entry.getValue();
							    countSongList--;
							    listWrap.removeListItem(data);
							}   
							saveDelMap.clear();
							
							setBottomDelTvView();
						}
					}
				});
			}
		}
	}
	
	@Override
	public void createSongListResport(SongListDataResportInfo data) {
		if(data != null){
			// A code of 0 means success: the dialog closes, the list reloads and a creation event
			// carrying the new contentid is reported before the toast.
			if(data.code == 0){
				dismissCreateSongListDialog();
				refreshData(null,REFRESHTYPE_ADD);
				//自浏览埋点
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
				builder.setEvent(14)
					   .setEventType(1)
					   .setObject(data.contentid)
					   .setTarget(1);
				MiguEvent miguEvent = builder.build();
				miguEvent.report();
				ToastUtil.showCommonToast(mCallerActivity, "创建歌单成功", Toast.LENGTH_SHORT);
			} else {
				//自浏览埋点
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallerActivity);
				builder.setEvent(14)
					   .setEventType(1)
					   .setTarget(0);
				MiguEvent miguEvent = builder.build();
				miguEvent.report();
				if(!TextUtils.isEmpty(data.errormessage))
				{
					ToastUtil.showCommonToast(mCallerActivity, data.errormessage, Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	public void addMusicToSongListResport(SongListDataResportInfo data) {

	}

	@Override
	public void delUserSongListResport(SongListDataResportInfo data) {
		// On success the full reload also clears saveDelMap; on failure the selection is kept so
		// the user can retry.
		if(data.code == 0){
			refreshData(null,REFRESHTYPE_DELETE);
			ToastUtil.showCommonToast(mCallerActivity, "删除成功",Toast.LENGTH_SHORT);
		}
		else{
			if(!TextUtils.isEmpty(data.errormessage))
			{
				ToastUtil.showCommonToast(mCallerActivity, data.errormessage,Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void RespondEditSongMenu(SongListDataResportInfo data) {
	}

	@Override
	public void onSongMenuDataChange(SongMenuData data) {
		// Forwards edits of a song list's data to the shared SongListUtils instance.
		SongListUtils.getInstance().updateEditSongMenuData(mCallerActivity, data);
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {

		// Hides the floating player window while the keyboard is up, e.g. while typing a new name
		// in the create dialog, and shows it again when the keyboard closes.
		if(isShowing){
			PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
		}
		else{
			PlayLogic.getInstance(mCallerActivity).showFloatWindonView();
		}
		
	}


}
