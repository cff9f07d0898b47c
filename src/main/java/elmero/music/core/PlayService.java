/*
 * Runs music playback as an Android service. play() builds a MediaPlayer on a worker thread from
 * the current track held in MusicStauts. The player callbacks (prepared, buffering, completion,
 * error) report status back to MusicStauts and hand track changes to PlayLogic, and pause() fades
 * the volume before pausing. The same service owns a floating control bar added to the
 * WindowManager; its shown state lives in the static barstate/lastbarstate pair, and changes to it
 * are posted as messages to controlHandler and applied in setControlBarStateMainThread. A polling
 * thread, the input method check and the dialog-close receiver decide when the bar is hidden,
 * restored or shrunk, while call-state and audio-focus listeners pause playback and resume it
 * after a call.
 */
package elmero.music.core;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDBTool;
import elmero.music.logic.NotifyLogic;
import elmero.music.logic.UILogic;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.music.util.LogUtil;
import elmero.music.util.RunnableUtil;
import elmero.music.widget.ControlBar2;
import elmero.music.widget.FloatLayoutParams;
import elmero.uiframe.util.IntentUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

public class PlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
  /**
   * Action strings; the stop, previous and next ones are matched in onStartCommand, and
   * ACTION_QUEST_MUSIC_ADDRESS is broadcast by play() when the current track has no URL.
   */
  public static final String ACTION_CURMUSIC_CLICK_COLLECTBT = "ACTION_curmusic_click_collectbt";
  public static final String ACTION_CURMUSIC_CHECKFAV = "ACTION_curmusic_checkfav";
  public static final String ACTION_PLAY_NEXT_MUSIC = "ACTION_play_next_music";
  public static final String ACTION_PLAY_OR_STOPMUSIC = "ACTION_play_or_stopmusic";
  public static final String ACTION_PLAY_NEXTMUSIC = "ACTION.next.playmusic" ;
  public static final String ACTION_PLAY_PREMUSIC = "ACTION.pre.playmusic" ;
  public static final String ACTION_STOP_PLAYMUSIC = "ACTION.stop.playmusic" ;
  public static final String ACTION_QUEST_MUSIC_ADDRESS = "ACTION_quest_music_address";
  
  public static final String ACTION_SHOW_FLOAT_WINDOWN_VIEW = "ACTION_show_float_windown_view";
  public static final String ACTION_HIDE_FLOAT_WINDOWN_VIEW = "ACTION_hide_float_windown_view";
  public static final String ACTION_HIDE_FLOAT_WINDOWN_VIEW_SPE = "ACTION_hide_float_windown_view_spe";
  
  private static final String TAG = PlayService.class.getName();
    
  /**
   * Control bar states kept in barstate. lastbarstate holds the state to restore when the bar
   * comes back (message 2), so starting it at BIG makes the first restore show the big bar. Both
   * are static and shared by every instance.
   */
  public static final int BARSTATE_NONE = 0;
  public static final int BARSTATE_BIG = 1;
  public static final int BARSTATE_SMALL = 2;
  public static int barstate = BARSTATE_NONE;
  public static int lastbarstate = BARSTATE_BIG;
  
  /**
   * Static switch read by closeDialogReceiver: when false, the next recent-apps press keeps the
   * floating bar and sets the switch back to true.
   */
  public static boolean isClearFloatWindow = true;
  public static boolean isScreenOff = false;
  
  public static final String ACTION_MM_MENUSHOW = "mm.intent.action.menushow";
  
  public static final String ACTION_MM_FULLSCREEN_SHOWMUSIC = "com.android.music.fullscreenshow";
  public static final String ACTION_MM_FULLSCREEN_HIDDENMUSIC = "com.android.music.fullscreenhidden";
  
  public static final String ACTION_MM_VIDEO_COMMAND_PAUSE = "com.android.music.musicservicecommand";
  
  public static final String[] ACTIONS_MUSIC_PAUSE = new String[] {
      "com.android.music.metachanged",
      "com.android.music.playstatechanged",
      "com.android.music.playbackcomplete",
      "com.android.music.queuechanged",

      "com.android.music.metachanged",
      // 兼容htc SDK的播放器
      "com.htc.music.metachanged",
      // 兼容第三方
      "fm.last.android.metachanged",
      "com.sec.android.app.music.metachanged",
      "com.nullsoft.winamp.metachanged",
      "com.amazon.mp3.metachanged",
      "com.miui.player.metachanged",
      "com.real.IMP.metachanged",
      "com.sonyericsson.music.metachanged",
      "com.rdio.android.metachanged",
      "com.samsung.sec.android.MusicPlayer.metachanged",
      "com.andrew.apollo.metachanged"
  };
  
  /**
   * Application context set in onCreate and passed to the MusicStauts, PlayLogic, RunnableUtil and
   * NotifyLogic singletons.
   */
  Context appContext;
  
  //播放音乐的实体
  MediaPlayer mediaPlayer;
  /**
   * Track being played, refreshed from MusicStauts at each play(); onPrepared writes its real
   * duration back to it and to the database.
   */
  private MusicBean curMusic;
  /**
   * Set when play() starts, so onPrepared can log how long buffering took.
   */
  private long playStartTime;
  
  /**
   * Created as a ControlBar2 in onCreate and attached to the WindowManager only while shown, so
   * getParent() tells whether it is on screen.
   */
  View floatWindowView ;
  //悬浮窗默认Y坐标
  private float defaultBarY ;
  
  //外部传过来音乐详情界面的跳转intent
  public Intent mLuncherIntent = null;
  
  //是否缓冲完成
  private boolean prepared = false;
  /**
   * Time of the last onPrepared. onCompletion compares against it; the initial 0 makes the elapsed
   * time huge, so the one-second guard cannot fire before any preparation.
   */
  private long preparedTime = 0;
  //用于标识服务是否处于音乐播放状态,悬浮球使用。
  public  boolean isPlayMusic = false;
  
  //动画
  private Animation barAnimation = null;
  /**
   * Binder for same-process clients: getService hands back this service so callers can use its
   * public methods directly.
   */
  final class  LocalBinder extends Binder{
    PlayService getService() {
      return PlayService.this;
    }
  }
  
  /**
   * Reacts to system dialogs closing, using the reason extra to tell a home-key press from a
   * recent-apps press.
   */
  private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
    
    private String     reasonKey   = "reason";
    private String     homeKeyValue = "homekey";
    private String     recentAppsValue = "recentapps";
    
    @Override
    public final void onReceive(Context context, Intent intent) {
      // Acts only when running inside one fixed host package; in any other package the broadcast
      // is ignored.
      String package_ = context.getPackageName();
      if(!package_.equals("cn.zendarel.miguhui")) return;
      if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {  
          String reason = intent.getStringExtra(reasonKey);
          if (TextUtils.equals(reason, homeKeyValue)) {//导航栏点击主页键
              clearFloatWindonView();
          } else if (TextUtils.equals(reason, recentAppsValue)) {//导航栏点击后台键
              // A false isClearFloatWindow skips exactly one recent-apps clear and re-arms the
              // flag, so the following press clears the bar again.
              if(isClearFloatWindow){
                  clearFloatWindonView();
              }else{
                  isClearFloatWindow = true;
              }
          }
      }  
    }   
};

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = this.getApplicationContext();
    // The bar view exists from here on, but it is not added to the window until addFloatView runs.
    floatWindowView = new ControlBar2(this);
    AspLog.v(TAG, "onCreate");
    setCallListenCreate();
    //注册关闭DIALOG的广播接收器
    IntentFilter foldfilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    this.registerReceiver(closeDialogReceiver, foldfilter);
   }
   
   @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent arrives when the system restarts a sticky service; nothing is done and the
    // service stays sticky.
    if (intent == null) {
      return START_STICKY;
    }
    String action = intent.getAction();
    if (ACTION_STOP_PLAYMUSIC.equals(action)) {
      // 先移除通知，后释放播放器和销毁服务。
      int id= IntentUtil.getIdValue(intent, -1);
      // The notification id is optional; -1 means the intent carried none, so no notification is
      // cancelled.
      if(id!=-1){
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
      }
      // stop() releases the player on a background thread, and START_NOT_STICKY keeps the system
      // from restarting the service after stopSelf.
      stop();
      stopSelf();
      return START_NOT_STICKY;
    }
    else if(ACTION_PLAY_PREMUSIC.equals(action)){
      //上一首
      if (PlayLogic.getInstance(appContext).getMusicPlayEndInter()==null) {
        // With no end listener registered in PlayLogic, the service itself moves back one track
        // and starts it; otherwise the listener is called with code 1 for this action and handles
        // the change.
        PlayLogic.getInstance(appContext).playPre(true);
        PlayLogic.getInstance(appContext).nextPlayMusic();
       }else{
         PlayLogic.getInstance(appContext).getMusicPlayEndInter().musicNotiChange("",1);
       }
    }
    else if(ACTION_PLAY_NEXTMUSIC.equals(action)){
      //下一首
      if (PlayLogic.getInstance(appContext).getMusicPlayEndInter()==null) {
        // Same split as the previous-track action, with playNext here and code 3 passed to the
        // listener.
        PlayLogic.getInstance(appContext).playNext(true);
        PlayLogic.getInstance(appContext).nextPlayMusic();
       }else{
         PlayLogic.getInstance(appContext).getMusicPlayEndInter().musicNotiChange("",3);
       }
    }
    return START_STICKY;
  }
    
  // 关闭服务
  public void stopService() {
    // Same teardown as the stop action of onStartCommand, without touching notifications.
    stop();
    this.stopSelf();
  }

  @Override
  public void onDestroy() {
    try {
      removeAllView(0, false);
      Log.d("LOG" , "onDestroy");
      NotifyLogic.getInstance(appContext).cancelAll();
      // Clearing serviceRunning ends the observer thread's loop at its next pass, and isPlayMusic
      // false stops its task checks in the meantime.
      serviceRunning = false;
      isPlayMusic = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Kept outside the try so the call listener is unregistered even when the view or notification
    // cleanup throws.
    setCallListenDestroy();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Each bind returns a new LocalBinder; all of them point at this same service.
    return new LocalBinder();
  }

  // 查询是否缓冲完成
  public boolean getPerpareState() {
    // With no player there is nothing buffering, so this reports true; otherwise it mirrors
    // prepared, which play() clears and onPrepared sets.
    if (mediaPlayer == null) {
      return true;
    }
    else {
      return prepared;
    }
  }

  // 停止播放器在线程中执行
  public void stop() {
    // stopInUI runs on a new thread so the caller, such as onStartCommand on the main thread, does
    // not wait for MediaPlayer.stop and release.
    new Thread() {
      @Override
      public void run() {
        try {
          stopInUI();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  // 停止播放，并释放播放器
  public void stopInUI() {
    try {
      // Only acts when a player exists; afterwards the buffer percent is 0 and the status IDLE, so
      // a later play() builds a fresh player.
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        MusicStauts.getInstance(appContext).setBufferingPercent(0);
        MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 重置播放器
  public void resetMusic() {
    // Runs the reset directly on the calling thread, unlike stop().
    this.resetMusicInUI();
  }

  
  public int getCurPos() {
    // Returns 0 when there is no player, when the player reports a negative position, or when the
    // call throws in a state where the position is not available.
    if (mediaPlayer != null) {
      try {
        int pos = mediaPlayer.getCurrentPosition();
        if (pos < 0)
          pos = 0;
        return pos;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public int getCurDuration() {
    // Same clamping as getCurPos: a negative or unavailable duration becomes 0.
    if (mediaPlayer != null) {
      try {
        int duration = mediaPlayer.getDuration();
        if (duration < 0)
          duration = 0;
        return duration;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  public void seekTo(int pos) {
    // Exceptions, including a null player, are swallowed, so a seek without a player does nothing.
    try {
      mediaPlayer.seekTo(pos);
    }
    catch (Exception e) {
    }
  }

  // 发生错误回调
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    try {
      AspLog.v(TAG, "onError=" + what + "," + extra);
      // The failed player is released and dropped, so the next play() builds a new one.
      mediaPlayer.release();
      mediaPlayer = null;
      MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
      // For error code -38 the status moves to Buffering and play() is queued again; since
      // mediaPlayer is now null, that call takes the new-player path.
      if(what==-38){
        AspLog.v(TAG, "onError -38,restart Buffering");
        MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.Buffering,false);
        play();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returning false tells MediaPlayer the error was not handled, so it goes on to call
    // onCompletion.
    return false;
  }

  // 播放缓冲回调
  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    try {
      MusicStauts.getInstance(appContext).setBufferingPercent(percent);
      // At 100 percent the listener is detached, so no later update overwrites the stored 100.
      if (percent == 100) {
        if (mediaPlayer != null)
          mediaPlayer.setOnBufferingUpdateListener(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 定时保存当前播放进度到历史记录
  private Handler historySaveHandler = new Handler(){
    @Override
    public final void handleMessage(Message msg) {
      // Each message queues one save on a ThreadUtil worker, keeping the database write off the
      // handler's thread.
      ThreadUtil.queueWork(new Runnable() {
        
        @Override
        public final void run() {
          boolean isPlaying = false;
          // isPlaying throws IllegalStateException when the player is in an invalid state; that
          // counts as not playing, so nothing is saved.
          try{
            if(mediaPlayer!=null)
              isPlaying = mediaPlayer.isPlaying();
          }
          catch(IllegalStateException e){
            isPlaying = false;
          }
          if(mediaPlayer!=null&&isPlaying){
            MusicBean music = MusicStauts.getInstance(appContext).getCurMusic();
            if(music!=null){
              ContentValues cv = MusicDBTool.getContentValues(music);
              int pos = getCurPos();
              int duratuin = getCurDuration();
              // Position and total length, in milliseconds, are added to the track's own columns;
              // the row is keyed by the current user id and the contentid query parameter of
              // orderUrl.
              cv.put("pos", pos);
              cv.put("total", duratuin);
              try{
                Uri uri = Uri.parse(music.orderUrl);
                String userid = PlayLogic.curUserId;
                String contentid = Utils.getQueryParameter(uri, "contentid");
                MusicDBTool.insertOrUpdateHistoryRecord(appContext, userid, contentid, cv);
              }
              catch(Exception e){
                e.printStackTrace();
                return;
              }
            }
          }
        }
      });
    }
  };
  
  public void play() {
    ThreadUtil.queueWork(new Runnable() {
      @Override
      public final void run() {
        // Runs entirely on a ThreadUtil worker. prepared is cleared below, so getPerpareState
        // reports false and onCompletion treats an early end as buffering until onPrepared runs.
        try {
          AspLog.v(TAG, "play");

          // Stops any running fade and restores full volume, so a pause fade still in progress
          // cannot pause the track that is about to play.
          resetVolume();
          isPlayMusic = true;
          prepared = false;
          playStartTime = System.currentTimeMillis();
          curMusic = MusicStauts.getInstance(appContext).getCurMusic();
          //写入播放历史
          if(curMusic!=null){
            // The history row is written before playback starts, so the track is recorded even if
            // its URL later fails.
            MusicBean mb = curMusic;
            try{
              Uri uri = Uri.parse(mb.orderUrl);
              MusicDBTool.insertOrUpdateHistoryRecord(PlayService.this, PlayLogic.curUserId, Utils.getQueryParameter(uri, "contentid"), MusicDBTool.getContentValues(mb));
            }
            catch (Exception e) {
              e.printStackTrace();
            }
            
          }
          //判断是否有本地化，有则把播放地址换成本地化地址
          String loacUrl = PlayLogic.getInstance(appContext).loacPathUrl(curMusic);
          //更新本地化信息
          PlayLogic.getInstance(appContext).setPlayUrlState(curMusic);
          // A non-empty local path replaces the track URL, so the URL check below passes for
          // locally stored tracks.
          if (!TextUtils.isEmpty(loacUrl)) {
            curMusic.setUrl(loacUrl);
          }
          if (curMusic != null && !TextUtils.isEmpty(curMusic.getUrl())) {
            // Playback goes ahead when the track has no id, the network is up, a player already
            // exists, or a local path was returned; only the remaining case shows the network
            // toast.
            if ((curMusic.getId() == null || curMusic.getId().length() <= 0) || NetworkManager.isNetworkAvailable(appContext)
                    || mediaPlayer != null || loacUrl!=null) {
              // An existing player is resumed, not rebuilt, and only when it has already played
              // past position 0; at position 0 this branch does nothing.
              if (mediaPlayer != null) {
                int pos = getCurPos();
                AspLog.v(TAG, "playInUI_pos=" + pos);
                if (pos > 0) {
                  MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.Playing,false);
                  prepared = true;
                  requestAudioFocus();
                  mediaPlayer.start();
                }
              } else {
                // A fresh player is built here; playback itself starts later in onPrepared, once
                // prepareAsync completes.
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try{
                  int qtindex=0 ;
                  try{
                   
                    // Quality index from the plugin config; only an all-digit string is parsed, so
                    // a missing or malformed value leaves 0, the main URL. An all-digit value too
                    // large for int throws and is caught, also leaving 0.
                    String vlueQualiti =PlayService.this.getPluginConfig("MusicQuality");
                    if (!TextUtils.isEmpty(vlueQualiti)&&TextUtils.isDigitsOnly(vlueQualiti)) {
                      qtindex = Integer.parseInt(vlueQualiti);
                    }
                    
                  }catch(Exception e){
                    AspLog.v(TAG, "Exception_qtindex="+qtindex);
                  }
                  // A local file is reported fully buffered at once; otherwise getPlayUrl picks
                  // the URL for the quality index, falling back to lower ones.
                  if (loacUrl!=null) {
                    MusicStauts.getInstance(appContext).setBufferingPercent(100);
                  }else {
                    loacUrl = getPlayUrl(qtindex,curMusic);
                  }
                  mediaPlayer.setDataSource(loacUrl);
                } catch (Exception ex) {
                  ex.printStackTrace();
                  // If the source cannot be set, the user is told, the half-built player is
                  // released and status returns to IDLE; no listeners were attached yet.
                  showToast("歌曲播放出错！");
                  mediaPlayer.release();
                  mediaPlayer = null;
                  MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
                  return;
                }
                // Listeners go on before prepareAsync so the prepared, error, completion and
                // buffering events of this player all reach this service.
                mediaPlayer.setOnBufferingUpdateListener(PlayService.this);
                mediaPlayer.setOnPreparedListener(PlayService.this);
                mediaPlayer.setOnCompletionListener(PlayService.this);
                mediaPlayer.setOnErrorListener(PlayService.this);
                mediaPlayer.prepareAsync();
                // Any history-saving handler from the previous track is unregistered; onPrepared
                // registers it again only for type 12 tracks.
                RunnableUtil.getInstance(appContext).removHandler(historySaveHandler);
              }

            } else {
              showToast("网络不给力！");
              MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
            }
          } else {
            // With no playable URL the status goes IDLE and a broadcast carries the track as
            // curMusicBean, asking a receiver elsewhere to fetch its address.
            MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
            String musicId = curMusic.getId();
            // 没有播放地址时广播请求歌曲地址
            MusicBean mSlideBean = curMusic;
            Intent mintent = new Intent();
            mintent.setAction(ACTION_QUEST_MUSIC_ADDRESS);
            mintent.putExtra("curMusicBean", mSlideBean);
            appContext.getApplicationContext().sendBroadcast(mintent);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }
  
  
  public String getPlayUrl(int index,MusicBean mb){
    String url = null;
    // Index 0 maps to the main URL and 1 to 3 to the backups; an empty or null choice falls back
    // one step at a time. Example: index 3 with empty backup3 and backup2 but a set backup1
    // returns backup1. Index 4 or more starts at null and falls back to backup3; a negative index
    // returns null.
    switch (index) {
    case 0:
      url = mb.getUrl();
      break;
    case 1:
      url = mb.getBackup1();
      break;
    case 2:
      url = mb.getBackup2();
      break;
    case 3:
      url = mb.getBackup3();
      break;
    default:
      url = null;
      break;
    }
    if ((url==null||url.length()==0) && index>0) {
        url =getPlayUrl(index-1,mb);
    }
    return url;
  }
  
  // 音量渐变后暂停
  public void pause() 
  {
    if (mediaPlayer != null) 
    {
        // The counter restarts at 10 and fadeRunnable is posted after 50 ms, replacing any fade
        // already pending. Status becomes Pausing at once, while the real pause happens when the
        // fade reaches 0.
        fadeVolume = 10;         
        fadeVolumeMax = 10;
        fadeHandler.removeCallbacks(fadeRunnable);
        fadeHandler.postDelayed(fadeRunnable, 50);
        MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.Pausing, false);
    }
  }
  
  // 音量强制渐变效果 
  float fadeVolume = 10;
  /**
   * fadeVolume counts down from fadeVolumeMax; their ratio is the volume applied at each step.
   */
  float fadeVolumeMax = 10;
  // 播放的渐变处理
  Handler fadeHandler = new Handler() 
  {
        @Override
        public void handleMessage(Message msg) 
        {
            // Each tick lowers the volume one step or, at 0, pauses. Example: from 10 the volumes
            // applied are 1.0, 0.9 ... 0.1 over ten ticks, and the eleventh tick, about 550 ms
            // after pause(), pauses the player.
            MediaPlayer mp = mediaPlayer;
            if (mp == null) 
            {
                // With the player gone the chain is cut, so the runnable stops reposting itself.
                fadeHandler.removeCallbacks(fadeRunnable);
                return;
            }
            if (fadeVolume == 0) 
            {
                mp.pause();
                // Removes fadeRunnable, which ends the chain, and restores full volume for the
                // next start.
                resetVolume();
            } else 
            {
              mp.
              setVolume(fadeVolume/fadeVolumeMax,fadeVolume/fadeVolumeMax);
                fadeVolume--;
            }
        }
  };
  
  Runnable fadeRunnable = new Runnable() 
  {
        public void run() 
        {
            // Reposts itself first and then triggers one tick, so it keeps firing every 50 ms
            // until some code removes it.
            fadeHandler.postDelayed(fadeRunnable, 50);
            fadeHandler.sendEmptyMessage(0);
        }
  };
            
  private void resetVolume() 
  {
    // Used both to cancel a fade and to undo it: removing fadeRunnable stops further ticks, and
    // full volume is restored on the current player if any.
    fadeHandler.removeCallbacks(fadeRunnable);
    if (mediaPlayer != null) 
    {
        mediaPlayer.setVolume(1.0f, 1.0f);
    }
  }

  
  /**
   * 播放音乐文件完成回调
   */
  @SuppressWarnings("deprecation" )
  @Override
  public void onCompletion(MediaPlayer mp) {
    AspLog.v(TAG, "onCompletion=" + MusicStauts.getInstance(appContext).getPlayerStatus() + "," + prepared);
    try {
      RunnableUtil.getInstance(appContext).removHandler(historySaveHandler);
      // Completion while still unprepared but marked Playing is treated as buffering: the player
      // is kept and only a toast is shown.
      if (!prepared && MusicStauts.getInstance(appContext).getPlayerStatus() ==PlayerStatus.Playing) {
        // 缓冲
        showToast("歌曲缓冲中,请稍候...");
      } else {
        // Otherwise the player is reset and released, so the next play() creates a new one.
        if (mediaPlayer != null) {
          mediaPlayer.reset();
          mediaPlayer.release();
          mediaPlayer = null;
        }
        MusicStauts.getInstance(appContext).setBufferingPercent(0);

        // Example: prepared at time t and completed at t plus 800 ms gives 800 < 1000, so the next
        // track is not started.
        if (System.currentTimeMillis() - preparedTime < 1 * 1000) { // 开始播放不到1秒就完成，不切下一首
          AspLog.v(TAG, "onCompletion_error");
          return;
        } else if (prepared) { // 缓冲完成
          // A finished track advances like the notification's next action: PlayLogic moves on
          // itself unless an end listener is registered, which then gets playMusicEnd.
          if (PlayLogic.getInstance(appContext).getMusicPlayEndInter()==null) {
            PlayLogic.getInstance(getApplicationContext()).playNext(false);
            PlayLogic.getInstance(getApplicationContext()).nextPlayMusic();
           }else{
             PlayLogic.getInstance(appContext).getMusicPlayEndInter().playMusicEnd();
          }
        }       
        else if(NetworkManager.isNetworkAvailable(getApplicationContext())){
          // Ended without ever preparing: the message depends only on whether the network is up,
          // and no retry is started here.
          showToast("歌曲读取中,请稍候...");
        }
        else {
          showToast("网络不是很给力！");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  

  /**
   * 异步播放准备回调
   */
  
  @Override
  public void onPrepared(MediaPlayer mp) {
    AspLog.v(TAG, "onPrepared");
    try {
      // The real duration is stored on the track and saved to the database before playback starts.
      curMusic.setDuration(mp.getDuration());
      prepared = true;
      MusicDBTool.update(appContext, curMusic);
      MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.Playing, false);

      LogUtil.i(TAG, curMusic.getName() + " 缓冲耗时：" + (System.currentTimeMillis() - playStartTime) + "ms");
      // Taken here, so onCompletion's one-second check measures from the start of playback.
      preparedTime = System.currentTimeMillis();
      // Focus is requested before start, so losing it to other audio later fade-pauses this player
      // through audioFocusListener.
      requestAudioFocus();
      mediaPlayer.start();
      // Type 12 tracks resume from the getCurDuration value when it is non-zero, and only they get
      // periodic history saves; RunnableUtil is stopped and started again after the handler is
      // added.
      if(curMusic.type == 12){
        if(curMusic.getCurDuration() != 0)
        mediaPlayer.seekTo(curMusic.getCurDuration());
        RunnableUtil.getInstance(appContext).addHandler(historySaveHandler);
        RunnableUtil.getInstance(appContext).stop();
        RunnableUtil.getInstance(appContext).start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void resetMusicInUI() {
    AspLog.v(TAG, "onResetMusic");
    try {
      if (mediaPlayer != null) {
        // After this the status is IDLE with buffer 0, even when no player existed.
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      }

      MusicStauts.getInstance(appContext).setBufferingPercent(0);
      MusicStauts.getInstance(appContext).setPlayerStatus(PlayerStatus.IDLE,false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  

  /**
   * 设置音乐控制条动画 true从右往左  false从左往右
   * @param direction 动画方向
   * @param visible 设置显示
   * @param setAnimation 设置动画
   */
  public void setAnimation(boolean direction,boolean visible, boolean setAnimation)
  {
    // Setting isPlayMusic lets clearFloatWindonView and showFloatWindonView act, since both
    // require it.
    isPlayMusic = true;
    if (direction) {
      barAnimation = AnimationUtils.loadAnimation(appContext, R.anim.music_push_right_left);
    }
    else {
      barAnimation = AnimationUtils.loadAnimation(appContext, R.anim.music_push_left_right);
      // Only the left-to-right animation gets a listener, which forces the bar into SMALL when it
      // ends.
      barAnimation.setAnimationListener(animationListener);
    }
    barAnimation.setFillAfter(true);
    barAnimation.startNow();
   
    // The animation is attached only when requested and only to a view that is not an ImageView.
    if(floatWindowView != null && !(floatWindowView instanceof ImageView) && setAnimation){
        floatWindowView.setAnimation(barAnimation);
    }
    if (direction && floatWindowView == null){
      setControlBarState(BARSTATE_BIG,false);
    }
  }

  {
    // 控制条按钮的点击处理，没有设置到任何视图上
    new View.OnClickListener() {
      @Override
      @SuppressLint("NewApi")
      public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.control_shrink) {
          setAnimation(false, true, true);
        } else if (id == R.id.control_play) {
          PlayLogic.getInstance(getApplicationContext()).playOrPause();
        } else if (id == R.id.control_next) {
          PlayLogic.getInstance(getApplicationContext()).playNext(true);
        } else if (id == R.id.control_pre) {
          PlayLogic.getInstance(getApplicationContext()).playPre(true);
        } else if (id == R.id.control_ring) {
          startMusicMain(true);
        } else if (id == R.id.control_pic) {
          startMusicMain(false);
        }
      }
    };
  }
  
  private Animation.AnimationListener animationListener = new Animation.AnimationListener() {//动画结束的处理 退到左侧的动画
    @Override
    public void onAnimationStart(Animation animation) {
      
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
      
    }
    @Override
    public void onAnimationEnd(Animation animation) {
      // isforce true bypasses the isShowView check in setControlBarStateMainThread.
      setControlBarState(BARSTATE_SMALL,true);
    }
  };
  
  private float startX = 0;
  private float startY = 0;
  private float touchX = 0;
  private float touchY = 0;
  
  /** 是否隐藏小红飞球 */
  private boolean floatWindowHidden = true;

  {
    // 打开音乐主界面的点击处理，没有设置到任何视图上
    new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startMusicMain(false);
      }
    };
  }
  
  // 添加小红飞球视图到WindowManager里面
  private void addFloatView()
  {
    
    // Besides attaching the bar, this wires its refresh path: smallViewHandler is handed to
    // UILogic, and its messages become message 100 on controlHandler.
    if(floatWindowView != null ){
      ((ControlBar2)floatWindowView).createTimeHandler();
      UILogic.getInstance().setSmallViewHandler(smallViewHandler);
      if(windowManager == null)
      windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
      
      Rect rect = new Rect();
      floatWindowView.getWindowVisibleDisplayFrame(rect);
      
      // The top of the visible display frame is taken as the status bar height.
      int statusBarHeight = rect.top;
      
      DisplayMetrics outMetrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(outMetrics);
      
      layoutParams = FloatLayoutParams.getFloatLayoutParams(64, -2);
      // Not focusable, so key input stays with the app beneath the bar.
      layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
      // 70 dp converted to pixels; density 2.0 gives 140 px.
      float barHeight = 70 * outMetrics.density;
      layoutParams.y = outMetrics.heightPixels - (int) barHeight - statusBarHeight;
      AspLog.v(TAG, "createsmallpos="+layoutParams.x+","+layoutParams.y);
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      layoutParams.format = PixelFormat.RGBA_8888;
      
      //保存默认Y轴坐标 复位使用
      if (defaultBarY == 0f) {
        // Reset target saved only once: on a 1920 px screen at density 2.0 it is 1920 − 2 × 140 =
        // 1640. Messages 6 and 99 move the bar back here.
        defaultBarY = outMetrics.heightPixels - 2 * barHeight;
      }
      
      layoutParams.x = 0;
      // The y applied to the window is the one stored in PlayLogic, replacing the value computed
      // above.
      layoutParams.y = (int) PlayLogic.getInstance(appContext).getFloadWindowYValue();
      
      windowManager.addView(floatWindowView, layoutParams);
      
      // On any key event the non-focusable flag is re-applied, posted to the view so it runs on
      // the UI thread and only while the view is still attached; returning false leaves the key
      // unhandled.
      floatWindowView.setOnKeyListener(new View.OnKeyListener() {
        
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          Log.v("====", "createSmallView_onKeydown ACTION_OUTSIDE");
          floatWindowView.post(new Runnable()
          {
            @Override
            public void run()
            {
              if(floatWindowView.getParent() != null ){
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                windowManager.updateViewLayout(floatWindowView, layoutParams);
              }
            }
          });
        
          return false;
        }
      });
      // Message 100 calls updateSmallView once the bar is attached.
      controlHandler.sendEmptyMessage(100);
    }
  }
  
  
  /** 把悬浮窗Y坐标更新为保存的值 */
  public void updateFloatWindowY() {
    // Does nothing until addFloatView has created the layout params and the WindowManager.
    if (layoutParams != null && windowManager != null && floatWindowView != null) {
      layoutParams.y =  (int) PlayLogic.getInstance(appContext).getFloadWindowYValue();
      windowManager.updateViewLayout(floatWindowView, layoutParams);
    }
  }
  
  /** 把悬浮窗Y坐标更新为指定值 */
  public void updateFloatWindowY(int tmpLayoutParamsY) {
    if (layoutParams != null && windowManager != null && floatWindowView != null) {
      layoutParams.y =  tmpLayoutParamsY;
      windowManager.updateViewLayout(floatWindowView, layoutParams);
    }
  }
  
  /**
   * Callable from any thread: the y is boxed into message 102 and applied on controlHandler's
   * thread.
   */
  public void updateFloatWindowYHandler(int tmpLayoutParamsY){
    if (controlHandler != null) {
      Message msg = new Message();
      msg.what = 102;
      msg.obj = tmpLayoutParamsY;
      controlHandler.sendMessage(msg);
    }
  }

  /** 更新悬浮窗高度 */ 
  public void updateWmParamsHeight(int heightParams) {
    // Width is forced back to MATCH_PARENT along with the new height.
    if (layoutParams != null && windowManager != null && floatWindowView != null) {
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.height = heightParams;
      windowManager.updateViewLayout(floatWindowView, layoutParams);
    }
  }
  
  /** 
   * 清除小红飞球
   * isPlayMusic 音乐未播放时不删除小悬浮条
   * floatWindowHidden  防止小红飞球重复add and remove to WindowManager 
   */
  public void clearFloatWindonView() {
    // The hidden flag is set before removal, so repeated calls remove the bar only once.
    if (floatWindowView != null) {
      if (isPlayMusic) {
        if (!floatWindowHidden) {
          floatWindowHidden = true;
          removeAllView(0,false);
        }
      } 
    }
  }
  
  /** 显示小红飞球 */
  public void showFloatWindonView() {
    // An already shown bar is only moved to the stored y; a hidden bar is added if not attached
    // and then marked shown, but nothing happens while isPlayMusic is false.
    if (!floatWindowHidden) {
      updateFloatWindowY();
    }
    if (floatWindowView != null) {
      if (isPlayMusic) {
        if (floatWindowHidden) {
          if (floatWindowView.getParent() == null) {
            addFloatView();
          }
          floatWindowHidden = false;
        }
      } 
    }
  }
 
  
  /**
   * Runs window, fade and toast work on the service's main thread. Codes: 0 apply a bar state
   * (arg2 1 means forced), 1 hide, 2 restore lastbarstate, 3 shrink a big bar, 4 fade-pause, 5
   * toast, 6 refresh then reset position, 99 reset position, 100 refresh, 102 set y.
   */
  Handler controlHandler = new Handler() {
    public final void handleMessage(Message msg) {
      
      try {
        AspLog.v(TAG, "handleMessage=" + msg.what);
        switch (msg.what) {
        case 0:
          setControlBarStateMainThread(msg.arg1, msg.arg2 == 1);
          break;
        case 1:
          setControlBarState(BARSTATE_NONE,false);
          break;
        case 2:
          setControlBarState(lastbarstate,false);
          break;
        case 3:
          // Only a bar in BIG state is shrunk; SMALL or NONE are left as they are.
          if(barstate !=  BARSTATE_SMALL && barstate != BARSTATE_NONE)
          setControlBarState(BARSTATE_SMALL,false);
          break;
        case 4:
          try{
            pause();
          }catch(Exception e){
            e.printStackTrace();
          }
          break;
        case 5:
          try {
             ToastUtil.showCommonToast(appContext, (String)msg.obj, Toast.LENGTH_LONG);
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case 6:
          try {
            updateSmallView();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // 继续复位悬浮窗位置
        case 99:
          try{
            // Moves the bar back to the left edge at defaultBarY; skipped until addFloatView has
            // run.
            if(layoutParams!=null&&windowManager!=null&&floatWindowView!=null){
              layoutParams.x = 0;
              layoutParams.y = (int) defaultBarY;
              AspLog.v(TAG, "startX="+startX+","+"startY="+startY+","+"mTouchX="+touchX+","+"mTouchY="+touchY);
              AspLog.v(TAG, "wmParams.x="+layoutParams.x+",wmParams.y="+layoutParams.y);
              windowManager.updateViewLayout(floatWindowView, layoutParams);// 可以设置大小或者位置
            }
          }
          catch(Exception e){
            e.printStackTrace();
          }
          break;
          case 100:
            updateSmallView();
            break;
          case 102:
            // msg.obj carries the boxed y from updateFloatWindowYHandler.
            int yfloatvale = (Integer)msg.obj;
            updateFloatWindowY(yfloatvale);
            break;
          default:
            break;
      }
      } catch (Exception e) {
        e.printStackTrace();
      }
      super.handleMessage(msg);
    };
  };
  
  /**
   * Posts the change as message 0 so it is applied on controlHandler's thread; isforce travels as
   * arg2 1 or 0.
   */
  public void setControlBarState(int state, boolean isforce)
  {
    if (controlHandler != null) {
      Message msg = new Message();
      msg.what = 0;
      msg.arg1 = state;
      msg.arg2 = isforce ? 1 : 0;
      controlHandler.sendMessage(msg);
    }
  }
  
  public void setControlBarStateMainThread(int state, boolean isforce) {
    try {
      // Each state change starts with no bar attached; the BIG and SMALL cases below add it again.
      removeAllView(state, isforce);// 先清除再判断
      boolean isShowView = isShowView();
      AspLog.v(TAG, "setControlBarState=" + state + ",isshowview=" + isShowView + ",ismustshow=" + isforce);
      // Unless forced, the bar shows only while isShowView accepts the top activity; otherwise a
      // non-NONE state is saved in lastbarstate before the state becomes NONE.
      if (!(isShowView || isforce)) {
        AspLog.v(TAG, "system not need display view");
        if (barstate != BARSTATE_NONE) {
          lastbarstate = barstate;
        }
        barstate = BARSTATE_NONE;
        removeAllView(state, isforce);
        return;
      }
      switch (state) {
      case BARSTATE_NONE: {// 移除
        if (barstate != state) {
          lastbarstate = barstate;
        }
        barstate = BARSTATE_NONE;
        break;
      }
      case BARSTATE_BIG: {
        // Entering BIG or SMALL stores the other size as the state to restore and attaches the
        // view.
        lastbarstate = BARSTATE_SMALL;
        barstate = BARSTATE_BIG;
        addFloatView();
        break;
      }
      case BARSTATE_SMALL: {
        lastbarstate = BARSTATE_BIG;
        barstate = BARSTATE_SMALL;
        addFloatView();
        break;
      }
      default:
        break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Set lazily in addFloatView; removeAllView does nothing while it is null.
   */
  WindowManager windowManager = null;
  
  /**
   * Created in addFloatView; the y and height update methods do nothing until then.
   */
  WindowManager.LayoutParams layoutParams = null;

  /**
   * 从WindowManager中移除悬浮窗
   * @param state
   * @param isReverse
   */
  public void removeAllView(int state, boolean isReverse) {
    // Two removals each sit in their own try, so a failure in the first still lets the second run;
    // failures are logged with the given state and flag. UILogic loses its handler only when the
    // first removal succeeds.
    if (floatWindowView != null && windowManager != null) {
      try {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(floatWindowView);
        UILogic.getInstance().setSmallViewHandler(null);
      } catch (Exception e) {
        AspLog.v(TAG, "setControlBarState_Exception_wm" + state + "," + isReverse);
      }
      try {
        final WindowManager tmpWm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        tmpWm.removeView(floatWindowView);
      } catch (Exception e) {
        AspLog.v(TAG, "setControlBarState_Exception_tmpwm" + state + "," + isReverse);
      }
    }
  }

  public void startMusicMain(boolean showMenu) {
    // The intent from setLuncherIntent wins and gets the extras self and showmenu; otherwise
    // PlayLogic's launcher intent is used, and failing that the fixed mainActivityClassName.
    if (mLuncherIntent != null) {
      // setFlags replaces any flags already on the intent; NEW_TASK is needed to start an activity
      // from a service context.
      mLuncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mLuncherIntent.putExtra("self", true);
      mLuncherIntent.putExtra("showmenu", showMenu);
      getApplicationContext().startActivity(mLuncherIntent);
    } else {
      Intent luncherIntent;
      if (PlayLogic.getInstance(appContext).getLuncherIntent() != null) {
        luncherIntent = PlayLogic.getInstance(appContext).getLuncherIntent();
      } else {
        luncherIntent = new Intent();
        luncherIntent.setClassName(appContext, mainActivityClassName);
      }
      luncherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getApplicationContext().startActivity(luncherIntent);
    }
  }
  
  public boolean isShowView(){
    try {
      ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
      // 获得当前运行的task
      List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
      // Only the single top task is examined. The bar may show only when its package is the fixed
      // host package and its top activity is not one of the two excluded screens; other packages,
      // an empty list or any exception give false.
      ActivityManager.RunningTaskInfo rti = taskList.get(0);
      String className  = rti.topActivity.getClassName();
      String packageName = rti.topActivity.getPackageName();
      AspLog.v(TAG, "getRunningTask_className=" + className);
      AspLog.v(TAG, "getRunningTask_packageName=" + packageName);
      if (packageName != null && packageName.equals("cn.zendarel.miguhui")) {
        // 屏蔽主页Activity
        return !className.equals("cn.zendarel.music.datafactory.MusicMainpageActivity")
            && !className.equals("com.aspire.mm.app.LoginActivity");
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return false;
  }
  
  /***
   * 开启一个线程读取最上层Activity, 当Activity名称与指定名称不一致时删除控制条， 并且当前存在task
   * 当Activity名称与指定名称一致时，把当前类的状态发送handle
   */
  private Thread activityObserverThread = null;
  /**
   * Fallback launch target for startMusicMain when no launcher intent is available.
   */
  private String mainActivityClassName = "cn.zendarel.miguhui.musicmain.MainMusicActivity";
  
  
  /**
   * Loop condition of the observer thread; onDestroy clears it.
   */
  boolean serviceRunning = true ;
  
  @SuppressWarnings("deprecation")
  public void ActivityStateObserver() {
    try {
      // A new thread starts only when none exists or the last one has ended, so calls while one is
      // alive start nothing.
      if (activityObserverThread == null || !activityObserverThread.isAlive()) {
        activityObserverThread = new Thread() {
          @Override
          public final void run() {

            while (serviceRunning) {
              try {
                // Every 500 ms, and only while isPlayMusic is set, the top task is checked;
                // exceptions are printed and the loop carries on.
                Thread.sleep(500);
                if (isPlayMusic) {
                  checkRunningTaskInfo();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        };
        activityObserverThread.start();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Holds the first class name seen by checkRunningTaskInfo.
   */
  private String lastTopActivity = null;

  public void checkRunningTaskInfo() {
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    // 获得当前运行的task
    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
    ActivityManager.RunningTaskInfo rti = taskList.get(0);
    String className = rti.topActivity.getClassName();
    
    // The package comes from getTopActivity, which on newer systems reads foreground processes,
    // while the class name comes from the top task.
    String packageName = getTopActivity(appContext.getApplicationContext());
    if (lastTopActivity == null) {
      lastTopActivity = className;
    }

    // In the host package the listed screens hide the bar (message 1), and any other screen brings
    // a hidden bar back: the last state (message 2) if one is recorded, else message 3. Outside
    // the host package the bar is hidden.
    if (packageName != null && packageName.equals("cn.zendarel.miguhui")) {
      // 屏蔽主页Activity
      if (className.equals("cn.zendarel.music.activity.MusicMainpageActivity") 
              || className.equals("com.aspire.mm.plugin.reader.ReadActivity")
              || className.equals("cn.zendarel.video.activity.PlayVideoActivity")
              || className.equals("cn.zendarel.video.activity.PlayCartoonActivity")
              || className.equals("cn.zendarel.miguhui.login.LoginActivity")
              || className.equals("cn.zendarel.miguhui.order.OrderAuthenActivity")
              || className.equals("cn.zendarel.miguhui.musicmain.MainMusicActivity")
              || className.equals("cn.zendarel.music.activity.MusicDownloadActivity") 
              || className.equals("cn.zendarel.reader.ReadActivity")
              || className.equals("cn.zendarel.cartoon.CartoonActivity")) {
        controlHandler.sendEmptyMessage(1);
      }
      else {
        if (barstate == BARSTATE_NONE) {
          if (lastbarstate != BARSTATE_NONE) {
            controlHandler.sendEmptyMessage(2);
          }
          else {
            controlHandler.sendEmptyMessage(3);
          }
        }
      }
    }
    else {
      controlHandler.sendEmptyMessage(1);
    }

  }
  
  //获取最顶层应用的包名
    public String getTopActivity(Context context){
        
        String topPackageName =null;
        
        if(context!=null){
            
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            
            if(manager!=null){
                
                // Up to API 20 the top task's package is returned. From API 21 the processState
                // field is read by reflection from foreground processes, and the name of the first
                // one whose value is 2 is returned; a missing field, a failed read or no match
                // gives null.
                if(Build.VERSION.SDK_INT<= Build.VERSION_CODES.KITKAT_WATCH){
                    //android 5.0(api为21)之下的版本，从最上层task获取
                    List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
                    topPackageName = runningTaskInfo.get(0).topActivity.getPackageName();
                }else{
                    
                    //android 5.0以上通过进程的processState获取前台进程
                    Field field=null;

                    try {
                        field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState" );
                    } catch (Exception e){
                        return null;
                    }
                    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
                    if(processes!=null&&!processes.isEmpty()){
                        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
                        
                        while (iterator.hasNext()){
                            
                            ActivityManager.RunningAppProcessInfo process = iterator.next();
                            
                            if(process==null || process.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                                continue;
                            
                            Integer state =null;
                            try{
                                state = field.getInt(process);
                            }catch (Exception e){
                                return null;
                            }
                            
                            if(state!=null&&state==2){
                                topPackageName =process.processName;
                                break;
                            }
                        }
                    }
                    
                }
            }
        }
        return topPackageName;
    }
  
  
  /***
   * 检查输入法是否是打开的
   */
  private boolean inputMethodOpen = false;
  private InputMethodManager inputMethodManager = null;

  public void checkInputMethod() {
    try {
      // Any failure of the input method query is only printed.
      checkInputMethodV11();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void checkInputMethodV11() {
    if (inputMethodManager == null) {
      inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    // isAcceptingText tells whether a text field currently takes input. Each change is remembered,
    // and only a change to open acts, shrinking a big bar with message 3.
    boolean isOpen = inputMethodManager.isAcceptingText();
    if (inputMethodOpen != isOpen) {
      AspLog.v(TAG, "checkInputMethodV11_bufInputMOpen=" + inputMethodOpen + ",isOpen=" + isOpen);
      inputMethodOpen = isOpen;
      if (isOpen) {
        controlHandler.sendEmptyMessage(3);
      }
    }
  }

  /**
   * 通过主线程Handler显示Toast
   * @param content
   */
  public void showToast(String content) {
    // Goes through message 5 so callers on worker threads, such as play(), show the toast on
    // controlHandler's thread.
    if(controlHandler!=null)
    {
      Message msg = new Message();
      msg.what = 5;
      msg.obj = content;
      controlHandler.sendMessage(msg);
    }
  }
  
  /**
   * pausedByPhone records that a call interrupted playback, and playWhenCallEnds that the status
   * was Playing when the phone rang; both are cleared when the call ends.
   */
  private boolean playWhenCallEnds = false;
  private boolean pausedByPhone = false;
  private PhoneStateListener phoneStateListener = new PhoneStateListener() {
    public void onCallStateChanged(int state, String phoneNumber) {
      try {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
          if (mediaPlayer != null) {
            // The OR keeps an earlier true, so a later event during the same call cannot clear it.
            pausedByPhone = mediaPlayer.isPlaying() || pausedByPhone;
            try {
              PlayerStatus ps = MusicStauts.getInstance(appContext).getPlayerStatus();
              if (PlayerStatus.Playing.equals(ps)) {
                playWhenCallEnds = true;
              } else{
                playWhenCallEnds = false;
              }
              pause();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
          // An answered call pauses too but leaves playWhenCallEnds as the ring set it; an
          // outgoing call with no ring leaves it false, so playback is not resumed afterwards.
          if (mediaPlayer != null) {
            pausedByPhone = mediaPlayer.isPlaying() || pausedByPhone;
            try {
              pause();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
          // Example: playing, then ringing, answered and hung up leaves both flags true, so play()
          // resumes the existing player; if the status was not Playing at the ring, pause() runs
          // instead.
          if (pausedByPhone){
            if(playWhenCallEnds){
              play();
            } else{
              pause();
            }
          }
          pausedByPhone = false;
          playWhenCallEnds = false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };


  /** 注册电话通知 */
  public void setCallListenCreate()
  {
    try {
      // Called from onCreate and undone by setCallListenDestroy in onDestroy; a failure is only
      // printed.
      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** 释放电话的注册  */
  public void setCallListenDestroy()
  {
    try 
    {
      TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    
    @Override
    public void onAudioFocusChange(int focusChange) {
      try {
        AspLog.v(TAG, "OnAudioFocusChangeListener_onAudioFocusChange=" + focusChange);
        // Transient and permanent loss both fade-pause through message 4; regaining focus does not
        // resume playback here.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          // 暂时丢失音频焦点
          controlHandler.sendEmptyMessage(4);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          // 永久失去焦点
          controlHandler.sendEmptyMessage(4);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  
  private void requestAudioFocus() {
    try {
      AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
      // Abandoning first drops any earlier request made with this listener before asking again for
      // full focus on the music stream; the result is only logged and playback starts regardless.
      am.abandonAudioFocus(audioFocusListener);
      int result = am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
      AspLog.v(TAG, "registerAudioFocus_result=" + result);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private String getPluginConfig(String key) {
    // Returns the stored string for key from the multi-process CryptSharedPreferences store, or
    // null when the key is absent; the initial "0" is returned only if reading throws.
    String defaultvalue="0";
    try {
      int mode = Utils.getMODE_MULTI_PROCESS();
      //插件共享数据
      String conainterid = "com.aspire.mm.pluginmusic";
      
      defaultvalue = CryptSharedPreferences.getSharedPreferences(appContext,
          conainterid, mode).getString(key, null);
      AspLog.v(TAG, "getSharedPreferencesPluginMusic =" + key + ":" + defaultvalue);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defaultvalue;
  }
  
  public void setLuncherIntent(Intent intent){
    // The stored intent is preferred by startMusicMain over PlayLogic's launcher intent.
    mLuncherIntent = intent;
    AspLog.v(TAG, "setLuncherIntent="+intent);
  }

  public void updateSmallView()
  {
    // Asks the bar to refresh itself; does nothing if the view is not a ControlBar2.
    if(floatWindowView!=null&&floatWindowView instanceof ControlBar2)
    {
      ((ControlBar2)floatWindowView).updataView();
    }
  }
  
  public MediaPlayer getMediaPlay(){
    return mediaPlayer== null?null:mediaPlayer;
  }
 
  //把收藏状态同步到悬浮窗
  public void checkFavResult(MusicBean mBean)
  {
    if(floatWindowView!=null&&floatWindowView instanceof ControlBar2)
    {
      ((ControlBar2)floatWindowView).checkFavResult(mBean);
    }
  }
  
  /**
   * 滑动的过程中更新悬浮窗y坐标
   * @param fixY
   */
  public void startFloatWindowAnimation(int fixY)
  {
    // Forwards the drag offset to the bar, and only after addFloatView has run once so the layout
    // params exist.
    if(layoutParams!=null&&windowManager!=null&&floatWindowView!=null&&floatWindowView instanceof ControlBar2)
    {
      ((ControlBar2)floatWindowView).updateFloatWindowY(fixY);
    }
  }
  
  /**
   * 获取悬浮窗视图
   * @return
   */
  public View getFloatWindowView()
  {
    return floatWindowView;
  }

  
  private Handler smallViewHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      // Held by UILogic while the bar is attached; any message it receives becomes a refresh
      // (message 100) on controlHandler.
      controlHandler.sendEmptyMessage(100);
    };
    
  };
}
