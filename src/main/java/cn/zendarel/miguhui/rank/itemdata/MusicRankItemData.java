/*
 * Renders one row of a music ranking list and handles the actions a user can take on it.
 * updateView binds the row: a rank medal for the first three rows, title and author, a quality
 * icon, a highlighted title when the track is in the user's music list, the cover image, and
 * either a play button or an animated now-playing indicator. A single click listener sends each
 * click by view id to play, download, add-to-list or share. Playback passes the whole ranking
 * array along with this item. onToggle plays the track and then asks a ListBrowserActivity host to
 * redraw.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datafactory.MusicRankListCreateFactory;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.util.UIDelayDisplay;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.imageloader.IViewDrawableLoader;
import elmero.music.bean.MusicBean;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.ShareActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public class MusicRankItemData extends AbstractListItemData implements
		UIDelayDisplay.Callback {
	public static String TAG = "MusicItemData";
	private Item musicinfo;
	private Activity mCallerActivity;
	IViewDrawableLoader mViewDrawableLoader = null;
	/**
	 * Stored from the constructor's default icon loader; the cover image is loaded through
	 * mViewDrawableLoader instead.
	 */
	ViewDrawableLoader cdlMusicPlay = null;
	protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
	static final int MUSIC_TYPE = 2;// 类型为音乐

	private boolean mExpanded = false;
	/**
	 * Keeps the last started now-playing animation so a later rebind can stop it once playback
	 * leaves the Playing state.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * The full ranking handed to the player together with this item.
	 */
	private Item[] mRankItems;
	
	MusicRankListCreateFactory musicRankListCreateFactory;
	private boolean isStartByMusicSecondRank;
	
	private int nRankRow;

	public MusicRankItemData(Activity context, Item item, Item[] RankItems,
			IViewDrawableLoader viewDrawableLoader,
			ViewDrawableLoader mDefaultIconLoader,
			OnToggleListener toggleListener,
			MusicRankListCreateFactory musicRankListCreateFactory,int nRow) {
		super(toggleListener);
		this.musicRankListCreateFactory=musicRankListCreateFactory;
		mCallerActivity = context;

		musicinfo = item;
		mRankItems = RankItems;
		mViewDrawableLoader = viewDrawableLoader;
		cdlMusicPlay = mDefaultIconLoader;
		// Converts the zero-based row into a 1-based rank; the medal uses this value, not the
		// position passed to updateView.
		nRankRow=nRow+1;
		// Records only whether a second-stage rank factory was supplied.
		if (musicRankListCreateFactory==null){
			isStartByMusicSecondRank =false;
		}else{
			isStartByMusicSecondRank = true;
		}
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mCallerActivity).inflate(
						R.layout.act_rank_two_stage_page_item_layout, parent,
						false);
		updateView(convertView, position, parent);
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The play icon and the row container both start playback. item1 to item3 are the
			// action sub-items wired in initView. Any other id does nothing.
			switch (v.getId()) {
			case R.id.imageView_play:
			case R.id.item:
				playMusic();
				break;
			case R.id.item1:
				musicDownLoad();
				break;
			case R.id.item2:
				addPlayMusicList();
				break;
			case R.id.item3:
				sharMusic();
				break;
			}
		}
	};

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		TextView textView_title;
		TextView textView_intro;
		ImageView icon;
		ImageView iconType;
		view.setSelected(false);
		view.setOnTouchListener(mAccidentProofClick);
		View Item = view.findViewById(R.id.item);
		final ImageView play = (ImageView) view.findViewById(R.id.imageView_play);
		play.setOnClickListener(clickListener);
		textView_intro = (TextView) view.findViewById(R.id.textView_intro);
		textView_title = (TextView) view.findViewById(R.id.textView_title);
		icon = (ImageView) view.findViewById(R.id.image_music_type);
		iconType = (ImageView)view.findViewById(R.id.imageView_icon);
		ImageView nowPlay = (ImageView) view.findViewById(R.id.imageView_now_play);
		ImageView ivRank = (ImageView) view.findViewById(R.id.rank_image);
		// Ranks above 3 hide the medal; rank 2, for example, shows rank_2.
		if (nRankRow>3){
			ivRank.setVisibility(View.GONE);
		}else{
			
			if (nRankRow==1) ivRank.setImageResource(R.drawable.rank_1);
			if (nRankRow==2) ivRank.setImageResource(R.drawable.rank_2);
			if (nRankRow==3) ivRank.setImageResource(R.drawable.rank_3);
			ivRank.setVisibility(View.VISIBLE);
		}

		if (musicinfo != null) {
			textView_title.setText("" + musicinfo.name);
			textView_intro.setText("" + musicinfo.author);

			// When the quality icon is shown, the author text is moved 5dp right, converted to
			// pixels by dip2px, so it clears the icon.
			if (musicinfo.supportbest) {
				icon.setVisibility(View.VISIBLE);
				textView_intro.setPadding(
						Utils.dip2px(mCallerActivity, 5), 0, 0, 0);
			} else {
				icon.setVisibility(View.GONE);
				textView_intro.setPadding(0, 0, 0, 0);
			}
		} else {
			textView_title.setText("未知");
			textView_intro.setText("未知");
			icon.setVisibility(View.GONE);
		}
		// The title is tinted with the main colour only when the content id is already in the
		// user's music list.
		if (MusicOrderFunction.getInstatnce(mCallerActivity).isExistMusicList(
				musicinfo.contentid, mCallerActivity))
			textView_title.setTextColor(mCallerActivity.getResources().getColor(
					R.color.home_main_color));
		else
			textView_title.setTextColor(Color.BLACK);

		Utils.displayNetworkImage(iconType, mViewDrawableLoader,
				R.drawable.img_default, musicinfo.iconurl, null);

		Item.setOnClickListener(clickListener);
		// The animated indicator replaces the play button only while the player status is Playing.
		// Every other status stops any stored animation and shows the play button again.
		if (musicinfo.isPlayMusic) {
			switch (MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getPlayerStatus()) {
			case Playing:
				nowPlay.setImageResource(R.drawable.play_music_animation);
				animationDrawable = (AnimationDrawable) nowPlay.getDrawable();
				animationDrawable.start();
				nowPlay.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);
				break;
			default:
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				nowPlay.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				break;
			}
		} else {
			nowPlay.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
		}

	}

	private void initView(View view) {
		TextView addToPlayListText = (TextView) view.findViewById(R.id.item2)
				.findViewById(R.id.text);
		addToPlayListText.setText(mCallerActivity.getResources().getString(
				R.string.rank_music_add_play_list_tv));
		TextView shareText = (TextView) view.findViewById(R.id.item3)
				.findViewById(R.id.text);
		shareText.setText(mCallerActivity.getResources().getString(
				R.string.rank_music_shar_music));
		TextView downloadText = (TextView) view.findViewById(R.id.item1)
				.findViewById(R.id.text);
		downloadText.setText(mCallerActivity.getResources().getString(
				R.string.download));
		ImageView downloadImage = (ImageView) view.findViewById(R.id.item1)
				.findViewById(R.id.img);
		downloadImage.setImageResource(R.drawable.download_black);

		ImageView shareImage = (ImageView) view.findViewById(R.id.item3)
				.findViewById(R.id.img);
		shareImage.setImageResource(R.drawable.music_detail_down);
		View downloadItem = view.findViewById(R.id.item1);
		View addToPlayListItem = view.findViewById(R.id.item2);
		View shareItem = view.findViewById(R.id.item3);

		// The share entry is hidden but still gets a listener, so showing it again only needs a
		// visibility change.
		shareItem.setVisibility(View.GONE);
		downloadItem.setOnClickListener(clickListener);
		addToPlayListItem.setOnClickListener(clickListener);
		shareItem.setOnClickListener(clickListener);
	}

	private void playMusic() {

		if (musicinfo != null) {
			// The current item and the whole ranking are passed together, so playback has both the
			// chosen track and the rest of the list.
			MusicUtil.sequencePlayMusic(mCallerActivity,musicinfo,mRankItems);
		}
	}

	private void musicDownLoad() {
		MusicOrderFunction.getInstatnce(mCallerActivity).musicDownLoad(
				musicinfo.contentid, musicinfo.name, musicinfo.author,
				musicinfo.iconurl, musicinfo.orderurl, musicinfo.supportbest,
				musicinfo.support320k, musicinfo.supportdoby);

	}

	private void sharMusic() {
		// ShareActivity reads the fixed share.info, share.url and share.content extras; none of
		// them come from this item.
		Intent intent = new Intent(mCallerActivity, ShareActivity.class);
		intent.putExtra("share.info", "很好听呀呀呀呀呀呀");
		intent.putExtra(
				"share.url",
				"http://media.example/public/ring/sample.mp3?channelid=08&msisdn=00000000-0000-0000-0000-000000000000");
		intent.putExtra("share.content", "很好听呀呀呀呀呀呀");
		mCallerActivity.startActivity(intent);

	}

	private void addPlayMusicList() {
		int supportType = 0;
		// The three quality flags are folded into one support type by MusicOrderFunction before
		// the track is added; download passes them separately instead.
		supportType = MusicOrderFunction.getInstatnce(mCallerActivity)
				.saveMusicSupportType(musicinfo.supportbest,
						musicinfo.support320k, musicinfo.supportdoby);
		MusicOrderFunction.getInstatnce(mCallerActivity).addPlayMusicList(
				musicinfo.contentid, musicinfo.name, musicinfo.author,
				musicinfo.iconurl, musicinfo.orderurl, supportType);
	}

	private void NotifyDateChange() {
		// Only a ListBrowserActivity host is told to refresh; any other host gets no notification.
		if (mCallerActivity instanceof ListBrowserActivity)
			((ListBrowserActivity) mCallerActivity).notifyDataSetChanged();
	}

	@Override
	public void onToggle(View view) {
		// The base toggle runs first, then playback starts, then the list refreshes so the
		// now-playing state is drawn.
		super.onToggle(view);
		playMusic();
		NotifyDateChange();
	}
	
	private boolean isCurrentMusic(){
		boolean isCurMusic = false;
		MusicBean musicBean = MusicStauts.getInstance(mCallerActivity.getApplicationContext()).getCurMusic();
		// Ids are compared ignoring case; a current track with a null id never matches.
		if (musicBean.getId()!=null&&musicBean.getId().equalsIgnoreCase(musicinfo.contentid))
			isCurMusic = true;
		return isCurMusic;
	}

	@Override
	public Object onDelayLoad(int type, Object param) {
		return null;
	}

	@Override
	public void onDalayfinished(int type, Object param, Object convertview) {
	}

}
