/*
 * Shows a sheet of actions for one song Item: collect, download, add to a song list or delete, and
 * share. The cancel button and the backdrop close it. initView labels each row and tags it with a
 * TYPE_ constant, and onClick switches on that tag. initData reads the "ismine" and "item" extras,
 * uses ismine to choose between delete and add-to-list, and starts the favor check; mHandler then
 * updates the collect row. An aiid taken from an optional orderUrl extra is passed with collect
 * and add-to-list requests.
 */
package cn.zendarel.music.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.util.MusicMoreUtils;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datafactory.AddSongListDataFactory;

import elmero.music.core.PlayLogic;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.proto.ShareInfo;

public class MusicMoreActivity extends ActivityV11 implements View.OnClickListener {

	View music_more_collect_view;
	View music_more_download_view;
	View music_more_addsongmenu_view;
	View music_more_share_view;
	View music_more_del_view;
	TextView cancle_tv;
	ImageView imageview_alpha;
	boolean ismine;
	Context mContext;
	/**
	 * Holds the last state given to setCollectViewState, and onClick requests the opposite of it.
	 */
	int collectState = 0;
	Item mItem;
	/**
	 * Stays null unless the launching intent carries an orderUrl whose query has aiid. The
	 * getIntent below never adds orderUrl, so a caller must add it itself.
	 */
	private String mAiid;
	/**
	 * These are tag values. onClick casts the tag to Integer, so every view with this listener
	 * needs one of them. Cancel and the backdrop share TYPE_CANCEL.
	 */
	static final int TYPE_COLLECT = 0;
	static final int TYPE_DOWNLOAD = 1;
	static final int TYPE_ADD_SONG_MENU = 2;
	static final int TYPE_SHARE = 3;
	static final int TYPE_DELETE = 4;
	static final int TYPE_CANCEL = 5;
	MusicMoreUtils musicMoreUtils;
	/**
	 * Result code returned, with the item under "item", when delete is tapped.
	 */
	public final static int RSULTCODEDEL = 100;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled, and its obj must be an Integer favor state. The handler runs
			// on the looper of the thread that created the activity.
			switch (msg.what) {
			case 0:
				int favorstate = (Integer) msg.obj;
				setCollectViewState(favorstate);
				break;

			}
		}

	};

	public static Intent getIntent(Context context, boolean ismine, Item item) {
		Intent intent = new Intent(context, MusicMoreActivity.class);
		intent.putExtra("ismine", ismine);
		intent.putExtra("item", item);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_music_more_layout);
		mContext = this;
		initView();
		initData();
		Intent intent = getIntent();
		// orderUrl is parsed twice, once to test for aiid and once to read it. A missing extra or
		// a missing aiid leaves mAiid null.
		if (intent != null && intent.getStringExtra("orderUrl") != null
				&& Utils.getQueryParameter(Uri.parse(intent.getStringExtra("orderUrl")),
								"aiid") != null) {
			mAiid = Utils.getQueryParameter(Uri.parse(intent.getStringExtra("orderUrl")), "aiid");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume clears PlayLogic's floating window view.
		PlayLogic.getInstance(mContext).clearFloatWindonView();
	}

	private void initView() {
		music_more_collect_view = findViewById(R.id.music_more_collect_view);
		initViewState(TYPE_COLLECT, music_more_collect_view);
		music_more_download_view = findViewById(R.id.music_more_download_view);
		initViewState(TYPE_DOWNLOAD, music_more_download_view);
		music_more_addsongmenu_view = findViewById(R.id.music_more_addsongmenu_view);
		initViewState(TYPE_ADD_SONG_MENU, music_more_addsongmenu_view);
		music_more_share_view = findViewById(R.id.music_more_share_view);
		initViewState(TYPE_SHARE, music_more_share_view);
		music_more_del_view = findViewById(R.id.music_more_del_view);
		initViewState(TYPE_DELETE, music_more_del_view);
		cancle_tv = (TextView) findViewById(R.id.cancle_tv);
		cancle_tv.setOnClickListener(this);
		cancle_tv.setTag(TYPE_CANCEL);
		imageview_alpha = (ImageView) findViewById(R.id.imageview_alpha);
		imageview_alpha.setOnClickListener(this);
		imageview_alpha.setTag(TYPE_CANCEL);
	}

	private void initData() {
		Intent intent = getIntent();
		ismine = intent.getBooleanExtra("ismine", false);
		mItem = intent.getParcelableExtra("item");
		// Own items get delete instead of add-to-list, so exactly one of the two rows is shown.
		if (ismine) {
			music_more_addsongmenu_view.setVisibility(View.GONE);
			music_more_del_view.setVisibility(View.VISIBLE);

		} else {
			music_more_addsongmenu_view.setVisibility(View.VISIBLE);
			music_more_del_view.setVisibility(View.GONE);
		}
		// MusicMoreUtils gets mHandler, and the handler's what-0 case is the only path that
		// updates the collect row.
		musicMoreUtils = new MusicMoreUtils(mHandler);
		musicMoreUtils.checkCurMusicFavor(this, mItem);
		initDownloadViewState();
	}

	/**
	 * 初始化下载按钮的状态
	 */
	private void initDownloadViewState() {
		// With no item, the row keeps the plain download look set by initViewState. This check
		// uses the item's orderurl as it is, without any per-quality conversion.
		if (mItem != null) {
			// 下载图标
			boolean Downloading = MusicUtil.isMusicDownloaded(this,
					mItem.contentid, mItem.orderurl);
			// 设置图片
			ImageView downLoadImage = (ImageView) music_more_download_view
					.findViewById(R.id.music_more_iv);
			downLoadImage
					.setImageResource(Downloading ? R.drawable.music_more_aleard_download_icon
							: R.drawable.music_more_download_icon);
			// 设置文字
			TextView downLoadText = (TextView) music_more_download_view
					.findViewById(R.id.music_more_tv);
			downLoadText.setText(Downloading ? "已下载" : "下载");
		}
	}

	private void initViewState(int type, View view) {
		int imageID = R.drawable.music_more_collect_icon;
		String content = "";
		switch (type) {
		case TYPE_COLLECT:
			imageID = R.drawable.music_more_collect_icon;
			content = "收藏";
			break;
		case TYPE_DOWNLOAD:
			imageID = R.drawable.music_more_download_icon;
			content = "下载";
			break;
		case TYPE_ADD_SONG_MENU:
			imageID = R.drawable.music_more_addtolist_icon;
			content = "加到歌单";
			break;
		case TYPE_SHARE:
			imageID = R.drawable.music_more_share_icon;
			content = "分享";
			break;
		case TYPE_DELETE:
			imageID = R.drawable.music_more_del_icon;
			content = "删除";
			break;
		// An unknown type falls back to the collect look, but the view's tag still holds the given
		// type.
		default:
			imageID = R.drawable.music_more_collect_icon;
			content = "收藏";
			break;
		}
		ImageView imageView = (ImageView) view
				.findViewById(R.id.music_more_iv);
		imageView.setImageResource(imageID);
		TextView textView = (TextView) view.findViewById(R.id.music_more_tv);
		textView.setText(content);
		view.setTag(type);
		view.setOnClickListener(this);
	}

	private void setCollectViewState(int favorState) {
		int imageID = R.drawable.music_more_collect_icon;
		String content = "收藏";
		// Only 1 counts as collected: 0 or 2 both show the plain collect icon and text.
		if (favorState == 1) {
			imageID = R.drawable.music_more_aleard_collect_icon;
			content = "已收藏";
		}
		
		ImageView imageView = (ImageView) music_more_collect_view
				.findViewById(R.id.music_more_iv);
		imageView.setImageResource(imageID);
		TextView textView = (TextView) music_more_collect_view
				.findViewById(R.id.music_more_tv);
		textView.setText(content);
		collectState = favorState;
	}

	@Override
	public void onClick(View view) {
		int type = (Integer) view.getTag();
		switch (type) {
		case TYPE_COLLECT:
			// 收藏
			if (musicMoreUtils != null && mItem != null) {
				// This toggles the state: collectState 0 requests 1, and any other value requests
				// 0. The sheet stays open so the collect row can change when a new state reaches
				// mHandler.
				musicMoreUtils.setCollectState(this,
						collectState == 0 ? 1 : 0, mItem, mAiid);
			}
			break;
		case TYPE_DOWNLOAD:
			// 下载
			if (musicMoreUtils != null && mItem != null) {
				musicMoreUtils.downloadCurMusic(this, mItem);
				finish();
			}
			break;
		case TYPE_ADD_SONG_MENU:
			LoginVerifier loginVerifier = new LoginVerifier(this);
			// The song-list screen opens only after a successful login. A failed login leaves the
			// sheet open.
			loginVerifier.ensureLoggedUsing(0, true, new LoginResultHandler() {

				@Override
				public void onLoggedSuccess() {
					// 添加到歌单
					Intent intent = AddSongListDataFactory.getIntent(mContext,
							0,
							mItem.contentid, mAiid);
					mContext.startActivity(intent);
					finish();
				}

				@Override
				public void onLoggedFail() {

				}
			});
			break;
		case TYPE_SHARE:
			// 分享
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.iconurl = mItem.iconurl;
			MiguShareUtil.shareContent(this, shareInfo, mItem.contentid, "music", 3, "");
			finish();
			break;
		case TYPE_DELETE:
			// 删除
			Intent intent = new Intent();
			intent.putExtra("item", mItem);
			setResult(RSULTCODEDEL, intent);
			finish();
			break;
		case TYPE_CANCEL:
			// 取消
			finish();
			break;
		}
	}
}
