/*
 * Drives a UPnP AV renderer as a control point: it builds AVTransport and RenderingControl action
 * requests, sends them through a ControlPoint, and moves a small playback state machine forward
 * from the responses. One instance comes from getInstance, and initControlPoint must run before
 * initUpnpServer. initUpnpServer registers on a worker thread and, on success, installs this
 * object as the device, response and event listener, then schedules a device scan. UI commands
 * become Messages on mHandler, which re-posts delayed messages to poll GetPositionInfo and to
 * retry seeks until the reported position is close to mSeekTarget. Responses chain
 * SetAVTransportURI, Play, GetMediaInfo and then polling, and positions reach the one registered
 * listener as time strings and seek-bar percentages.
 */
package cn.zendarel.miguhui.wimo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.widget.MediaStorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import elmero.util.ThreadUtil;

import wimo.tx.upnp.impl.ControlPoint;
import wimo.tx.upnp.util.affair.UpnpActionRequest;
import wimo.tx.upnp.util.affair.UpnpActionResponse;
import wimo.tx.upnp.util.affair.UpnpEventReceived;
import wimo.tx.upnp.util.dao.TransformAction;
import wimo.tx.upnp.util.datamodel.UpnpDevice;
import wimo.tx.upnp.util.datamodel.UpnpEventElement;
import wimo.tx.upnp.util.datamodel.UpnpEventEx;
import wimo.tx.upnp.util.datamodel.UpnpEventProperty;

