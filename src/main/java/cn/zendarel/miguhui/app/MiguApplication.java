/*
 * Sets up the whole process as its Application. Shared libraries start when the base context is
 * attached, before onCreate. onCreate then loads the channel configuration, passes it to logging,
 * login and payment setup, sizes image and list caches by memory level, registers broadcast
 * receivers and installs a crash and signal handler. Config, service address, token info and the
 * default HTTP header maker are built lazily and held per process. Static accessors reach them by
 * casting the application context to MiguApplication, so any context passed in must belong to this
 * application. Token broadcasts replace the cached token and then notify every registered
 * ITokenSyncListener, including the built-in gTokenSyncListener.
 */
package cn.zendarel.miguhui.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import cn.zendarel.miguhui.config.Config;
import cn.zendarel.miguhui.config.ServiceAddress;
import cn.zendarel.miguhui.history.util.HistoryRecodeUtil;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.pay.MiguPayHelper;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.pkgmgr.db.PkgMgrDbParams;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.PushServiceUtils;
import cn.zendarel.miguhui.push.db.PushDbParams;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.AspireStatSdk;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.MiguWorkShopHelper;
import cn.zendarel.miguhui.util.PackerNg;
import cn.zendarel.miguhui.util.Utils;

import com.android.xml.stream.XMLObjectReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elmero.imageloader.BitmapReference;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.music.core.PlayLogic;
import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.SDKLib;
import elmero.util.SignalHandler;

public class MiguApplication extends Application {
	private final String TAG = "MiguApplication";

	private static final String APP_NAME = "MIGUHUI3.0.0.005.01_Android";
	private static final String APP_VERSION = "3.0.0.005";
	/**
	 * Static and starting at true, so the flag is shared by the whole process.
	 * getBNeedDisplayMarketingWindowId unboxes it.
	 */
	private static Boolean bNeedDisplayMarketingWindowId = true;
	/**
	 * Stays null until a broadcast with the channel-id action arrives; each broadcast overwrites
	 * it, even with a null extra.
	 */
	private static String gBaiduChannelid = null;

	private ServiceAddress mServiceAddress = null;
	private Config mConfig = null;
	private TokenInfo mTokenInfo = null;

	private IHttpHeaderMaker mDefHttpHeaderMaker = null;
	private BroadcastReceiver mGlobalParamsReceiver = null;// 同步全局参数

	public Boolean getbNeedDisplayMarketingWindowId() {
		return bNeedDisplayMarketingWindowId;
	}

	/**
	 * Passing null here makes getBNeedDisplayMarketingWindowId throw on unboxing, so callers must
	 * pass TRUE or FALSE.
	 */
	public static void setbNeedDisplayMarketingWindowId(
			Boolean bDisplayMarketingWindow) {
		bNeedDisplayMarketingWindowId = bDisplayMarketingWindow;
	}

	public static String getBaiduChannelId() {
		return gBaiduChannelid;
	}

	public static boolean getBNeedDisplayMarketingWindowId(Context context) {
		Boolean bNeedDisplayMarketingWindow = ((MiguApplication) context
				.getApplicationContext()).getbNeedDisplayMarketingWindowId();
		return bNeedDisplayMarketingWindow.booleanValue();
	}

	/**
	 * Runs from attachBaseContext, which comes before onCreate and before the process's content
	 * providers are created, so every library initialized here is ready for both.
	 */
	private void initSDK() {
		SDKLib.init(this, "miguqu");
		elmero.loader.SDKLib.init(this);
		elmero.uiframe.SDKLib.init(this);
		elmero.download.SDKLib.init(this);
		elmero.music.SDKLib.init(this);
		elmero.video.SDKLib.init(this);
		cn.zendarel.reader.SDKLib.init(this);
		cn.zendarel.comic.SDKLib.init(this);

		PkgMgrDbParams.initURI(this);
		PushDbParams.initURI(this);

		// init sdk
		AspireStatSdk.initSDK(this);

		// 工作室
		MiguWorkShopHelper.LoadSdkRes(this);
	}

	/**
	 * Maps the level to cache sizes: 1 or lower gives a 5 MB bitmap cache and recycler limits (10,
	 * 20); 2 gives 10 MB (10 × 1024 × 1024 = 10485760 bytes) and (10, 30); 3 or more gives 15 MB
	 * and (20, 60).
	 */
	private void initMemLimitParams() {
		int mem_limit_level = Utils.getMemLimitLevel(this);
		if (mem_limit_level <= 1) {
			BitmapReference.setMaxCacheSize(5 * 1024 * 1024);
			DefaultListViewRecycler.setRecyclerLimit(10, 20);
		} else if (mem_limit_level <= 2) {
			BitmapReference.setMaxCacheSize(10 * 1024 * 1024);
			DefaultListViewRecycler.setRecyclerLimit(10, 30);
		} else {
			BitmapReference.setMaxCacheSize(15 * 1024 * 1024);
			DefaultListViewRecycler.setRecyclerLimit(20, 60);
		}
	}

