/*
 * Collects app monitoring events (activity lifecycle timings, listener callbacks, method traces,
 * HTTP requests and app startup) and turns each into a string that is stored in a local database
 * or, when storage runs low, sent straight to a server. Start-up runs on the first instrumented
 * lifecycle call: it syncs the timer, loads configuration, opens the database, starts the
 * dispatcher thread and the CPU/memory and native HTTP collectors, and fetches server
 * configuration in the background. The dispatcher thread wakes every submit interval, packs
 * batches of up to 20 stored events into a device-info envelope and posts them form-encoded. A
 * successful send deletes the batch by its highest id, and a failed one purges records older than
 * the save interval. State is shared through static fields, among them the database handle, the
 * application context, the pending onCreate record, the native HTTP timing list with its lock, and
 * the new-user flag.
 */
package com.ixnodor.agent.app.mobile.events;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixnodor.agent.app.conf.ConfManager;
import com.ixnodor.agent.app.conf.MServerConfig;
import com.ixnodor.agent.app.intercept.InterceptHelper;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.AndroidCpuMemMonitor;
import com.ixnodor.agent.app.mobile.EventsHolder;
import com.ixnodor.agent.app.mobile.db.EventsDatasource;
import com.ixnodor.agent.app.mobile.db.MEvent;
import com.ixnodor.agent.app.mobile.g2.Ixnodor_trace;
import com.ixnodor.agent.app.mobile.g2.HttpNativeCollection;
import com.ixnodor.agent.app.mobile.g2.TransactionState;
import com.ixnodor.agent.app.mobile.g2.ViewHelper;
import com.ixnodor.agent.app.socket.SocketClient;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.client.HttpResponseException;

/**
 * A single instance runs as a low-priority daemon thread whose run loop submits stored events;
 * every other member is static and is called from instrumented app code.
 */
public class MobileDispatcher extends Thread{

	public static final String CRASH_DEFAULT = "-";

	/**
	 * 线程池的最大线程数
	 */
	public static final int        THREAD_POOL_COUNT = 5;
	/**
	 * Created once by mainActivityOnCreateCaughtException; dbinsert discards every event until it
	 * exists.
	 */
	private static MobileDispatcher mobileDispatcher = null;
	/**
	 * Opened during the first start; dbinsert and the submit loop both read it, and dbinsert drops
	 * events while it is null.
	 */
	public static EventsDatasource db = null;
	public static String uid = null;
	public static DeviceUuidFactory duf = null;
	/**
	 * Timer reading taken at SDK start; the main activity's onResume subtracts it from its own
	 * reading to build the startup record.
	 */
	public static long mainStartedMilli = 0;
	public static SessionObserver sessionObserver = null;

	/**
	 * Set by the static block below; native crash capture is started only when this is true.
	 */
	public static boolean isLoadLib = false;
	public static boolean isNativeCrashInit=false;
	public static boolean isCurlstart=false;
	/**
	 * Copied into each envelope's is_new. It is 0 at start when the marker file already exists,
	 * and it drops to 0 after the first successful send.
	 */
	public static int newUser=1;
	public static MServerConfig mServerConfig=null;

	//time to wait for native http/s collection before reading its data.
	public static final long   HTTP_SLEEP_TIME = 5000;
	
	//minimum available internal storage
	private static final long DISK_UNUSED_SIZE=5*1024*1024;
	
	// minimum available memory
	private static final long     MEM_UNUSED_SIZE  = 1024 * 1024;
	
	/**
	 * Becomes true at the end of the first start. It keeps the database, session observer,
	 * new-user check and startup event from being set up twice, and it stops later lifecycle
	 * entries from rerunning start-up.
	 */
	private static boolean created = false;

	/**
	 * setNewUser reads shared preferences and the package name through this context, so it must be
	 * set before the first successful send.
	 */
	public static Context mAPPContext=null;

	public static Activity currentActivity = null;

	public static AndroidCpuMemMonitor cpuMemMonitor = null;
	// oncreate monitor
	private static MViewController mc_oncreate = null;

	/**
	 * Runs once when the class loads; a missing native library is logged and leaves isLoadLib
	 * false instead of failing the class load, so the Java-side collection still works.
	 */
	static
	{
		try
		{
			System.loadLibrary("Ixnodor");
			isLoadLib=true;
			Log.e("[IXNODOR]","----"+"加载libIxnodor.so成功----");
		}
		catch (UnsatisfiedLinkError e)
		{
			isLoadLib=false;
			e.printStackTrace();
			Log.e("[IXNODOR]","---- 没有加载  libIxnodor.so ----");
		}
	}

	public void destroy()
	{
		EventsHolder.destory();
	}
	
	// 用于存放http curl 数据的列表
	public static List<MHttpNative> mHttpNative = new ArrayList<MHttpNative>();
	/**
	 * getHttpNativeInfo holds this lock while it scans mHttpNative and removes the matched entry.
	 */
	public static Object httpNativeLock=new Object();
	//fixed thead pools
	public static ExecutorService fixedThreadPool = null;
	// event: collect for user info
	private static MUserinfo user_info = null;
	/**
	 * Replaces any earlier user record. The record is posted only after the next successful event
	 * send, through sendUserInfo, which stamps it with the app key and device id first.
	 */
	public static void setCustomUserInfo(String user_id, Map<String, String> ext_user_info){
		user_info = new MUserinfo();
		user_info.id = user_id;
		user_info.ext_user_info = ext_user_info;
	}

