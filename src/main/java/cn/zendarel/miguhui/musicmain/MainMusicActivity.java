/*
 * Shows the full-screen player for the track held by the shared MusicStauts singleton, using a
 * two-page ViewPager (cover fragment at 0, lyric fragment at 1), a title bar and a bottom control
 * bar. Clicks go into PlayLogic and MusicStauts. Refreshes come back through runNextMusic, which
 * PlayLogic reaches via the PlayNextMusicInter registered in onResume and which the playlist
 * screen reaches via mRefreshMianMusicHandler. Favorite state is cached in the shared
 * PlayLogic.saveMap keyed by content id: isCheckFavor fills it from the server and setCollectState
 * toggles it. Callbacks registered with PlayLogic and UILogic are cleared again in isFinish and
 * onDestroy.
 */
package cn.zendarel.miguhui.musicmain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.collect.datamodule.CollectNetDataResultInfo;
import cn.zendarel.miguhui.collect.util.CollectDelUtilPair;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.musicmain.datafactory.PlayMusicListActivity;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MusicMainBottonBar;
import cn.zendarel.music.datafactory.AddSongListDataFactory;
import cn.zendarel.music.datamodule.MusicOrderFunction;

import java.util.ArrayList;
import java.util.List;

import elmero.music.adapter.FragmentAdapter;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.fragment.BaseFragment;
import elmero.music.inter.PlayNextMusicInter;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.widget.CirclePageIndicator;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.MarqueeTextView;
import elmero.util.CompareUtil;

