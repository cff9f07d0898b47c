/*
 * Acts as the process-wide front end for music playback: a lazily created singleton binds to
 * PlayService through the application context and forwards play, pause, seek, stop and
 * floating-window calls to it once bound. Playback state lives in the shared MusicStauts object,
 * so each play path writes the current song and status there before calling playOrPause, which
 * reads them back and picks an action. Songs take one of three routes: http URLs and id-only songs
 * are buffered from the network, and other URLs go through prepare as local files with an optional
 * sibling .lrc lyric file. While the service is unbound most calls do nothing, but play() sets a
 * flag so the connection callback retries it, and plugin requests are delayed through a Handler.
 */
package elmero.music.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadDBTool;
import elmero.music.MusicSDK;
import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDBTool;
import elmero.music.inter.MusicInsertInter;
import elmero.music.inter.MusicPlayEndInter;
import elmero.music.inter.PlayNextMusicInter;
import elmero.music.logic.AudioFocusLogic;
import elmero.music.logic.NotifyLogic;
import elmero.music.logic.NotifyLogic.Type;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.FileUtil;
import elmero.music.util.LogUtil;
import elmero.music.util.RunnableUtil;
import elmero.proguard.IProguard;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.NetworkManager;
import elmero.util.UriBuilder;
import elmero.util.Utils;
import elmero.util.xml.BXmlDriver;
import elmero.util.xml.BXmlElement;

/**
 * 播放逻辑类
 */
public class PlayLogic {
	public static final String REQUESTID = "contentid";
	public static final int KEYCODE_BACK_INFO = 4;
	
	static final String TAG = PlayLogic.class.getName();
	/**
	 * Holds the single PlayLogic instance that getInstance creates; getPlayServiceState reads it
	 * too.
	 */
	private static PlayLogic playerStatusMap;
	private String serviceAddress;
	/**
	 * Public-field holder whose item field wraps one MusicItem.
	 */
	public static class RootBXMLItem implements IProguard.ProtectMembers{
		public MusicItem item;
	}

	/**
	 * Public-field holder for an item's values; dmusicurl, dringtoneurl, sringurl and sharetext
	 * match the element names that getFullXmlMusicData appends.
	 */
	public static class MusicItem implements IProguard.ProtectMembers{
		public String contentid;
		public String dmusicurl;
		public String dringtoneurl;
		public String sringurl;
		public String musicname;
		public String sharetext;
		public String author;
	}
	PlayService playService;
	Context context;
	/**
	 * Set by play() when it is called before binding finishes; the connection callback clears it
	 * and repeats the play.
	 */
	private boolean playOnConnect = false;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to PlayService.LocalBinder, so it only works for a service in
			// this same process.
			PlayService.LocalBinder mBinderBinder = (PlayService.LocalBinder) service;
			playService = mBinderBinder.getService();
			if (playService != null ) {
				if(playOnConnect){
					// Cleared before play() is called, because play() would set it again if the
					// service were still null.
					playOnConnect=false;
					play(); 
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Dropping the reference makes every forwarding method in this class a no-op until the
			// service is bound again.
			playService = null;
		}

	};
	//延时执行播放任务
	private Handler handler = new Handler();
	//插入歌曲成功接口
	public MusicInsertInter mMusicInsertInter;
	//播放下一首接口
	public PlayNextMusicInter mPlayNextMusicInter;
	//是否播放完成接口
	public MusicPlayEndInter mMusicPlayEndInter = null;

	//通知栏上一首。播放、暂停，下一首操作
	public static final int    NOTIFI_BT_PRE = 1;
	public static final int    NOTIFI_BT_PLAY = 2;
	public static final int    NOTIFI_BT_NEXT = 3;
	//保存插入播放数据
	public static Map<String,MusicBean> saveMap = new LinkedHashMap<String, MusicBean>();
	
	/**
	 * LinkedHashMap, so iteration follows insertion order, the same as saveMap.
	 */
	public static Map<String,Object> saveNoPlayMusic = new LinkedHashMap<String, Object>();
	public static String curUserId = "anonymous";