	/**
	 * Time of the most recent lifecycle entry; insertActivityLifeCycleMethod measures durations
	 * from it, so enterActivityLifeCycleMethod has to run before each insert call.
	 */
	private  static long enter_time = 0;
	public static void enterActivityLifeCycleMethod(Activity act){
		// there is Insertion as follow contruct method, so need judge the first Activity.life.cycle
		if(!created){
			// The first lifecycle call runs the whole SDK start before enter_time is read, so the
			// start-up work is not counted in that activity's first duration.
			mainActivityOnCreateCaughtException(act);
		}
		enter_time = IxnodorTimer.getIxnodorTimeMilli();
	}
	/**
	 * Create thread pool, 5 threads
	 */
	public static void initThreadPool(){
		// Created on first need; later calls reuse the same pool.
		if(fixedThreadPool==null){
			fixedThreadPool = Executors.newFixedThreadPool(THREAD_POOL_COUNT);
		}
	}
	/**
	 * Pool task used when storage is low. It sends one event directly, and any exception is
	 * swallowed, so a failed send loses that event.
	 */
	public static class directThread implements Runnable{
		private String type;
		private String value;
		public directThread(String t,String v){
			type = t;
			value = v;
		}
		@Override
		public void run() {
			try
			{
				directSendData(type, value);
			}
			catch(Exception e)
			{
				// do nothing
			}
		}
	}
	