public class UpnpSDKControler implements SeekBar.OnSeekBarChangeListener,
		TransformAction.onResponseActionListener, TransformAction.onNewDeviceListener,
		TransformAction.onDelDeviceListener,
		TransformAction.onReceiveEventListener, TransformAction.onUpnpEventExListener {
	/**
	 * Message codes handled by mHandler; MSG_GETPOSITION re-posts itself while playing, MSG_SEEK
	 * re-posts while playing and the target is not yet reached, and the rest run once per send.
	 */
	private static final int MSG_GETPOSITION = 0;
	private static final int MSG_REFRESH_DEVICE = 1;
	private static final int MSG_PLAY_MEDIA = 2;
	private static final int MSG_SWITCH_DEVICE = 3;
	private static final int MSG_SEEK = 4;
	private static final int RE_INITUPNP = 5;

	/**
	 * Delays in milliseconds for sendMessageDelayed; GETPOSITION_DELAY_TIME_LONG is also the 3000
	 * ms tolerance within which a pending seek counts as reached.
	 */
	private static final int REFRESHDEVICE_DELAY_TIME = 20;
	private static final int PLAYMEDIA_DELAY_TIME = 15;
	private static final int RE_INITUPNP_DELAYTIME = 3000;
	private static final int GETPOSITION_DELAY_TIME_SHORT = 1000;
	private static final int GETPOSITION_DELAY_TIME_LONG = 3000;

	/**
	 * Service types placed in every request; transport commands use AVTransport, volume commands
	 * use RenderingControl.
	 */
	private static final String AVTransportServiceType = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RenderingControlServiceType = "urn:schemas-upnp-org:service:RenderingControl:1";

	private List<UpnpDevice> mUpnpDeviceList;
	private static final String TAG = "UpnpSrcControlPointActivity";

	/**
	 * Step for fast-forward and rewind: from "00:01:10", forward targets "00:01:30" and rewind
	 * targets "00:00:50".
	 */
	private static final int TIME_SPEED = 20 * 1000;

	public enum EPlayingState {
		eStateIdle, eStateInitialized, eStatePlaying, eStatePaused, eStateStoped
	}

	/**
	 * Set from action responses, from end-of-media detection in GetPositionInfo, and by Destroy;
	 * it decides whether play resumes or reloads the URL, whether polling continues and whether
	 * seeks are retried.
	 */
	public EPlayingState mPlayingState = EPlayingState.eStateIdle;

	private static final int GET_FILE_REQUEST_CODE = 1; // 获取音视频文件的返回结果码
	private static final int SEEK_DELAY_TIME = 2 * 1000; // seek时间
	private static final String PREVIEW_TIME = "00:06:00";

	/**
	 * Process-wide singleton; Destroy nulls it, so the next getInstance builds a fresh instance,
	 * and mContext, being static, keeps the context from the latest construction.
	 */
	private static UpnpSDKControler gInstance = null;
	private ControlPoint mControlPoint;
	private static Context mContext;
	private boolean mIsconnectWifi;
	/**
	 * Written only by the registration runnable and Destroy; PlayMedia and PauseMedia do nothing
	 * while it is false.
	 */
	private boolean mIsInitUpnp;// if init ok ,return true;else ,return false;
	private String mCurrentUDN = null;
	private String mCurrentURL;
	private String mFilePath;
	private int itemType;
	private boolean isLive;

	private boolean isPreview = false;
	private int mSelectDeviceId = -1;
	private String mCurrentFriendName = null;
	private int mExitCount;

	private static final int GETPOSITION_DELAY = 2000;

	/**
	 * Positions are renderer-reported "HH:MM:SS" strings; mSeekTarget is the pending seek
	 * destination or null, and mPlayTime, joined with mCurrentUDN, tags the poll messages of one
	 * playback session.
	 */
	private String mCurrentPosition = "00:00:00";
	private String mDurationPosition = "00:00:00";
	private String mSeekTarget = null;
	private String mPlayTime = null;

	public String getCurrentURL() {
		return mCurrentURL;
	}

	public void setCurrentURL(String currentURL) {
		mCurrentURL = currentURL;
	}

	private UpnpSDKConrolerListener mUpnpSDKConrolerListener;

	/**
	 * Worker looper used only to run the registration runnable; created in initControlPoint and
	 * quit in Destroy.
	 */
	HandlerThread workerThread;
	Handler myThreadHandler;

	private UpnpSDKControler(Context context) {
		mContext = context;
	}

	public interface UpnpSDKConrolerListener {
		public void stopMedia();

		public void setCurrentVolumn(int value);

		public void setDeviceList(List<UpnpDevice> devicelist);

		public void deleteDevice(UpnpDevice device);

		public void setCurrentTime(String time);

		public void setDuratonTime(String time);

		public void setSeekBarProgress(int progress);

		public void deviceExit();
	}

	public String getCurrentUDN() {
		return mCurrentUDN;
	}

	public void setCurrentUDN(String currentUDN) {
		mCurrentUDN = currentUDN;
	}

	public void PlayMedia() {
		if (checkConnectWifi() && mIsInitUpnp) {
			mSeekTarget = mCurrentPosition;
			// Play is deferred to MSG_PLAY_MEDIA, which clears mSeekTarget when handled and then
			// sends either SetAVTransportURI or Play, plus a GetVolume.
			sendMyMessage(MSG_PLAY_MEDIA, null, PLAYMEDIA_DELAY_TIME);
			mSeekTarget = null;
		}
	}

	public void PauseMedia() {
		if (checkConnectWifi() && mIsInitUpnp) {
			// Dropping the pending seek makes queued MSG_SEEK messages return without sending; the
			// Pause response later sets eStatePaused.
			mSeekTarget = null;
			UpnpActionRequest request = pauseMedia(mCurrentUDN);
			mControlPoint.sendAction(request);
		}
	}

	public void FastForwardMedia() {
		// Sends the seek at once with no wifi or init check, so mControlPoint must already exist;
		// the MSG_SEEK queued below acts only if mSeekTarget equals its target when handled.
		UpnpActionRequest request = seek(time2String(string2Time(mCurrentPosition)
				+ TIME_SPEED), mCurrentUDN);
		mControlPoint.sendAction(request);
		if (mPlayingState == EPlayingState.eStatePlaying) {
			sendMyMessage(MSG_SEEK,
					time2String(string2Time(mCurrentPosition) + TIME_SPEED),
					SEEK_DELAY_TIME);
		} else {
			mSeekTarget = null;
		}
	}

	/**
	 * progress is a percentage of the duration, or of PREVIEW_TIME in preview mode. For "01:30:00"
	 * (5,400,000 ms), 50 gives "00:45:00". Durations above about 5 h 57 min make the product
	 * exceed int range.
	 */
	public void seekTarget(int progress) {
		if (isPreview) {
			mSeekTarget = time2String(string2Time(PREVIEW_TIME) * progress / 100);
			// Sent with no delay; the handler skips the Seek if the current position is already
			// within 3000 ms of the target, e.g. preview 360,000 ms at progress 25 gives
			// "00:01:30".
			sendMyMessage(MSG_SEEK, mSeekTarget, 0);
		} else {
			mSeekTarget = time2String(string2Time(mDurationPosition) * progress
					/ 100);
			sendMyMessage(MSG_SEEK, mSeekTarget, 0);
		}
	}

	public void RewindMedia() {
		// Only when more than 20 s in: at "00:00:15" nothing is sent instead of seeking to zero.
		if (string2Time(mCurrentPosition) - TIME_SPEED > 0) {
			UpnpActionRequest request = seek(time2String(string2Time(mCurrentPosition)
					- TIME_SPEED), mCurrentUDN);
			mControlPoint.sendAction(request);
			if (mPlayingState == EPlayingState.eStatePlaying) {
				sendMyMessage(MSG_SEEK,
						time2String(string2Time(mCurrentPosition) - TIME_SPEED),
						SEEK_DELAY_TIME);
			} else {
				mSeekTarget = null;
			}

		}
	}

	private void sendPlayAction() {
		// Without a selected renderer there is nowhere to send, so nothing happens.
		if (mCurrentUDN == null || mCurrentUDN.isEmpty()
				|| mCurrentUDN.equals("")) {
			return;
		}
		// From any state other than paused the URL is (re)loaded, and the SetAVTransportURI
		// response sends Play; from paused, Play alone resumes at the renderer's position.
		if (mPlayingState != EPlayingState.eStatePaused) {
			Log.d(TAG, "SetURL " + "Play ");
			List<UpnpActionRequest> arrayList = new ArrayList<UpnpActionRequest>();
			arrayList.add(setAVTransportURI());
			mControlPoint.sendAction(arrayList);
		} else {
			Log.d(TAG, "pause-> " + "Play ");
			if (mCurrentUDN != null) {
				UpnpActionRequest request = playMedia(mCurrentUDN);
				mControlPoint.sendAction(request);
			} else {
				Log.e(TAG, "pause ->" + "play mCurrentUDN is null ");
			}

		}

	}

	/**
	 * InstanceID "0" addresses the renderer's default transport instance; mCurrentURL must be set
	 * before this is built.
	 */
	private UpnpActionRequest setAVTransportURI() {
		UpnpActionRequest request = new UpnpActionRequest("SetAVTransportURI",
				AVTransportServiceType, mCurrentUDN);
		request.addActionArgument("InstanceID", "0");
		request.addActionArgument("CurrentURI", mCurrentURL);
		request.addActionArgument("CurrentURIMetaData",
				onlinevideoMetaData(mCurrentURL));
		return request;
	}

	private String onlinevideoMetaData(String curl) {

		// Each %name% token is replaced by a fixed literal except %res%, which takes the URL, so
		// every URL is described as the same mp4 video item.
		String videoMetaDate = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"123\" parentID=\"-1\" restricted=\"1\"><upnp:storageMedium>UNKNOWN</upnp:storageMedium><upnp:writeStatus>UNKNOWN</upnp:writeStatus><dc:title>%title%</dc:title><dc:creator>ExampleCo</dc:creator><upnp:class>object.item.%videoItem.movie%</upnp:class><dc:date>%date%</dc:date><upnp:album>%album%</upnp:album><res protocolInfo=\"http-get:*:%type%:*\" duration=\"%duration%\">%res%</res></item></DIDL-Lite>"
				.replace("%title%", "testvideo").replace("%res%", curl)
				.replace("%type%", "video/mp4").replace("%date%", "1467946669")
				.replace("%album%", "Video").replace("%duration%",
						"00:00:38").replace("%videoItem.movie%", "videoItem");
		Log.e(TAG, "Video------" + "videoMetaDate name onLan:" + videoMetaDate);

		return videoMetaDate;
	}

	private UpnpActionRequest playMedia(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("Play",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		request.addActionArgument("Speed", "1");
		return request;
	}

	private UpnpActionRequest pauseMedia(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("Pause",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");

		return request;
	}

	/**
	 * Caches the wifi state in mIsconnectWifi, which mHandler reads; the public no-argument
	 * checkConnectWifi returns true without calling this.
	 */
	private boolean checkConnectWifi(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = networkInfo.getState();

		if (NetworkInfo.State.CONNECTED == wifiState) {
			mIsconnectWifi = true;
			Log.i(TAG, "wifi has connected");
		} else {
			mIsconnectWifi = false;
			Log.i(TAG, "wifi disconnect");
		}

		return mIsconnectWifi;

	}

	private UpnpActionRequest getPositionInfo(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("GetPositionInfo",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");

		return request;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		int id = seek.getId();
	}

	/**
	 * REL_TIME seeks relative to the track start, so target is an "HH:MM:SS" string as produced by
	 * time2String.
	 */
	public UpnpActionRequest seek(String target, String udn) {
		UpnpActionRequest request = new UpnpActionRequest("Seek",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		request.addActionArgument("Unit", "REL_TIME");
		request.addActionArgument("Target", target);

		return request;
	}

	/**
	 * Volume is sent as its decimal string on the Master channel; nothing is sent when no renderer
	 * is selected.
	 */
	public void setVolumn(int value) {
		if (mCurrentUDN != null) {
			UpnpActionRequest request = setVolume(String.valueOf(value),
					mCurrentUDN);
			mControlPoint.sendAction(request);

		}

	}

	private UpnpActionRequest setVolume(String value, String udn) {
		UpnpActionRequest request = new UpnpActionRequest("SetVolume",
				RenderingControlServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		request.addActionArgument("Channel", "Master");
		request.addActionArgument("DesiredVolume", value);

		return request;
	}

	private UpnpActionRequest getVolume(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("GetVolume",
				RenderingControlServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		request.addActionArgument("Channel", "Master");

		return request;
	}

	private void changeSeekbarState(int state) {
	}

	// HH:mm:ss
	public String time2String(int ms) {
		if (ms < 0) {
			return null;
		}
		int totalSeconds = ms / 1000;
		int h = totalSeconds / 3600;
		int m = totalSeconds % 3600 / 60;
		int s = totalSeconds % 60;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
	}

	@SuppressLint("NewApi")
	public int string2Time(String time) {
		int ms = 0;
		if (time != null && !time.isEmpty()) {
			int index = time.indexOf(".");
			if (0 <= index) {
				time = time.substring(0, index);
			}
			String[] data = time.split(":");
			int length = data.length;
			int[] mnsArray = new int[] { 0, 0, 0 };
			// A non-numeric field such as "NOT_IMPLEMENTED", or a fourth field whose index
			// overflows mnsArray, lands in the catch and yields 0.
			try {
				for (int i = length - 1; i >= (length - 3) && i >= 0; i--) {

					mnsArray[i] = Integer.parseInt(data[i]);

				}
			} catch (Exception e) {
				return ms;
			}

			ms = (mnsArray[0] * 3600 + mnsArray[1] * 60 + mnsArray[2]) * 1000;

		} else {
			Log.e(TAG, "string2Time time must not be null or empty!");
		}
		return ms;
	}

	public void Destroy() {
		// Stops pending registration and the worker looper first, so registration cannot start
		// while the control point is being torn down.
		if (myThreadHandler != null) {
			myThreadHandler.removeCallbacks(runnable);
			runnable = null;
		}
		if (workerThread != null) {
			workerThread.getLooper().quit();
			workerThread = null;
		}

		mUpnpSDKConrolerListener = null;
		// Needs initControlPoint to have run, since the list is only created there.
		mUpnpDeviceList.clear();
		if (mPlayingState == EPlayingState.eStatePlaying
				|| mPlayingState == EPlayingState.eStatePaused
				|| mPlayingState == EPlayingState.eStateInitialized) {
			mPlayingState = EPlayingState.eStateStoped;
			// Stop goes out while mControlPoint still exists; it is unregistered and nulled
			// afterwards on another thread.
			stopAV(mCurrentUDN);
		}

		if (mIsInitUpnp && mControlPoint != null) {
			mIsInitUpnp = false;
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					mControlPoint.unRegedit();
					mControlPoint = null;
				}
			}, true);
		}
		mCurrentURL = null;
		mCurrentPosition = null;
		mCurrentUDN = null;
		// With mHandler null, sendMyMessage returns at once and the response and event callbacks
		// return early, so no new work is scheduled after destruction.
		mHandler = null;
		gInstance = null;
		Log.e(TAG, "myDestroy exit");
	}

	private UpnpActionRequest stopMedia(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("Stop",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		return request;
	}

	public void stopAV(String udn) {
		UpnpActionRequest request = stopMedia(udn);
		mControlPoint.sendAction(request);
	}

	public void SwitchDevice() {
		// Only while playing: the current position is saved as mSeekTarget and the old renderer
		// stopped; MSG_SWITCH_DEVICE then loads the URL on whatever mCurrentUDN holds when handled
		// and seeks to the saved position 2 s later.
		if (mPlayingState == EPlayingState.eStatePlaying) {
			mSeekTarget = mCurrentPosition;
			stopAV(mCurrentUDN);
			mCurrentPosition = "00:00:00";
			sendMyMessage(MSG_SWITCH_DEVICE, null, 0);

		}
	}

	private void sendMyMessage(int what, Object obj, int dealy_time) {
		// After Destroy the message is dropped and only logged.
		if (mHandler == null) {
			Log.e(TAG, "sendMyMessage : null");
			return;
		}
		Message msg = mHandler.obtainMessage(what);
		msg.obj = obj;
		mHandler.sendMessageDelayed(msg, dealy_time);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mControlPoint == null
					|| (!mIsconnectWifi && !mIsInitUpnp)) {
				return;
			}

			super.handleMessage(msg);
			UpnpActionRequest request;
			switch (msg.what) {
			case MSG_REFRESH_DEVICE:
				mControlPoint.scanDevice();
				break;
			case MSG_GETPOSITION:

				// Polling ends by itself once playback leaves eStatePlaying, e.g. after Pause,
				// Stop or end-of-media detection.
				if (mPlayingState != EPlayingState.eStatePlaying) {
					Log.e(TAG, "is not playing ,don't getPosition!");
					return;
				}
				// a newer playback session has started, drop this poll
				if (!msg.obj.equals(mCurrentUDN + mPlayTime)) {
					return;
				}
				request = getPositionInfo(mCurrentUDN);
				mControlPoint.sendAction(request);
				// Polls every 1 s normally and every 3 s while a seek is pending, giving the
				// renderer time to reach the target.
				if (mSeekTarget == null) {
					sendMyMessage(MSG_GETPOSITION, msg.obj,
							GETPOSITION_DELAY_TIME_SHORT);
				} else {
					sendMyMessage(MSG_GETPOSITION, msg.obj,
							GETPOSITION_DELAY_TIME_LONG);
				}
				break;
			case MSG_PLAY_MEDIA:
				mSeekTarget = null;
				sendPlayAction();
				// GetVolume makes the response path push the renderer's current volume to the
				// listener.
				request = getVolume(mCurrentUDN);
				mControlPoint.sendAction(request);

				break;
			case MSG_SWITCH_DEVICE:
				// A Stop response from the renderer being left sets eStateStoped, which cancels
				// the switch here.
				if (mPlayingState != EPlayingState.eStateStoped) {
					sendPlayAction();
					sendMyMessage(MSG_SEEK, mSeekTarget, SEEK_DELAY_TIME);
					request = getVolume(mCurrentUDN);
					mControlPoint.sendAction(request);

				}
				break;
			case MSG_SEEK:
				if (mSeekTarget == null
						|| !mSeekTarget.equals(msg.obj)) {
					return;
				}
				Log.i(TAG, "mHandler seek target : " + mSeekTarget + ", "
						+ mCurrentPosition + "/" + mDurationPosition);

				// Example: target "00:10:00" and position "00:09:58" differ by 2000 ms, under
				// 3000, so the seek counts as reached and is cleared; otherwise Seek is re-sent
				// every 2 s while playing.
				if (Math.abs(string2Time(mSeekTarget)
						- string2Time(mCurrentPosition)) < GETPOSITION_DELAY_TIME_LONG) {
					mSeekTarget = null;
					return;
				}
				request = seek(mSeekTarget, mCurrentUDN);
				mControlPoint.sendAction(request);

				if (mPlayingState == EPlayingState.eStatePlaying) {
					sendMyMessage(MSG_SEEK, msg.obj, SEEK_DELAY_TIME);
				} else {
					mSeekTarget = null;
				}
				break;

			case RE_INITUPNP:
				if (mControlPoint != null) {
					initUpnpServer();
				}
				break;
			default:
				break;

			}

		}

	};

	public List<UpnpDevice> getUpnpDeviceList() {
		return mUpnpDeviceList;
	}

	/**
	 * Lazy and synchronized; a context passed after the first call is ignored until Destroy clears
	 * gInstance.
	 */
	public static synchronized UpnpSDKControler getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new UpnpSDKControler(context);
		}
		return gInstance;
	}

	public void initControlPoint() {
		// Must run before initUpnpServer and Destroy, which use the control point, the device list
		// and the worker looper created here.
		mControlPoint = new ControlPoint(mContext);
		mUpnpDeviceList = new CopyOnWriteArrayList<UpnpDevice>();
		workerThread = new HandlerThread("UpnpTaskThread");
		// 开启一个线程
		workerThread.start();
		// 获取一个Handler对象，这样子Handler内部的消息处理就到了另一个线程里去执行了
		// 同时，我们把workerThread的Looper对象传进去，这样我们就可以在Handler里面使用这个
		// Looper做其它事情
		myThreadHandler = new Handler(workerThread.getLooper());

	}

	public boolean checkConnectWifi() {
		return true;
	}

	public void initUpnpServer() {
		myThreadHandler.post(runnable);
	}

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs on workerThread; if registration fails, no listeners are installed and
			// PlayMedia and PauseMedia stay disabled.
			if (!mControlPoint.register()) {
				if (mIsconnectWifi) {
				}
				mIsInitUpnp = false;
				return;
			}
			mIsInitUpnp = true;
			// Listeners are installed before the scan so devices found by it reach
			// onEvent(UpnpDevice).
			mControlPoint.setNewDeviceListener(UpnpSDKControler.this);
			mControlPoint.setDelDeviceListener(UpnpSDKControler.this);
			mControlPoint.setResponseActionListener(UpnpSDKControler.this);
			mControlPoint.setUpnpEventExListener(UpnpSDKControler.this);
			refreshDevice();

		}
	};

	private void refreshDevice() {
		// The scan itself runs on mHandler's thread 20 ms later.
		sendMyMessage(MSG_REFRESH_DEVICE, null, REFRESHDEVICE_DELAY_TIME);
	}

	public void RegisterUpnpControlerListener(
			UpnpSDKConrolerListener upnpSDKConrolerListener) {
		mUpnpSDKConrolerListener = upnpSDKConrolerListener;
	}

	public void UnRegisterUpnpControlerListener(
			UpnpSDKConrolerListener upnpSDKConrolerListener) {
		// Clears the listener whatever argument is passed.
		mUpnpSDKConrolerListener = null;
	}

	private void getDeviceInfo(String friendName, String udn) {
		mCurrentFriendName = friendName;
		mCurrentUDN = udn;
	}

	@Override
	public void onEvent(UpnpEventReceived eventReceived) {
		Log.e(TAG, "UpnpEventReceived +++++++++++++++++++++++++++++++++++");
		Map<String, String> valueList = eventReceived.getEventValueList();
		// Only the first entry of the event map is read, and it is only logged.
		if (!valueList.isEmpty()) {
			Iterator iter = valueList.entrySet().iterator();
			if (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String stateVariableName = (String) entry.getKey();
				String stateVariableValue = (String) entry.getValue();

				Log.d(TAG, "UpnpEventReceived " + "name:" + stateVariableName
						+ "----" + "value----" + stateVariableValue);

			}
		}

	}

	private void noticeAllUpnpControlerListener() {
		// Copying the field to a local keeps a concurrent unregister from nulling it between the
		// check and the call; the listener receives the live list itself.
		UpnpSDKConrolerListener listener = mUpnpSDKConrolerListener;
		if (listener == null) {
			return;
		}
		listener.setDeviceList(getUpnpDeviceList());

	}

	@Override
	public void onEvent(UpnpEventEx eventDataEx) {
		Log.e(TAG, "UpnpEventEx");
		String deviceUDN = eventDataEx.getUDN(); // udn of upnp device whose
													// event is received

		if (mCurrentUDN == null || mHandler == null || gInstance == null) {
			return;
		}
		String nameSpace = eventDataEx.getNameSpace(); // namespace of received
														// event
		Log.d(TAG, "deviceUDN: " + deviceUDN + "        NameSpace: "
				+ nameSpace);

		List<UpnpEventProperty> propertyList = eventDataEx
				.getEventPropertyList(); // Gets all properties of the event
		int propertyListCount = propertyList.size(); // Gets number of the
														// properties
		Log.d(TAG, "propertyListCount:" + propertyListCount);
		if (0 == propertyListCount) {
			Log.d(TAG, "has not validate EventData");
			return;
		}

		for (int i = 0; i < propertyListCount; i++) {
			UpnpEventProperty property = propertyList.get(i);
			// Only the first LastChange property is handled, and the method returns after it; a
			// Master-channel Volume from the current renderer is parsed from "val" and passed to
			// the listener, which must be registered.
			if (property.getVariableName().equalsIgnoreCase("LastChange")) {
				List<UpnpEventElement> list = property.getProperties();
				int elementCount = list.size();
				Log.d(TAG, "elementCount:    " + elementCount);
				for (int j = 0; j < elementCount; j++) {
					UpnpEventElement element = list.get(j);
					Map<String, String> map = element.getElements();
					String variableName = element.getName();
					if (variableName.equalsIgnoreCase("Volume")) {
						String key = "channel";
						String tempStr = map.get(key);
						String tempVal = null;
						if ("Master".equalsIgnoreCase(tempStr)) {
							if (mCurrentUDN != null
									&& mCurrentUDN.equalsIgnoreCase(deviceUDN)) {
								tempStr = "val";
								tempVal = map.get(tempStr);

								int volume = Integer.parseInt(tempVal);

								mUpnpSDKConrolerListener
										.setCurrentVolumn(volume);
							}
						}

					} else if (variableName.equalsIgnoreCase("TransportState")) {
						if (mCurrentUDN != null
								&& mCurrentUDN.equalsIgnoreCase(deviceUDN)) {
							String key = "val";
							String value = map.get(key);
							if ("PAUSED_PLAYBACK".equalsIgnoreCase(value)) {
							} else if ("PLAYING".equalsIgnoreCase(value)) {
							} else if ("STOPPED".equalsIgnoreCase(value)) {
							}
						}
					} else {
						Log.d(TAG, "other event variables");
					}
				}

				return;
			} else if (property.getVariableValue() != null) {
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onEvent(UpnpActionResponse response) {
		if (response == null) {
			Log.e(TAG, "Received response is null");
			return;
		}

		if (mCurrentUDN == null || mHandler == null || gInstance == null) {
			return;
		}
		String actionName = response.getResponseActionName();
		Map<String, String> responseList = response
				.getResponseActionArgumentList();

		// The sender's UDN comes back in the argument map; replies from any other renderer are
		// dropped, so stale replies after a device switch cannot change the state.
		String deviceUDN = responseList.get("UDN");

		if (mCurrentUDN == null || !mCurrentUDN.equals(deviceUDN)) {
			Log.e(TAG, "Received response from other device: " + deviceUDN);
			return;
		}

		// Chain: SetAVTransportURI sets eStateInitialized and sends Play; Play sets eStatePlaying
		// and sends GetMediaInfo; GetMediaInfo resets the position and starts polling.
		if (actionName.equals("SetAVTransportURI")) {
			mPlayingState = EPlayingState.eStateInitialized;
			UpnpActionRequest request = playMedia(mCurrentUDN);
			mControlPoint.sendAction(request);

		} else if (actionName.equals("Play")) {
			mPlayingState = EPlayingState.eStatePlaying;
			UpnpActionRequest request = getMediaInfo(mCurrentUDN);
			mControlPoint.sendAction(request);
		} else if (actionName.equals("Stop")) {
			mPlayingState = EPlayingState.eStateStoped;

		} else if (actionName.equals("Pause")) {
			mPlayingState = EPlayingState.eStatePaused;

		} else if (actionName.equals("Seek")) {

		} else if (actionName.equals("GetMediaInfo")) {

			mDurationPosition = responseList.get("MediaDuration");
			// For item type 4 when live, "99:99:99" parses to 362,439,000 ms, far beyond any
			// reported position, so end-of-media detection never fires.
			if (4 == itemType && isLive) {
				mDurationPosition = "99:99:99";
			}
			mCurrentPosition = "00:00:00";

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS",
					Locale.CHINA);
			// Millisecond precision makes each GetMediaInfo reply start a poll chain with a new
			// tag, so chains with an older tag stop at their next message.
			mPlayTime = sdf.format(new Date());
			sendMyMessage(MSG_GETPOSITION, mCurrentUDN + mPlayTime,
					GETPOSITION_DELAY);
		} else if (actionName.equals("GetPositionInfo")) {
			UpnpSDKConrolerListener listener = mUpnpSDKConrolerListener;

			mDurationPosition = responseList.get("TrackDuration");
			if (4 == itemType && isLive) {
				mDurationPosition = "99:99:99";
			}
			mCurrentPosition = responseList.get("RelTime");

			// Incomplete replies are counted; once mExitCount reaches 30, each further incomplete
			// reply calls deviceExit.
			if (mDurationPosition == null || mCurrentPosition == null) {
				if (mExitCount < 30) {
					mExitCount++;
				} else {
					if (listener != null) {
						listener.deviceExit();
					}

				}
				return;
			}
			// Preview ends on exact string equality with PREVIEW_TIME or the duration. A renderer
			// that skips that exact second does not trigger it.
			if (isPreview
					&& (PREVIEW_TIME.equals(mCurrentPosition) || mDurationPosition
							.equalsIgnoreCase(mCurrentPosition))) {
				stopAV(mCurrentUDN);
				if (listener != null) {
					listener.stopMedia();
				}
			}

			if (listener != null) {
				listener.setCurrentTime(mCurrentPosition);
				listener.setDuratonTime(mDurationPosition);
			}
			Log.i(TAG, "received GetPositionInfo response , " + mCurrentPosition
					+ "/" + mDurationPosition);
			if (mDurationPosition == null || mCurrentPosition == null) {
				Log.e(TAG,
						" received GetPositionInfo response , sth error! will return!");
				return;
			}
			if (mCurrentPosition.equalsIgnoreCase("NOT_IMPLEMENTED")) {
				return;
			}
			// Both values are whole seconds after parsing, so this fires when they are equal, e.g.
			// "00:03:20.400" against "00:03:20"; a zero duration keeps playing instead of
			// stopping.
			if (Math.abs(string2Time(mDurationPosition)
					- string2Time(mCurrentPosition)) < 1000) {
				Log.e(TAG,
						"onEvent dutation and currentPosition less than 1000, into stop mode!");
				if (string2Time(mDurationPosition) > 0) {
					Log.e(TAG, "STOP");
					mPlayingState = EPlayingState.eStateStoped;
				} else {
					Log.e(TAG, "GO ON");
				}
			}
			if (listener == null) {
				return;
			}
			// Using the pending seek target keeps the bar from jumping back while the renderer
			// catches up, e.g. target "00:45:00" over duration "01:30:00" gives 50.
			int seekTarget = (mSeekTarget == null) ? string2Time(mCurrentPosition)
					: string2Time(mSeekTarget);
			if (isPreview) {
				int previewTime = string2Time(PREVIEW_TIME);
				if (previewTime > 0) {
					listener
							.setSeekBarProgress(seekTarget * 100 / previewTime);
				} else {
					listener.setSeekBarProgress(0);
				}

			} else {
				int duration = string2Time(mDurationPosition);
				if (duration > 0) {
					listener
							.setSeekBarProgress(seekTarget * 100 / duration);
				} else {
					listener.setSeekBarProgress(0);
				}

			}

		} else if (actionName.equals("SetVolume")) {
			// Do nothing.
		} else if (actionName.equals("GetVolume")) {
			int volume = 34;
			// The listener is told only when CurrentVolume is present and non-empty, and it must
			// be registered then.
			if (responseList.get("CurrentVolume") != null
					&& !responseList.get("CurrentVolume").isEmpty()) {
				volume = Integer.parseInt(responseList
						.get("CurrentVolume"));
				mUpnpSDKConrolerListener.setCurrentVolumn(volume);
				return;
			}
			
		}

	}

	private UpnpActionRequest getMediaInfo(String udn) {
		UpnpActionRequest request = new UpnpActionRequest("GetMediaInfo",
				AVTransportServiceType, udn);
		request.addActionArgument("InstanceID", "0");
		return request;
	}

	@Override
	public void onEvent(UpnpDevice device) {
		boolean exist = false;
		// Devices are deduplicated by their UDN property, but the listener is notified on every
		// callback, duplicates included.
		for (int i = 0; i < mUpnpDeviceList.size(); i++) {
			UpnpDevice dev = mUpnpDeviceList.get(i);
			if (dev.getProperty("UDN").equals(
					(String) device.getProperty("UDN"))) {
				exist = true;
				break;
			}

		}

		if (!exist) {
			mUpnpDeviceList.add(device);
		}

		if (mUpnpDeviceList != null) {
			noticeAllUpnpControlerListener();
		}

	}

	@Override
	public void onEvent(String deviceUDN) {
		// With no listener registered the removal is skipped entirely; otherwise the first
		// matching device is reported, removed, and the updated list sent.
		if (mUpnpDeviceList != null && mUpnpSDKConrolerListener != null) {
			for (int i = 0; i < mUpnpDeviceList.size(); i++) {
				UpnpDevice dev = null;
				dev = mUpnpDeviceList.get(i);
				if (dev.getProperty("UDN").equals(deviceUDN)) {
					mUpnpSDKConrolerListener.deleteDevice(dev);
					mUpnpDeviceList.remove(i);
					break;
				}
			}

			noticeAllUpnpControlerListener();
		}
	}

	public OrderResult getOrderResult() {
		return mOrderResult;
	}

	public void setOrderResult(OrderResult orderResult) {
		mOrderResult = orderResult;
	}

	private OrderResult mOrderResult;

	public boolean isPreview() {
		return isPreview;
	}

	/**
	 * Preview mode rescales seekTarget and the seek-bar percentage to PREVIEW_TIME and stops
	 * playback when that time is reported.
	 */
	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	public int getItemType() {
		return itemType;
	}

	/**
	 * Value 4 together with setLive(true) makes position and media-info replies report duration
	 * "99:99:99".
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	private boolean isOnline = false;
	private String onlineUrl = "http://media.example:8105/r/xz.do?fs=1&t=98"
			+ "&i=ITEM_ID_PLACEHOLDER&tm=1467895608585&code=SIGNATURE_PLACEHOLDER";
	private MediaStorInfo msi;
}
