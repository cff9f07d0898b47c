/*
 * Binds one music row of a rank list: rank number and medal image, cover, title, artist, an
 * optional mark label, a play or now-playing icon, and a hidden action row with download and
 * add-to-playlist entries. getView inflates the layout and hands it to updateView, which looks up
 * every child view, fills it from the Item and wires the shared click listener ocl. Tapping the
 * row goes to onToggle, which flips mExpanded and asks a ListBrowserActivity host to redraw this
 * item, so the next updateView shows or hides the action row. Playback goes through the factory
 * given at construction, while download and playlist actions go through MusicOrderFunction.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datafactory.RankListDetialCreateFactory;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.ShareActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.AspLog;

/**
 * 排行榜音乐 单个item
 */
public class MusicRankItemData1 extends AbstractListItemData {

	public static String TAG = "MusicItemData";

	private Activity mCallerActivity;
	ViewDrawableLoader mViewDrawableLoader = null;
	private Item musicinfo;

	ImageView imageView_play = null;
	ImageView imageView_now_play;

	TextView textView_intro = null;
	TextView textView_title = null;
	TextView textview_music_type = null;
	ImageView imageView_icon = null;

	TextView rank_num_tv;
	ImageView rank_image;
	
	/**
	 * Whether the action row is open. It is held on the item rather than the view, so it survives
	 * rebinding and is applied every time updateView runs.
	 */
	private boolean mExpanded = false;

	TextView opentv = null;
	TextView shartv = null;
	TextView downtv = null;
	
	View downloaditem1;
	View openmusicitem2;
	View sharmusicitem3;

	
	ImageView downloadiv;
	ImageView sharmusiciv;

	static final int MUSIC_TYPE = 2;

	RankListDetialCreateFactory musicRankListCreateFactory;

	/**
	 * info may be null, in which case updateView shows placeholder text. factory is the object
	 * that playMusic calls into.
	 */
	public MusicRankItemData1(Activity playPage,Item info,
			ViewDrawableLoader viewDrawableLoader,OnToggleListener onToggleListener,
			RankListDetialCreateFactory factory) {
		super(onToggleListener);
		musicRankListCreateFactory = factory;
		this.mCallerActivity = playPage;
		this.musicinfo = info;
		this.mViewDrawableLoader = viewDrawableLoader;
	}
	
	public OnToggleListener getOnToggleListener() {
		return getDefaultOnToggleListener();
	}
	
	@Override
	public View getView(int position, ViewGroup viewGroup) {

		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View contentView = inflater.inflate(R.layout.act_rank_two_stage_page_item_layout, viewGroup, false);

		updateView(contentView, position, viewGroup);

		return contentView;
	}

	@Override
	public void updateView(View contentView, int pos, ViewGroup viewGroup) {
		contentView.setSelected(false);

		imageView_play = (ImageView) contentView
						.findViewById(R.id.imageView_play);
		imageView_play.setOnClickListener(ocl);
		

		textView_intro = (TextView) contentView
				.findViewById(R.id.textView_intro);
		textView_title = (TextView) contentView
				.findViewById(R.id.textView_title);

		textview_music_type = (TextView) contentView
				.findViewById(R.id.textview_music_type);

		imageView_icon = (ImageView) contentView
				.findViewById(R.id.imageView_icon);
		imageView_icon.setVisibility(View.VISIBLE);
		
		imageView_now_play = (ImageView) contentView.findViewById(R.id.imageView_now_play);
		
		rank_num_tv = (TextView)contentView.findViewById(R.id.rank_num_tv);
        // Only the first ten rows get a number: pos 0 shows "1", pos 9 shows "10", and pos 10 and
        // later show nothing.
        if(pos < 10){
        	rank_num_tv.setText((pos + 1) + "");
        }else{
        	rank_num_tv.setText("");
        }
		rank_image = (ImageView)contentView.findViewById(R.id.rank_image);
		// The top three rows (pos 0 to 2) get the first number color and a visible rank image.
		// From pos 3 on, the image is removed and the second color is used.
		if(pos + 1 > 3){
			rank_num_tv.setTextColor(mCallerActivity.getResources().getColor(R.color.music_rank_num_color_2));
			rank_image.setVisibility(View.GONE);
		}else{
			rank_num_tv.setTextColor(mCallerActivity.getResources().getColor(R.color.music_rank_num_color_1));
			rank_image.setVisibility(View.VISIBLE);
		}
		
			
		

		if (musicinfo != null) {

			String url = musicinfo.iconurl;

			AspLog.v(TAG, "updateView_url=" + url);

			Utils.displayNetworkImage(imageView_icon, mViewDrawableLoader,
					R.drawable.music_default_s, url, null);

			// Concatenating with "" turns a null name or author into the text "null" instead of
			// failing.
			textView_title.setText(musicinfo.name + "");

			textView_intro.setText(musicinfo.author + "");
			// 填充 专题 标题
			if(musicinfo.marktext != null && !musicinfo.marktext.isEmpty())
			{
				
				// The mark label shows only when marktext is non-null and non-empty. Otherwise it
				// is removed from the layout.
				textview_music_type.setVisibility(View.VISIBLE);
				textview_music_type.setText(musicinfo.marktext);
				
			}else
			{
				
				textview_music_type.setVisibility(View.GONE);
			}

		} else {

			// Without an Item, the title and artist fall back to a fixed placeholder and the label
			// is hidden.
			textView_title.setText("未知");
			textView_intro.setText("未知");
			textview_music_type.setVisibility(View.GONE);

		}
		
		View detailView = contentView.findViewById(R.id.rank_music_action);
		if(detailView!=null)
		{
			// Applies the toggle state on each bind, so a recycled view never keeps another row's
			// expansion.
			detailView.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
		}
		
		// initView fills the action row's labels and icons and attaches ocl to its three entries.
		initView(detailView);

		// Registers the whole row as the toggle target, which routes taps on it to onToggle.
		setToggleOnClickListener(contentView, contentView);
		
		// A row whose Item is flagged as playing swaps the play button for the now-playing icon.
		if (musicinfo != null && musicinfo.isPlayMusic) {
			imageView_now_play.setVisibility(View.VISIBLE);
			imageView_play.setVisibility(View.GONE);
		} else {
			imageView_now_play.setVisibility(View.GONE);
			imageView_play.setVisibility(View.VISIBLE);
		}
		
		
		
		
	}
	
	
	
	
	/**
	 * item1, item2 and item3 each contain children with the ids text and img, so every lookup goes
	 * through the entry first. item1 is download, item2 is add to playlist and item3 is share. The
	 * share entry is hidden here, so only the first two can be tapped.
	 */
	private void initView(View detailView){  
		opentv = (TextView)detailView.findViewById(R.id.item2).findViewById(R.id.text);
		opentv.setText(mCallerActivity.getResources().getString(R.string.rank_music_add_play_list_tv));
		
		shartv = (TextView)detailView.findViewById(R.id.item3).findViewById(R.id.text);
		shartv.setText(mCallerActivity.getResources().getString(R.string.rank_music_shar_music));
		
		downtv = (TextView)detailView.findViewById(R.id.item1).findViewById(R.id.text);
		downtv.setText(mCallerActivity.getResources().getString(R.string.download));
		
		downloadiv = (ImageView)detailView.findViewById(R.id.item1).findViewById(R.id.img);
		downloadiv.setImageResource(R.drawable.music_detail_down);
		
		sharmusiciv = (ImageView)detailView.findViewById(R.id.item3).findViewById(R.id.img);
		sharmusiciv.setImageResource(R.drawable.music_detail_down);
		
		downloaditem1 = detailView.findViewById(R.id.item1);
		openmusicitem2 = detailView.findViewById(R.id.item2);
		sharmusicitem3 = detailView.findViewById(R.id.item3);
		
		sharmusicitem3.setVisibility(View.GONE);
		
		downloaditem1.setOnClickListener(ocl);
		openmusicitem2.setOnClickListener(ocl);
		sharmusicitem3.setOnClickListener(ocl);
		
	}
	
