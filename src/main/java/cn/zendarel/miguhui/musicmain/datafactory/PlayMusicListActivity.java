/*
 * Shows the current play queue as a panel that slides up from the bottom of the screen, lists
 * tracks loaded from MusicDBTool on a worker thread, and highlights the track MusicStauts reports
 * as current. Tapping a row plays or resumes that track through PlayLogic, the mode icon cycles
 * the play mode, and delete or clear removes entries from both the stored queue and the adapter.
 * While the screen is open, the PlayLogic next-track callback and the UILogic handler keep the
 * highlight and durations current; onCreate registers both and the close path releases them.
 * Closing runs a slide-down animation, sets result 100 and finishes, and after plays and deletions
 * refreshMianMusicHandler is pinged so whoever set it can refresh.
 */
package cn.zendarel.miguhui.musicmain.datafactory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.util.ArrayList;
import java.util.List;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.inter.PlayNextMusicInter;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.util.TimeUtil;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;

public class PlayMusicListActivity extends ActivityV11 implements View.OnClickListener{
	/**
	 * Built only by updateListAdapter as an AbstractListItemBaseAdapter, so the casts to
	 * BaseAdapter and AbstractListItemBaseAdapter elsewhere rely on that.
	 */
	ListAdapter mListAdapter;
	Context mContext;
	ListView music_list_view; 
	/**
	 * Stays null until the worker in initData assigns it; its order matches the adapter rows, so
	 * an index from getCurrentMusicPosition addresses both.
	 */
	List<MusicBean> musicbeanList = null; 
	TextView close_musiclist_tv,playmusic_cur_num,clear_tv,playmusic_mode_tv ;
	ImageView imageView_mode;
	View relativelayout_view;
	/**
	 * When set, refreshMainMusic sends it an empty message 0 after a track change or deletion; the
	 * close animation sets it back to null.
	 */
	public static Handler refreshMianMusicHandler = null;
	/**
	 * Created on the main thread and registered with UILogic in onCreate. It acts only while the
	 * current track is Playing and can be found in the list, and exceptions from the lookup are
	 * printed and ignored.
	 */
	Handler UIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MusicStauts musicStauts = MusicStauts.getInstance(mContext.getApplicationContext());
			MusicBean musicbean = musicStauts.getCurMusic();
			if(musicbean != null) {
				if(musicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
					if(mListAdapter != null) {
						int curPosition = getCurrentMusicPosition();
						if(curPosition != -1) {
							try {
								MusicBean curmusiciBean = musicbeanList.get(curPosition);
								if(curmusiciBean != null) {
									// Only a zero duration is replaced, so a length that is
									// already stored is kept and the playing bean fills it in
									// once.
									if(curmusiciBean.getDuration() == 0) {
										curmusiciBean.setDuration(musicbean.getDuration());
									}
									((BaseAdapter)mListAdapter).notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playmusic_list_layout);
		mContext = this;
		// initView must run before initData, because the worker's UI step uses these views and
		// initView hides the panel so that it first appears through the animation.
		initView();
		initData();
		PlayLogic playLogic = PlayLogic.getInstance(mContext.getApplicationContext());
		// onDestroy clears this callback only if PlayLogic still holds this instance, so a
		// registration made by a newer screen is left in place.
		playLogic.setInterPlayNextMusic(playNextMusicInter);
		UILogic.getInstance().addHandler(UIHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PlayLogic.getInstance(this).clearFloatWindonView();
	}

	/**
	 * Builds an explicit intent with no extras; the caller receives the close result 100 only if
	 * it started the screen with startActivityForResult.
	 */
	public static Intent getPlayMusicListIntent(Context context){
		Intent intent = new Intent();
		intent.setClass(context, PlayMusicListActivity.class);
		return intent;
	}

	@Override
	protected void onDestroy() {
		UILogic.getInstance().removeHandler(UIHandler);
		PlayLogic playLogic = PlayLogic.getInstance(mContext.getApplicationContext());
		if (playLogic.mPlayNextMusicInter == playNextMusicInter) {
			playLogic.setInterPlayNextMusic(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Loads the queue on a ThreadUtil worker and then holds that worker until the window first
	 * gains focus. After that it runs on the UI thread to attach the adapter, scroll to the
	 * current row, write the count, and slide the panel up.
	 */
	private void initData(){
		ThreadUtil.queueWork(new Runnable() {
			
			@Override
			public void run() {
				musicbeanList = MusicDBTool.getList(mContext);
				synchronized (object) {
					// If focus has already arrived, the flag is false and the worker goes straight
					// on; otherwise it waits for the notify in onWindowFocusChanged.
					if(isAleradInvaleFinish == true){
						try {
							object.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateListViewData();
						updateCursorListView();
						setCurPlayMusicNum();
						relativelayout_view.setVisibility(View.VISIBLE);
						setViewAnimation(true);
					}
					
				});
			}
		});
	}
	
	/**
	 * True until the first focus gain; object is the monitor that the loading worker waits on.
	 */
	boolean isAleradInvaleFinish = true;
	Object object = new Object();
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			// Only the first gain of focus notifies, because the flag is then false for the rest
			// of the screen's life.
			if(isAleradInvaleFinish) {
				isAleradInvaleFinish = false;
				synchronized (object) {
					object.notify();
				}
			}
		}
	}
	
	TextView top_layout_tv;
	private void initView(){
		music_list_view = (ListView)findViewById(R.id. playmuci_listview);
		music_list_view.setSelector(android.R.color.transparent);
		music_list_view.setDividerHeight(0);
		close_musiclist_tv = (TextView)findViewById(R.id.close_musiclist_tv);
		close_musiclist_tv.setOnClickListener(this);
		top_layout_tv = (TextView)findViewById(R.id.top_layout_tv);
		// Tapping the top strip is routed to the close handler in onClick, so it closes the list
		// in the same way.
		top_layout_tv.setOnClickListener(this);
		relativelayout_view = findViewById(R.id.relativelayout_view);
		// Kept invisible until initData's UI step reveals it and starts the slide-up, so it is
		// never drawn at its resting place first.
		relativelayout_view.setVisibility(View.INVISIBLE);
		playmusic_cur_num = (TextView)findViewById(R.id.playmusic_cur_num);
		clear_tv = (TextView)findViewById(R.id.clear_tv);
		clear_tv.setOnClickListener(this);
		
		imageView_mode =(ImageView)findViewById(R.id.imageView_mode);
		imageView_mode.setOnClickListener(this);
		playmusic_mode_tv = (TextView)findViewById(R.id.playmusic_mode_tv);
		// false so that no toast appears at start-up; the mode icon's click passes true.
		updatePlayModel(false);
	}
	
	/**
	 * Writes the queue size in parentheses, choosing the playaudio_book_tv format when the current
	 * track has type 12 and playmusic_count_tv otherwise. For example, 5 entries give "( " plus
	 * the formatted 5 plus " )". With no current track the text is left unchanged, and
	 * musicbeanList must already be loaded.
	 */
	private void setCurPlayMusicNum(){
		MusicStauts musicStauts = MusicStauts.getInstance(mContext);
		MusicBean musicBean = musicStauts.getCurMusic();
		if(musicBean != null){
			if(musicBean.type == 12){
				String playaudio_book_str = mContext.getString(R.string.playaudio_book_tv, musicbeanList.size());
				playmusic_cur_num.setText("( "+playaudio_book_str+" )");
			}else{
				String playaudio_book_str = mContext.getString(R.string.playmusic_count_tv, musicbeanList.size());
				playmusic_cur_num.setText("( "+playaudio_book_str+" )");
			}
		}
	}
	
	/**
	 * Maps the current mode to its icon and label. A mode outside the three cases changes neither,
	 * and the toast then repeats the old label for 1000 ms.
	 */
	private void updatePlayModel(boolean isshow){
		String playmode = null;
		MusicStauts musicStauts = MusicStauts.getInstance(this);
		switch (musicStauts.getCurMode()) {
		case LIST_CYCLE:
			imageView_mode.setImageResource(R.drawable.playlist_repeat_all__icon);
			playmode = mContext.getString(R.string.playmusic_model_list_cycle);
			playmusic_mode_tv.setText(playmode);
			break;
		case SINLE_CYCLE:
			imageView_mode.setImageResource(R.drawable.playlist_single_cycle_icon);
			playmode = mContext.getString(R.string.playmusic_model_sinle_cycle);
			playmusic_mode_tv.setText(playmode);
			break;
		case RANDOM:
			imageView_mode.setImageResource(R.drawable.playlist_random_cyclic_icon);
			playmode = mContext.getString(R.string.playmusic_model_random_cycle);
			playmusic_mode_tv.setText(playmode);
			break;
		default:
			break;
		}
		if(isshow)
			ToastUtil.showCommonToast(mContext, playmusic_mode_tv.getText().toString(), 1000);
	}
	
	/**
	 * Animates the panel's y between the display height (just below the screen) and the height of
	 * top_layout_tv. For example, with a 1920 px display and a 120 px strip, opening goes from
	 * 1920 to 120 in 250 ms and closing goes from 120 to 1920. Only the closing run finishes the
	 * activity when it ends.
	 */
	private void setViewAnimation(final boolean isUpAnimation) {
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight(); 
		ObjectAnimator animator = null;
		if(isUpAnimation){
			animator = ObjectAnimator.ofFloat(relativelayout_view, "y", new float[]{height, top_layout_tv.getHeight() });
		}else{
			animator = ObjectAnimator.ofFloat(relativelayout_view, "y",
					new float[] {top_layout_tv.getHeight(),
					height});
		}
		animator.setDuration(250);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {  
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!isUpAnimation){
					Intent mIntent = new Intent();
					// The extra is added only when the loaded list is empty, for example after
					// clear-all; if the list was never loaded, no extra is sent.
					if(musicbeanList != null && musicbeanList.size() == 0){
						mIntent.putExtra("isfinishactivity", true);
					}
					PlayMusicListActivity.this.setResult(100,mIntent);
					// Both handlers are detached before finish so that no later playback message
					// reaches this closing screen.
					refreshMianMusicHandler = null;
					UILogic.getInstance().removeHandler(UIHandler);
					PlayMusicListActivity.this.finish();
				}
			}
		});
	}
    
	Dialog mDialog = null;
	@Override
	public void onClick(View v){
		// Handles the activity's own views and also the dialog buttons, because setDialogView
		// registers this activity as their listener.
		switch(v.getId()){
			case R.id.cancle_clear_tv:
				if(mDialog != null) {
					mDialog.dismiss();
				}
				break;
			case R.id.sure_clear_tv:
				if(mDialog != null) {
					mDialog.dismiss();
					// Clear-all runs only when there is something to clear; confirming on an empty
					// list just dismisses the dialog.
					if(musicbeanList.size() > 0) {
						delAllMusic();
					}
				}
				break;
			case R.id.top_layout_tv:
				onClick(close_musiclist_tv);
				break;
			case R.id.close_musiclist_tv:
				setViewAnimation(false);
				break;
			case R.id.imageView_mode:
				// Advances the mode in MusicStauts, then refreshes the icon and label and shows
				// them as a toast.
				MusicStauts.getInstance(mContext.getApplicationContext()).nextMode();
				updatePlayModel(true);
				break;
			case R.id.clear_tv:
				setDialogView();
				break;
		}
	}
	
	TextView cancle_clear_tv,sure_clear_tv;
	/**
	 * Keeps one Dialog but inflates new content each time, so the button fields always point at
	 * the dialog view that is showing. Touches outside the dialog do not dismiss it.
	 */
	private void setDialogView(){
		if(mDialog == null){
			mDialog = new Dialog(mContext, R.style.chargingdialog);
		}
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.act_playmusic_clear_list_dialog, null);
		mDialog.setContentView(dialogView);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		
		cancle_clear_tv = (TextView)dialogView.findViewById(R.id.cancle_clear_tv);
		cancle_clear_tv.setOnClickListener(this);
		sure_clear_tv = (TextView)dialogView.findViewById(R.id.sure_clear_tv);
		sure_clear_tv.setOnClickListener(this);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the slide-down close instead of finishing at once; the method does not call
		// super and returns false for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onClick(close_musiclist_tv);
		}
		return false;
	}
	
	/**
	 * If the list already shows mListAdapter, only a redraw is needed. Otherwise an adapter is
	 * built if none exists and then attached, which is how a freshly rebuilt adapter replaces the
	 * old one.
	 */
	private void updateListViewData(){
		ListAdapter oldListAdapter = music_list_view.getAdapter(); 
		if(oldListAdapter != null && oldListAdapter == mListAdapter) {
			((BaseAdapter) mListAdapter).notifyDataSetChanged();    
		}else {
			if(mListAdapter == null)
				updateListAdapter();
			music_list_view.setAdapter(mListAdapter);
		}
	}

	/**
	 * Rebuilds every row from musicbeanList, setting isChangMusic only on the current index and
	 * hiding the divider on the last row. For example, with 3 tracks and the current one at index
	 * 1, the flags are false, true, false and row 2 has no line. A null or empty list gives an
	 * empty adapter.
	 */
	private void updateListAdapter(){
		List<AbstractListItemData> list = new ArrayList<AbstractListItemData>();
		if(musicbeanList != null && musicbeanList.size() > 0){
			int curMusicPositon = -1;
			curMusicPositon = getCurrentMusicPosition();
			for(int i = 0; i < musicbeanList.size(); i++){
				if(i == curMusicPositon){
					musicbeanList.get(i).isChangMusic = true;
				}else{
					musicbeanList.get(i).isChangMusic = false;
				}
				MusicListItemData itemData = new MusicListItemData(musicbeanList.get(i));
				if(i == (musicbeanList.size() - 1)){
					itemData.setVisibleLineView(false);
				}
				list.add(itemData);
			}
		}
		mListAdapter= new AbstractListItemBaseAdapter(list);
	}
	
	/**
	 * A match needs both id and order URL to be equal according to CompareUtil. Null entries are
	 * skipped without advancing the counter, and the result is -1 when there is no current track
	 * or no match.
	 */
	private int getCurrentMusicPosition(){
		int position = 0;
		MusicBean curMusicBean = null;
		MusicStauts musicStatus = MusicStauts.getInstance(mContext.getApplicationContext());
		curMusicBean = musicStatus.getCurMusic();
		if(musicbeanList != null){
			for(MusicBean musicBean : musicbeanList){
				if(musicBean == null || curMusicBean == null){
					continue;
				}
				if(CompareUtil.compareString(musicBean.getId(), curMusicBean.getId()) && CompareUtil.compareString(musicBean.getOrderUrl(), curMusicBean.getOrderUrl())){
					return position;
				}
				position ++;
			}
		}
		return -1;
	}
	
	private void updateCursorListView(){
		int position = getCurrentMusicPosition();
		// A -1 position leaves the scroll position unchanged.
		if(position != -1){
			music_list_view.setSelection(position);
		}
	}
	
	private void playClickItemMusic(final MusicBean musicBean){
		try {
			// With no network, a 2000 ms toast is shown and nothing is played.
			if(!NetworkManager.isNetworkAvailable(mContext)) {
				ToastUtil.showCommonToast(mContext, "网络不给力", 2000);
				return ;
			}
			MusicStauts musicStatus = MusicStauts.getInstance(mContext.getApplicationContext());
			MusicBean curMusicBean = musicStatus.getCurMusic();
			if(curMusicBean == null){
				PlayLogic.getInstance(mContext.getApplicationContext()).playByList(musicBean);
			}
			// For the track that is already current, a paused track is resumed and a playing track
			// is left alone. Any other track is started, and the rows are rebuilt so the highlight
			// moves.
			if(CompareUtil.compareString(curMusicBean.getId(),musicBean.getId()) && CompareUtil.compareString(curMusicBean.getOrderUrl(),musicBean.getOrderUrl())){
				//判断暂停还是播放
				if(musicStatus.getPlayerStatus() != MusicStauts.PlayerStatus.Playing){
					PlayLogic.getInstance(mContext).playOrPause();
				}
			}else{
				PlayLogic.getInstance(mContext.getApplicationContext()).playByList(musicBean);
				updateListAdapter();
				updateListViewData();
				updateCursorListView();
				refreshMainMusic();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If the deleted entry is the current track, playback first moves to the next track when one
	 * exists. The stored list and the local list are then updated on a worker, and the row, count
	 * and main refresh follow on the UI thread.
	 */
	public void delItemMusic(final MusicBean musicinfo , final MusicListItemData musicInfoItemData){
		try {
			AspLog.d("LOG", "musicInfoItemDatadele:"+musicInfoItemData);
			MusicBean curMusicBean = MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
			if(curMusicBean != null && CompareUtil.compareString(curMusicBean.getId(), musicinfo.getId()) 
					&& CompareUtil.compareString(curMusicBean.getOrderUrl(), musicinfo.getOrderUrl())){
				if(musicbeanList.size() > 0){
					if(MusicStauts.getInstance(mContext.getApplicationContext()).getNextMusic(true) != null){
						PlayLogic.getInstance(mContext.getApplicationContext()).playNext(true);
					}
				}
			}
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					PlayLogic.getInstance(mContext.getApplicationContext()).delListMusicItem(musicinfo);
					// Removes by equals on the same bean object that the row holds.
					musicbeanList.remove(musicinfo);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mListAdapter != null) {
								((AbstractListItemBaseAdapter) mListAdapter).removeItem(musicInfoItemData);
								((AbstractListItemBaseAdapter) mListAdapter).notifyDataSetChanged();
							}
							setCurPlayMusicNum();
							refreshMainMusic();
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshMainMusic(){
		if(refreshMianMusicHandler != null){
			refreshMianMusicHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * On a worker it clears the stored queue (passing the current track), clears the current track
	 * and stops playback. On the UI thread it empties the list and adapter, calls exitPlayMusic
	 * and closes the panel. Because the list is now empty, the close result carries
	 * isfinishactivity.
	 */
	public void delAllMusic(){
		ThreadUtil.queueWork(new Runnable() {
			@Override
			public void run() {
				MusicDBTool.clear(mContext, MusicStauts.getInstance(mContext).getCurMusic());
				MusicStauts.getInstance(mContext.getApplicationContext()).clearCurMusic();
				PlayLogic.getInstance(mContext.getApplicationContext()).stop();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						musicbeanList.clear();
						((AbstractListItemBaseAdapter)mListAdapter).clearDataList();
						PlayLogic.getInstance(mContext.getApplicationContext()).exitPlayMusic(mContext.getApplicationContext());
						onClick(close_musiclist_tv);
					}
				});
			}
		});
	}
	
	/**
	 * One list row wrapping a single MusicBean; this row is also the click listener for its own
	 * view and its delete button.
	 */
	public class MusicListItemData extends AbstractListItemData implements View.OnClickListener {
		MusicBean musicinfo = null;
		TextView textView_no = null, textView_title = null, textView_intro = null, textView_time = null ;
		ImageView play_music_imageview;
		ImageView btn_delete;
		View free_text;
		boolean isVisibleLineView = true;
		
		public MusicListItemData(final MusicBean musicinfo) {
			this.musicinfo = musicinfo;
		}
		
		public void setVisibleLineView(boolean isVisibleLineView){
			this.isVisibleLineView = isVisibleLineView;
		}
		
		@Override
		public View getView(int postion,ViewGroup parent) {
			LayoutInflater inflater= LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.act_migu_music_item_info, null);
			updateView(view, postion,parent);
			return view;
		}
		
		@Override
		public void updateView(View view,int position,ViewGroup parent) {
			textView_no = (TextView) view.findViewById(R.id.textView_no);
			textView_title = (TextView) view.findViewById(R.id.textView_title);
			textView_intro = (TextView) view.findViewById(R.id.textView_intro);
			textView_time = (TextView) view.findViewById(R.id.textView_time);
			free_text = view.findViewById(R.id.free_text);
			View line_view = view.findViewById(R.id.line_view);
			if(isVisibleLineView){
				line_view.setVisibility(View.VISIBLE);
			}else{
				line_view.setVisibility(View.GONE);
			}
			
			btn_delete = (ImageView)view.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(this);
			
			play_music_imageview = (ImageView) view.findViewById(R.id.play_music_imageview);
			if(musicinfo != null) {
				textView_no.setVisibility(View.GONE);
				// The row number is set even though the view is hidden just above.
				textView_no.setText(position+1+"");
				String song_name_text = "未知歌名";
				// The name fallback applies only when getName is null or empty; type 12 rows then
				// show getChapterName instead.
				if(musicinfo.getName()!=null && !musicinfo.getName().isEmpty()) {
					if(musicinfo.type == 12){
						song_name_text = musicinfo.getChapterName();
					}else{
						song_name_text = musicinfo.getName();
					}
				}
				textView_title.setText(song_name_text);
				if(musicinfo.getSinger()!=null && !musicinfo.getSinger().isEmpty()) {
					textView_intro.setText(musicinfo.getSinger()+"");
				} else {
					textView_intro.setText("未知歌手");
				}
				textView_time.setText(TimeUtil.formatMMSS(musicinfo.getDuration())+"");
				textView_time.setVisibility(View.GONE);
				
				// Colors are chosen in order: an entry in saveNoPlayMusic takes the no-play color.
				// Otherwise, a track not found by isExistMusicList takes the normal colors with
				// the icon hidden, and a track that is found takes music_playing with the icon
				// shown.
				boolean isExistDownLoadlist = MusicOrderFunction.getInstatnce((Activity)mContext).isExistMusicList(musicinfo.getId(), musicinfo.getOrderUrl(), mContext);
				String musicid = MusicUtil.getCurMusicId(musicinfo);
				if(PlayLogic.saveNoPlayMusic.get(musicid) != null){
					textView_title.setTextColor(mContext.getResources().getColor(R.color.playlistmusic_no_play_color));
					textView_intro.setTextColor(mContext.getResources().getColor(R.color.playlistmusic_no_play_color));
				}else if(!isExistDownLoadlist){
					textView_no.setTextColor(mContext.getResources().getColor(R.color.music_playing_title_color));
					textView_title.setTextColor(mContext.getResources().getColor(R.color.music_playing_song_color));
					textView_intro.setTextColor(mContext.getResources().getColor(R.color.music_playing_singer_color));
					textView_time.setTextColor(mContext.getResources().getColor(R.color.music_playing_time_color));
					play_music_imageview.setVisibility(View.GONE);
				}else if(isExistDownLoadlist){
					textView_no.setTextColor(mContext.getResources().getColor(R.color.music_playing));
					textView_title.setTextColor(mContext.getResources().getColor(R.color.music_playing));
					textView_intro.setTextColor(mContext.getResources().getColor(R.color.music_playing));
					textView_time.setTextColor(mContext.getResources().getColor(R.color.music_playing));
					play_music_imageview.setVisibility(View.VISIBLE);
				}
				
				// free_text is changed only for type 12 rows, where freeType 0 shows it; other
				// rows keep whatever the layout sets.
				if(musicinfo.type == 12){
					if(musicinfo.freeType == 0){
						free_text.setVisibility(View.VISIBLE);
					}else{
						free_text.setVisibility(View.GONE);
					}
				}
			}
			// A click anywhere else on the row reaches the default case below and plays the track.
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_delete:
				// Deleting the last remaining row runs delAllMusic instead, which also stops
				// playback and closes the screen.
				if(musicbeanList.size() == 1) {
					delAllMusic();
				} else {
					delItemMusic(musicinfo,this);
				}
				break;
			default:
				playClickItemMusic(musicinfo);
				break;
			}
		}
	}
	
	/**
	 * Called by PlayLogic when it moves to the next track; the adapter is rebuilt so the
	 * isChangMusic highlight follows, then reattached and scrolled to the new current row.
	 */
	PlayNextMusicInter playNextMusicInter = new PlayNextMusicInter() {
		
		@Override
		public void playNextMusic() {
			updateListAdapter();
			updateListViewData();
			updateCursorListView();
		}
	};
}