	/**
	 * Chooses where an event goes from free internal storage (5 MB threshold) and free memory (1
	 * MB threshold). Enough of both stores it; low storage with enough memory sends it at once on
	 * the pool; low memory drops it. For example, 3 MB storage and 10 MB memory takes the
	 * direct-send branch. Events arriving before the first start are dropped, and exceptions are
	 * swallowed.
	 */
	public static void dbinsert(String json,String type){
		if(mobileDispatcher==null)return;
		if(db == null)return;
		try {
			long oslen = EventsHolder.getAvailableInternalMemorySize();
			long memlen = EventsHolder.getAvailableMemSize();
			if(oslen >= DISK_UNUSED_SIZE){
				// Sufficient internal storage.
				if(memlen >= MEM_UNUSED_SIZE){
					//Sufficient internal storage and available memory. 
					//insert data into local storage
					db.insert(json,type);
					CLog.i("[IXNODOR]","Data is collected successfully.");
				}else{
					// Sufficient internal storage.
					// Not enough available memory.
					// Data will be dropped.
					CLog.w("[IXNODOR]", "There is not enough available memory.");
				}
			}else{
				if(memlen >= MEM_UNUSED_SIZE){
					CLog.w("[IXNODOR]", "There is not enough available internal storage.");
					CLog.i("[IXNODOR]", "Send data immediately.");
					// Not enough internal storage, but enough available memory.
					initThreadPool();
					// Send data immediately
					directThread dat = new directThread(type,json);
					fixedThreadPool.execute(dat);
				}else{
					CLog.w("[IXNODOR]", "There is not enough available memory and not enough available storage.");
					// Not enough internal storage and not enough memory.
					// Data will be dropped.
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Records one lifecycle call as a session event and, for onCreate, onStart and onStop, as a
	 * view record. onCreate only builds a pending record, which the following onStart completes
	 * and stores, so the pair yields one record. An onStart with no pending record, and every
	 * onStop, is stored alone with its own duration.
	 */
	public static void insertActivityLifeCycleMethod(final Activity act,boolean isMainActivity,String methodName){
		if(act == null)return;// leave out of account the situation
		if(methodName == null)return;

		String cName="";
		if(act.getClass().getName()!=null){
			// cName uses the slash-separated form for the session observer, while className keeps
			// dots for the view records.
			cName=act.getClass().getName().replace('.','/');
		}
		String className;
		if(act.getClass().getName()==null){
			 className="N";
		}else{
			className=act.getClass().getName();
		}
		// sessionObserver is created only during the first start, so this relies on
		// enterActivityLifeCycleMethod having run first.
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),isMainActivity,cName, methodName,enter_time);
		if(methodName.equals("onCreate")){
			currentActivity = act;
			if(null != mc_oncreate){
				mc_oncreate = null;
			}
			mc_oncreate = new MViewController();
			mc_oncreate.class_name=className;
			mc_oncreate.timestamp=enter_time;
			mc_oncreate.duration=IxnodorTimer.getIxnodorTimeMilli()-enter_time;
			// Durations are clamped to at least 1 ms, for example when the timer reading equals
			// enter_time.
			if(mc_oncreate.duration<=0)mc_oncreate.duration=1;
			mc_oncreate.view_class=className;
			mc_oncreate.view_class_raw=mc_oncreate.view_class;
			mc_oncreate.view_event=methodName;
			mc_oncreate.view_event_raw=methodName;
			mc_oncreate.method_name=methodName;
			mc_oncreate.page_name=act.getTitle()==null?"N":""+act.getTitle();
		}
		if(methodName.equals("onStart")){
			currentActivity = act;
			if(null != mc_oncreate ){
				// Measured from the onCreate entry to now, so onCreate entered at 1000 and onStart
				// reached at 1250 stores a duration of 250.
				mc_oncreate.duration=IxnodorTimer.getIxnodorTimeMilli()-mc_oncreate.timestamp;
				if(mc_oncreate.duration<=0)mc_oncreate.duration=1;
				CLog.i("[IXNODOR]","ViewController onStart method Data : "+mc_oncreate.toString());
				dbinsert(mc_oncreate.toString(),"nest_view_tracking");
				// Cleared so that a later onStart without a new onCreate builds its own record.
				mc_oncreate = null;
			}else{
				MViewController mc = new MViewController();
				mc.class_name=className;
				mc.timestamp=enter_time;
				mc.duration=IxnodorTimer.getIxnodorTimeMilli()-enter_time;
				if(mc.duration<=0)mc.duration=1;
				mc.view_class=className;
				mc.view_class_raw=mc.view_class;
				mc.view_event=methodName;
				mc.view_event_raw=methodName;
				mc.method_name=methodName;
				mc.page_name=act.getTitle()==null?"N":""+act.getTitle();
				CLog.i("[IXNODOR]","ViewController onStart method Data : "+mc.toString());
				dbinsert(mc.toString(),"nest_view_tracking");
			}


		}
		if(methodName.equals("onStop")){
					MViewController mc = new MViewController();
					mc.class_name=className;
					mc.timestamp=enter_time;
					mc.duration=IxnodorTimer.getIxnodorTimeMilli()-enter_time;
					if(mc.duration<=0)mc.duration=1;
					mc.view_class=className;
					mc.view_class_raw=mc.view_class;
					mc.view_event=methodName;
					mc.view_event_raw=methodName;
					mc.method_name=methodName;
					mc.page_name=act.getTitle()==null?"N":""+act.getTitle();

					CLog.i("[IXNODOR]","ViewController onStop method Data : "+mc.toString());
					dbinsert(mc.toString(),"nest_view_tracking");

		}
		// The startup record runs from mainStartedMilli, set at SDK start, to this onResume of the
		// main activity. Both ends are getIxnodorTimeMilli readings.
		if (isMainActivity)
		{
			if(methodName.equals("onResume"))
			{
				MStartup s = new MStartup();
				s.endMilli = IxnodorTimer.getIxnodorTimeMilli();
				s.startMilli=mainStartedMilli;
				s.durationMicro  = s.endMilli-s.startMilli;
				dbinsert(s.toString(),"nest_startups");
			}
		}
	}
	/**
	 * Keeps the application context of the first non-null activity; later calls change nothing.
	 */
	public static void initAppContext(final Activity act)
	{
		if(mAPPContext==null){
			if(act!=null){
				mAPPContext=act.getApplicationContext();
			}
		}
	}

	/**
	 * threadType is 0 when the calling thread's id is 1 and 1 for any other thread; the record is
	 * stored under type t.
	 */
	public static void insertCommonEvent(long start ,long dur ,String cname ,String mname ,String eventType)
	{
        MInteractionEvent me    = new MInteractionEvent();
        me.startTimeMilli       = start;
        me.durationTimeMilli    = dur;
        me.className            = cname;
        me.methodName           = mname;
        Thread th = Thread.currentThread();
        me.threadID             = "" + th.getId();
        me.threadName           = th.getName();
        me.threadType           = (th.getId() == 1) ? 0 : 1;
        me.eventType            = eventType;
        dbinsert(me.toString(),"t");
	}
		
	/**
	 * Returns the first text found among the direct children, trying getText and then getTitle by
	 * reflection. Children without either method, or whose value is not a String, are skipped.
	 * Only one level is searched, and null is returned when no child yields text.
	 */
	private static String drillComponents(ViewGroup group){
		String rtn = null;
		for(int i=0;i<group.getChildCount();i++)
		{
			Object child = group.getChildAt(i);
			Method m = null;
			try
			{
				// findMethod walks up the superclasses, so an inherited getText is found; a null
				// result makes invoke throw, and the catch absorbs it.
				m = findMethod(child.getClass(),"getText",null);
				rtn=(String)m.invoke(child,null);
			}
			catch(Exception e)
			{
			}
			if(rtn==null){
				try
				{
					m = findMethod(child.getClass(),"getTitle",null);
					rtn=(String)m.invoke(child,null);
				}
				catch(Exception e)
				{
				}
			}
			if(null != rtn){
				return rtn;
			}
		}
		return null;
	}
	/**
	 * Builds a user event for a listener callback. The label comes from the view's own getText or
	 * getTitle, then from its children or from a ViewGroup second argument, falling back to N. The
	 * event becomes the global last event, whose tag later HTTP records copy, and it is stored as
	 * nest_event_tracking.
	 */
	public static void monitorListener(List<Object> args,String className,String methodName,String interfacename){
		String page_name = null;
		String parentView = "N";
		View view = ViewHelper.getCurrentView(args, interfacename);
		if(view!=null){
			String vid="";
			try{
				vid=""+view.getId();
			}catch(Exception e){
			}
			Method m = null;
			try
			{
				m = findMethod(view.getClass(),"getText",null);
				page_name=(String)m.invoke(view,null);			
			}
			catch(Exception e)
			{
			}

			if(null == page_name){
				try
				{
					m = findMethod(view.getClass(),"getTitle",null);
					page_name=(String)m.invoke(view,null);
				}
				catch(Exception e)
				{
				}
			}
		
			if(null == page_name){
				if (view instanceof ViewGroup)
				{
					page_name = drillComponents((ViewGroup) view);
				}else if(args.size()>1){
					Object secondArg = args.get(1);
					if (secondArg instanceof ViewGroup)
					{
						page_name = drillComponents((ViewGroup) secondArg);
					}
				}
			}

			if(null == page_name){
				page_name="N";
			}

			//get superview
			try
			{
				m = findMethod(view.getClass(),"getParent",null);
				// A null parent makes getClass throw, which leaves parentView as N.
				parentView=m.invoke(view,null).getClass().getName();
			}
			catch(Exception e)
			{
			}

			MUserEvent me = new MUserEvent();
			me.event_type        = methodName;
			me.event_type_raw    = methodName;
			me.timestamp         = IxnodorTimer.getIxnodorTimeMilli();
			me.action_name       = methodName;
			me.action_name_raw   = methodName;		
			me.action_tile       = page_name;
			me.action_tile_raw   = page_name;
			// An unlabeled view is tagged with the callback's method name instead, so the tag is
			// never N.
			me.event_tag =  page_name.equals("N") ? methodName : page_name;
			me.event_tag_raw    = me.event_tag;
			// Each later HTTP record copies this tag into event_tag_raw until the next listener
			// event replaces it.
			MUserEvent.globalEventTag = me.event_tag_raw;
			me.sender_name       = view.getClass().getName();
			me.sender_name_raw   = me.sender_name;		
			me.superview_name    = parentView;
			me.superview_name_raw= parentView;
			String cname = "";
			if(className == null){
				cname="";
			}else{
				// Turns slash-separated class names into dotted form; a null className gives an
				// empty target.
				cname = className.replace("/",".");
			}
			me.target_name       = cname;
			me.target_name_raw   = me.target_name;
			MUserEvent.globalUserEvent=me;

			// When recording is switched on in configuration, a screenshot of the view is taken on
			// its own thread and queued to the socket client with an end marker appended, so the
			// callback does not wait for the capture.
			if (ConfManager.mrecord.isRecord)
			{
				final MActionRecord mar = new MActionRecord();
				mar.event_class=className;
				mar.event_method=methodName;
				mar.event_text=page_name;
				try{
				    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try{
				                mar.img_data = ViewHelper.getScreenImage(view);
				                String sendData = mar.toString() + "<IXNODOR_END>";
				                SocketClient.getInstance().addListData(sendData);
				            } catch (Exception e){
                            }
                        }
                    }).start();
                } catch (Exception e){
                }
			}
			CLog.i("[IXNODOR]","MonitorListener Data : "+me.toString());
			dbinsert(me.toString(),"nest_event_tracking");
		}
	}


	/**
	 * Reuses the factory across calls but reads the device id again on each call.
	 */
	private static void initUUID(Context act){
		if(duf == null){
			duf = new DeviceUuidFactory(act);
		}
		uid = duf.getDeviceUuid().toString();
	}


	/**
	 * Looks for a declared method on klass and, on failure, retries on each superclass in turn, so
	 * both private and inherited methods are found; returns null once the hierarchy runs out. A
	 * null parameterTypes means a method with no parameters.
	 */
	@SuppressWarnings({"rawtypes"})
	private static Method findMethod(Class klass,String mn,Class[] parameterTypes)
	{
		try{
			if(klass == null){
				return null;
			}
			return klass.getDeclaredMethod(mn,parameterTypes);
		}catch(Exception e){
			return findMethod(klass.getSuperclass(),mn,parameterTypes);
		}
	}

	/**
	 * Starts the SDK, and the order of steps matters. Configuration and server config must exist
	 * before initNativeCrashAndCurl reads them. The database and session observer must exist
	 * before the startup event and the session entry. mainStartedMilli is taken here so the main
	 * activity's onResume can measure startup. The thread-starting block runs only once, and the
	 * database block runs only while created is false.
	 */
	public static void mainActivityOnCreateCaughtException(final Activity act)
	{	
//		synec time multithreading.
		Thread synec = new Thread(){
			public void run(){
				// Syncs the timer in the background, so readings taken before it finishes may not
				// be synced.
				if(!IxnodorTimer.isSynecd()){
					IxnodorTimer.synceIxnodorTime();
				}
			}
		};
		synec.start();

		initAppContext(act);
		//init all configs, get assets configs
		ConfManager.init(act.getApplicationContext().getAssets());
		mServerConfig = new MServerConfig(act.getApplicationContext());
		mServerConfig.getSharedPreference();
		EventsHolder.act = act.getApplicationContext();
		//new a dispatch, submits events
		if(mobileDispatcher == null){
			mobileDispatcher = new MobileDispatcher();
			mobileDispatcher.setDaemon(true);
			mobileDispatcher.setPriority(Thread.MIN_PRIORITY);
			mobileDispatcher.start();
			//monitor cpu/mem info
			AndroidCpuMemMonitor CPUMonitor = new AndroidCpuMemMonitor();
			CPUMonitor.setDaemon(true);
			CPUMonitor.start();
			//get url of http/s infomation
			HttpNativeCollection hnc = new HttpNativeCollection();
			hnc.setDaemon(true);
			hnc.start();
		}

		initUUID(act.getApplicationContext());

		mainStartedMilli = IxnodorTimer.getIxnodorTimeMilli();
		if(!created)
		{
			//new a instance of EventsDatasource, used to manipulate data base 
			db = new EventsDatasource(act.getApplicationContext());
			db.open();
			//new a SessionObserver instance,manipute session info
			sessionObserver = new SessionObserver();
			File directory = Environment.getExternalStorageDirectory();
			// A marker file named after the package on external storage marks a returning user. If
			// present, the user is not new; if absent, it is created holding 1 and the user counts
			// as new. When external storage is missing or the write fails, the shared-preference
			// value decides, defaulting to 1.
			if(directory.exists()){
				File file =new File(directory+"/"+act.getApplicationContext().getPackageName()+".txt");
				if(file.exists()){
					newUser=0;
				}else{
					try
					{
						FileOutputStream fos = new FileOutputStream(directory+"/"+act.getApplicationContext().getPackageName()+".txt");
						fos.write("1".getBytes());
						fos.close();
						newUser = 1 ;
					}
					catch(Exception e)
					{
						SharedPreferences sp = act.getApplicationContext().getSharedPreferences("newUser", Context.MODE_PRIVATE);
						newUser = sp.getInt("newUser", 1);
					}
				}
			}else{
				SharedPreferences sp = act.getApplicationContext().getSharedPreferences("newUser", Context.MODE_PRIVATE);
				newUser = sp.getInt("newUser", 1);
			}
			//----------------native crash friendly
			InterceptHelper.handleException();
			// Works from the stored server configuration; getServerConfig calls it again once the
			// fresh configuration arrives.
			initNativeCrashAndCurl();
			//add startup event
			MUserEvent ue = new MUserEvent();
			ue.timestamp = mainStartedMilli;
			ue.target_name = "StartupPage";
			ue.target_name_raw="StartupPage";
			ue.event_tag = "Startup";
			ue.event_tag_raw="Startup";
			// Written straight to the database, so the startup event skips dbinsert's storage and
			// memory checks.
			db.insert(ue.toString(),"nest_event_tracking");
		}
		sessionObserver.addActivityLifecycleEvent(act.getApplicationContext(),true,act.getClass().getName(), "onCreate",IxnodorTimer.getIxnodorTimeMilli());
		
		// Fetches server configuration in the background only when an app key is configured; the
		// request carries the app version, or the text null when none is known, and a timestamp in
		// seconds.
		Thread synecConfig = new Thread(){
			public void run(){
				String appkey = ConfManager.mappInfo.appKey;
				if(appkey!=null&&!appkey.equals("")){
					MConfigRequest mcr = new MConfigRequest();
					mcr.appKey=appkey;
					String ver = EventsHolder.versionName();
					mcr.appVer=ver==null?"null":ver;
					mcr.timestamp=IxnodorTimer.getIxnodorTimeMilli()/1000;
					getServerConfig(mcr.toString());
				}
			}
		};
		synecConfig.start();
		
		created = true;
		CLog.i("[IXNODOR]","IXNODOR SDK Started!");
		
	}

	/**
	 * Called both at start-up and after the server configuration arrives. The flags keep each
	 * collector starting at most once. Native crash capture also needs libIxnodor to have
	 * loaded.
	 */
	synchronized public static void initNativeCrashAndCurl(){
			if(isLoadLib){
				if(mServerConfig!=null){
					if(mServerConfig.isOpenCrash&&!isNativeCrashInit){
						CLog.d("[IXNODOR]","Crash collector is start.");
						LoadLibNativeCrash.nativeInit();
						isNativeCrashInit=true;
					}
				}
			}
			//--------curl----------------
			if(mServerConfig!=null&&mServerConfig.isOpenCurl&&!isCurlstart){
				CLog.d("[IXNODOR]","Curl collector is start.");
				CurlInfoCollection cinfo = new CurlInfoCollection();
				cinfo.start();
				isCurlstart=true;
			}
	}

	/**
	 * Converts a method trace into an interaction record whose duration is exit time minus enter
	 * time, stored under type t.
	 */
	public static void insetInteractionEvent(Ixnodor_trace trace){
		MInteractionEvent mi = new MInteractionEvent();
		mi.startTimeMilli=trace.enterTimeMilli;
		mi.durationTimeMilli=trace.exitTimeMilli-mi.startTimeMilli;
		mi.threadType=trace.threadType;
		mi.threadID=""+trace.threadId;
		mi.threadName=trace.threadName;
		mi.className=trace.className;
		mi.methodName=trace.methodName;
		mi.eventType=trace.eventType;
		dbinsert(mi.toString(),"t");
	}	
	/**
	 * Hands the work to the pool, because insertHttp sleeps five seconds before it stores
	 * anything.
	 */
	public static void insertHttpEvent(final TransactionState transactionState){
		Runnable r  = new Runnable(){
			@Override
			public void run() {
				insertHttp(transactionState);
			}	
		};
		initThreadPool();
		fixedThreadPool.execute(r);
	}
	/**
	 * Builds a request record for a completed transaction; a status of 400 or higher marks it as
	 * an HTTP error carrying that status. It then sleeps HTTP_SLEEP_TIME so the native timing for
	 * the same request can arrive, merges that timing, and stores the record under requests. Each
	 * call holds a pool thread for at least five seconds.
	 */
	public static void insertHttp(TransactionState transactionState){
		MRequest req = new MRequest();
		req.url=transactionState.getUrl();
		req.domain=StringUtil.getDomain(req.url);
		req.httpMethod=transactionState.getHttpMethod();
		req.execute_time=transactionState.startTimeMicro;
		// The current timer reading minus the transaction's start value, cast to int.
		req.response_time=(int)(IxnodorTimer.getIxnodorTimeMilli()-transactionState.startTimeMicro);
		req.ixnodor_request_info=transactionState.IXNODOR_REQUEST_INFO;
		req.request_trace=transactionState.getRequestTrace();
		req.request_id=transactionState.getRequestID();
		req.http_body=transactionState.getHttpBody();
		if(null != transactionState.getTransactionData()){
			req.receive=(int)transactionState.getTransactionData().getBytesReceived();
			req.send=(int)transactionState.getTransactionData().getBytesSent();
			req.first_packet_time=(long)transactionState.getTransactionData().getTime();
		}
		if(transactionState.getStatusCode()>=400){
			req.error_code=""+transactionState.getStatusCode();
			req.error_type="http";
			req.is_error=1;
		}
		// Ties the request to the last user event; before any listener event it is attributed to
		// Startup.
		req.event_tag_raw = MUserEvent.globalEventTag==null?"Startup":MUserEvent.globalEventTag;
		//wait for native http/s completed.
		try {
			Thread.sleep(HTTP_SLEEP_TIME);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		getHttpNativeInfo(req);
		CLog.i("[IXNODOR]","HTTP Data : "+req.toString());
		dbinsert(req.toString(),"requests");
	}
	public static void insertHttpEvent(final TransactionState transactionState,final Exception t){
		Runnable r  = new Runnable(){
			@Override
			public void run() {
				insertHttp(transactionState,t);
			}	
		};
		initThreadPool();
		fixedThreadPool.execute(r);
	}
	/**
	 * Marks the request done and classifies the failure. An HttpResponseException or a positive
	 * error code counts as an HTTP error only when the status is 400 or more, and otherwise
	 * is_error stays 0. Any other exception counts as a network error. Unlike the success path,
	 * this one cuts the domain down to scheme and host.
	 */
	public static void insertHttp(TransactionState transactionState, Exception t){
		MRequest req = new MRequest();
		req.done = true;
		req.url=transactionState.getUrl();
		req.domain=StringUtil.getDomain(req.url);
		req.httpMethod=transactionState.getHttpMethod();
		req.execute_time=transactionState.startTimeMicro;
		req.response_time=(int)(IxnodorTimer.getIxnodorTimeMilli()-transactionState.startTimeMicro);
		req.ixnodor_request_info=transactionState.IXNODOR_REQUEST_INFO;
		req.request_trace=transactionState.getRequestTrace();
		req.request_id=transactionState.getRequestID();
		req.http_body=transactionState.getHttpBody();
		if(null != transactionState.getTransactionData()){
			req.receive=(int)transactionState.getTransactionData().getBytesReceived();
			req.send=(int)transactionState.getTransactionData().getBytesSent();
			// Here the first-packet time is the transaction data's timestamp minus the start
			// value, not the data's own time as in the success path.
			req.first_packet_time=(transactionState.getTransactionData().getTimestamp()-transactionState.startTimeMicro);
		}
		req.is_error=0;
		if((t instanceof HttpResponseException)||transactionState.getErrorCode()>0){
			if(transactionState.getStatusCode()>=400){
				req.is_error=1;
				req.error_code=""+transactionState.getStatusCode();
				req.error_type="http";
			}
		}else{
			networkErrorEnum(req,t);
			req.is_error=1;
			req.error_type="network";
		}

		req.event_tag_raw = MUserEvent.globalEventTag==null?"Startup":MUserEvent.globalEventTag;
		domain(req);
		//wait for native http/s completed.
		try {
			Thread.sleep(HTTP_SLEEP_TIME);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		getHttpNativeInfo(req);
		CLog.i("[IXNODOR]","Error HTTP Data : "+req.toString());
		dbinsert(req.toString(),"requests");
	}
	/**
	 * Takes the first native timing entry whose DNS start, converted to timer milliseconds, is
	 * later than the request's execute_time and whose URL shares the request's domain. It copies
	 * the DNS, TCP and SSL durations, replaces first_packet_time only when the native value is
	 * positive, and removes the entry so that it is matched once.
	 */
	public static void getHttpNativeInfo(MRequest req){
		String url = req.url;
		// An unlocked size check skips the lock when nothing is queued; the scan below reads the
		// size again under the lock.
		if(mHttpNative.size()>0){
			synchronized(httpNativeLock){
				for(int index = 0 ; index < mHttpNative.size(); index++){
					MHttpNative mhn = mHttpNative.get(index);
					if(IxnodorTimer.getIxnodorTimeMilli(mhn.dnsStartTime) > req.execute_time){
						if(StringUtil.hasDomain(req.url,mhn.url)){
							req.dnsDuration = mhn.dnsdur;
							req.tcpDuration = mhn.tcpdur;
							req.sslDuration = mhn.ssldur;
							if(mhn.firstdur>0){
								req.first_packet_time= mhn.firstdur;
							}
							// The loop breaks right after the removal, so the shifted indices are
							// never visited.
							mHttpNative.remove(index);
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * The record keeps the exception's simple class name as its error_code, for example
	 * SocketTimeoutException, because that assignment runs after the type checks.
	 */
	private static void networkErrorEnum(MRequest req, Exception e){
		if(e instanceof BindException){
			req.error_code="51";
		}else if(e instanceof ConnectException) {
			req.error_code="52";
		}else if(e instanceof HttpRetryException){
			req.error_code="53";
		}else if(e instanceof MalformedURLException){
			req.error_code="54";
		}else if(e instanceof NoRouteToHostException){
			req.error_code="55";
		}else if(e instanceof PortUnreachableException){
			req.error_code="56";
		}else if(e instanceof ProtocolException){
			req.error_code="57";
		}else if(e instanceof SocketException){
			req.error_code="58";
		}else if(e instanceof SocketTimeoutException){
			req.error_code="59";
		}else if(e instanceof UnknownHostException){
			req.error_code="60";
		}else if(e instanceof UnknownServiceException){
			req.error_code="61";
		}else if(e instanceof SSLException){
			req.error_code="62";
		}else if(e instanceof SSLHandshakeException){
			req.error_code="63";
		}else if(e instanceof SSLKeyException){
			req.error_code="64";
		}else if(e instanceof SSLPeerUnverifiedException){
			req.error_code="65";
		}else if(e instanceof SSLProtocolException){
			req.error_code="66";
		}else if(e instanceof FileNotFoundException){
			req.error_code="67";
		}
		req.event_tag_raw = MUserEvent.globalEventTag==null?"Startup":MUserEvent.globalEventTag;
		req.error_code=e.getClass().getSimpleName();
	}

	private static void domain(MRequest req){
		try{
			int p = req.url.indexOf("/");
			int p2= req.url.indexOf("/",p+2);
			req.domain=req.url.substring(0,p2);
		}catch(Exception e){
			
		}
	}

	/**
	 * Adds up to limit stored events to the envelope, each under its own type, and returns the
	 * largest id, or 0 when there are none; immediateSendData passes that id to the delete call
	 * after a successful send.
	 */
	private static long prepareForSubmit(MBasic b,int limit){
		long rtn = 0;
		List<MEvent> events =db.getEvents(limit);
		if(events.size()>0){
			for(int i=0;i<events.size();i++){
				MEvent e = events.get(i);
				if(e.get_id()>rtn){
					rtn=e.get_id();
				}
				String type = e.getType();
				b.addList(b,type,e.getEvent());
			}
			return rtn;
		}
		return rtn;
	}

	/**
	 * Sends batches of 20 back to back while each send succeeds and at least 20 events were
	 * pending; for example, 45 pending gives sends of 20, 20 and then 5, after which the loop
	 * waits again. Exceptions are printed and the loop goes on, so the thread does not exit.
	 */
	public void run()
	{	
		while (true)
		{
			try {
				// The submit interval is configured in seconds and converted to milliseconds here.
				Thread.currentThread().sleep(1000*ConfManager.mgeneral.getSubmitIntervalSeconds());
				if(EventsHolder.getAvailableMemSize()>=MEM_UNUSED_SIZE){
					boolean bl = true;
					// keep sending while a full batch was submitted successfully.
					while(bl){ 
						bl = false;
						int count = db.getEventsCount();
						if(count > 0){
							// If fewer events than one batch were pending, there is nothing more to send right now.
							if(immediateSendData() && count>= 20){
								bl = true; 
							}
						}
					}
				}else{
					CLog.w("[IXNODOR]", "There is not enough available memory.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when nothing was pending or the send succeeded, and false only after a failed
	 * send.
	 */
	public static boolean immediateSendData(){
		boolean isOK = true;
			// Acquisition of local device information
			MBasic b = EventsHolder.collectInfo();
			b.is_new = newUser;
			// Obtain the local database data, prepare for sending
			long t = prepareForSubmit(b,20);
			if(t>0L){
				b.is_tracking = true;
				// start sending data into server, if successful, then clear the data in local data.
				// If failure, drop local data older than the save interval.
				if(send(b))
				{
					// After a successful send the user also stops counting as new, and any pending
					// custom user info is posted.
					db.deleteCommentsById(t);
					setNewUser();
					sendUserInfo();
				}else{
					CLog.w("[IXNODOR]","Failed to send data.");
					isOK = false;
					// Records older than the save interval are dropped, so failed batches cannot
					// pile up forever, while newer ones stay for the next attempt.
					db.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli()-(1000*ConfManager.mgeneral.getSaveIntervalSeconds()));
				}
			}
		return isOK;
	}
	
	/**
	 * Sends a single event without touching the database; a null or empty value is only logged and
	 * still returns true.
	 */
	public static boolean directSendData(String type,String value){
		boolean isOK = true;
		if(value == null){
			CLog.w("[IXNODOR]", "Data content is empty.");
		}else if(value.equals("")){
			CLog.w("[IXNODOR]", "Data content is empty.");
		}else{
			// Acquisition of local device information
			MBasic b = EventsHolder.collectInfo();
			b.is_new = newUser;
			b.addList(b,type,value);
			b.is_tracking = true;
			// start sending data into server
			if(send(b))
			{
				setNewUser();
				sendUserInfo();
			}else{
				CLog.w("[IXNODOR]","Failed to send data.");
				isOK = false;
			}
		}
		return isOK;
	}
	
	
	/**
	 * Runs after each successful send. When the marker file exists it already marks later starts
	 * as returning, so nothing is written; otherwise the preference is set to 0. The in-memory
	 * flag drops to 0 in both cases.
	 */
	private static void setNewUser(){
		if(newUser==1){
			File directory = Environment.getExternalStorageDirectory();
			if(directory.exists()){
					File file =new File(directory+"/"+mAPPContext.getPackageName()+".txt");
					if(!file.exists()){
						SharedPreferences sp = mAPPContext.getSharedPreferences("newUser", Context.MODE_PRIVATE);
						sp.edit().putInt("newUser", 0).commit();
					}
			}else{
				SharedPreferences sp = mAPPContext.getSharedPreferences("newUser", Context.MODE_PRIVATE);
				sp.edit().putInt("newUser", 0).commit();
			}
			newUser=0;
		}
	}

	/**
	 * A failed post leaves done unset, so the next successful event send tries again, and once
	 * done is set the record is not posted again.
	 */
	private static void sendUserInfo(){
		if(user_info != null){
			user_info.app_key = ConfManager.mappInfo.appKey;
			user_info.uid = uid;
			if(!user_info.done)user_info.done = sendUserInfo(user_info.toString());
		}
	}
	private static boolean sendUserInfo(String userinfo){
		boolean isOK = true;
		try
		{
			// Uses a 3-second connect timeout; the response body is read to the end and discarded,
			// since only the absence of an exception counts as success.
			URL urlServlet = new URL(ConfManager.mappInfo.userInfo);
		    HttpURLConnection conn = (HttpURLConnection)urlServlet.openConnection();
		    conn.setRequestMethod("POST");
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    conn.setConnectTimeout(3*1000);
		    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			  
		    OutputStream os = conn.getOutputStream();
		    BufferedOutputStream bos = new BufferedOutputStream(os);
		    bos.write(userinfo.getBytes());
		    bos.flush();
		    bos.close();
		    os.close();
		    InputStream is  = conn.getInputStream();
		    while( is.read() != -1){	
		    }
		    is.close();
	    	conn.disconnect();
			CLog.i("[IXNODOR]", "[IXNODOR] User info is submitted successfu.\r\n" + userinfo+"===>>");
		}
		catch (Exception e)
		{
			isOK=false;
			e.printStackTrace();
		}
		return isOK;
	}
	
	/**
	 * Posts the config request, reads the reply in 128-byte chunks into one string, and hands it
	 * to mServerConfig.parse. It then reruns initNativeCrashAndCurl so collectors enabled by the
	 * new configuration start at once. On any exception it returns false and the collectors keep
	 * the earlier configuration.
	 */
	private static boolean getServerConfig(String config){
		try
		{
			boolean isOK = true;
			URL urlServlet = new URL(ConfManager.mappInfo.configUrl);
			HttpURLConnection conn = (HttpURLConnection)urlServlet.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(8*1000);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	 
			OutputStream os = conn.getOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
			bos.write(config.getBytes());
			bos.flush();
			bos.close();
			os.close();
			InputStream is  = conn.getInputStream();
			byte[] b = new byte[128];
			StringBuilder sb = new StringBuilder();
			while(true){
				int c = is.read(b);
				if(c==-1)break;
				sb.append(new String(b,0,c));
			}
			if(mServerConfig!=null){
				mServerConfig.parse(sb.toString());
			}
			
			is.close();
			conn.disconnect();
			initNativeCrashAndCurl();
			return isOK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The envelope string is URL-encoded and sent as the single form field rumData. Success means
	 * the response stream was read to the end without an exception, and a null connection from
	 * getConn returns false.
	 */
	private static boolean send(MBasic b)
	{
		boolean isOK = false;
		HttpURLConnection conn = getConn();
		if(conn != null){
			try {
				OutputStream os = conn.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(os);
				bos.write(("rumData="+URLEncoder.encode(b.toString())).getBytes());
				bos.flush();
				bos.close();
				os.close();
				InputStream is  = conn.getInputStream();
				while( is.read() != -1){
				}
				is.close();
				conn.disconnect();
				CLog.i("[IXNODOR]","Data is submitted successfully.");
				CLog.i("[IXNODOR]","Data Info : "+b.toString());
				isOK = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isOK;
	}
	
	/**
	 * Opens a POST connection to the configured data URL with a 3-second connect timeout; if the
	 * URL or the open call fails, null is returned.
	 */
	private static HttpURLConnection getConn(){
		HttpURLConnection connection = null;
	    try
	    {
	    	URL urlServlet = new URL(ConfManager.mappInfo.dataURL);
		    connection = (HttpURLConnection)urlServlet.openConnection();
		    connection.setRequestMethod("POST");
		    connection.setDoInput(true);
		    connection.setDoOutput(true);
		    connection.setUseCaches(false);
		    connection.setConnectTimeout(3*1000);
		    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
		return connection;
	}
	
	/**
	 *
	 * @param b   b
	 * @param jsonPropName event type
	 * @param list  list of string ,value of / type.
	 * @return long
	 */
	private static long prepareForSubmit(MBasic b,String jsonPropName,List<String> list){
		// Appends every stored event of one type to list and returns the largest id among them, or
		// 0 when there are none.
		long rtn = 0;
		List<MEvent> events =db.getEventsByType(jsonPropName);
		for(MEvent e : events){
			list.add(e.getEvent());
			if (e.get_id()>rtn)
			{
				rtn = e.get_id();
			}
		}
		return rtn;
	}

	/**
	 * Does nothing until the first start has created sessionObserver.
	 */
	public static void updateSessionTime(){
		if(sessionObserver!=null){
			sessionObserver.updateTime();
		}
	}
}
