/*
 * Runs a background service that schedules and fires per-type push tasks through AlarmManager. On
 * creation it fills a static map with five PushAlarmHandler instances keyed by push type and hands
 * each the service. It then starts the local port monitor and the process daemon. Each start
 * command either fires one handler, when the intent says it came from an alarm, or re-registers
 * alarms. Handlers report back through the IPushCallBack methods, which cancel and register that
 * type's next alarm. The static methods share the same map, so addPushAlarm only finds handlers
 * once onCreate has run in this process.
 */
package cn.zendarel.miguhui.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cn.zendarel.miguhui.wapmonitor.JumpOrderLauncher;
import cn.zendarel.miguhui.wapmonitor.WapStartHttpProxyHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import elmero.daemon.ProguardListener;
import elmero.daemon.ServiceDaemon;
import elmero.portmonitor.PortMonMgr;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.ThreadUtil;
import elmero.util.TimeUtil;

public class PushService extends Service implements IPushCallBack {
	public static final String TAG = "MiguhuiPushService";
	/**
	 * Intent extra naming the push type; it is read only when EXTRA_START_BY is START_BY_ALARM,
	 * and -1 is used when it is absent.
	 */
	static final String EXTRA_PUSH_TYPE = "PushService.type";
	public static final String EXTRA_START_BY = "PushService.startby";
	//推送类型
	static final int PUSH_TYPE_BASE = 0; //基类
	/**
	 * Each push type is used as a map key, as the PendingIntent request code and as the preference
	 * key suffix in PushTimeUtils, so every value must stay distinct.
	 */
	static final int PUSH_TYPE_RECOMMEND = PUSH_TYPE_BASE + 1; 			//典藏推荐
	static final int PUSH_TYPE_RECOMMEND_FIXED_TIME = PUSH_TYPE_BASE + 2; 	//典藏推荐(固定时间)
	static final int PUSH_TYPE_SPLASH = PUSH_TYPE_BASE + 3; 				//闪屏
	static final int PUSH_TYPE_LIVESUBSCRIBE = PUSH_TYPE_BASE + 4; 			//演出预约
	static final int PUSH_TYPE_SALESUBSCRIBE = PUSH_TYPE_BASE + 5; 			//售卖预约

	//启动类型
	public final static int START_BY_UNKNOW = 0;
	/**
	 * Values of EXTRA_START_BY. Only START_BY_ALARM and START_BY_CLIENT get their own branch in
	 * onStartIntenal; every other value, including the START_BY_UNKNOW default, matters only on
	 * the first start command of a service instance.
	 */
	public final static int START_BY_ALARM = 1;                // 定时器
	public final static int START_BY_BOOT = 2;                 // 开机自启动
	public final static int START_BY_CLIENT = 3;               // 客户端启动
	public final static int START_BY_CONNECTIVITY_CHANGE = 4;  // 网络变更时启动
	//已注册的闹铃Handler
	private static final Map<Integer, PushAlarmHandler> PushAlarmHandlers = new ConcurrentHashMap<Integer, PushAlarmHandler>();
	
