/*
 * Builds and maintains one ongoing music notification with a compact layout and, from Jelly Bean
 * on, an expanded layout, each carrying previous, play/pause, next and close buttons that fire
 * broadcasts. GeneralNotify resolves singer and song text from the player's current track, the
 * passed track or the stored music list, then posts message 0 to uiHandler, which calls
 * showNotification only while no notification exists. Later changes arrive through notifyHandler,
 * registered with UILogic in the constructor: each refresh calls setPlayerStatus, which swaps the
 * play/pause icon, rewrites text when not playing, and on a track change shows the default artwork
 * and loads the real cover one second later. The notification object and the static instance are
 * shared state that cancleNotify and setNotificationValue reset.
 */
package elmero.music.logic;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.List;

import elmero.imageloader.BitmapLoader;
import elmero.imageloader.ListViewDrawableListener;
import elmero.music.R;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.db.MusicDBTool;
import elmero.music.param.MusicStauts;
import elmero.music.util.LogUtil;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.service.NotificationProxyService;
import elmero.util.AspLog;
import elmero.util.CompareUtil;
import elmero.util.NotificationIDCreator;

public class NotifyLogic {
	    public static final String TAG="NotifyLogic";
	    public MusicNotification ntf;
		private Context context;
		private NotificationManager notificationManager;
		Notification notification;
		/**
		 * Bound to the looper of the thread that constructs the singleton. Message 0 builds the
		 * notification once; message 10, posted by setPlayerStatus, loads cover art for whatever
		 * track is current when the message runs, not when it was posted.
		 */
		private Handler uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (notification == null) {
						showNotification();
					}
					break;
				case 10:
					MusicBean curMusic = MusicStauts.getInstance(context).getCurMusic();
					loadNotificationImage(curMusic);
					break;
				default:
					break;
				}
			}
		};
		public static final int ID_SLEEP = NotificationIDCreator.generateNotificationID(
		NotificationIDCreator.NTCLS_GENERAL, 2);
		public static final String FLAG_SLEEP_NAME = "FLAG_SLEEP_NAME";
		/**
		 * Request codes for the notification's PendingIntents are derived from this id, so it must
		 * be set before showNotification builds them; GeneralNotify and bindControlButtons both
		 * set it to ID_MUSIC.
		 */
		private int notifyId = 0;
		private String mainActivityClassName="cn.zendarel.miguhui.musicmain.MainMusicActivity";
		private static NotifyLogic instance;
		public static int ID_MUSIC=NotificationIDCreator.generateNotificationID(
			      NotificationIDCreator.NTCLS_GENERAL, 1);

		private String notifyText;
		private String songName;
		private String singer;
		private List<MusicBean> musicList;
		private int imageSize;

		/**
		 * Lazily creates the singleton from the application context, so no Activity is held. After
		 * setNotificationValue nulls the instance, the next call builds a new object that reads
		 * the music list and registers its own notifyHandler again.
		 */
		public static NotifyLogic getInstance(Context context) {
			if (instance == null) {
				instance = new NotifyLogic(context.getApplicationContext());
			}
			return instance;
		}

		private NotifyLogic(Context context) {			
			this.context = context;
			this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
			this.ntf = new MusicNotification(R.drawable.pluginmusic_notiicon_small,
					notifyText,System.currentTimeMillis());
			// Build.VERSION.SDK is the API level as a string; it is parsed once here and compared
			// against JELLY_BEAN wherever bigContentView is touched.
			this.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			musicList = MusicDBTool.getList(this.context);
			imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.dp_96);
			new ViewDrawableLoader(this.context,drawableListener);
			defaultBitmap = BitmapFactory.decodeResource(
					this.context.getApplicationContext().getResources(),
					R.drawable.pluginmusic_notiicon);
			 // 设置UI Handler便于在通知中心刷新界面
			UILogic.getInstance().setNotifycationHandler(notifyHandler);
		}
		
		public enum Action {
			SHOW, UPDATE
		}

		public enum Type {
			PLAY, ADD,PLUGN
		}

		/**
		 * 通知栏相关
		 * @param type:消息类型；music:音乐信息
		 */
		public void GeneralNotify(Type type, MusicBean music) {
			if (music!=null) {
				AspLog.v(TAG, "GeneralNotify_type=" + type + ",musicbean="
						+ music.getName());
				notifyId = ID_MUSIC;
				// 优先取播放器当前的音乐信息，失败则取传入的音乐信息
				MusicBean musicBean=MusicStauts.getInstance(context).getCurMusic();
				if (musicBean==null||(musicBean.getName()==null&&musicBean.getSinger()==null)) {
					musicBean=music;
				}	
																				
				// Both fields must be non-null and non-empty to be shown directly; otherwise the
				// current track is looked up by id in the list loaded at construction and each
				// missing field becomes the placeholder, and if the track is not in the list both
				// fields get the placeholder.
				if (musicBean.getName() != null
						&& musicBean.getSinger() != null
						&& (!CompareUtil.compareString(musicBean.getName(), ""))
						&& (!CompareUtil.compareString(musicBean.getSinger(),""))) {
					singer = musicBean.getSinger();
					songName = musicBean.getName();
					musicBean.getPic();
				} else {
						int index = findCurrentMusicIndex();
						if (index != -1 && musicList.size() > 0) {
							if (musicList.get(index).getName() == null|| musicList.get(index).getName().isEmpty()) {
								songName = "暂无";
							} else {
								songName = musicList.get(index).getName();
							}
							if (musicList.get(index).getSinger() == null|| musicList.get(index).getSinger().isEmpty()) {
								singer = "暂无";
							} else {
								singer = musicList.get(index).getSinger();
							}
							musicList.get(index).getPic();
						}else {
							songName = "暂无";
							singer = "暂无";
						}
				}
				// Example: singer "A" and song "B" give "A - B"; an empty song name leaves just
				// the singer.
				if(!TextUtils.isEmpty(songName)){
					notifyText = singer+" - "+songName;
				}else{
					notifyText = singer;
				}
				// ADD replaces the text with the passed track's own name, even while another track
				// is playing. PLUGN only fills an empty singer with the app name.
				switch (type) {
				case ADD:
					notifyText = music.getName()+" 加入播放列表";
					break;
				case PLUGN:
					if (TextUtils.isEmpty(singer)) {
						singer = context.getResources().getString(R.string.app_name);
					}
					break;
				default:
					break;
				}
				// If a notification already exists this message does nothing, so new text shows
				// only when setPlayerStatus rewrites it or after cancleNotify clears the
				// notification.
				uiHandler.sendEmptyMessage(0);		
			}else {				
				AspLog.v(TAG, "GeneralNotify_type=" + type + ",musicbean is null");
			}
			
		}

		/**
		 * Returns the position of the player's current track in musicList, matched by id, or -1
		 * when it is absent, when there is no current track, or when the list is empty.
		 */
		private int findCurrentMusicIndex() {
			MusicBean currentMusicBean = MusicStauts.getInstance(context).getCurMusic();
			int i = 0;
			for (MusicBean tempMusicBean : musicList) {
				if (tempMusicBean == null || currentMusicBean == null)
					continue;

				if (CompareUtil.compareString(
						tempMusicBean.getId(),
						currentMusicBean.getId())) {
					return i;
				}
				i++;
			}
			return -1;
		}

		/** 创建并显示通知栏 */
		private void showNotification() {
			try {
				Intent launcherIntent;
				// The launch intent from PlayLogic is used when set; otherwise an explicit intent
				// targets the main activity class. In both cases the action, the showmenu extra
				// and the flags are overwritten below.
				if (PlayLogic.getInstance(context).getLuncherIntent() != null) {
					launcherIntent = PlayLogic.getInstance(context).getLuncherIntent();
				} else {
					launcherIntent = new Intent();
					launcherIntent.setClassName(context, mainActivityClassName);
				}
				launcherIntent.setAction(mainActivityClassName);
				launcherIntent.putExtra("showmenu", false);
				launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// A tap goes through NotificationProxyService rather than straight to the
				// activity; request code notifyId + 1 keeps this PendingIntent apart from the
				// button intents, and FLAG_UPDATE_CURRENT lets a rebuilt notification replace its
				// extras.
				Intent launchMeIntent = NotificationProxyService.getLaunchMeIntent(context,
						launcherIntent, 2);
				PendingIntent contentIntent = PendingIntent.getService(context, notifyId + 1,
						launchMeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				RemoteViews bigView = new RemoteViews(context.getPackageName(),
						R.layout.music_notification_layout);
				RemoteViews smallView = new RemoteViews(context.getPackageName(),
						R.layout.music_small_notification_layout);
				notification = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.dl_icon_notify)
						.setContentIntent(contentIntent).setTicker("正在播放" + songName)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setPriority(2).setDefaults(2).build();
				// These fields are assigned after build(), so these values, not the builder's,
				// take effect.
				notification.defaults = 4;
				notification.contentIntent = contentIntent;
				notification.flags = 32;
				notification.contentView = smallView;
				bindControlButtons(smallView);
				smallView.setTextViewText(R.id.title_name, "" + singer);
				smallView.setTextViewText(R.id.content_text, "" + songName);
				// bigContentView exists only from API 16; on older versions only the compact view
				// is shown, and every later update checks the same level.
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					notification.bigContentView = bigView;
					bindControlButtons(bigView);
					bigView.setTextViewText(R.id.title_name, "" + singer);
					bigView.setTextViewText(R.id.content_text, "" + songName);
				}
				// Cancelling first drops any earlier notification under the same id before the new
				// one is posted.
				notificationManager.cancel(notifyId);
				notificationManager.notify(notifyId, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** 数据恢复初始值 */
		public void setNotificationValue() {
			// Clearing the static instance makes the next getInstance build a new object with a
			// freshly read music list.
			notification = null;
			instance = null;
		}

		/** 取消通知 */
		public void cancleNotify() {			
			// Does nothing unless a notification was built. The handler is unregistered so
			// refreshUI no longer reaches this object.
			if (notification != null&&notificationManager!=null) {
					notificationManager.cancel(notifyId);
					setNotificationValue();
					UILogic.getInstance().setNotifycationHandler(null);

			}
		}

		/** 加载通知栏图片 */
		private void loadNotificationImage(MusicBean music) {
			// Needs a non-empty cover URL and a built notification; otherwise the default image
			// set by setPlayerStatus stays. The result arrives in bitmapListener.
			if (music.getPic() != null && !music.getPic().isEmpty()
					&& notificationManager != null && notification != null) {
				BitmapLoader.getInstance(context).startLoaderFromCacheOrServer(null,
						music.getPic(), bitmapListener, null, true);
			}
		}

		private Bitmap defaultBitmap;
		@SuppressLint("NewApi")
		private void showDefaultImage(){
			if (defaultBitmap==null) {
					 defaultBitmap = BitmapFactory.decodeResource(
						this.context.getApplicationContext().getResources(),
						R.drawable.pluginmusic_notiicon);
			}
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				notification.bigContentView.setImageViewBitmap(R.id.image,defaultBitmap);
			}
			notification.contentView.setImageViewBitmap(R.id.image,defaultBitmap);
			notificationManager.notify(notifyId,notification );	
		}
		
		/**
		 * Each button gets a distinct request code (notifyId + 2 to + 4, and 0 for close) so the
		 * system keeps separate PendingIntents instead of merging them.
		 */
		private void bindControlButtons(RemoteViews remote){
			Intent intent = new Intent("ACTION.next.playmusic");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId + 3,
					intent, 0);
			remote.setOnClickPendingIntent(R.id.notifi_control_next, pendingIntent);

			intent = new Intent("ACTION.pre.playmusic");
			pendingIntent = PendingIntent.getBroadcast(context, notifyId + 2,
					intent, 1);
			remote.setOnClickPendingIntent(R.id.notifi_control_pre, pendingIntent);

			intent = new Intent(
					"ACTION_play_or_stopmusic");
			pendingIntent = PendingIntent.getBroadcast(context, notifyId + 4,
					intent, 2);
			remote.setOnClickPendingIntent(R.id.notifi_control_play, pendingIntent);
			intent = new Intent("ACTION.stop.playmusic");
			// Resets the shared notifyId, so the close broadcast carries ID_MUSIC in its notifyId
			// extra.
			notifyId = ID_MUSIC;
			intent.putExtra("notifyId", notifyId);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 3);
			remote.setOnClickPendingIntent(R.id.cancle_iv, pendingIntent);
		}
		
		@SuppressLint("NewApi")
		ListViewDrawableListener drawableListener = new ListViewDrawableListener(
				imageSize, imageSize) {
		};
		/**
		 * On success the cover replaces the image in both views and the notification is reposted;
		 * on failure the default image is shown instead.
		 */
		BitmapLoader.BitmapEventListener bitmapListener = new BitmapLoader.BitmapEventListener() {

			@SuppressLint("NewApi")
			@Override
			public void onBitmapLoadSuccess(String url, Bitmap bmp,
					Drawable drawable) {	
				if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					notification.bigContentView.setImageViewBitmap(R.id.image,bmp);
				}
				notification.contentView.setImageViewBitmap(R.id.image,bmp);				
				notificationManager.notify(notifyId,notification);
			}

			@Override
			public void onBitmapLoadFail(String url, String reason) {
				showDefaultImage();
			}

			@Override
			public void onBitmapLoadBegin(String url) {

			}
		};
		
		private int sdkVersion;
		/**
		 * Bound to the main looper, so it runs on the UI thread whichever thread calls refreshUI;
		 * the message contents are ignored.
		 */
		private Handler notifyHandler=new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (notification!=null) {
					setPlayerStatus();						
				}
			}
			
		};
		
		/**
		 * Reads player state from MusicStauts, repaints the existing RemoteViews and reposts them
		 * under notifyId. Returns early without a notification, without a current track, or while
		 * the player is IDLE.
		 */
		@SuppressLint("NewApi")
		public  void setPlayerStatus() {
			if (notification==null||notificationManager==null) {
				return;
			}
			MusicStauts instance = MusicStauts.getInstance(context);
			MusicBean curMusic = instance.getCurMusic();
			if (curMusic==null||instance.getPlayerStatus() == MusicStauts.PlayerStatus.IDLE) {
				return;
			}						
			if (instance.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
					if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						notification.bigContentView.setImageViewResource(R.id.notifi_control_play,
								R.drawable.pluginmusic_btn_pause);
					}
					notification.contentView.setImageViewResource(R.id.notifi_control_play,
							R.drawable.pluginmusic_btn_pause);
					// lastMusicId remembers the track already handled. Example: the first refresh
					// with track id "a" sees null, shows the default image and schedules message
					// 10 one second later; further refreshes for "a" only swap the icon.
					if (!CompareUtil.compareString(curMusic.getId(),lastMusicId)) {		
						showDefaultImage();
						uiHandler.sendEmptyMessageDelayed(10, 1000);
					}
					lastMusicId=curMusic.getId();

			} else {
					// Non-playing states also rewrite the singer and song text, which is how
					// values set by a later GeneralNotify reach an existing notification.
					if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
						notification.bigContentView.setImageViewResource(R.id.notifi_control_play,
								R.drawable.pluginmusic_btn_play);
						notification.bigContentView.setTextViewText(R.id.title_name, ""
								+ singer);
						notification.bigContentView.setTextViewText(R.id.content_text, ""
								+ songName);
					}
					notification.contentView.setImageViewResource(R.id.notifi_control_play,
							R.drawable.pluginmusic_btn_play);
					notification.contentView.setTextViewText(R.id.title_name, ""
							+ singer);
					notification.contentView.setTextViewText(R.id.content_text, ""
							+ songName);
				}
			notificationManager.notify(notifyId,notification);		

		}
		
		private String lastMusicId=null;
		/** 取消通知 */
		public void cancel(int notifyid) {
			// Errors are written to the error log instead of being thrown.
			try {
				notificationManager.cancel(notifyid);
			} catch (Exception e) {
				LogUtil.saveErrorLog(e);
			}
		}

		/**
		 * Each cancel has its own try, so a failure on the sleep notification does not stop the
		 * music notification from being cancelled.
		 */
		public void cancelAll() {
			try {
				Log.d("LOG", "onCancelAll");
				notificationManager.cancel(ID_SLEEP);
				Log.d("LOG", "onCancel_id:" + ID_SLEEP);
			} catch (Exception e) {
				LogUtil.saveErrorLog(e);
			}
			try {
				notificationManager.cancel(ID_MUSIC);
				Log.d("LOG", "onCancel_musicid:" + ID_MUSIC);
			} catch (Exception e) {
				LogUtil.saveErrorLog(e);
			}
		}
}
