/*
 * Binds one track of an album detail list to a row view and routes the row's taps. The list calls
 * getView, which inflates the album row layout and passes it to updateView. updateView looks up
 * the widgets, fills title and singer, colours the title by whether the track is already in the
 * local music list, sets the quality badge and wires every clickable part to the shared ocl
 * listener. Playback goes to the album data factory given at construction, while download and
 * add-to-play-list go through the MusicOrderFunction singleton. onToggle flips the expanded flag
 * and asks the hosting list activity to rebind, so the next updateView shows or hides the action
 * bar.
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
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datafactory.MusicAlbumDetailDataFactory;
import cn.zendarel.music.datamodule.MusicNetInfo;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.AspLog;
import elmero.util.UriBuilder;

public class MusicAlbumItemData extends AbstractListItemData implements
		UIDelayDisplay.Callback {

	public static String TAG = "MusicItemData";

	ViewDrawableLoader mViewDrawableLoader = null;

	/**
	 * Widget fields are reassigned on every updateView, so they point at the row view most
	 * recently bound to this item, not at a fixed view.
	 */
	ImageView imageView_play = null;
	ImageView imageView_now_play = null;

	TextView textView_intro = null;
	TextView textView_title = null;

	TextView textview_music_type = null;

	View downloaditem1;
	View openmusicitem2;

	ImageView music_type_iv;

	ImageView downloadiv;
	TextView opentv;
	TextView downtv;

	private AnimationDrawable animationDrawable;

	private Activity mCallerActivity;
	private MusicNetInfo musicinfo;
	/**
	 * Expansion state is kept on the item rather than on the view, so a re-inflated or reused row
	 * gets the right action bar visibility; only onToggle changes it.
	 */
	private boolean mExpanded = false;

	/**
	 * A null factory gives the base class a null toggle listener; the same factory reference is
	 * kept for playback in ocl.
	 */
	public MusicAlbumItemData(Activity caller, MusicNetInfo item,
			ViewDrawableLoader viewDrawablerLoader,MusicAlbumDetailDataFactory musicAlbumDetailDataFactory) {
		// Music can expand

		super((musicAlbumDetailDataFactory != null) ? musicAlbumDetailDataFactory
				.getOnToggleListener() : null);
		this.musicAlbumDetailDataFactory  = musicAlbumDetailDataFactory;

		mCallerActivity = caller;
		musicinfo = item;
		this.mViewDrawableLoader = viewDrawablerLoader;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// attachToRoot is false so the list adds the row itself, while parent still supplies the
		// layout params.
		View view = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_act_album_item_musiclistinfo, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View contentView, int position, ViewGroup parent) {
		imageView_play = (ImageView) contentView
				.findViewById(R.id.imageView_play);
		imageView_now_play = (ImageView) contentView
				.findViewById(R.id.imageView_now_play);

		textView_intro = (TextView) contentView
				.findViewById(R.id.textView_intro);
		textView_title = (TextView) contentView
				.findViewById(R.id.textView_title);

		textview_music_type = (TextView) contentView
				.findViewById(R.id.textview_music_type);

		music_type_iv = (ImageView) contentView.findViewById(R.id.music_type_iv);
		if (musicinfo != null) {
			String url = musicinfo.logourl;
			AspLog.v(TAG, "updateView_url=" + url);

			textView_title.setText("" + musicinfo.contentname);
			textView_intro.setText("" + musicinfo.singername);

		} else {
			textView_title.setText("未知");
			textView_intro.setText("未知");
		}
		imageView_play.setOnClickListener(ocl);
		// The title gets the home accent colour when MusicOrderFunction reports this contentid in
		// its music list, and black otherwise; setting a colour in both branches keeps a reused
		// view from carrying an earlier colour.
		if (MusicOrderFunction.getInstatnce(mCallerActivity)
				.isExistMusicList(musicinfo.contentid, mCallerActivity)) {
			textView_title.setTextColor(mCallerActivity.getResources()
					.getColor(R.color.home_main_color));
		} else {
			textView_title.setTextColor(Color.BLACK);
		}

		// textview_music_type ends GONE in every branch below, so the quality shows only through
		// music_type_iv, which is visible just when supportbest is set. Example: support320k true
		// and supportbest false leaves both the text and the icon hidden.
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
		} else {
			music_type_iv.setVisibility(View.GONE);
		}
		if (!musicinfo.support320k && !musicinfo.supportbest) {
			textview_music_type.setVisibility(View.GONE);
		}
		// The action bar holds item1 (download) and item2 (add to play list); its visibility
		// follows mExpanded each time the row is bound.
		View actionView = contentView.findViewById(R.id.music_album_action);
		if (actionView != null) {
			actionView.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
		}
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
		downloadiv.setImageResource(R.drawable.music_detail_down);
		downloaditem1 = actionView.findViewById(R.id.item1);

		openmusicitem2 = actionView.findViewById(R.id.item2);

		downloaditem1.setOnClickListener(ocl);
		openmusicitem2.setOnClickListener(ocl);
		// The whole row shares the listener; its id matches no case, so a row tap falls to the
		// default branch and plays the track.
		contentView.setOnClickListener(ocl);

	}

	View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Dispatch is by view id, so any view whose id is not listed also plays the track.
			switch (view.getId()) {
			case R.id.imageView_play:
				musicAlbumDetailDataFactory.playMusic(musicinfo);
				break;

			case R.id.item1:
				musicDownLoad();
				break;
			case R.id.item2:
				addPlayMusicList();
				break;
			default:
				musicAlbumDetailDataFactory.playMusic(musicinfo);
				break;
			}

		}

		
	};
	
	/**
	 * Set in the constructor; ocl uses it for playMusic, and its getOnToggleListener result went
	 * to the base class.
	 */
	MusicAlbumDetailDataFactory musicAlbumDetailDataFactory;
	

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

	
	/**
	 * 歌曲下载
	 * */
	private void musicDownLoad() {

		// Hands the track's id, name, singer, icon, order URL and all three quality flags to
		// MusicOrderFunction.
		MusicOrderFunction.getInstatnce(mCallerActivity)
				.musicDownLoad(musicinfo.contentid, musicinfo.contentname,
						musicinfo.singername, musicinfo.iconurl,
						musicinfo.orderurl, musicinfo.supportbest,
						musicinfo.support320k,musicinfo.supportdoby);

	}
	
	/**
	 * 添加到播放列表
	 * */
	private void addPlayMusicList() {

		// The three quality flags are first folded into one int by saveMusicSupportType, and
		// addPlayMusicList takes that int in place of the booleans.
		int musicsupport = MusicOrderFunction.getInstatnce(mCallerActivity)
				.saveMusicSupportType(musicinfo.supportbest,
						musicinfo.support320k,musicinfo.supportdoby);
		MusicOrderFunction.getInstatnce(mCallerActivity)
				.addPlayMusicList(musicinfo.contentid, musicinfo.contentname,
						musicinfo.singername, musicinfo.iconurl,
						musicinfo.orderurl, musicsupport);

	}

	/**
	 * Builds a query-order URL on the PPS base address with six parameters in a fixed order; the
	 * type argument goes out as optype and order goes out as type, each as a decimal string.
	 * Example: type 1 and order 0 give optype "1" and type "0".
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
		// tid is fetched from Utils.getOrderNumber on each call.
		urlNV.add(new BasicNameValuePair("tid", Utils.getOrderNumber()));
		return UriBuilder.buildUri(address, urlNV).toString();
	}

	@Override
	public void onToggle(View actionView) {

		// The base toggle runs first, then the flag flips; the rebind happens only when the caller
		// is a ListBrowserActivity, otherwise the new state shows at the next time the list binds
		// this row.
		super.onToggle(actionView);

		mExpanded = !mExpanded;

		if (mCallerActivity instanceof ListBrowserActivity) {

			((ListBrowserActivity) mCallerActivity).notifyDataChanged(this);
		}

	}

	@Override
	public Object onDelayLoad(int index, Object data) {
		return null;
	}

	@Override
	public void onDalayfinished(int index, Object data, Object result) {
		
	}

}