	/**
	 * Looked up once when the class loads; setAlarm falls back to AlarmManager.set whenever this
	 * is null.
	 */
	private static final Method mMethodsetExact = ReflectHelper.getDeclaredMethod(AlarmManager.class, "setExact", int.class, long.class, PendingIntent.class);
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is driven only by startService intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AspLog.d(TAG, "onCreate");
		// Handlers must be in the map before any start command arrives, because an alarm intent is
		// served by looking its handler up by push type.
		onCreateIntenal();
		runWapMonitor();
		runProcDaemon(); // 运行监护者
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AspLog.d(TAG, "onStartCommand startId:" + startId);
		onStartIntenal(intent,flags, startId);
		// START_REDELIVER_INTENT makes the system restart the service with the delivered intent if
		// the process is killed, so an alarm intent is not dropped.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		AspLog.d(TAG, "onDestroy");
		// The port monitor is stopped before handlers hear onPushDestory.
		stopWapMonitor();
		dispatchOnPushDestory();
		super.onDestroy();
	}

	/** 服务创建时的操作,初始化闹铃Handler并分发onPushCreate */
	private void onCreateIntenal() {
		initAlarm();
		dispatchOnPushCreate();
	}
	

	private void dispatchOnPushCreate() {
		for(PushAlarmHandler handler:PushAlarmHandlers.values()) {
			// The service is passed both as Context and as IPushCallBack; this is the route by
			// which handlers later reach onPushFinished and onPushFail.
			handler.onPushCreate(this,this);
		}
	}
	
	private void dispatchOnPushDestory() {
		for(PushAlarmHandler handler:PushAlarmHandlers.values()) {
			handler.onPushDestory();
		}
	}
	
	/**
	 * 初始化所有的闹铃
	 */
	private void initAlarm() {
		// The map is static, so put replaces any handler kept from an earlier service instance in
		// the same process with a fresh one.
		initPushAlarmHandler(PUSH_TYPE_RECOMMEND, new RecommendHandler(PUSH_TYPE_RECOMMEND));
		initPushAlarmHandler(PUSH_TYPE_RECOMMEND_FIXED_TIME, new RecommendFixedTimeHandler(PUSH_TYPE_RECOMMEND_FIXED_TIME));
		initPushAlarmHandler(PUSH_TYPE_SPLASH, new SplashHandler(PUSH_TYPE_SPLASH));
		initPushAlarmHandler(PUSH_TYPE_LIVESUBSCRIBE, new LiveSubscribeHandler(PUSH_TYPE_LIVESUBSCRIBE));
		initPushAlarmHandler(PUSH_TYPE_SALESUBSCRIBE, new SaleSubscribeHandler(PUSH_TYPE_SALESUBSCRIBE));
	}

	private void initPushAlarmHandler(int pushType,PushAlarmHandler pushAlarmHandler) {
		PushAlarmHandlers.put(pushType, pushAlarmHandler);
	}
	
	private void onStartIntenal(Intent intent, int flags, int startId) {
		if(intent == null) return;
		int startBy = intent.getIntExtra(PushService.EXTRA_START_BY, START_BY_UNKNOW);
		AspLog.d(TAG, "onStartIntenal startBy:" + startBy);
		switch (startBy) {
			//定点时间到了，就会发通知
			case START_BY_ALARM: {
					int pushType = intent.getIntExtra(PushService.EXTRA_PUSH_TYPE, -1);
					AspLog.d(TAG, "onStartIntenal pushType1:" + pushType);
					doAlarmTask(pushType);
					break;
			}
			default:{
				// startId 1 is the first command this instance receives, so the first command
				// re-registers every handler's alarm on a worker thread, whatever started it.
				// Later commands only refresh the three types below, and only when the client sent
				// them.
				if(startId <= 1) {
					AspLog.d(TAG, "onStartIntenal pushType2:ALL");
					ThreadUtil.queueWork(new Runnable() {
						
						@Override
						public void run() {
							regAllPushAlarm();
						}
					},true);
				} else {
					if(startBy == START_BY_CLIENT) {
						AspLog.d(TAG, "onStartIntenal pushType3:"+PUSH_TYPE_SPLASH);
						// A null time makes addPushAlarm compute one through calcPushTime with
						// regNewPush false.
						addPushAlarm(this, PUSH_TYPE_SPLASH, null);
						addPushAlarm(this, PUSH_TYPE_LIVESUBSCRIBE, null);
						addPushAlarm(this, PUSH_TYPE_SALESUBSCRIBE, null);
					}
				}
				break;
			}
		}
	}

	/**
	 * 服务启动时注册所有的闹铃
	 */
	private void regAllPushAlarm() {
		AspLog.d(TAG, "regAllPushAlarm");
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		for(PushAlarmHandler handler:PushAlarmHandlers.values()) {
			// Cancelling first keeps a stale alarm of this type from firing next to the new one. A
			// null or CALENDAR_EMPTY time leaves the type without an alarm, but regAlarm still
			// calls onRegPush.
			cancelAlarm(this, am, handler.getPushType());
			regAlarm(this, am, calcPushTime(this,false,handler), handler);
		}
	}

	private static void cancelAlarm(Context cxt,AlarmManager am,int pushType) {
		AspLog.d(TAG, "cancelAlarm pushType:" + getPushTypeDesc(pushType));
		// The intent needs no extras: PendingIntent matching ignores extras, so the same component
		// plus the push type as request code finds the alarm set by regAlarm.
		Intent i = new Intent(cxt, PushService.class);
		PendingIntent pi = PendingIntent.getService(cxt, pushType, i, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}
	
	/**
	 * Returns null for a missing or unavailable handler. Otherwise it returns the handler's own
	 * result, which may be null or the CALENDAR_EMPTY sentinel, both meaning no alarm. The
	 * branches below only log.
	 */
	private static Calendar calcPushTime(Context cxt,boolean regNewPush,PushAlarmHandler handler) {
		Calendar calendar = null;
		if(handler == null) {
			AspLog.e(TAG, "calculatePushTime-- handler=null");	
		} else if(handler.unavailablePush()) {
			AspLog.w(TAG, "calculatePushTime--"+handler.getPushAlarmName()+" unavailablePush=true");
		}else {
			calendar = handler.calculatePushTime(regNewPush);
			if(calendar != null) {
				if(calendar.equals(PushAlarmHandler.CALENDAR_EMPTY)) {
					AspLog.d(TAG, "calculatePushTime--"+handler.getPushAlarmName()+":nextPush="+regNewPush+",time==CALENDAR_EMPTY");
				} else {
					AspLog.d(TAG, "calculatePushTime--"+handler.getPushAlarmName()+":nextPush="+regNewPush+",time"+TimeUtil.formatDate(calendar.getTime()));						
				}
			}
		}
		return calendar;
	}
	
	private void doAlarmTask(int pushType) {
		PushAlarmHandler handler = PushAlarmHandlers.get(pushType);
		onPushInternal(handler);
	}

	private void onPushInternal(final PushAlarmHandler handler) {
		// onPush runs on a ThreadUtil worker, and any exception is logged rather than thrown.
		// Firing does not itself schedule the next alarm; that happens through onPushFinished or
		// onPushFail.
		ThreadUtil.queueWork(new Runnable() {
			public void run() {
				try {
					handler.onPush();
				} catch (Exception e) {
					AspLog.e(TAG, "onPushInternal", e);
				}
			};
		}, true);
	}
	
	/**
	 * 注册闹铃
	 */
	private static void regAlarm(Context cxt,AlarmManager am,Calendar atTime, PushAlarmHandler handler) {
		if(handler == null) {
			AspLog.d(TAG, "regAlarm-- handler =null");
			return;
		}
		if (am == null) {
			am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
		}
		try {
			// onRegPush is told the time before the validity check, so handlers also hear about
			// null and CALENDAR_EMPTY times.
			handler.onRegPush(atTime);
			int pushType = handler.getPushType();
			if (atTime != null&&!atTime.equals(PushAlarmHandler.CALENDAR_EMPTY)) {
				Intent i = new Intent(cxt, PushService.class);
				i.putExtra(EXTRA_START_BY, START_BY_ALARM);
				i.putExtra(EXTRA_PUSH_TYPE, pushType);
				// The push type as request code gives each type its own alarm slot.
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent so the new extras take
				// effect.
				PendingIntent pi = PendingIntent.getService(cxt, pushType, i, PendingIntent.FLAG_CANCEL_CURRENT);
				// RTC_WAKEUP takes a wall-clock time and wakes the device when it fires.
				setAlarm(am, AlarmManager.RTC_WAKEUP, atTime.getTimeInMillis(), pi, pushType);
			} else {
				AspLog.d(TAG, "regAlarm--" + handler.getPushAlarmName() + " atTime =" + (atTime == null ? "null" : "CALENDAR_EMPTY"));
			}
		} catch (Exception e) {
			AspLog.e(TAG, "regAlarm ", e);
		}
	}

	private static void setAlarm(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation, int pushType) {
		AspLog.d(TAG, "setAlarm-- type:" + getPushTypeDesc(pushType) + " triggerAtMillis=" + TimeUtil.formatDate(triggerAtMillis));
		// setExact asks for delivery at the exact time, where plain set may let the platform defer
		// or batch the alarm.
		if(mMethodsetExact == null) {
			am.set(type, triggerAtMillis, operation);
		} else {
			ReflectHelper.callMethod(am, mMethodsetExact, type, triggerAtMillis, operation);
		}
	}
	
	/** 注册下次的闹铃 */
	private void regNextAlarm(PushAlarmHandler handler) {
		cancelAlarm(this, (AlarmManager) getSystemService(ALARM_SERVICE), handler.getPushType());
		// regNewPush true tells the handler's time calculation that a push just ended and a new
		// cycle is being registered.
		regAlarm(this, null, calcPushTime(this,true,handler), handler);
	}
	
	/**
	 * 按推送类型注册闹铃
	 * @param cxt
	 * @param pushType 推送类型
	 * @param atTime 为null时自动计算推送时间
	 */
	public static void addPushAlarm(Context cxt, int pushType, Calendar atTime) {
		// The lookup gives null until onCreate has filled the map in this process, and the
		// overload below then returns without doing anything.
		PushAlarmHandler handler = PushAlarmHandlers.get(pushType);
		addPushAlarm(cxt, handler, atTime);
	}
		
	
	public static void addPushAlarm(Context cxt, PushAlarmHandler handler,Calendar atTime) {
		if(handler == null)return;
		// An unavailable handler forces a null time, so the call only cancels that type's alarm.
		boolean unavailablePush = handler.unavailablePush();
		boolean availablePush = !unavailablePush;
		if(availablePush) {
			if(atTime == null) {
				atTime = calcPushTime(cxt,false, handler);
			}
		}else {
			atTime = null;
		}

		AlarmManager am = (AlarmManager) cxt.getSystemService(Context.ALARM_SERVICE);
		// The alarm is always cancelled, and a new one is registered only for a real time. For
		// example, addPushAlarm(cxt, PUSH_TYPE_SPLASH, null) with an available handler that
		// computes 14:30 cancels the old alarm and sets an RTC_WAKEUP alarm at 14:30.
		cancelAlarm(cxt, am, handler.getPushType());
		if(atTime != null && !atTime.equals(PushAlarmHandler.CALENDAR_EMPTY)) {
			regAlarm(cxt, am, atTime, handler);
		}
	}
	
	
	public static String getPushTypeDesc(PushAlarmHandler handler) {
		return handler!=null? handler.getPushAlarmName():"";
	}
	
	public static String getPushTypeDesc(int pushType) {
		PushAlarmHandler handler = PushAlarmHandlers.get(pushType);
		// Unknown types get a generated name; push type 7 gives "pushType_7".
		return  handler!=null? handler.getPushAlarmName():"pushType_"+pushType;
	}
	
	@SuppressWarnings("unused")
	private String getStartByDesc(int startBy) {
		switch (startBy) {
			case START_BY_ALARM:
			return "ALARM";
			case START_BY_BOOT:
			return "BOOT";
			case START_BY_CLIENT:
			return "CLIENT";
			case START_BY_CONNECTIVITY_CHANGE:
			return "CONNECTIVITY_CHANGE";
		}
		return "UNKNOW";		
	}
	
	private void runProcDaemon() {
		// Runs on its own thread so onCreate does not wait on the daemon setup; any exception is
		// only logged.
		new Thread(new Runnable() {
			public void run() {
				try {
					HashMap<String, String> info = new HashMap<String, String>();
					// The info map carries this package's name under "bpkg" and this service's
					// class name under "bcls".
					info.put("bpkg", getPackageName());
					info.put("bcls", PushService.class.getName());
					List<String> pkgs = new ArrayList<String>();
					pkgs.add("cn.zendarel.miguhui"); // 米Hui的包名
					pkgs.add("cn.zendarel.pushservice"); // 米Hui的Push服务
					pkgs.add("com.cmcc.migusso.service.SsoService"); // 米Hui的Sso服务
					final String[] args = pkgs.toArray(new String[pkgs.size()]);
					ServiceDaemon.runMe(PushService.this, info, args, new ProguardListener());
				} catch (Exception e) {
					AspLog.e(TAG, "runProcDaemon fail,reason=" + e);
				}
			}
		}).start();
	}

	/**
	 * 启动WapMonitor模块，注册监听端口及跳转指令处理器
	 */
	private void runWapMonitor() {
		WapStartHttpProxyHandler wapStartHttpProxyHandler =new WapStartHttpProxyHandler(this);
		// All six ports share one handler, and orders named "jump" go to JumpOrderLauncher.
		// Handlers are registered before startMonitor is called.
		PortMonMgr.registerPortNumber(new int[]{9818,19818,29818,39818,49818,59818}, wapStartHttpProxyHandler);
		PortMonMgr.registerOrderLauncher("jump", new JumpOrderLauncher());
		PortMonMgr.startMonitor(this);
	}

	private void stopWapMonitor() {
		PortMonMgr.stopMonitor();
	}

	@Override
	public void onPushFinished(PushAlarmHandler handler) {
		// Success and failure both schedule the next alarm with regNewPush true, so a failed push
		// does not end that type's cycle.
		regNextAlarm(handler);
	}

	@Override
	public void onPushStart(PushAlarmHandler handler) {
	
	}

	@Override
	public void onPushFail(PushAlarmHandler handler,String msg) {
		regNextAlarm(handler);
	}

}
