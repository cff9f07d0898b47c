/*
 * A base activity whose lifecycle work depends on MIITAgreement.checkSignedContract. While the
 * agreement is unsigned, onCreate, onPostCreate, onPause, onDestroy and onActivityResult stop
 * right after the superclass call, and onResume stops once the title is set. Once it is signed,
 * registered IActivityObserver instances hear of create, resume, pause and destroy. onPostCreate
 * attaches a network listener to the mainHandler built in onCreate. That listener flips
 * networkReady and calls onNetworkAvailable or onNetworkUnavailable, and on a CMCC network it
 * first polls through CmccPollTask until CmccUtil reports a login. On the first activity, the back
 * key exits only on a second press within three seconds, unless the SHOW_QUIT_DIALOG extra is
 * false.
 */
package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import elmero.agreement.MIITAgreement;
import elmero.uiframe.item.BaseMenuItemData;
import elmero.uiframe.util.CmccUtil;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;
import elmero.util.NetworkManager;
import elmero.util.ThreadUtil;
import elmero.util.Utils;

public class FrameActivity extends TitleBarActivity
{
	public static final String IS_ROOT_KEY = "elmero.uiframe.isrootactivity";
	public static final int DEFAULT_NAVLEVEL = 1; 
	public static final String NAVIGATE_LEVEL = "elmero.uiframe.applevel";
	public static final String SHOW_HISTORY = "elmero.uiframe.shohistory";
	/**
	 * Boolean intent extra read in onKeyDown; it defaults to true, and false lets one back press
	 * exit the first activity.
	 */
	public static final String SHOW_QUIT_DIALOG = "elmero.showquitdialog";
	
	/**
	 * Replaced in onCreate by the runtime subclass name plus "(Frame)", so log lines name the
	 * concrete activity.
	 */
	String logTag = FrameActivity.class.getSimpleName();
	protected static final String TAG_PRELOGIN = "pre_login";
	protected static final String TAG_POSTLOGIN = "post_login";

	/**
	 * Built in onCreate on the main looper, and only on the signed path; it delivers network
	 * callbacks and CmccPollTask retries.
	 */
	Handler mainHandler;	
	/**
	 * Set only when onNetworkAvailable is delivered and cleared on loss, so each available or
	 * unavailable transition is reported once.
	 */
	boolean networkReady = false;
	private long lastBackPressTime = 0;
	NetworkManager.NetworkConnectivityListener networkListener = null;
	/**
	 * Null whenever no observer is registered; register creates it lazily and unregister resets it
	 * when the last one leaves.
	 */
	private List<IActivityObserver> activityObservers;
	private PreferenceManager.OnActivityResultListener activityResultListener;
	/**
	 * The three task fields are created on first use and reused on later lifecycle calls.
	 */
	private Runnable firstActivityTask = null;
	private Runnable resumeTask = null;
	private Runnable pauseTask = null;
	
