/*
 * Binds one track of a general music list to a row and handles its taps. getView inflates the row
 * layout and updateView fills it: the network icon is loaded unless the view already shows that
 * URL, title and singer are set, initView applies the surface type and quality badge, and
 * initActionView wires the download and add-to-play-list bar. Taps on the row or either play
 * button build an Item and open the music plugin through LaunchUtil, while download and play-list
 * calls go to the MusicOrderFunction singleton. onToggle flips the stored expanded flag and asks
 * the list activity to rebind.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.UriBuilder;

public class MusicItemData extends AbstractListItemData {

	public static String TAG = "MusicItemData";

	/**
	 * Sent as intent_type in playMusic's extras.
	 */
	final static int MUSIC_TYPE = 2;

	ViewDrawableLoader mViewDrawableLoader = null;

	ImageView imageView_play = null;
	ImageView imageView_now_play = null;

	TextView textView_intro = null;
	TextView textView_title = null;

	TextView textview_music_type = null;
	TextView textview_music_type_category = null;

	View downloaditem1;
	View openmusicitem2;
	View sharmusicitem3;
	ImageView music_type_iv;

	ImageView downloadiv;
	ImageView sharmusiciv;
	TextView opentv;
	TextView shartv;
	TextView downtv;

	ImageView play_music_bt;
	ImageView imageView_icon;

	private AnimationDrawable animationDrawable;

	private Activity mCallerActivity;
	private MusicNetInfo musicinfo;
	private boolean mExpanded = false;

	/**
	 * In initView, surfaceType1 keeps imageView_icon visible and any other value hides it; the
	 * constructor value replaces the default.
	 */
	public static final int surfaceType1 = 1;
	public static final int surfaceType2 = 2;
	private int surfaceType = surfaceType1;

	public MusicItemData(Activity caller, MusicNetInfo item,
			ViewDrawableLoader viewDrawablerLoader, int surfaceType,
			OnToggleListener listener) {
		// Music can expand
		super(listener);
		mCallerActivity = caller;
		musicinfo = item;
		this.mViewDrawableLoader = viewDrawablerLoader;
		this.surfaceType = surfaceType;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_act_item_musiclistinfo, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View contentView, int position, ViewGroup parent) {

		imageView_play = (ImageView) contentView
				.findViewById(R.id.imageView_play);
		imageView_now_play = (ImageView) contentView
				.findViewById(R.id.imageView_now_play);
		play_music_bt = (ImageView) contentView.findViewById(R.id.play_music_bt);

		textView_intro = (TextView) contentView
				.findViewById(R.id.textView_intro);
		textView_title = (TextView) contentView
				.findViewById(R.id.textView_title);

		textview_music_type = (TextView) contentView
				.findViewById(R.id.textview_music_type);
		imageView_icon = (ImageView) contentView
				.findViewById(R.id.imageView_icon);

		textview_music_type_category = (TextView) contentView
				.findViewById(R.id.textview_music_type_category);

		music_type_iv = (ImageView) contentView.findViewById(R.id.music_type_iv);
		if (musicinfo != null) {
			String url = musicinfo.logourl;
			AspLog.v(TAG, "updateView_url=" + url);

			// isMyViewBitmap skips the load when the icon view already holds this URL's bitmap, so
			// a rebind does not fetch again; icon_music_default is passed along as the default
			// drawable.
			if (imageView_icon != null && url != null
					&& !ViewDrawableLoader.isMyViewBitmap(imageView_icon, url)) {
				Utils.displayNetworkImage(imageView_icon, mViewDrawableLoader,
						R.drawable.icon_music_default, url, null);

			}
			// Concatenating with "" turns a null field into the text null instead of throwing.
			textView_title.setText("" + musicinfo.contentname);
			textView_intro.setText("" + musicinfo.singername);
		} else {
			textView_title.setText("未知");
			textView_intro.setText("未知");
		}

		// Both play buttons get the listener even though initView then hides them.
		play_music_bt.setOnClickListener(ocl);
		imageView_play.setOnClickListener(ocl);
		initView();
		// Expansion state lives in this item, so a rebind restores it. initActionView dereferences
		// actionView, so the layout must contain rank_music_action.
		View actionView = contentView.findViewById(R.id.rank_music_action);
		if (actionView != null) {
			actionView.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
		}
		initActionView(actionView);

		contentView.setOnClickListener(ocl);

	}

	/**
	 * Both surface types colour the title and hide both play buttons; after the branch the
	 * category label is hidden for every type, so only icon visibility differs.
	 */
	private void initView() {

		if (surfaceType == surfaceType1) {
			setPlayMusicView();
			imageView_play.setVisibility(View.GONE);
			play_music_bt.setVisibility(View.GONE);
			textview_music_type_category.setVisibility(View.VISIBLE);
			imageView_icon.setVisibility(View.VISIBLE);
		} else {
			setPlayMusicView();
			imageView_play.setVisibility(View.GONE);
			play_music_bt.setVisibility(View.GONE);
			textview_music_type_category.setVisibility(View.GONE);
			imageView_icon.setVisibility(View.GONE);
		}
		textview_music_type_category.setVisibility(View.GONE);
		music_type_iv.setVisibility(View.GONE);

		// textview_music_type is GONE in every branch, so music_type_iv, shown only when
		// supportbest is true, is the one visible quality mark.
		if (musicinfo.support320k) {
			textview_music_type.setText(mCallerActivity
					.getString(R.string.music_type_support320k));
			textview_music_type.setVisibility(View.GONE);
		}
		if (musicinfo.supportbest) {
			textview_music_type.setText(mCallerActivity
					.getString(R.string.music_type_supportbest));
			textview_music_type.setVisibility(View.GONE);
			music_type_iv.setVisibility(View.VISIBLE);
		}
		if (!musicinfo.support320k && !musicinfo.supportbest) {
			textview_music_type.setVisibility(View.GONE);
		}
	}

	/**
	 * Setting black explicitly in the else branch keeps a reused view from keeping the accent
	 * colour.
	 */
	private void setPlayMusicView() {
		if (MusicOrderFunction.getInstatnce(mCallerActivity).isExistMusicList(
				musicinfo.contentid, mCallerActivity)) {

			textView_title.setTextColor(mCallerActivity.getResources().getColor(
					R.color.home_main_color));

		} else {
			textView_title.setTextColor(Color.BLACK);
		}

	}

	/**
	 * Needs a non-null actionView whose item1 and item2 each contain text and img children; item1
	 * gets the download label and icon, and item2 gets the add-to-play-list label.
	 */
	private void initActionView(View actionView) {

		opentv = (TextView) actionView.findViewById(R.id.item2).findViewById(
				R.id.text);
		opentv.setText(mCallerActivity.getResources().getString(
				R.string.rank_music_add_play_list_tv));

		downtv = (TextView) actionView.findViewById(R.id.item1).findViewById(
				R.id.text);
		downtv.setText(mCallerActivity.getResources().getString(
				R.string.download));

		downloadiv = (ImageView) actionView.findViewById(R.id.item1)
				.findViewById(R.id.img);
		downloadiv.setImageResource(R.drawable.download_black);
		downloaditem1 = actionView.findViewById(R.id.item1);

		openmusicitem2 = actionView.findViewById(R.id.item2);

		downloaditem1.setOnClickListener(ocl);
		openmusicitem2.setOnClickListener(ocl);

	}

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The row itself has an unlisted id, so a row tap reaches the default branch and plays
			// the track like the two play buttons.
			switch (view.getId()) {
			case R.id.play_music_bt:
				AspLog.d("LOG", "oclick:bt");
				playMusic();
				break;
			case R.id.imageView_play:
				AspLog.d("LOG", "oclick:imageviewplay");
				playMusic();
				break;
			case R.id.item1:
				musicDownLoad();
				break;
			case R.id.item2:
				addPlayMusicList();
				break;
			default:
				playMusic();
				break;
			}

		}

	};

	/**
	 * A success bundle that yields no OrderResult is passed on to onOrderFail, which has an empty
	 * body.
	 */
	private OrderResultHandler rListener = new OrderResultHandler() {

		@Override
		public void onOrderSuccess(Bundle bundle) {
			OrderResult or = IntentUtil.getOrderResult(bundle, true);
			AspLog.v(TAG, "OrderResultHandler=" + or);
			if (or == null) {
				onOrderFail(bundle);
			}

		}

		@Override
		public void onOrderFail(Bundle bundle) {

		}
	};

	private void playMusic() {
		LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

		Item item = new Item();
		item.name = getName();
		item.contentid = musicinfo.contentid;
		item.author = musicinfo.singername;
		item.orderurl = musicinfo.orderurl;
		item.supportbest = musicinfo.supportbest;
		item.support320k = musicinfo.support320k;
		item.supportdoby = musicinfo.supportdoby;

		Bundle extras = new Bundle();

		extras.putInt("intent_type", MUSIC_TYPE);
		IntentUtil.setGoodsItem(extras, item);
		IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());

		launchUtil.launchBrowser(null, "miguhui://pluginmusic", extras, false);
	}

	
	/**
	 * 歌曲下载
	 * */
	private void musicDownLoad() {

		// Uses getName for the title rather than contentname directly.
		MusicOrderFunction.getInstatnce(mCallerActivity).musicDownLoad(
				musicinfo.contentid, getName(), musicinfo.singername,
				musicinfo.iconurl, musicinfo.orderurl, musicinfo.supportbest,
				musicinfo.support320k,musicinfo.supportdoby);
	}
	
	/**
	 * 添加到播放列表
	 * */
	private void addPlayMusicList() {
		// The three quality flags are folded into one int by saveMusicSupportType before the
		// play-list call.
		int musicsupport = MusicOrderFunction.getInstatnce(mCallerActivity)
				.saveMusicSupportType(musicinfo.supportbest,
						musicinfo.support320k,musicinfo.supportdoby);
		MusicOrderFunction.getInstatnce(mCallerActivity).addPlayMusicList(
				musicinfo.contentid, getName(), musicinfo.singername,
				musicinfo.iconurl, musicinfo.orderurl, musicsupport);

	}

	/**
	 * The last matching check wins: contentname when name is null or empty, then name when
	 * contentname is null or empty, then contentname again whenever both are non-null. Examples:
	 * name "A" with contentname null gives "A"; "A" and "B" give "B"; both null gives null.
	 */
	private String getName() {
		String name = "";
		if (musicinfo.name == null || musicinfo.name.isEmpty()) {
			name = musicinfo.contentname;
		}
		if (musicinfo.contentname == null || musicinfo.contentname.isEmpty()) {
			name = musicinfo.name;
		}

		if (musicinfo.name != null && musicinfo.contentname != null) {
			name = musicinfo.contentname;
		}
		return name;
	}

	/**
	 * Builds the same six-parameter query-order URL on the PPS base address, with type sent as
	 * optype and order sent as type.
	 */
	public static String getOrderUrl(Context context, String contentid,
			String ratelevel, int type, int order) {

		String address = MiguApplication.getServiceAddress(context)
				.getPPSBaseAddress();
		List<NameValuePair> urlNV = new ArrayList<NameValuePair>();
		urlNV.add(new BasicNameValuePair("requestid", "queryorder_v1"));
		urlNV.add(new BasicNameValuePair("contentid", contentid));
		urlNV.add(new BasicNameValuePair("ratelevel", ratelevel));
		urlNV.add(new BasicNameValuePair("optype", "" + type));
		urlNV.add(new BasicNameValuePair("type", "" + order));
		urlNV.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));
		return UriBuilder.buildUri(address, urlNV).toString();
	}

	@Override
	public void onToggle(View actionView) {

		// The base toggle runs before the flag flips, and a rebind is requested only when the
		// caller is a ListBrowserActivity, so updateView then applies the new visibility.
		super.onToggle(actionView);

		mExpanded = !mExpanded;

		if (mCallerActivity instanceof ListBrowserActivity) {

			((ListBrowserActivity) mCallerActivity).notifyDataChanged(this);
		}

	}

}