	/**
	 * One listener serves the play button and the three action entries, dispatching on the clicked
	 * view's id. Any other id is ignored.
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_play:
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
			default:
				break;
			}

		}
	};
	
	/**
	 * Asks the factory for the position of this content id, then hands it the Item to play.
	 */
	private void playMusic(){
		musicRankListCreateFactory.getCurMusicPosition(musicinfo.contentid);
		musicRankListCreateFactory.playMusic(musicinfo);
	}

	/**
	 * Passes the Item's id, name, author, icon, order URL and the three quality-support flags
	 * straight to the shared MusicOrderFunction instance.
	 */
	private void musicDownLoad() {
		MusicOrderFunction.getInstatnce(mCallerActivity).musicDownLoad(
				musicinfo.contentid, musicinfo.name, musicinfo.author,
				musicinfo.iconurl, musicinfo.orderurl,
				musicinfo.supportbest, musicinfo.support320k,
				musicinfo.supportdoby);
		
	}
	/**
	 * Opens ShareActivity with fixed share text and a fixed link under the keys share.info,
	 * share.url and share.content. Nothing from the Item is sent.
	 */
	private void sharMusic(){
		Intent intent = new Intent(mCallerActivity, ShareActivity.class);
		intent.putExtra("share.info", "很好听呀呀呀呀呀呀");
		intent.putExtra("share.url", "http://share.example/public/sample.mp3?channelid=08&msisdn=00000000-0000-0000-0000-000000000000");
		intent.putExtra("share.content", "很好听呀呀呀呀呀呀");
		mCallerActivity.startActivity(intent);
	}
   
	/**
	 * First folds the three support flags into one type value with saveMusicSupportType. That
	 * value is then passed with the song's metadata to add it to the play list.
	 */
	private void addPlayMusicList() {
		int supporttype = MusicOrderFunction.getInstatnce(mCallerActivity).saveMusicSupportType(
				musicinfo.supportbest, musicinfo.support320k,
				musicinfo.supportdoby);
		MusicOrderFunction.getInstatnce(mCallerActivity).addPlayMusicList(
				musicinfo.contentid, musicinfo.name, musicinfo.author, musicinfo.iconurl,
				musicinfo.orderurl, supporttype);
	}

	/**
	 * Calls the base toggle first, then flips the flag. A redraw of this item is requested only
	 * when the host is a ListBrowserActivity.
	 */
	@Override
	public void onToggle(View contentView) {
		super.onToggle(contentView);
		mExpanded = !mExpanded;
		
		if(mCallerActivity instanceof ListBrowserActivity) {
			ListBrowserActivity brw = (ListBrowserActivity)mCallerActivity;
			brw.notifyDataChanged(this);
		}
	}
	
}