	private PlayLogic(Context context) {	
		// Keeps the application context so the singleton does not hold an Activity, and the
		// binding outlives any single screen.
		this.context = context.getApplicationContext();
		// The instance is new here, so playService is still null and the bind always happens;
		// BIND_AUTO_CREATE starts the service if it is not running.
		if (playService == null) {
			Intent intent = new Intent(this.context, PlayService.class);
			this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);// 绑定服务
		}
	}
	public void setInterPlayNextMusic(PlayNextMusicInter m){
		mPlayNextMusicInter = m;
	}
	
	public void setMusicInsertInter(MusicInsertInter m) {
		mMusicInsertInter = m;
	}
	public void setMusicPlayEndInter(MusicPlayEndInter m) {
		mMusicPlayEndInter = m;
	}

	public MusicPlayEndInter getMusicPlayEndInter(){
		return mMusicPlayEndInter;
	}

	public void nextPlayMusic() {
		if(mPlayNextMusicInter!=null){
			mPlayNextMusicInter.playNextMusic();
		}
	}

	/**
	 * Returns null both when no instance exists yet and when the instance exists but the service
	 * is not bound.
	 */
	public static PlayService getPlayServiceState() {
		if (playerStatusMap != null) {
			return playerStatusMap.playService;
		} else {
			return null;
		}
	}

	/**
	 * 取得实例
	 * @param context
	 * @return PlayLogic
	 */
	public static PlayLogic getInstance(Context context) {
		// First call creates the instance and starts binding; later calls ignore their context
		// argument.
		if (playerStatusMap == null) {
			playerStatusMap = new PlayLogic(context);
		}

		return playerStatusMap;
	}

	/**
	 * 设置音乐播放条
	 * @param action 动作，小于0时按当前状态处理
	 * @param force
	 */
	public void setCurrentBarState(int action, boolean force) {
		// When action is negative and the bar state is BARSTATE_NONE, the small bar is shown; in
		// any other bar state the negative action is passed through unchanged.
		if (playService != null) {
			if (action < 0) {
				if (PlayService.barstate == PlayService.BARSTATE_NONE) {
					playService.setControlBarState(PlayService.BARSTATE_SMALL, force);
				} else {
					playService.setControlBarState(action, force);
				}
			} else {
				playService.setControlBarState(action, force);
			}
		}
	}

	/**
	 * 第三方启动音乐播放器
	 * @param intent 数据
	 */
	public void playPluginMusic(Intent intent) {
		if(null==intent){
			return;
		}
		try {
			final MusicBean mb = MusicSDK.getMusicBeanFromIntentBundle(intent);
			// A bean is played only when it has both a URL and an id; anything less gets the
			// no-info toast.
			if (mb != null && mb.getUrl() != null && mb.getId() != null) {
				// An unbound service gets a 1000 ms wait before PendingPlayRunnable checks again,
				// and a bound one 200 ms; the runnable drops the request if the service is still
				// missing.
				if (playService == null) {
					//如果服务端还没帮定好,稍延时
					handler.postDelayed(new PendingPlayRunnable(this,1,mb), 1000);
				}else{
					handler.postDelayed(new PendingPlayRunnable(this,1,mb), 200);
				}
			} else {
				// Same rule for the error toast: 2000 ms while unbound, otherwise 200 ms.
				if (playService == null) {
					//如果服务端还没帮定好,稍延时
					handler.postDelayed(new NoMusicInfoRunnable(this), 2000);
				}else{
					handler.postDelayed(new NoMusicInfoRunnable(this), 200);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放列表中选中的歌曲
	 * @param mb
	 */
	public void playByList(MusicBean mb) {
		if (mb != null) {
			if (playService == null) {
				return;
			}
			if (mb.getUrl() != null && mb.getUrl().startsWith("http://")) {
				AspLog.v(TAG, "playByList netmusic");
				// Each network route resets the player, stores the song and sets Buffering, then
				// relies on playOrPause's Buffering branch to start it.
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else if (mb.getUrl() == null && mb.getId() != null) {
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else {
				AspLog.v(TAG, "playByList localmusic");
				prepare(mb, true);
			}
		} else {
			ToastUtil.showCommonToast(context, "未选中播放歌曲！",Toast.LENGTH_SHORT);

		}
	}

	/**
	 * 播放复位
	 */
	public void playReset() {
		// Stops playback, clears the current song and sets IDLE, then refreshes the UI; any
		// exception is only printed.
		try {
			playService.stopInUI();
			MusicStauts.getInstance(context).setCurMusic(null);
			MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.IDLE, false);
			playService.resetMusicInUI();	
			//更新UI线程的UI
			UILogic.getInstance().refreshUI();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 准备播放本地文件
	 * @param curMusic 歌曲信息
	 * @param fromList 取下一首时使用的参数
	 */
	public void prepare(MusicBean curMusic, boolean fromList) {
		try {
			if (curMusic == null) {
				ToastUtil.showCommonToast(context, "没有歌曲可以播放！",Toast.LENGTH_SHORT);
				
			} else {
				AspLog.v(TAG, "local_prepare=" + curMusic.getName());

				if (playService == null) {
					return;
				}
				// Stops and resets the player before the new song is set, and zeroes the buffering
				// percentage so the UI does not show the old song's progress.
				playService.stopInUI();
				//初始化缓冲为0
				MusicStauts.getInstance(context).setBufferingPercent(0);
				playService.resetMusicInUI();
				
				//搜索与mp3同名的lrc文件
				int i = curMusic.getUrl().lastIndexOf(".");
				String lrcPath = curMusic.getUrl().substring(0, i) + ".lrc";
				LogUtil.i(TAG, "lrcPath==" + lrcPath);
				String lrc = FileUtil.readFile(lrcPath);
				LogUtil.i(TAG, "lrc==" + lrc);
				if (!TextUtils.isEmpty(lrc)) {
					curMusic.setLrc(lrc);
				}
				
				MusicStauts.getInstance(context).setCurMusic(curMusic);
				//更新UI线程的UI
				UILogic.getInstance().refreshUI();
				// Reads the song back from MusicStauts, so the notification and file check use the
				// stored object.
				MusicBean mb = MusicStauts.getInstance(context).getCurMusic();
				//在这里的通知都是通知直接播放
				NotifyLogic.getInstance(context).GeneralNotify(Type.PLAY,mb);
				//如果本地歌曲存在
				if (new File(mb.getUrl()).exists()) {
					// Status is set to Pausing and buffering to 100 so that playOrPause takes its
					// Pausing branch and calls play on the ready file.
					MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Pausing, false);
					//直接设置缓冲百分比达到100
					MusicStauts.getInstance(context).setBufferingPercent(100);
					playOrPause();
				} else {
					ToastUtil.showCommonToast(context, R.string.local_not_exist,Toast.LENGTH_SHORT);
					// A missing file skips ahead only when the list is non-empty and a next song
					// exists, and the record is deleted either way.
					if (MusicStauts.getInstance(context).getCurList().size() > 0
							&& MusicStauts.getInstance(context).getNextMusic(fromList) != null) {
						playNext(false);
					}
					//删除本歌曲内容  
					MusicDBTool.delete(context, mb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

			// On any failure during preparation the song's database record is removed, and a
			// failure of that delete is only printed.
			try {
				//出错时删除该歌曲记录
				MusicDBTool.delete(context, curMusic);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	public void delListMusicItem(MusicBean curMusic){
		MusicDBTool.deleteMusic(context, curMusic);
	}

	/**
	 * 根据当前音乐的播放状态，播放或暂停音乐<br/>
	 * 如果当前正在播放，则暂停；如果当前暂停或处于空闲状态，则播放<br/>
	 */
	public void playOrPause() {
		// Nothing happens while the service is unbound, not even a toast.
		if (playService != null) {
			// Returns without acting when no network is reported, unless the current song is a local file.
			MusicBean curMb = MusicStauts.getInstance(context).getCurMusic();
			boolean isLocal = curMb != null && !TextUtils.isEmpty(curMb.getUrl())
					&& !curMb.getUrl().startsWith("http://") && !curMb.getUrl().startsWith("https://");
			if (!isLocal && !NetworkManager.isNetworkAvailable(context)) {
				ToastUtil.showCommonToast(context, "网络不给力",2000);   
				return;
			}

			boolean isLocked = MusicStauts.getInstance(context).isPlayBtnLock();
			PlayerStatus status = MusicStauts.getInstance(context).getPlayerStatus();
			MusicBean mb = MusicStauts.getInstance(context).getCurMusic();

			// While the play button is locked, the call only shows a toast: the no-song message
			// when no song is set, otherwise the status message.
			if (isLocked) {
				if(mb==null){
					ToastUtil.showCommonToast(context, R.string.no_curMusic,Toast.LENGTH_SHORT);
				}else{
					ToastUtil.showCommonToast(context, "music_msg=" + status.getMsg(),Toast.LENGTH_SHORT);
				}
			} else {
				switch (status) {
				// Pausing also stops the RunnableUtil task, and resuming starts it again; both
				// send the status broadcast.
				case Playing:
					playService.pause();
					sendBrocastMusicStatus();
					RunnableUtil.getInstance(context).stop();
					break;
				case Pausing:
					playService.play();
					sendBrocastMusicStatus();
					RunnableUtil.getInstance(context).start();
					break;
				// Buffering posts a PLAY notification first and does not send the status
				// broadcast.
				case Buffering:
					NotifyLogic.getInstance(context).GeneralNotify(Type.PLAY,mb);
					playService.play();
					break;
				default:
					// Any other status, such as IDLE, reads the current song before resetMusic,
					// stores it again, sets Buffering and calls itself, so the second pass
					// re-reads the state just set and takes the Buffering branch unless the lock
					// or network check stops it.
					MusicBean curMusic = MusicStauts.getInstance(context).getCurMusic();
					playService.resetMusic();
					MusicStauts.getInstance(context).setCurMusic(curMusic);
					MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
					playOrPause();
					break;
				}
			}
		}
	}

	/**
	 * 发送状态广播
	 */
	public void sendBrocastMusicStatus(){
		// The broadcast carries only the action string and no extras; receivers must read the
		// state from MusicStauts.
		Intent intent=new Intent();
		intent.setAction("ACTION_play_next_music");
		context.sendBroadcast(intent);		
		Log.d("LOG", "name:"+MusicStauts.getInstance(context).getCurMusic().getSinger());
	}


	/**
	 * 关闭音乐播放的浮动窗口,如果当前未播放,则停止播放
	 */
	public void cancelFloatView() {
		if(playService==null){
			return;
		}
		// The window is always removed; playback is stopped only when the status is not Playing,
		// and the isPlayMusic flag is cleared with it.
		clearFloatWindonView();
		
		if (MusicStauts.getInstance(context).getPlayerStatus() != PlayerStatus.Playing) {
		    if (playService!= null) {
		    	playService.isPlayMusic = false;
		    	stop();
		    }
		}
	}
	
	/**
	 * 浮动窗口是否显示
	 * @return
	 */
   public boolean IsFloatWindowVisible() {
	    // The service's isPlayMusic flag is used here as the window-visible flag, and an unbound
	    // service reads as not visible.
	    return (null != playService) ? playService.isPlayMusic : false; 
   }

   /**
    *显示音乐播放的浮动窗口
    */
	public void showFloatWindonView(){
		if (playService!= null) {
			playService.showFloatWindonView();
		}
	}
	
	/**
	 * 强制显示音乐播放的浮动窗口
	 */
	public void forceFloatWindownView(){
		// Acts only when the flag is false, so a window already marked visible is not shown again.
		if (playService!= null && !playService.isPlayMusic) { //没在播放的时候
			playService.isPlayMusic = true;
			showFloatWindonView();
		}
	}
	
	/**
	 * 移除播放窗口
	 */
	public void clearFloatWindonView(){
		if (playService!= null) {
			playService.clearFloatWindonView();
		}
	}

	/**
	 * 设置小窗口的动画
	 * @param isPlayMusic
	 * @param bSmallOrBig
	 * @param isAnimaValue
	 */
	public void setVisibleFloatView(boolean isPlayMusic, boolean bSmallOrBig,boolean isAnimaValue){
		if (playService!= null) {
		  playService.setAnimation(isPlayMusic,bSmallOrBig,isAnimaValue);
		}
	}
	
	//存储浮动窗口移动结束时y坐标值
	private float floatWindowY = 0.0f;
	/**
	 * 存储移动窗口移动结束时y坐标值
	 * @param fy
	 */
	public void setFloadWindowYValue(float fy){
		floatWindowY = fy;
	}
	
	/**
	 * 读取浮动窗口移动结束到y坐标
	 * @return
	 */
	public float getFloadWindowYValue(){
		return floatWindowY;
	}

	/**
	 * 播放下一首
	 * @param fromList 取下一首时使用的参数
	 */
	public void playNext(boolean fromList) {
		AspLog.v(TAG, "playNext=" + fromList);

		// The network check runs before the next song is known, so it applies to local songs too.
		if (!NetworkManager.isNetworkAvailable(context)) {
			ToastUtil.showCommonToast(context, "网络不给力",2000);
			return;
		}
		
		//取下一首歌曲信息
		MusicBean mb = MusicStauts.getInstance(context).getNextMusic(fromList);
		
		//判断下歌曲信息是否空,本地歌曲判断本地存储是否删除
		if (null == mb) {
			ToastUtil.showCommonToast(context, "已播放至最后一首了！",Toast.LENGTH_SHORT);
		} else {
			// Uses the same three routes as playByList, but a local song is prepared with the
			// caller's fromList value.
			if (mb.getUrl() != null && mb.getUrl().startsWith("http://")) {
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else if (mb.getUrl() == null && mb.getId() != null) {
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else {
				prepare(mb, fromList);
			}
		}
	}

	/**
	 * 播放上一首
	 * @param fromList 取上一首时使用的参数
	 */
	public void playPre(boolean fromList) {
		// Network check first, as in playNext, for local songs too.
		if (!NetworkManager.isNetworkAvailable(context)) {
			ToastUtil.showCommonToast(context, "网络不给力",2000);
			return;
		}
		
		MusicBean mb = MusicStauts.getInstance(context).getPreMusic(fromList);
		//判断歌曲对象是否是空,如果本地歌曲可以判定来本地存在是否已经删除
		if (null == mb) {
			ToastUtil.showCommonToast(context, "已播放至第一首了！",Toast.LENGTH_SHORT);
		} else {
			if (mb.getUrl() != null && mb.getUrl().startsWith("http://")) {
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else if (mb.getUrl() == null && mb.getId() != null) {
				playService.resetMusic();
				MusicStauts.getInstance(context).setCurMusic(mb);
				MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, false);
				playOrPause();
			} else {
				// Local songs are prepared with fromList fixed to true, whatever the caller
				// passed.
				prepare(mb, true);
			}
		}
	}

	public void play() {
		// Buffering is set before the audio focus check, so the status changes even when focus is
		// refused and nothing plays.
		MusicStauts.getInstance(context).setPlayerStatus(PlayerStatus.Buffering, true);
		if(AudioFocusLogic.getInstance(context).isGetAudioFocus()){
			if (playService == null) {
				// Defers playback until onServiceConnected, which clears this flag and calls
				// play() again.
				playOnConnect = true;
			} else {
				playService.play();
			}
		}
		
	}

	public void stop() {
		if (playService != null) {
			playService.stop();
		}
	}

	/**
	 * 为000-1000的进度设置音乐的播放位置，如果当前未播放，则播放，已播放，则跳转到新的位置
	 * @param progress 0-1000的进度值
	 */
	public void jumpToPlay(int progress) {
		MusicStauts ms = MusicStauts.getInstance(context);
		if (ms.getCurMusic() != null) {
			// Maps progress 0–1000 onto the song's duration in the same units, e.g. 250 with a
			// duration of 200000 gives 50000; the division is done in double so small values are
			// not truncated to 0.
			int curPosition = (int) ((double)progress / 1000 * ms.getCurMusic().getDuration());
			if (playService != null) {
				playService.seekTo(curPosition);
			}
		}
	}

	/**
	 * 取得当前播放时间
	 * @return
	 */
	public int getCurPos() {
		// Returns 0 while unbound.
		return playService == null ? 0 : playService.getCurPos();
	}

	public MediaPlayer getMediaPlayer() {
		return playService == null ? null : playService.getMediaPlay();
	}

	/**
	 * 生成xml结构数据
	 * @param url
	 * @param dmusicurl
	 * @param dringtoneurl
	 * @param sringurl
	 * @param sharetext
	 * @return
	 */
	public static String getFullXmlMusicData(String url,String dmusicurl,String dringtoneurl, String sringurl, String sharetext) {
		try {
			// Loads the given text as XML and appends one child to its item element for each
			// non-null value; any exception makes the method return the argument unchanged.
			BXmlElement bxml = BXmlDriver.loadXML(url);
			BXmlElement subElement = bxml.getElement("item");

			if (dmusicurl != null) {
				BXmlElement elen = new BXmlElement("dmusicurl");
				elen.addChildTextElement(dmusicurl);
				subElement.addChildrenElement(elen);
			}
			
			if (dringtoneurl != null) {
				BXmlElement elen = new BXmlElement("dringtoneurl");
				elen.addChildTextElement(dringtoneurl);
				subElement.addChildrenElement(elen);
			}
			
			if (sringurl != null) {
                BXmlElement elen = new BXmlElement("sringurl");
                elen.addChildTextElement(sringurl);
                subElement.addChildrenElement(elen);
            }

			if(sharetext != null){
				BXmlElement elen = new BXmlElement("sharetext");
				elen.addChildTextElement(sharetext);
				subElement.addChildrenElement(elen);
			}

			// The result is the modified document serialised with CDATA, replacing the input
			// string.
			url = bxml.elementToStringCDATA();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public void stopService(Context mcontext) {
		if (playService != null) {
			// Stops the service, removes the floating window and marks it not visible; nothing
			// happens while unbound.
			playService.stopService();
			clearFloatWindonView();
			playService.isPlayMusic = false;
		}
	}
	
	/**
	 * 退出播放器
	 */
	public void exitPlayMusic(Context mcontext) {
		// Stops the RunnableUtil task and cancels the notification before stopping the service.
		RunnableUtil.getInstance(context).stop();
		NotifyLogic.getInstance(mcontext).cancleNotify();
		stopService(mcontext);
	}

	private Intent luncherIntent;

	public void setLuncherIntent(Intent mLuncherIntent) {
		// Always stored here, but reaches the service only if it is bound now; onServiceConnected
		// does not forward it later.
		luncherIntent = mLuncherIntent;
		//把启动要用的intent传到播放服务
		if (playService != null) {
			playService.setLuncherIntent(luncherIntent);
		} else {
			AspLog.v(TAG, "setLuncherIntent error,playService=null");
		}
	}

	public Intent getLuncherIntent() {
		return luncherIntent;
	}

	/**
	 * 更新小浮框内容
	 */
	public void updateSmallView() {
	}

	/**
	 * 如果数据库此本地歌曲有关联记录并且文件还存在,就用本地的地址路径播放
	 * @param mb
	 * @return
	 */
	public String loacPathUrl(MusicBean mb) {
		//判断是否本地流
		String mId = mb.getId();
		// Scans every downloaded record and compares the contentid query parameter of its order
		// URL with the song's id.
		List<DownloadProgressData> mSlist = DownloadDBTool.queryAllDownloaded(context);
		for (DownloadProgressData mlist : mSlist) {
			if (mlist != null) {
				if (mSlist != null) {
					String uri = mlist.mOrderUrl;
					String contentId = null;
					if (uri != null) {
						contentId = Utils.getQueryParameter(Uri.parse(uri), "contentid");
					}
					// If the song's order URL names a ratelevel, the whole order URL must match as
					// well, so another bitrate's download is not used; otherwise the first id
					// match wins.
					if (CompareUtil.compareString(mId, contentId)) {
						if (mb.orderUrl.contains("ratelevel")) {
							if (CompareUtil.compareString(mb.orderUrl, mlist.mOrderUrl)) {
								// Returns at the first match even when its file is gone, giving
								// null without checking later records.
								return getExistingLocalFile(mlist);
							}
						} else {
							return getExistingLocalFile(mlist);
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 添加是否播放本地歌曲字段,判断本地路径是否存在,如果不存在就置空
	 * @param mb
	 */
	public void setPlayUrlState(MusicBean mb){
		//判断是否本地流
		if (!TextUtils.isEmpty(mb.getUrl()) && !mb.getUrl().contains("http://")
				&& !mb.getUrl().contains("https://")) {
			if (!new File(mb.getUrl()).exists()) {
				//歌曲已删除
				mb.setUrl(null);
			}
		}
	}

	/**
	 * 本地文件存在则返回其路径，否则返回null
	 * @param logFile
	 * @return
	 */
	private static String getExistingLocalFile(DownloadProgressData logFile) {
		String absolutePath = logFile.mLocalFile;
		// Gives the recorded path when the file exists and null otherwise.
		if (!new File(absolutePath).exists()) {
			absolutePath = null;
		}
		return absolutePath;
	}

	/**
	 * 获取orderurl
	 * @param context
	 * @param requestid 主ID
	 * @param ratelevel 码率
	 * @param optype 操作类型
	 * @param type 数据类型
	 * @return
	 */
	public String getOrderUrl(Context context, String requestid, String ratelevel, int optype, int type) {
		String serviceAddress = null;
		// The address comes from the singleton, not from this instance, and stays null until
		// setServiceAddres is called, so no URL is built before then.
		PlayLogic mpl = PlayLogic.getInstance(context);
		serviceAddress = mpl.getServiceAddres();
		if (serviceAddress == null) {
			return null;
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Builds fixed query parameters, e.g. requestid=queryorder_v1, contentid, ratelevel,
		// optype and type, with the two ints turned into strings.
		params.add(new BasicNameValuePair("requestid", "queryorder_v1"));
		//父ID主ID
		params.add(new BasicNameValuePair("contentid", requestid));
		//动态码率
		params.add(new BasicNameValuePair("ratelevel", ratelevel));
		//操作类型
		params.add(new BasicNameValuePair("optype", String.valueOf(optype)));
		//数据类型
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		return UriBuilder.buildUri(serviceAddress, params).toString();
	}

	public MusicBean checkLocalMusicIsDb(MusicBean mb) {
		// Looks up the stored database record that matches this bean.
		return MusicDBTool.getDetail(context, mb);
	}

	public void insertListSql(List<MusicBean> ls) {
		MusicDBTool.insert(context, ls);
	}
	
	public String getServiceAddres() {
		// Read by getOrderUrl; null until set.
		return serviceAddress;
	}

	public void setServiceAddres(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * 检查收藏是否成功
	 * @param item
	 */
	public void checkFavResult(MusicBean item) {
		// Forwards the favourite check to the service; nothing happens while unbound.
		if(playService!=null){
			playService.checkFavResult(item);
		}
	}

	/**
	 * 更新浮动窗口视图高度
	 * @param height
	 */
   public void updateWmParamsHeight(int height) {
	   // Like the window helpers below, this does nothing while the service is unbound.
	   if (null != playService) {
		   playService.updateWmParamsHeight(height);
	   }
	}
   
   /**
    * 更新浮动窗口视图位置
    * @param y
    */
   public void updateFloatWindowYHandler(int y) {
	   if (null != playService) {
		   playService.updateFloatWindowYHandler(y);
	   }
   }
   
   /**
    * 启动浮动窗口窗口动画
    * @param y
    */
   public void startFloatWindowAnimation(int y) {
	  if (null != playService) {
		  playService.startFloatWindowAnimation(y);
	  }
   }

	/**
	 * 获取浮动窗口视图
	 * @return
	 */
	public View getFloatWindowView() {
		// Returns null while the service is unbound.
		if (null != playService) {
			return playService.getFloatWindowView();
		}
		return null;
	}
}