public class MainMusicActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	MarqueeTextView title;
	public static final String MUSICPAGE_INDEX = "MUSICPAGEINDEX"; //从外部获得打开播放音乐时需要默认进入的index值
	public static final int CURPAGE_TYPE = 1;
	/**
	 * onActivityResult compares this value with the returned result code; the playlist is launched
	 * with the literal 100, the same number.
	 */
	private static final int INTENT_REQUEST_CODE = 100;
	private CirclePageIndicator indicator;
	private List<BaseFragment> fragmentList;
	private Context mContext;
	private ViewPager viewPager;
	MusicCoverFragment musicCoverFragment;
	LyricFragment lrFragment;
	ImageButton music_list_bt;
	ImageButton shareicon;	//分享
	private MusicBean mMusicBean;
	/**
	 * The aiid query parameter taken in onCreate from an order URL; it is passed on when toggling
	 * favorites and adding to a song list, and stays null when no URL carries one.
	 */
	private String mAiid;
	ImageButton imagebutton_back;
	// control view
	MusicMainBottonBar main_controlBar; 			//底部播放管理栏
	TextView music_close_tv;
	private TextView tv_status;	//歌手
	private TextView read_book_chaptername; //章节名
	private TextView song_name;	//歌名
	/**
	 * Selectors for setTitleName; their values match its case labels 1, 2 and 3.
	 */
	private static final int titleType1 = 1;
	private static final int titleType2 = 2;
	private static final int titleType3 = 3;
	ImageView music_main_bg; //背景图
	AccidentProofClick accidentProofClick = new AccidentProofClick();
	ViewDrawableLoader vdl = null;
	/**
	 * Main-thread handler used only to debounce collectRunnable.
	 */
	Handler collectHandler = new Handler();
	
	/**
	 * Checks the favorite state of the track that is current when the runnable runs, not when it
	 * was posted; it does nothing when logged out, and any exception from the lookup is only
	 * printed.
	 */
	private Runnable collectRunnable = new Runnable() {			//显示收藏
		@Override
		public void run() {
				if(MiguApplication.isLogged(mContext)){
					MusicBean mb = null;
					try {
						mb = MusicStauts.getInstance(mContext).getCurMusic();
						if(mb!=null){
							isCheckFavor(mb);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	};
	/**
	 * Registered with PlayLogic in onResume so the player can refresh this page when it moves to
	 * another track by itself; unregistered in isFinish and onDestroy.
	 */
	PlayNextMusicInter playNextMusicInter = new PlayNextMusicInter() {
		@Override
		public void playNextMusic() {		//播放下一首
			if(musicCoverFragment!=null){
				musicCoverFragment.music_cover_image.resetRoatate();
			}
			runNextMusic();
		}
	};
	/**
	 * False until the first onResume, which is the only one that plays the enter animation.
	 */
	boolean isEnterPage = false;
	/**
	 * 当MainMusicActivity已经存在，而又需要刷新播放列表的时候，通过该handler进行刷新
	 */
	Handler mRefreshMianMusicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The message content is ignored; any message triggers a full refresh.
			runNextMusic();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.act_music_main_layout);
		mContext = this;
		fragmentList = new ArrayList<BaseFragment>();
		lrFragment = new LyricFragment();
		musicCoverFragment = new MusicCoverFragment();
		fragmentList.add(musicCoverFragment);
		fragmentList.add(lrFragment);
		FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		// The page index comes from MUSICPAGE_INDEX; any other value, e.g. 5, falls back to 0,
		// since the adapter holds exactly two fragments.
		int index = 0;
		try{
			index = getIntent().getIntExtra(MUSICPAGE_INDEX, 0);
			if(index!=0&&index!=1){
				index = 0;
			}
		}catch(Exception e){
			index = 0;
			e.printStackTrace();
		}
		initView();
		initLayout(adapter,index);
		// Lets UILogic post player updates straight to the control bar's handler; skipped when the
		// bar has no handler.
		if(main_controlBar != null && main_controlBar.getHandler() != null) UILogic.getInstance().setControlHandler(main_controlBar.getHandler());
		MusicBean mb = MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
		isCheckFavor(mb);
		Intent it = getIntent();
		if(it !=null){
			// The aiid is read from the orderUrl extra or, when that is empty, from the current
			// track's orderUrl; e.g. a URL ending in ?aiid=7 gives mAiid "7".
			String playMusicId = it.getStringExtra("orderUrl");
			if(TextUtils.isEmpty(playMusicId) && mb != null) {
				playMusicId = mb.orderUrl;
			}
			if(playMusicId != null && Utils.getQueryParameter(Uri.parse(playMusicId), "aiid") != null){
				mAiid = Utils.getQueryParameter(Uri.parse(playMusicId), "aiid");
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(musicCoverFragment!=null){
			musicCoverFragment.music_cover_image.resetRoatate();
		}
		// Detaches the callbacks registered in onCreate and onResume so PlayLogic and UILogic stop
		// calling into this finished activity.
		PlayLogic.getInstance(mContext.getApplicationContext()).setInterPlayNextMusic(null);
		UILogic.getInstance().setControlHandler(null);
		UILogic.getInstance().setMainActivity(null);
		collectHandler.removeCallbacks(collectRunnable);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == INTENT_REQUEST_CODE){
			MusicStauts ms = MusicStauts.getInstance(mContext);
			// Resyncs the play-mode icon with MusicStauts; the isfinishactivity extra lets the
			// returning screen close this one too.
			main_controlBar.updatePlayModel(ms, false);
			boolean isfinishactivty = data.getBooleanExtra("isfinishactivity", false);
			if(isfinishactivty){
				finish();
			}
		}
	}
	private void initView(){
		// 播放列表按钮
		music_close_tv = (TextView) findViewById(R.id.music_close_tv);
		music_list_bt = (ImageButton) findViewById(R.id.music_list_bt);//播放列表按钮
		music_list_bt.setOnTouchListener(accidentProofClick);
		music_list_bt.setOnClickListener(this);
		music_close_tv.setOnClickListener(this);
		music_list_bt.setVisibility(View.VISIBLE);
		shareicon= (ImageButton) findViewById(R.id.shareicon);
		shareicon.setVisibility(View.VISIBLE);
		shareicon.setOnClickListener(this);
		shareicon.setImageResource(R.drawable.music_mian_shar_icon);
		imagebutton_back = (ImageButton) findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(this);
		title = (MarqueeTextView) findViewById(R.id.title);
		tv_status = (TextView) findViewById(R.id.control_status);
		song_name = (TextView) findViewById(R.id.song_name);
		read_book_chaptername = (TextView) findViewById(R.id.read_book_chaptername);
		setTitleName(titleType1);
		main_controlBar = (MusicMainBottonBar) findViewById(R.id.main_controlBar);
		main_controlBar.setOnClickListener(this);
		main_controlBar.showSeekBar(0);
		main_controlBar.refreshUI();
		music_main_bg = (ImageView)findViewById(R.id.music_main_bg);
		vdl = new ViewDrawableLoader(mContext);
	}
	/**
	 * Falls back to a placeholder per field: with name "Song" and singer "" the first branch shows
	 * "Song" and keeps the singer placeholder. Requires a current track. The chapter line is shown
	 * only for type 12 and is not hidden again here.
	 */
	public void setTextViewData() {
		MusicStauts ms = MusicStauts.getInstance(this);
		MusicBean mb = ms.getCurMusic();
		String status = "未知歌手";
		String musicName = "未知歌名";
		if(mb.getName() == null || mb.getSinger() == null || (CompareUtil.compareString(mb.getName(), "")) || (CompareUtil.compareString(mb.getSinger(), ""))){
			if(mb.getName() != null && !mb.getName().isEmpty()){
				musicName = mb.getName();
			}
			if(mb.getSinger() != null && !mb.getSinger().isEmpty()){
				status = mb.getSinger();
			}
		}else{
			status = mb.getSinger();
			musicName = mb.getName();
		}
		if(mb.type == 12){
			read_book_chaptername.setVisibility(View.VISIBLE);
			read_book_chaptername.setText(mb.getChapterName());
		}
		tv_status.setText(""+status);
		song_name.setText("" + musicName);
	}
	/**
	 * Type 1 shows the song and singer lines with an upright back arrow; type 2 shows the marquee
	 * title instead, with the arrow rotated 90 degrees; type 3 only resets the title text; other
	 * values do nothing.
	 */
	private void setTitleName(int TitleType){
		MusicBean mb = MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
		switch (TitleType) {
		case 1:{
			// The title text is filled even though type 1 hides it, so a later switch to type 2
			// shows the current name.
			if(mb != null && mb.getName() != null && !mb.getName().isEmpty()){
				title.setText("" + mb.getName());
			}else{
				title.setText("播放列表");
			}
			title.setVisibility(View.GONE);
			song_name.setVisibility(View.VISIBLE);
			tv_status.setVisibility(View.VISIBLE);
			Bitmap backBmp = setBackBtImageView(0);
			imagebutton_back.setImageBitmap(backBmp);
		}
			break;
		case 2:{
			title.setVisibility(View.VISIBLE);
			song_name.setVisibility(View.GONE);
			tv_status.setVisibility(View.GONE);
			Bitmap backBmp = setBackBtImageView(90);
			imagebutton_back.setImageBitmap(backBmp);
		}
			break;
		case 3:
			title.setText("播放列表");
			break;
		default:
			break;
		}
	}
	/**
	 * Decodes the back-arrow resource on each call and returns a new rotated copy; 0 degrees gives
	 * an unrotated copy.
	 */
	private Bitmap setBackBtImageView(int roatation){
		Matrix matrix = new Matrix();  
		matrix.postRotate(roatation);
		Bitmap bp =  BitmapFactory.decodeResource(getResources(), R.drawable.music_main_back_bt); 
		// 旋转后的图片
		return Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
	}
	public void runNextMusic(){
		// Cancels any pending favorite check and posts a new one 100 ms later, so several track
		// changes in quick succession lead to one check, for whichever track is current by then.
		collectHandler.removeCallbacks(collectRunnable);
		collectHandler.postDelayed(collectRunnable, 100);
		updateMusicLr();
		if(musicCoverFragment!=null)
			musicCoverFragment.refersh();
		musicCoverFragment.music_cover_image.roatateStart();
		setTitleName(titleType1);
		if(main_controlBar!=null){
			main_controlBar.setDownloadImageState();
		}
	}
	public void updateMusicLr() {
		if(lrFragment!=null){
			lrFragment.refersh();
		}
	}
	public void initLayout(PagerAdapter adapter,int index) {
		viewPager = (ViewPager) findViewById(R.id.main_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.main_indicator);
		viewPager.setAdapter(adapter);
		// Opens on the page chosen in onCreate; page changes reach onPageSelected through the
		// indicator's listener.
		indicator.setViewPager(viewPager, index);
		indicator.setOnPageChangeListener(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	@Override
	public void onPageSelected(int index) {
		// Only the lyric page (index 1) needs work when selected.
		if(index==1){
			if(lrFragment!=null){
				lrFragment.setScorllViewState();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both branches clear the floating window, so it is cleared on every resume; the enter
		// animation runs only on the first.
		if(isEnterPage)	PlayLogic.getInstance(this).clearFloatWindonView();
		try{
			UILogic.getInstance().setMainActivity(this);//需要在该界面做刷新
			if(fragmentList!=null){
				fragmentList.size();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(!isEnterPage){
			PlayLogic.getInstance(mContext).clearFloatWindonView();
			overridePendingTransition(R.anim.music_up_animation, R.anim.music_down_animation);
			isEnterPage = true;
		}
		PlayLogic.getInstance(mContext.getApplicationContext()).setInterPlayNextMusic(playNextMusicInter);
		// Closes the page whenever PlayLogic reports its floating window as not visible.
		if(!PlayLogic.getInstance(mContext).IsFloatWindowVisible()){
			finish();
		}
	}
	public void sendFloatWindownState(String intentaction){
		Intent float_intent = new Intent();
		float_intent.setAction(intentaction);
		sendBroadcast(float_intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imagebutton_back:{
				isFinish();
			}
			break;
			case R.id.shareicon:{//分享
				MiguEvent.Builder mBuilder = new MiguEvent.Builder(getApplicationContext());
				mBuilder.setEvent(3).setPageId(104).setObjectId(6);
				mBuilder.build().report();
	
				MusicStauts ms = MusicStauts.getInstance(mContext.getApplicationContext());
				mMusicBean =  ms.getCurMusic();
				ShareInfo info = new ShareInfo();
				// Share type is 3 by default and 12 for type-12 items.
				int type = 3;
				if(mMusicBean.type == 12 ){
					type = 12;
				}
				MiguShareUtil.shareContent(this, info, mMusicBean.getId(), "music", type, "");
			}
			break;
			case R.id.imageView_mode:{
				MusicStauts ms = MusicStauts.getInstance(mContext.getApplicationContext());
				ms.nextMode();
				MusicStauts nms = MusicStauts.getInstance(mContext.getApplicationContext());
				main_controlBar.updatePlayModel(nms, true);
			}
			break;
			case R.id.collect_image_view:{
					// isPostData blocks repeated taps while a toggle request is in flight; the
					// success, failure and not-logged-in branches in setCollectState clear it.
					if(!isPostData){
						isPostData = true;	//false服务端响应后恢复
						setCollectState();
					}
			}
			break;
			case R.id.imagebutton_down:{//下载
				MusicBean mb = MusicStauts.getInstance(this).getCurMusic();
				if(mb==null){
					return;
				}
				if(mb.type == 12){
					// Type-12 items open a detail page through the browser launcher instead of
					// starting a download.
					final String bookDownUrl = "miguhui://bookdetail?requestid=bookdetail_v1&contentid="+mb.getId(); //下载打开指定阅读页面
					LaunchUtil util = new LaunchUtil(this);
					Bundle b = new Bundle();
					IntentUtil.setUniComponentInfo(b, new UniComponentInfo(-1));
					util.launchBrowser("", bookDownUrl, b, false);
					break;
				}
				MusicBean cmb = MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
				// The three support flags are read with 1, 2 and 3 but passed to musicDownLoad in
				// the order ff, sq, hq.
				boolean hq = MusicOrderFunction.getInstatnce(this).getMusicSupportType(cmb.getSupportType(), 1);
				boolean sq = MusicOrderFunction.getInstatnce(this).getMusicSupportType(cmb.getSupportType(), 2);
				boolean ff = MusicOrderFunction.getInstatnce(this).getMusicSupportType(cmb.getSupportType(), 3);
				MusicOrderFunction.getInstatnce(this).musicDownLoad(cmb.getId(), cmb.getName(), cmb.getSinger(), cmb.getPic(), cmb.getOrderUrl(), ff, sq, hq);
			}
			break;
			case R.id.music_list_bt:{
				Intent musicListintent = PlayMusicListActivity.getPlayMusicListIntent(mContext);
				musicListintent.putExtra("curEnterPageType", CURPAGE_TYPE); //打开播放列表时进入的页面，1 是MainMusicActivity
				// The playlist screen gets this page's refresh handler through a static field
				// before launch, so a track picked there refreshes this page.
				PlayMusicListActivity.refreshMianMusicHandler = mRefreshMianMusicHandler;
				startActivityForResult(musicListintent, 100);
			}
			break;
			case R.id.control_pre:{
				// Acts only if a previous track exists; the title is refreshed either way.
				MusicBean mb = MusicStauts.getInstance(mContext.getApplicationContext()).getPreMusic(true);
				if (mb != null) {
					if(musicCoverFragment!=null){
						musicCoverFragment.music_cover_image.resetRoatate();
					}
					PlayLogic.getInstance(mContext.getApplicationContext()).playPre(true);
					runNextMusic();
				}
				setTitleName(titleType1);
			}
			break;
			case R.id.control_next:{
				MusicBean mb = MusicStauts.getInstance(mContext.getApplicationContext()).getNextMusic(true);
				if (mb != null) {
					if(musicCoverFragment!=null){
						musicCoverFragment.music_cover_image.resetRoatate();
					}
					PlayLogic.getInstance(mContext.getApplicationContext()).playNext(true);
					runNextMusic();
				}
				setTitleName(titleType1);
			}
			break;
			case R.id.control_play:{
				playMusicBt();
			}
			break;
			
			case R.id.addtomusic_songmenu_ib:{//添加到歌单
				// Captured before the login check, so after logging in the id added is that of the
				// track current at click time.
				final MusicBean	curMusicBean =  MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
				LoginVerifier loginVerifier = new LoginVerifier(this);
				loginVerifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
					@Override
					public void onLoggedSuccess() {
						Intent intent = AddSongListDataFactory.getIntent(mContext, 0, curMusicBean.getId(), mAiid);
						mContext.startActivity(intent);
					}
					@Override
					public void onLoggedFail() {
					}
				});
				break;
					
			}
			default:
				break;
		}
		
	}
	private void setCollectState() {
		// Runs on the main looper. It clears isPostData on success, failure and not-logged-in
		// messages, and on success flips the cached favort.
		Handler dispatcherHandler = new Handler(mContext.getMainLooper()){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CollectDelUtilPair.HANDLER_MESSAGE_SUCCESS:
					isPostData = false;
					String curMusicId = (String)msg.obj;	//当前音乐的ID
					MusicBean musicBean = PlayLogic.saveMap.get(curMusicId);
					if(musicBean != null){
						// The state is read before flipping: favort "false" gives 1, so the icon
						// shows collected and favort becomes "true"; favort "true" gives 0 and
						// becomes "false".
						setCollectViewState(curMusicId, getCollectState(musicBean)!=0?1:0);
						PlayLogic.saveMap.get(curMusicId).favort = getCollectState(musicBean)==0?"false":"true";
					}
					break;
				case CollectDelUtilPair.HANDLER_MESSAGE_FAILURE:
					isPostData = false;
					// Shows the server's message when one comes with the failure.
					String error = "失败";
					if(msg.obj != null){
						String result = (String) msg.obj;
						error = result;
					}
					ToastUtil.showToast(mContext, error);
					break;
				case CollectDelUtilPair.HANDLER_MESSAGE_NOT_LOGGED_IN:
					
					isPostData = false;
					break;
				default:
					break;
				}
			};
		};
		MusicBean mb = MusicStauts.getInstance(mContext.getApplicationContext()).getCurMusic();
		// Ensures saveMap holds an entry for the current id so the success handler can find and
		// flip it; an already cached entry's favort wins over the current bean's.
		if(PlayLogic.saveMap.get(mb.getId())!= null){
			mb = PlayLogic.saveMap.get(mb.getId());
		}else {
			PlayLogic.saveMap.put(mb.getId(), mb);
		}
		CollectDelUtilPair cdsp = new CollectDelUtilPair(mContext, dispatcherHandler);
		if(mb!=null){
			if(mb.type == 12){
				// The fourth argument comes from getCollectState: 1 when the item is not yet a
				// favorite, 0 when it is.
				cdsp.cancleCollect(mb.getId(), "read",getCollectState(mb) ,mAiid);
			}else {
				cdsp.cancleCollect(mb.getId(), "music",getCollectState(mb) ,mAiid);
			}
		}
	}
	/**
	 * Maps favort to the action for the next toggle: null or "false" gives 1, "true" gives 0, and
	 * any other text also gives 0.
	 */
	private int getCollectState(MusicBean mb){
		int state = 0;
		if(mb.favort == null || CompareUtil.compareString(mb.favort, "false")) {
			state = 1;
		}else if (CompareUtil.compareString(mb.favort, "true")) {
			state = 0;
		}
		return state;
	}
	private boolean isPostData = false;
	private void isCheckFavor(final MusicBean mb){
		if(MiguApplication.isLogged(mContext)&&mb != null){
			// Asks the server only for ids missing from saveMap; otherwise the cached favort
			// drives the icon.
			if(PlayLogic.saveMap.get(mb.getId())==null){//检查收藏
				Handler dispatcherHandler = new Handler(mContext.getMainLooper()){
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case CollectDelUtilPair.HANDLER_MESSAGE_CHECK_RESULT:
							CollectNetDataResultInfo cndr = (CollectNetDataResultInfo)msg.obj;
							// Results 0 and -1 are cached as not a favorite and 1 as a favorite;
							// any other result caches nothing, so the next check asks the server
							// again.
							if(cndr.result == 0 || cndr.result == -1 ){
								MusicBean bean = new MusicBean();
								bean.setId(cndr.contentId);
								bean.favort = "false";
								PlayLogic.saveMap.put(cndr.contentId,bean);
								setCollectViewState(cndr.contentId, 0);
							}else if(cndr.result == 1){
								MusicBean bean = new MusicBean();
								bean.setId(cndr.contentId);
								bean.favort = "true";
								PlayLogic.saveMap.put(cndr.contentId,bean);
								setCollectViewState(cndr.contentId, 1);
							}
							break;
						default:
							break;
						}
					};
				};
				CollectDelUtilPair cdsp = new CollectDelUtilPair(mContext, dispatcherHandler);
				if(mb.type == 12){
					cdsp.checkFavor(mb.getId(), "read", "", "");
				}else {
					cdsp.checkFavor(mb.getId(), "music", "", "");
				}
			}else {
				MusicBean tb = PlayLogic.saveMap.get(mb.getId());
				setCollectViewState(tb.getId(), "true".equals(tb.favort)?1:0);
			}
		}
	}
	private void setCollectViewState(String contentId,int collectState){
		if(main_controlBar!=null){
			main_controlBar.setCollectImageViewState(contentId, collectState);
		}
	}
	
	
	private void isFinish(){
		// While the close text is visible, back only restores the player views and title;
		// otherwise it detaches callbacks and leaves with the exit animation.
		if(music_close_tv.getVisibility() == View.VISIBLE){
			closeMusicList();
			setTitleName(titleType1);
		}else{
			if(main_controlBar!=null){
				main_controlBar.destroyHandler();
			}
			if(playNextMusicInter!=null)
				PlayLogic.getInstance(mContext.getApplicationContext()).setInterPlayNextMusic(null);
			UILogic.getInstance().setControlHandler(null);
			if(collectHandler!=null&&collectRunnable!=null){
				collectHandler.removeCallbacks(collectRunnable);
			}
			finish();
			overridePendingTransition(0, R.anim.music_down_animation);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isFinish();
			break;
		default:
			break;
		}
		// Returns false for every key, so the event is reported as not consumed even after BACK
		// was handled.
		return false;
	}
	private void closeMusicList(){
		music_close_tv.setVisibility(View.GONE);
		shareicon.setVisibility(View.VISIBLE);
		main_controlBar.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
	}
	private void playMusicBt(){	//播放或者暂停
		MusicStauts ms = MusicStauts.getInstance(mContext.getApplicationContext());
		String toast;
		// While buffering or requesting, or after a data or network error, a tap only shows the
		// same loading toast and leaves playback alone.
		switch (ms.getPlayerStatus()) {
		case Buffering:
			toast = "数据正在加载，请稍等";
			ToastUtil.showToast(mContext, toast);
			break;
		case Requesting:
			toast = "数据正在加载，请稍等";
			ToastUtil.showToast(mContext, toast);
			break;
		case DataErro:
			toast = "数据正在加载，请稍等";
			ToastUtil.showToast(mContext, toast);
			break;
		case NetError:
			toast = "数据正在加载，请稍等";
			ToastUtil.showToast(mContext, toast);
			break;
		default:
			MusicStauts nms = MusicStauts.getInstance(mContext.getApplicationContext());
			if(nms.getCurMusic()!=null){
				// The cover rotation follows the state before the toggle: Playing pauses the
				// cover, any other state starts it.
				if (nms.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
					PlayLogic.getInstance(mContext.getApplicationContext()).playOrPause();
					if(musicCoverFragment!=null)
						musicCoverFragment.music_cover_image.roatatePause();//暂停图片旋转
				} else {
					PlayLogic.getInstance(mContext.getApplicationContext()).playOrPause();
					if(musicCoverFragment!=null){
						musicCoverFragment.music_cover_image.roatateStart();//播放时开始图片旋转
					}
				}
			}
			break;
		}
	}
	public void updateImageView(final Bitmap bm)  
    {  
        // Posts to the UI thread so callers on background threads can set the background image.
        runOnUiThread(new Runnable(){  
            @Override  
            public void run() {  
                music_main_bg.setImageBitmap(bm);  
            }  
        });  
          
    } 

	@Override
	protected void onPause() {
		super.onPause();
		// Rotation is paused here but not restarted in onResume; runNextMusic and playMusicBt
		// start it again.
		if(musicCoverFragment != null){
			if(musicCoverFragment.music_cover_image != null){
				musicCoverFragment.music_cover_image.roatatePause();
			}
		}
	}
	String endWithStr = "?100x100";
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