	/**
	 * Native method, called as the last step of onCreate on the signed path.
	 */
	private native void onAfterCreate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		logTag = getClass().getSimpleName() + "(Frame)";
		if(!MIITAgreement.checkSignedContract(this)){			
			super.onCreate(savedInstanceState);
			return;
		}else{
			isFirstActivity();		
			super.onCreate(savedInstanceState);			
			// The handler must exist before onPostCreate registers the network listener, which
			// posts onto it.
			mainHandler = new Handler( getMainLooper() );
			if(AspLog.isPrintLog)AspLog.d(logTag," OnCreate savedInstanceState="+savedInstanceState);			
			if(firstActivityTask == null){
				firstActivityTask = new FirstActivityResetTask();
			}
			// Runs on a ThreadUtil worker and only logs when this activity counts as task root.
			ThreadUtil.queueWork(firstActivityTask);
			onAfterCreate();
		}
	}
	
	/** 
	 * 仅在已签署协议时才允许使用网络
	 */
	@Override
	public boolean canUseNetwork(){
		return MIITAgreement.checkSignedContract(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(!MIITAgreement.checkSignedContract(this))return;
		ArrayList<IActivityObserver> tmpList = null;
		// Observers are copied under the activity lock and called outside it, so a callback can
		// register or unregister without disturbing the loop; a throwing observer is logged and
		// the rest still run.
		synchronized (this) {
			if(activityObservers!=null){
				 tmpList = new ArrayList<IActivityObserver>();
				 for(IActivityObserver o:activityObservers){
					tmpList.add(o);
				 }
			}
		}
		if(tmpList!=null){
			for(IActivityObserver o:tmpList){
				try {
					o.onActivityCreate(this);
				} catch (Exception e) {					
					AspLog.w(logTag, "call ActivityObserver.onActivityCreate fail,reason="+e);
				}
			}
		}

		// Registered at most once per instance and stopped in onDestroy.
		if (networkListener == null) {
			if(AspLog.isPrintLog)AspLog.i(logTag, "registerNetworkConnectivityListener class="
					+ getClass().getSimpleName());
			networkListener = new NetworkManager.NetworkConnectivityListener(this);
			networkListener.registerHandler(mainHandler, new NetworkManager.NetworkChangedNotifier() {				
				private FrameActivity activity = FrameActivity.this;
				private CmccPollTask pollTask ;
				@Override
				public final void onNetworkChanged(NetworkManager.NetworkConnectivityListener listener, NetworkInfo ni) {
					if(AspLog.isPrintLog)AspLog.i(activity.logTag, 
							"call onNetworkChanged class="+activity.getClass().getSimpleName()+",avail="+activity.networkReady + ",ni=" + ni);
					if(activity.networkListener.isNetworkAvailable()){
						// Reacts only to the change from not ready, so repeated "available"
						// broadcasts while ready do nothing.
						if(!activity.networkReady){
							// On a non-CMCC network the activity is marked ready and notified at
							// once.
							if(!NetworkManager.isCMCCNetwork(activity)){
								activity.networkReady = true;
								if(AspLog.isPrintLog)AspLog.i(activity.logTag, "call onNetworkAvailable class="+activity.getClass().getSimpleName());
								NetworkInfo info = NetworkManager.getActiveNetworkInfo(activity);
								if (!activity.isChild() && activity.canUseNetwork()) {
									NetworkManager.getActiveNetworkInfo(activity);
								}
								activity.onNetworkAvailable(info);
							}else{//如果判断是移动网络则需要启动轮询,检测是否已经弹出登录界面
								if(AspLog.isPrintLog)AspLog.i(activity.logTag, "Detected CMCC,start to polling CMCC state");
								// One poll task per notifier is reused; the first check runs 500
								// ms later.
								if(pollTask == null){
									pollTask = activity.new CmccPollTask();
								}
								activity.mainHandler.postDelayed(pollTask , 500);
							}
						}
					}else{
						// Losing connectivity clears both networkReady and the shared CMCC state,
						// then notifies once.
						if(activity.networkReady){
							activity.networkReady = false;
							CmccUtil.setCmccState(false);
							activity.onNetworkUnavailable();
						}
					}					
				}

				@Override
				public final void onAnyDataConnectionChanged(NetworkManager.NetworkConnectivityListener listener,
						int txnType) {
				}
				
			});
			networkListener.startListening();		
		}
	}

	@Override
	protected void onResume() {
		closeMMMenu();
		super.onResume();
		// The intent's title text is applied on every resume, even before the agreement check.
		String titleText = IntentUtil.getTitleText(getIntent());
		if(titleText != null){
			setTitleBarText(titleText);
		}
		if(!MIITAgreement.checkSignedContract(this))return;
		ArrayList<IActivityObserver> tmpList = null;
		synchronized (this) {// NOSONAR
			if(activityObservers!=null){
				 tmpList = new ArrayList<IActivityObserver>();
				 for(IActivityObserver o:activityObservers){
					tmpList.add(o);
				 }
			}
		}
		if(tmpList!=null){
			for(IActivityObserver o:tmpList){
				try {
					o.onActivityResume(this);
				} catch (Exception e) {					
					AspLog.w(logTag, "call ActivityObserver.onActivityResume fail,reason="+e);
				}
			}
		}
		
		// Activities hosted inside a parent skip the resume task.
		if(isChild()){			
			return;
		}
		
		if(resumeTask == null ){
			resumeTask = new ResumeTask();
		}
		ThreadUtil.queueWork(resumeTask);
	}
	
	final class ResumeTask implements Runnable{
		public final void run() {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onNewIntent");
	}	

	@Override
	protected void onRestart() {
		super.onRestart();
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!MIITAgreement.checkSignedContract(this))return;
		ArrayList<IActivityObserver> tmpList = null;
		synchronized (this) {
			if(activityObservers!=null){
				 tmpList = new ArrayList<IActivityObserver>();
				 for(IActivityObserver o:activityObservers){
					tmpList.add(o);
				 }
			}
		}
		if(tmpList!=null){
			for(IActivityObserver o:tmpList){
				try {
					o.onActivityPause(this);
				} catch (Exception e) {					
					AspLog.w(logTag, "call ActivityObserver.onActivityPause fail,reason="+e);
				}
			}
		}
        if (AspLog.isPrintLog)
            AspLog.d(logTag,getClass().getSimpleName()+ " onPause");
		if(isChild()){
			return;
		}		
		
		if(pauseTask == null){
			pauseTask = new PauseTask();
		}
		ThreadUtil.queueWork(pauseTask);
	}

	final class PauseTask implements Runnable{
		public final void run() {
			
		}
	}

	@Override
	protected void onDestroy() {
		if(!MIITAgreement.checkSignedContract(this)){
			super.onDestroy();
			return;
		}
		// Network callbacks stop before observers hear of the destroy.
		if (networkListener != null) {
			networkListener.stopListening();
		}
		ArrayList<IActivityObserver> tmpList = null;
		synchronized (this) {
			if(activityObservers!=null){
				 tmpList = new ArrayList<IActivityObserver>();
				 for(IActivityObserver o:activityObservers){
					tmpList.add(o);
				 }
			}
		}
		if(tmpList!=null){
			for(IActivityObserver o:tmpList){
				try {
					o.onActivityDestroy(this);
				} catch (Exception e) {					
					AspLog.w(logTag, "call ActivityObserver.onActivityDestroy fail,reason="+e);
				}
			}
		}
		super.onDestroy();		
	}
	
	

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onLowMemory");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(!MIITAgreement.checkSignedContract(this))return;
		// Only one result listener is kept; setOnActivityResultListener replaces any earlier one.
		if(activityResultListener!=null){
			activityResultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening.
		return false;
	}

	public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener lsn) {
		this.activityResultListener = lsn;
	}

	public void removeOnActivityResultListener() {
		if(activityResultListener != null) activityResultListener = null;
	}

	protected boolean canShowQuitDialog() {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:				
				if(isChild()){
					return false;
				}
				
				// Defaults to true when the extra is absent.
				boolean showExitDialog = getIntent().getBooleanExtra(
					FrameActivity.SHOW_QUIT_DIALOG, true);
				
				getTitleBar();
									
				// Example: since lastBackPressTime starts at 0, the first press at t=10000 shows
				// the toast and stores 10000. A press at t=12000 gives 2000 ≤ 3000 and exits,
				// while one at t=14000 gives 4000 and shows the toast again.
				if(!showExitDialog && isFirstActivity()){
					doExit(false);
					return true;
				}else if(isFirstActivity()){
					long time =System.currentTimeMillis();
					// 3秒内再次按返回键才退出
					if((time -lastBackPressTime)>3000L){
						Toast.makeText(this,"再按一次退出", Toast.LENGTH_LONG).show();
						lastBackPressTime = time;
						return false;
					}else{
						doExit(false);
						return true;
					}
				}
				
				// Non-first activities fall through to default back handling.
				break;
			case KeyEvent.KEYCODE_SEARCH:
				// The search key is consumed and does nothing.
				return true;
			}
				
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			AspLog.w(logTag, Log.getStackTraceString(e));
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		if(AspLog.isPrintLog)AspLog.w(logTag,getClass().getSimpleName()+ " call super.finish ,trace="
					+ Log.getStackTraceString(new Exception("dbg")));
		super.finish();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(isChild()) return;
				
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(AspLog.isPrintLog)AspLog.d(logTag,getClass().getSimpleName()+ " onSaveInstanceState ");
		super.onSaveInstanceState(outState);
		if(isChild()) return;

	}
	
	protected boolean isFirstActivity() {
		// "First" means not hosted in a parent, and either launched with ACTION_MAIN or task root,
		// where the overridden isTaskRoot also accepts IntentUtil.asTaskRoot.
		boolean b = !isChild() && (
			Intent.ACTION_MAIN.equals(getIntent().getAction()) 
			|| isTaskRoot());
		return b;
	}
	
	/*
	 * 退出应用程序
	 */
	public  void doExit(boolean clearCache) {		
		if(AspLog.isPrintLog)AspLog.d(logTag, "doExit clearcache: "+clearCache);
		finish();
	}
	
	/**
	 * 用于在Activity激活时刷新视图的数据
	 */
	@Override
	public  void doRefresh() {		

	}

	public  void doRefreshBackground() {		

	}
	

	
	@Override
	public CharSequence getTitleBarText() {
		// Asks the nearest FrameActivity ancestor, whose own override keeps climbing, so the
		// topmost FrameActivity in the parent chain supplies the text.
		Activity parent = getParent();
		if(parent!=null){
			if(parent instanceof FrameActivity){
				return ((FrameActivity)parent).getTitleBarText();
			}
			while ((parent=parent.getParent())!=null) {
				if (parent instanceof FrameActivity) {
					return ((FrameActivity)parent).getTitleBarText();
				}
			}
			
		}
		return super.getTitleBarText();
	}
	
	/** default just check nw,session connectivity maybe not ready,use onNetworkAvailable to check 
	 */		
	protected boolean isNetworkAvailable() {
		// A CMCC network counts as available only once CmccUtil.isCmccLogged reports true.
		return (NetworkManager.isNetworkAvailable(this)
				&&(!NetworkManager.isCMCCNetwork(this)||CmccUtil.isCmccLogged()));		
	}

	protected void onNetworkAvailable(NetworkInfo networkInfo) {
		if(AspLog.isPrintLog)AspLog.i(logTag, "call onNetworkAvailable ");
	}
	
	protected void onNetworkUnavailable() {			
	}
	
	final class FirstActivityResetTask implements Runnable{
		private FrameActivity activity = FrameActivity.this;
		public final void run() {
			if(activity.isTaskRoot()){// 这表示任务栈中根Activity
				if(AspLog.isPrintLog)AspLog.w(activity.logTag, "This is the first activity, reset all data!");
			}
		}
		
	}

	@Override
	protected Activity getRootActivity() {
		return Utils.getRootActivity(this);
	}

	/**
	 * Polls CMCC login state off the UI thread. A busy flag stops a second check from being queued
	 * while one runs. On success it switches to the UI thread to set networkReady and notify, and
	 * while still not logged in it reposts itself every 2000 ms. On a non-CMCC network, or once
	 * the activity is finishing, it stops.
	 */
	final class CmccPollTask implements Runnable {		
		public final void run() {
			Runnable r = new Runnable(){
				public final void run() {
					if(isFinishing()){
						return;
					}
					if(NetworkManager.isCMCCNetwork(FrameActivity.this)){
						if(CmccUtil.isCmccLogged()||CmccUtil.checkCmcc()){
							if(AspLog.isPrintLog)AspLog.i(logTag, "Detected CMCC connected,call onNetworkAvailable()");
							CmccUtil.setCmccState(true);
							runOnUiThread(new Runnable(){						
								public final void run() {
									networkReady = true;
									NetworkInfo info = NetworkManager.getActiveNetworkInfo(FrameActivity.this);
									if (!isChild() && canUseNetwork()) {
										NetworkManager.getActiveNetworkInfo(FrameActivity.this);
									}
									onNetworkAvailable(info);
								}
							});							
						}else{
							if(AspLog.isPrintLog)AspLog.i(logTag, "Polling cmcc state (still not connected)");							
							CmccUtil.setCmccState(false);
							mainHandler.postDelayed(CmccPollTask.this, 2000);
						}
					}else{
						CmccUtil.setCmccState(false);
						if(AspLog.isPrintLog)AspLog.i(logTag, "Polling cmcc state (current network is not cmcc)");
					}
					// busy is cleared after every check, including after a repost, so the delayed
					// rerun can queue its own check.
					setBusy(false);
				}
			};

			boolean busy;
			// The flag is read under the task's lock because it is set from the worker thread.
			synchronized (this) {
				busy = this.busy;
			}
			if(!busy && !isFinishing()){
				setBusy(true);
				ThreadUtil.queueWork(r );
			}
			
			
		}

		private boolean busy = false;
		final void setBusy(boolean busy) {
			synchronized (this) {
				this.busy = busy;
			}
		}
	}

	public void logout() {		
		// 子类重写	
	}

	/**
	 * Duplicates, judged by equals through contains, are ignored, so each observer is notified
	 * once per event.
	 */
	public void registerActivityObserver(IActivityObserver observer) {
		synchronized (this) {
			if(activityObservers==null) activityObservers = new ArrayList<IActivityObserver>();
			if(!activityObservers.contains(observer)){
				activityObservers.add(observer);
			}
			
		}		
	}

	public void unregisterActivityObserver(IActivityObserver observer) {
		synchronized (this) {
			if(activityObservers==null) return;
			activityObservers.remove(observer);
			// Resetting to null lets the lifecycle methods skip the copy entirely.
			if(activityObservers.size()==0) activityObservers =null ;
		}		
	}

	@Override
	public  boolean isTaskRoot() {
		// Falls back to the intent's asTaskRoot marker when the platform says this is not the task
		// root.
		boolean b = super.isTaskRoot();
		if(b){
			return b;
		}else{
			return IntentUtil.asTaskRoot(getIntent());
		}
	}

	public boolean needLogin() {
		// Reads the "needlogin" extra, false when absent.
		return getIntent().getBooleanExtra("needlogin", false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AspLog.v(logTag,"onCreateOptionsMenu_isChild="+isChild());
		return super.onCreateOptionsMenu(menu);
	}

	public  boolean closeMMMenu() {
		return false;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false stops any options menu panel from opening.
		return false;
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	public void setContextMenuItems(BaseMenuItemData[] items) {
	}

}