	/**
	 * 构造函数
	 */
	public MiguApplication() {
		super();
	}

	/**
	 * Handles the two actions registered in onCreate. A token broadcast whose TokenInfo.fromIntent
	 * result is null is ignored, and no listener is called for it.
	 */
	private class GlobalParamsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("action.sync.tokeninfo".equals(action)) {
					final TokenInfo tokenInfo = TokenInfo.fromIntent(intent);
					if (tokenInfo != null) {
						if (tokenInfo != null) {
							mTokenInfo = tokenInfo;
						}
						// Listeners run after mTokenInfo is replaced, so they see the new token
						// through getTokenInfo. They run on the thread that delivers the
						// broadcast, which is the main thread for a receiver registered without a
						// handler.
						for (ITokenSyncListener listener : mTokenSyncListeners) {
							listener.onTokenSync();
						}
					}
				}

				else if ("action.sync.baidu.channelid".equals(action)) {
					final String baiduChannelid = intent
							.getStringExtra("baidu.channelid");
					gBaiduChannelid = baiduChannelid;
					AspLog.d(TAG, "baiduchannelid : " + baiduChannelid);
				}
			}
		}
	}

	/**
	 * super must run first: initSDK passes this application as a context, and a ContextWrapper has
	 * no working base until it is attached.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		initSDK();
	}
	
	@Override
	public void onCreate() {
		System.out.println("start---------");

		// getConfig() below must come before initConfigParams(), which reads the mConfig field
		// directly and does nothing while it is null.
		super.onCreate();

		// the authority of the app's FileProvider, through which installs lend an APK on Android 7 and later
		PackageUtil.init(this);

		// 获取配置
		getConfig();

		// 初始化配置参数
		initConfigParams();

		// onAfterCreate near the end of onCreate is native, and it throws UnsatisfiedLinkError
		// unless its library is loaded by that point.
		LibraryLoader.loadLibrary();

		// 调用支付loadlibrary
		MiguPayHelper.getInstance().LoadLibraryInMainProcess(this);

		// 初始化内存限制参数
		initMemLimitParams();

		// 增补注册全局参数同步接收器
		mGlobalParamsReceiver = new GlobalParamsReceiver();

		// Added before the receiver is registered, so the first token broadcast already refreshes
		// the play user id and starts the sync calls.
		this.addTokenSyncListener(gTokenSyncListener);

		StatSdkWrapper.setChannel(getApplicationContext(),
				Utils.getTempChannel(getApplicationContext()));
		StatSdkWrapper.setDebugOn(false);
		// Covers exactly the two actions GlobalParamsReceiver checks; any other action is filtered
		// out before onReceive.
		IntentFilter iFilt = new IntentFilter("action.sync.tokeninfo");
		iFilt.addAction("action.sync.baidu.channelid");
		registerReceiver(mGlobalParamsReceiver, iFilt);

		MiguShareUtil.registerShareResultReceiver(this);

		startServices(this);

		onAfterCreate();
		
		// Installed only after everything above, so a crash in an earlier step goes to whatever
		// default handler was already set.
		installUncaughtExceptionHandler();
		
		// Activity lifecycle callbacks exist from API 14, so on older systems mActivityLifecycle
		// stays null, which onTerminate checks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mActivityLifecycle = new ActivityLifecycleStatistic(this);
			ActivityLifecycleStatistic.registerMe(mActivityLifecycle);
		}
	}

	/**
	 * The user id defaults to "anonymous" and becomes the token's msisdn only when logged in with
	 * a non-empty msisdn. A logged-in token with an empty msisdn still runs the three sync calls
	 * but keeps "anonymous". PlayLogic.curUserId is set on every call, so it returns to
	 * "anonymous" after logout.
	 */
	ITokenSyncListener gTokenSyncListener = new ITokenSyncListener() {
		@Override
		public void onTokenSync() {
			String user_id = "anonymous";
			if (isLogged(getApplicationContext())) {
				TokenInfo tinfo = getTokenInfo(getApplicationContext());
				user_id = (tinfo != null && !TextUtils.isEmpty(tinfo.msisdn)) ? tinfo.msisdn
						: user_id;

				HistoryRecodeUtil.syncHistoryRecordFromServer(getApplicationContext());

				// getTokenInfo never returns null here, because it creates an empty TokenInfo when
				// none is cached.
				Pay3rdHelper
						.QueryMiguBiCount(getApplicationContext(),
								getTokenInfo(getApplicationContext()).passid,
								null);

                PushServiceUtils.notifyLiveSubscribe(getApplicationContext());
			}
			PlayLogic.curUserId = user_id;
		}
	};

	private void startServices(Context context) {
		PkgMgr.startService(context);
	}

	/**
	 * Android calls onTerminate only in emulated process environments, so on real devices this
	 * cleanup normally does not run.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();

		// 注销全局参数同步接收器
		if (mGlobalParamsReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that is swallowed here.
			try {
				unregisterReceiver(mGlobalParamsReceiver);
			} catch (Exception e) {
				// empty
			}
		}

		MiguShareUtil.unregisterShareResultReceiver(this);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && mActivityLifecycle != null) {
			ActivityLifecycleStatistic.unregisterMe(mActivityLifecycle);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}	
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	
	/*
	 * 取管理系统APP标识
	 */
	public static String getAppName() {
		return APP_NAME;
	}

	/*
	 * 取UA串标识
	 */
	public static String getUA(Context context) {
		return UAReader.getUA(context);
	}

	/*
	 * 取客户端表识串
	 */
	public static String getLocalKey() {
		return "LOCAL_KEY_HERE";
	}

	/*
	 * 取客户端版本标识
	 */
	public static String getAppVersion() {
		return APP_VERSION;
	}

	/*
	 * 取客户端ID
	 */
	public static String getClientId() {
		return "9000";
	}

	/* ------------------- httpHeaderMaker relative ------------- */
	public static IHttpHeaderMaker getDefaultHttpHeaderMaker(Context context) {
		return ((MiguApplication) context.getApplicationContext())
				.getDefaultHttpHeaderMaker();
	}

	/**
	 * Created on the first call, then the same instance is returned for the rest of the process.
	 */
	private IHttpHeaderMaker getDefaultHttpHeaderMaker() {
		if (mDefHttpHeaderMaker == null) {
			mDefHttpHeaderMaker = new DefaultHttpHeaderMaker(this);
		}
		return mDefHttpHeaderMaker;
	}

	/* ------------------- tokeninfo relative ------------- */
	public static boolean isLogged(Context context) {
		TokenInfo tinfo = getTokenInfo(context);
		return (tinfo != null) ? tinfo.isLogged() : false;
	}

	public static TokenInfo getTokenInfo(Context context) {
		return ((MiguApplication) context.getApplicationContext())
				.getTokenInfo();
	}

	private TokenInfo getTokenInfo() {
		if (mTokenInfo == null) {
			mTokenInfo = new TokenInfo();
		}

		return mTokenInfo;
	}

	/* -------------------config relative ----------- */
	public static boolean isGreenMode(Context context) {
		Config config = getConfig(context);
		return (config != null) ? config.isGreenMode() : false;
	}

	public static boolean isDebugMode(Context context) {
		Config config = getConfig(context);
		return (config != null) ? config.isDebugMode() : false;
	}

	public static Config getConfig(Context context) {
		return ((MiguApplication) context.getApplicationContext()).getConfig();
	}

	/**
	 * Parses the CHANNEL/channel.xml asset into a Config, then overrides channel values from the
	 * market string that PackerNg reads from the installed APK. A failed asset read leaves mConfig
	 * null, which skips the overrides and makes the next call try again.
	 */
	private Config getConfig() {
		if (mConfig == null) {
			InputStream in = null;
			try {
				in = getAssets().open("CHANNEL/channel.xml");
				XMLObjectReader reader = new XMLObjectReader(in, "UTF-8");
				mConfig = new Config();
				reader.readObject(mConfig);
			} catch (IOException e) {
				// empty
				mConfig = null;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					// empty
				}
			}

			// 覆盖市场渠道号
			String apkPath = this.getPackageCodePath();
			AspLog.d(TAG, "apkPath  : " + apkPath);
			File apk = new File(apkPath);
			try {
				String comment = PackerNg.Helper.readMarket(apk);
				if (!TextUtils.isEmpty(comment)) {
					AspLog.d(TAG, "apkPath comment : " + comment);
					// The limit of -1 keeps empty fields. For example, "a#b##d" gives ["a", "b",
					// "", "d"]: sale channel a, promote channel b, temp channel left unchanged,
					// package channel d. A string without '#' has one part and changes nothing.
					String[] ss = comment.split("#", -1);
					if (ss != null && ss.length >= 2 && mConfig != null) {
						if (!TextUtils.isEmpty(ss[0])) {
							mConfig.setSaleChannel(ss[0]);
						}

						if (!TextUtils.isEmpty(ss[1])) {
							mConfig.setPromoteChannel(ss[1]);
						}

						if ((ss.length >= 3) && !TextUtils.isEmpty(ss[2])) {
							mConfig.setTempChannel(ss[2]);
						}

						if ((ss.length >= 4) && !TextUtils.isEmpty(ss[3])) {
							mConfig.setPackageChannel(ss[3]);
						}
					}
				}
			} catch (IOException e) {
				// empty
			}
		}
		return mConfig;
	}

	public static ServiceAddress getServiceAddress(Context context) {
		return ((MiguApplication) context.getApplicationContext())
				.getServiceAddress();
	}

	/**
	 * Prefers a channel.xml in the app's internal files directory over the bundled asset. On
	 * IOException it uses ServiceAddress.getDefault(). Either result is cached, so a failure is
	 * not retried.
	 */
	private ServiceAddress getServiceAddress() {
		if (mServiceAddress != null) {
			return mServiceAddress;
		}

		InputStream in = null;
		try {
			File extcfg = new File(getFilesDir(), "channel.xml");
			if (extcfg.exists()) {
				in = new FileInputStream(extcfg);
			} else {
				in = getAssets().open("CHANNEL/channel.xml");
			}
			XMLObjectReader reader = new XMLObjectReader(in, "UTF-8");
			ServiceAddress address = new ServiceAddress();
			reader.readObject(address);
			mServiceAddress = address;
		} catch (IOException e) {
			e.printStackTrace();
			mServiceAddress = ServiceAddress.getDefault();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mServiceAddress;
	}

	/**
	 * Does nothing if getConfig has not run or failed, leaving log, login and payment parameters
	 * at their defaults.
	 */
	private void initConfigParams() {
		if (mConfig != null) {
			AspLog.setPrintLog(mConfig.getLogEnable());
			AspLog.setIsPrintLog();
			LoginHelper.initLoginParams(mConfig.getAppId(),
					mConfig.getAppKey(), mConfig.getAgentKey());
			Pay3rdHelper.initMiguPayParams(mConfig.getMiguPayUrl(), 
					mConfig.getMiguVerifySign(), 
					mConfig.getMiguPayNotifyUrl());
		}
	}
	
	/*
	 * 替换默认的UncaughtExceptionHandler
	 */
	private void installUncaughtExceptionHandler() {
		// The instanceof test keeps repeated calls from stacking handlers. The signal handler is
		// registered only on the same path as the exception handler.
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		if (h == null || !(h instanceof DefUncaughtExceptionHandler)) {
			AspLog.w(TAG, "installUncaughtExceptionHandler mDefaultExceptionHeandler=" + h);
			Thread.setDefaultUncaughtExceptionHandler(new DefUncaughtExceptionHandler(this) {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					// A null ex also fails instanceof and goes to the normal crash handling in
					// super.
					if (!(ex instanceof MyInterruptedException)) {
						super.uncaughtException(thread, ex);
						return;
					}
					
					AspLog.e(TAG, "Process " + android.os.Process.myPid() + " terminated by " 
							+ (ex != null ? ex.getMessage() : "unknown"));
							
					// System.exit为触发进程crash
					System.exit(-1);
				}
			});
			
			// 注册信号处理
			SignalHandler sh = new SignalHandler() {
				@Override
				public void handleSignal(int signal) {
					AspLog.e(TAG,"Caught signal=" + signal);
					// Turns the signal into a MyInterruptedException and passes it to the current
					// default handler. If that is still the handler installed above, it logs and
					// exits the process with -1.
					InterruptedException ie = new MyInterruptedException("signal( " + signal + ")");	
					Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
					if (h != null) {
						h.uncaughtException(Thread.currentThread(), ie);
					}
				}
			};
			// Registers seven signal numbers, all to the same handler.
			sh.regSignal(4);
			sh.regSignal(3);
			sh.regSignal(13);
			sh.regSignal(11);
			sh.regSignal(8);
			sh.regSignal(6);
			sh.regSignal(2);
		}
	}

	/*
	 * MyInterrupted是我客户端程序主动引发的中断
	 */
	static final class MyInterruptedException extends InterruptedException {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Built by the signal handler above. The exception handler installed there checks for this
		 * type to choose exiting over normal crash handling.
		 */
		MyInterruptedException(String message) {
			super(message);
		}
	}
	
	private native void onAfterCreate();
	
	/*** app状态统计 ***/
	ActivityLifecycleStatistic mActivityLifecycle;
	
	/*** token拦截 ***/
	public static interface ITokenSyncListener {
		public void onTokenSync();
	}

	/**
	 * Synchronized so add and remove can be called from any thread. add ignores null and listeners
	 * already present, so each listener is notified once per sync.
	 */
	private List<ITokenSyncListener> mTokenSyncListeners = Collections
			.synchronizedList(new ArrayList<ITokenSyncListener>());

	public void addTokenSyncListener(ITokenSyncListener listener) {
		if (listener != null && !mTokenSyncListeners.contains(listener)) {
			mTokenSyncListeners.add(listener);
		}
	}

	public void removeTokenSyncListener(ITokenSyncListener listener) {
		if (listener != null) {
			mTokenSyncListeners.remove(listener);
		}
	}

}
