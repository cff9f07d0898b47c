/*
 * Client-side front end that keeps one process-wide manager bound to DownloadService and forwards
 * download requests (start, pause, cancel, delete, listener registration, counts, toasts) to it
 * through the IDownloadService binder proxy. The constructor queues a background task that starts
 * and binds the service; the ServiceConnection then stores the proxy, registers the manager's own
 * listener and calls init, and clears the proxy again on disconnect. Most static entry points copy
 * the singleton under the class lock, check that the proxy is connected and otherwise only log,
 * while the three start methods restart the service and retry after a delay from a shared retry
 * budget. The count queries read the download content provider directly, and deleteDownload edits
 * that provider and the local file itself when no service is connected.
 */
package elmero.download;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import elmero.download.db.DbParams;
import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.download.util.Utils;
import elmero.uiframe.activity.AbstractDownloadManager;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.ThreadUtil;

/**
 * 下载管理类，业务层通过同步方式向下载服务请求，通过回调方式通知下载状态变化及结果
 */
public class DownloadManager extends AbstractDownloadManager {
    public static final String LOG_TAG = "DownloadManager";
    /**
     * Process-wide singleton; created by getDownloadManager or startService and dropped by destroy
     * or exit, after which the next creation binds the service again.
     */
    private static DownloadManager instance=null;
    /**
     * Shared retry counter for the start methods; it is changed only through the synchronized
     * takeRetry and resetRetry, the log lines just read it.
     */
    private static int retryCount = 0;
    /**
     * Binder proxy for the service; null until onServiceConnected runs and null again after
     * onServiceDisconnected, and every forwarding method treats null as "service not started".
     */
    IDownloadService downloadService;
    ServiceConnection serviceConnection;
    /**
     * Holds the result of the most recent bindService call made by the constructor or
     * startService.
     */
    boolean bound=false;
    
	/**
	 * Returns the same singleton as getDownloadManager, typed as the abstract base so callers can
	 * reach the startDownload(url, ...) override below.
	 */
	public static AbstractDownloadManager getInstance(Context context) {
		return getDownloadManager(context);
	}
	
    /**
     * Lazily creates the singleton without taking the class lock; creating it triggers the queued
     * start-and-bind in the constructor, so the returned manager is usually not yet connected.
     */
    public static DownloadManager getDownloadManager(Context context) {
        if(instance == null)
        {
        	instance = new DownloadManager(context);
        }
        return instance;        
    }
    
    /**
     * Only drops the static reference; it does not unbind or stop the service the way exit does.
     */
    public static void destroy(){
    	instance = null;
    }
    
    public static IDownloadService getDownloadService(){
    	return instance != null ? instance.downloadService : null;
    }
    
    /**
     * Post-increment means the check sees the old value: after a reset the first ten calls see 0
     * through 9 and return true, the eleventh sees 10 and returns false, and the counter keeps
     * growing on each call.
     */
    private static synchronized boolean takeRetry() {
    	return retryCount++ < 10;
    }
    
    /**
     * Called when the service connects, so a successful connection restores the full budget of ten
     * retries.
     */
    private static synchronized void resetRetry() {
    	retryCount = 0;
    }
    
    /**
     * Registered with the service on every connection; progress callbacks arriving through
     * onDownloadAction have no effect here and events are only logged.
     */
    private final IDownloadListener listener = new IDownloadListener.Stub() {
        public final void onDownloadAction(final String downloadTag,
                final String url, final String dstPath,
                final long downloadTotalSize,
                final long downloadCurrentSize, final int downloadState,
                final long downloadSpeed,
                final int downloadErrorCode, final int downloadErrorStatus,
                final int downloadStatus, final float downloadProgress) throws RemoteException {
        }

        public final void onDownloadEvent(final String downloadTag, final String flag) throws RemoteException 
        {
        	AspLog.v(LOG_TAG, "onDownloadEvent: " + downloadTag  + " flag:" + flag );
        }
    };    
    
    /**
     * Binding is handed to ThreadUtil.queueWork so startService and bindService do not run on the
     * constructing thread; until the connection callback fires, downloadService stays null and
     * calls made right after construction take the "not started" branches.
     */
    protected DownloadManager(Context context)
    {
            super(context);
            // Captured so the anonymous connection and runnable can reach this instance's fields
            // and use it as a lock.
            final DownloadManager manager = this;
            serviceConnection=new ServiceConnection()
            {
            	
                public final void onServiceConnected(final ComponentName name,
                        final IBinder service) {
                    AspLog.d(LOG_TAG, "onServiceConnected: " + name);
                    // A successful connection resets the retry budget before the proxy is stored,
                    // so pending retry threads that find the service connected stop retrying and
                    // new failures get ten fresh attempts.
                    resetRetry();
                    // The manager's monitor wraps proxy assignment together with listener
                    // registration and init, so these three steps happen as one unit per
                    // connection.
                    synchronized (manager) {
                    	manager.downloadService = IDownloadService.Stub.asInterface(service);
                    // If addListener or init throws, the failure is only logged and the proxy
                    // stays assigned, so later calls are still forwarded to the service.
                    try {
                        manager.downloadService.addListener(manager.listener);
                        manager.downloadService.init();
                    } catch (final Exception e) 
                    {
                        AspLog.w(LOG_TAG, Log.getStackTraceString(e));
                    }
                    
                    }
                    
                }
                
                public final void onServiceDisconnected(final ComponentName name) {
                    AspLog.d(LOG_TAG, "onServiceDisconnected: " + name);
                    // Unregistering may fail because the connection is already gone; any exception
                    // is logged and the proxy is cleared regardless.
                    if (manager.downloadService != null) {
                        try {
                        	manager.downloadService.removeListener(manager.listener);
                        } catch (final Exception e) {
                            AspLog.w(LOG_TAG,  Log.getStackTraceString(e));
                        }
                    }
                    // With the proxy cleared, every forwarding method falls into its "not started"
                    // branch until the service connects again.
                    manager.downloadService = null;
                }
            };
        ThreadUtil.queueWork(new Runnable() {
            public final void run() {
                // The service is started before it is bound so, by Android's rules for started
                // services, it keeps running after this client unbinds until stopService or
                // stopSelf is called.
                final Intent intent = new Intent(manager.mContext, DownloadService.class);
                manager.mContext.startService(intent);
                manager.bound = manager.mContext.bindService(intent, manager.serviceConnection,
                        Context.BIND_AUTO_CREATE);
                if (!manager.bound) {
                    AspLog.e(LOG_TAG, "bind DownloadService error!", new IllegalStateException());
                }
            }
        });       
    }
    
    /**
     * Three cases under the class lock: no singleton means construct one (which binds); a
     * singleton without a proxy means queue a restart and rebind; a connected proxy only has init
     * called again, with any exception logged.
     */
    public static void startService(Context context) {
    	synchronized (DownloadManager.class){
    		if(instance == null){
    			AspLog.i(LOG_TAG, "startService");
    			instance = new DownloadManager(context) ;
    		}
    		else  {
    			try {
    				if(instance.downloadService == null){
    					final DownloadManager manager = instance;
    					ThreadUtil.queueWork(new Runnable() {
    						public final void run() {
    							Intent intent = new Intent(manager.mContext, DownloadService.class);
    							manager.mContext.startService(intent);

    							// Checked again inside the queued task because the connection may
    							// have arrived between queueing the work and running it, and a
    							// second bind is then skipped.
    							if(manager.downloadService == null){
    								manager.bound = manager.mContext.bindService(intent, manager.serviceConnection,
    										Context.BIND_AUTO_CREATE);
    								if (!manager.bound) {
    									AspLog.e(LOG_TAG, "bind DownloadService error!", new IllegalStateException());
    								}
    							}
    						}
    					});  
    				} else {
    					instance.downloadService.init();
    				}
    			} catch (Exception e) {
    				AspLog.e(LOG_TAG, "mDownloadService.init() error,reason=" + e );
    			}
    		}
    	}
    }
    
    /**
     * The passed context is replaced by the singleton's own context, and nothing is stopped when
     * no singleton exists; the service is not unbound and the singleton is kept.
     */
    public static void stopService(Context context){
		AspLog.i(LOG_TAG, "stopService");
    	DownloadManager instance = null;
    	
    	synchronized (DownloadManager.class){
    		instance =  DownloadManager.instance;
    	}
    	
    	if(instance != null && instance.mContext != null){
    		context = instance.mContext;
    		
			context.stopService(new Intent(context, DownloadService.class));
    	}
    }
    
    /**
     * Forwards an error type and file path to the service for display; a RemoteException is
     * swallowed and a missing connection is only logged.
     */
    public static void showToastMessage(int downloadErrorType, String downloadFilePath){
    	DownloadManager singleInstance = null;
    	synchronized ( DownloadManager.class){
    		singleInstance = instance;
    	}
    	if(singleInstance!=null&&singleInstance.downloadService!=null)
		{
    		try {
    			singleInstance.downloadService.showToastMessage(downloadErrorType, downloadFilePath);
				
			} catch (RemoteException e) {
			}
    	}
    	else{
    		AspLog.e(LOG_TAG, "showToastMessage mDownloadService has not started");
    	}
    }

    
    public static synchronized void onNotifyUnDownloadedCount(Handler handler, final Context context){
		AspLog.v(LOG_TAG, "onNotifyUnDownloadedCount");
    	handler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
    }

    /*仅当三天内存在未完成的下载项时返回未完成项数，否则返回0*/
    public static synchronized int queryUnDownloadedCount(Context context) {
    	// Counts every row whose state is neither END nor INSTALLED, and sets the flag if any such
    	// row's time is under three days old; once one recent row exists, older unfinished rows
    	// are counted too. Example: unfinished rows aged 1 and 5 days give 2, a single row aged 5
    	// days gives 0.
    	int count = 0;
    	
    	Cursor cursor = context.getContentResolver().query(DbParams.CONTENT_URI, null, null, null, null);
    	boolean isNotyfy = false;
    	// 3*24*60*60*1000 is 259,200,000 milliseconds, which still fits in an int before being
    	// widened to long.
    	long intervalTime = 3*24*60*60*1000; 
    	if(cursor!=null){
	        try{
		        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
		        // loop body never runs and the result is 0.
		        cursor.moveToFirst();
		        int state = 0;
		        while (!cursor.isAfterLast()) {
		        	state = cursor.getInt(cursor.getColumnIndex("state"));
		            if(state != DownloadField.END && state != DownloadField.INSTALLED)	
		            {
				        count ++;
				        long time = cursor.getLong(cursor.getColumnIndex("time"));
				        long currTime = System.currentTimeMillis();
				        // A row time in the future gives a negative difference and is therefore
				        // treated as recent.
				        long diff = currTime - time;
				        AspLog.d(LOG_TAG, "time: " + time + " currTime: " + currTime + " difference: " + diff + " interval: " + intervalTime);
		            	if(diff < intervalTime){
		            		isNotyfy = true;
		            	}
		            }
		            cursor.moveToNext();	            
		        }
	        }finally{
	            if (cursor != null) {
	            	cursor.close();
	            }
	        }
    	}
    	
    	AspLog.v(LOG_TAG, "queryUnDownloadedCount = " + count + " hasUnDownloadedByTime = " + isNotyfy);
    	
		if(!isNotyfy){
			count = 0;
		}
		
    	return count;
    }
    
    /**
     * Counts rows in the ERROR state with no age limit; a null cursor from the provider gives 0.
     */
    public static synchronized int queryErrorCount(Context context) {
    	int count = 0;
        Cursor cursor = context.getContentResolver().query(DbParams.CONTENT_URI, null, null, null, null);
        if(cursor!=null){
	        try{
		        cursor.moveToFirst();
		        int state = 0;
		
		        while (!cursor.isAfterLast()) {
		            state = cursor.getInt(cursor.getColumnIndex("state"));
		            if(state == DownloadField.ERROR)	
		            {
				        count ++;
		            }
		            cursor.moveToNext();
		            
		        }
	        }finally{
	            cursor.close();
	        }
        }
        
        AspLog.d(LOG_TAG,"queryErrorCount = " + count);
        
        return count;
    }    
    
    /**
     * 取消尚未下载完毕的任务 sdcardpath sdcard路径 url
     * 下载链接 md5 下载资源的MD5
     */
    public static boolean cancelDownload(String sdcardpath,String url, String md5) {
        // Becomes true only when the remote cancel returned without a RemoteException; it stays
        // false when the service is not connected.
        boolean bReturn=false;
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
            try {
                singleInstance.downloadService.cancelDownload(sdcardpath, url, md5);
                bReturn=true;
            } catch (RemoteException e) {
            }
        }
        else
        {
            AspLog.e(LOG_TAG, "cancelDownload mDownloadService has not started");
        }
        return bReturn;
    }

    /**
     * 获取一个DownloadService正在下载的任务数
     */
    public static int getCount() {
        // A disconnected service or a RemoteException also yields 0, so callers cannot tell these
        // cases apart from having no running tasks.
        int count=0;
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
            try {
                count=singleInstance.downloadService.getCount();
            } catch (RemoteException e) {
            }
        }
        else
        {
            AspLog.e(LOG_TAG, "getCount mDownloadService has not started");
        }
        return count;
    }
    /**
     * 暂停尚未下载完毕的任务 sdcardpath sdcard路径 url
     * 下载链接 md5 下载资源的MD5
     */
    public static void pauseDownload(String sdcardpath, String url,
            String md5) {
    	// Unlike the start methods, pause and cancel neither retry nor queue the request when the
    	// service is not connected; the request is only logged and lost.
    	DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
	        try {
	            singleInstance.downloadService.pauseDownload(sdcardpath, url, md5);
	        } catch (RemoteException e) {
	        }
        }
        else
        {
            AspLog.e(LOG_TAG, "pauseDownload mDownloadService has not started");
        }
    }    
    
    /**取消一组正在下载或者等待下载的任务
     * @param context Context类型
     * @param listDownloadParams  List 类型
     * @description 将列表中正在下载和等待下载的任务都取消
     */
    public static void cancelDownload(Context context, List<DownloadParams> listDownloadParams){
    	// The context parameter is not used; the whole list is handed to the service in one
    	// cancelBatchDownload call.
    	DownloadManager singleInstance = null;
    	synchronized (DownloadManager.class) {
    		singleInstance=instance;
    	}
    	if(singleInstance!=null&&singleInstance.downloadService!=null)
    	{
    		try {
    			singleInstance.downloadService.cancelBatchDownload(listDownloadParams);
    		} catch (RemoteException e) {
    		}
    	}
    	else
    	{
    		AspLog.e(LOG_TAG, "cancelDownload mDownloadService has not started");
    	}	
    	
    }
    
    /**暂停一组正在下载或者等待下载的任务
     * @param context Context类型
     * @param listDownloadParams  List 类型
     * @description 将列表中正在下载和等待下载的任务都暂停
     */
    public static void pauseDownload(Context context, List<DownloadParams> listDownloadParams){
    	DownloadManager singleInstance = null;
    	synchronized (DownloadManager.class) {
    		singleInstance=instance;
    	}
    	if(singleInstance != null && singleInstance.downloadService != null){
    		try {
    			singleInstance.downloadService.pauseBatchDownload(listDownloadParams);
    		} catch (RemoteException e) {
    		}
    	}
    	else
    	{
    		AspLog.e(LOG_TAG, "pauseDownload mDownloadService has not started2");
    	}	
    }
    
    /**暂停下载数据库里面的所有正在下载和等待下载的任务
     * @param context Context类型
     * @param downloadType 类型int
     */
    public static void pauseAllDownload(Context context,int downloadType){
    	// The download type is passed through unchanged for the service to select which tasks to
    	// pause.
    	DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
            try {
            	singleInstance.downloadService.pauseAllDownload(downloadType);
            } catch (RemoteException e) {
            }
        }
        else
        {
            AspLog.e(LOG_TAG, "pauseAllDownload mDownloadService has not started");
        }
    }
    
    /**取消下载数据库里面的所有正在下载和等待下载的任务
     * @param context Context类型
     * @param downloadType 类型int
     * @param isAll 类型boolean
     */
    public static void cancelAllDownload(Context context,int downloadType, boolean isAll){
    	// Both the download type and the isAll flag are passed through unchanged to the service's
    	// cancelAllDownload.
    	DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
            try {
            	singleInstance.downloadService.cancelAllDownload(downloadType, isAll);
            } catch (RemoteException e) {
            }
        }
        else
        {
            AspLog.e(LOG_TAG, "cancelAllDownload mDownloadService has not started");
        }
    }    
    
    /**
     * @category 开始批量下载
     * @param context
     * @param downloadParamsList
     */
    public static void startDownload(Context context, List<DownloadParams> downloadParamsList) {
        // On a RemoteException from the batch start, the service is asked to show toast type 6
        // with no path, and any failure of that call is swallowed as well.
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
	        try {
				singleInstance.downloadService.startBatchDownload(downloadParamsList);
			} catch (RemoteException e) {
	    		try {
	    			singleInstance.downloadService.showToastMessage(6, null);
				} catch (RemoteException e2) {
				}
			}
        }
        else
        {
        	// 下载service未连接时，重新启动服务并稍后重试
        	if(context != null){
		    	AspLog.e(LOG_TAG, "startDownload1 mDownloadService has not started");
		    	// The retry counter is static and shared by all three start methods, so every
		    	// retry from any of them uses up the same budget. The budget is restored when the
		    	// service connects. Once ten retries have been queued without a connection, a call
		    	// made while the service is disconnected logs the error and does nothing more.
		    	if(takeRetry()){
		    		AspLog.v(LOG_TAG, "retry start mDownloadService count = " + retryCount);
		    		// Each retry runs on its own new thread that calls startService, sleeps 800 ms
		    		// to give the bind time to complete, then re-enters this method; if the
		    		// service is still disconnected it takes another retry, so a service that
		    		// never connects yields a chain of ten attempts lasting roughly eight seconds.
		    		new Thread(){
		    			public void run() {
		    				startService(context);
		    				try {
		    					sleep(800);
		    				} catch (InterruptedException e) {
		    					e.printStackTrace();
		    				}	
		    				// Re-entering passes the same context and list, so the same batch is
		    				// submitted once the service is connected.
		    				startDownload(context, downloadParamsList);
		    			}
		    		}.start();
		    	}    		
        	}
        }
    }
    
    /**
     * @category 开始单个下载，返回下载标识
     * @param context
     * @param downloadParams
     */
	public static String startDownload(Context context, final DownloadParams downloadParams){
        // Returns the tag produced by the service's startDownloadExt; null is returned when the
        // service is not connected, when the call fails, and when a retry is scheduled.
        DownloadManager singleInstance = null;
        String downloadTag=null;
    	synchronized (DownloadManager.class) {
			singleInstance=instance;
		}
    	if(singleInstance!=null&&singleInstance.downloadService!=null)
    	{
    		try {
			downloadTag=singleInstance.downloadService.startDownloadExt(downloadParams);
			} catch (RemoteException e) {
	    		try {
	    			singleInstance.downloadService.showToastMessage(6, null);
				} catch (RemoteException e2) {
				}
			}
    	}
        else
        {
        	// 下载service未连接时，重新启动服务并稍后重试
        	if(context != null){
	        	AspLog.e(LOG_TAG, "startDownload2 mDownloadService has not started");
	        	if(takeRetry()){
	        		AspLog.v(LOG_TAG, "retry start mDownloadService count = " + retryCount);
	        		new Thread(){
	        			public void run() {
	        				startService(context);
	        				try {
	        					sleep(800);
	        				} catch (InterruptedException e) {
	        					e.printStackTrace();
	        				}	        				
	        				// The tag from the retried call is discarded by this thread, so a
	        				// caller whose first attempt scheduled a retry never receives it.
	        				startDownload(context, downloadParams);
	        			}
	        		}.start();
	        	}    		
        	}
        }       
    	return downloadTag;
    }

	/**
	 * Same flow as the single-item startDownload but forwards the mobile flag to
	 * startDownloadExtV2, retries through itself, and reuses the "startDownload2" log text.
	 */
	public static String startDownloadV2(final Context context,
			final DownloadParams downloadParams, final boolean mobile) {
		DownloadManager singleInstance = null;
		String downloadTag = null;
		synchronized (DownloadManager.class) {
			singleInstance = instance;
		}
		if (singleInstance != null && singleInstance.downloadService != null) {
			try {
				downloadTag = singleInstance.downloadService
						.startDownloadExtV2(downloadParams, mobile);
			} catch (RemoteException e) {
				try {
					singleInstance.downloadService.showToastMessage(6, null);
				} catch (RemoteException e2) {
				}
			}
		} else {
			// 下载service未连接时，重新启动服务并稍后重试
			if (context != null) {
				AspLog
						.e(LOG_TAG,
								"startDownload2 mDownloadService has not started");
				if (takeRetry()) {
					AspLog.v(LOG_TAG,
							"retry start mDownloadService count = "
									+ retryCount);
					new Thread() {
						public void run() {
							startService(context);
							try {
								sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							startDownloadV2(context, downloadParams, mobile);
						}
					}.start();
				}
			}
		}
		return downloadTag;
	}    
    
    /**
     * @category 对DownloadService的exit方法的包装，主要是为了将对象赋空
     */
    public static boolean exit(int pid) {
        // Unbinding and the remote exit are each wrapped separately, so a failure in one is only
        // logged and the other still runs; the singleton is cleared afterwards in all cases.
        boolean bReturn = false;
        DownloadManager singleInstance = null;

        synchronized (DownloadManager.class) {
            singleInstance = instance;
        }

        AspLog.i("DM", "Call DownloadManager exit pid=" + pid + ",dm=" + singleInstance + ",ds=" + (singleInstance != null ? singleInstance.downloadService : "none"));

        if (singleInstance != null) {
            if ((singleInstance.downloadService != null)) {
                try {
                    // The service connection is unbound before the service is told to exit with
                    // the given pid.
                    singleInstance.mContext.unbindService(instance.serviceConnection);
                } catch (Exception e) {// 如果出现异常，无论什么原因只做日志记录，不中断退出流程。
                    AspLog.e("DM", "unbindService downloadService fail,error=" + e);
                }
                try {
                    singleInstance.downloadService.exit(pid);
                } catch (RemoteException e) {
                  e.printStackTrace();
                } catch(Exception e){
                  e.printStackTrace();
                }
            }
        }

        // Clearing the singleton makes the next getDownloadManager or startService build a new
        // manager and bind again.
        if (instance != null) {
            instance = null;
        }
        return bReturn;
    }
    
    
    /**
     * 增加下载的临时监听者
     */
    public static void addListener(final IDownloadListener downloadListener) {
        // The listener is registered on the service directly; when the service is not connected it
        // is only logged and not kept for a later connection.
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
	        try {
	            singleInstance.downloadService.addListener(downloadListener);
	        } catch (RemoteException e) {
        		try {
	    			singleInstance.downloadService.showToastMessage(6, null);
				} catch (RemoteException e2) {
				}
	        }
        }
        else
        {
            AspLog.e(LOG_TAG, "addListener mDownloadService has not started");
        }
    }

    /**
     * 移除下载的临时监听者
     */
    public static void removeListener(final IDownloadListener downloadListener) {
        // Mirrors addListener: a RemoteException triggers toast type 6, and a missing connection
        // is only logged.
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
	        try {
	            singleInstance.downloadService.removeListener(downloadListener);
	        } catch (RemoteException e) {
	    		try {
	    			singleInstance.downloadService.showToastMessage(6, null);
				} catch (RemoteException e2) {
				}
	        }
        }
        else
        {
            AspLog.e(LOG_TAG, "removeListener mDownloadService has not started");
        }
    }
    
    /**
     * 删除下载任务
     * 在DownloadService没启动状态下，直接操作下载数据库并按需删除本地文件
     * @category 删除下载
     * @param sdcardpath
     * @param url
     * @param md5
     * @param isDeleteMedia
     */
    public static void deleteDownload(Context context, final String sdcardpath, final String url,
            final String md5,boolean isDeleteMedia) {
        // When connected, the service deletes the task; otherwise this method marks the database
        // row, optionally deletes the local file named in its localfile column, and then deletes
        // the row itself. The md5 argument is used as the download tag when building the row
        // selection.
        DownloadManager singleInstance = null;
        synchronized (DownloadManager.class) {
            singleInstance=instance;
        }
        if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
	        try {
	            singleInstance.downloadService.deleteDownloadFile(sdcardpath, url, md5,isDeleteMedia);
	        } catch (RemoteException e) {
	        }
        }
        else if(singleInstance!=null&&singleInstance.downloadService!=null)
        {
            AspLog.d(LOG_TAG,"delete download task others error");
        }
        else
        {
            AspLog.d(LOG_TAG, "mSingleInstance is null or mDownloadService has not started");
            
            AspLog.i(LOG_TAG, "deleteDownloadFile: " + md5 + " localFile=" + isDeleteMedia);
            // The row's state is updated to the cancelled value before the file lookup and the row
            // deletion that follow.
            markDownloadCancelled(context,md5);
            ContentResolver resolver = context.getContentResolver();
            String taskTag = DownloadDBTool.getFileNameFromTag(md5);
            if (isDeleteMedia) {
            	Cursor cursor = resolver.query(DbParams.CONTENT_URI, null,
            			DownloadField.getDownloadQueryFileNameSelection(taskTag), null, null);
				if (cursor != null) {
					try {
						// Only the first matching row's file is deleted even if the selection
						// matches several rows.
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();

							String filePath = cursor.getString(cursor.getColumnIndex("localfile"));
							AspLog.i(LOG_TAG, "delete file path=" + filePath);
							if (filePath != null && !filePath.equals("")) {
								File downloadFile = new File(filePath);
								if (downloadFile.exists()) {
									downloadFile.delete();
									AspLog.i(LOG_TAG, "delete file success");
								} else {
									AspLog.w(LOG_TAG, "delete file not exists");
								}
							}
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
            }
        	// Row deletion runs whether or not a file was deleted; any exception is logged with
        	// the tag and sdcard path instead of being thrown.
        	try{
                resolver.delete(DbParams.CONTENT_URI, DownloadField.getDownloadQueryFileNameSelection(taskTag), null);
            } catch (Exception e) {
                AspLog.e(LOG_TAG, "deleteDownloadFile Error: downloadTag = " + md5 + " savedUri = " + sdcardpath, e);
            } 
        }    
    }

    // 将数据库中对应任务的状态置为已取消
    private static void markDownloadCancelled(Context context,String downloadtag){
       // Queries first and updates only when at least one row matches; the update uses the same
       // file-name selection built from the tag.
       AspLog.i(LOG_TAG, "cancelDownload start: downloadTag = " + downloadtag);
       ContentResolver resolver = context.getContentResolver();
       String taskTag = DownloadDBTool.getFileNameFromTag(downloadtag);
       Cursor cursor=resolver.query(DbParams.CONTENT_URI, null,
               DownloadField.getDownloadQueryFileNameSelection(taskTag),
               null, null);
       if (cursor != null) {
            try{
                 if (cursor.getCount() > 0) {
                     ContentValues values = new ContentValues();
                     values.put("state", Integer.valueOf(3));
                     resolver.update(DbParams.CONTENT_URI, values,
                             DownloadField.getDownloadQueryFileNameSelection(
                                     taskTag), null);
              }
            } finally {
              if (cursor != null) {
                 cursor.close();
              }
            }
        }     
       AspLog.i(LOG_TAG,"cancelDownload finished: downloadTag = " + downloadtag);
    }
    
	/**
	 * Turns a browser-style download request into DownloadParams: the file name comes from
	 * Content-Disposition or, failing that, from the URL, the resource type from the mime type and
	 * file name, and the user agent is only logged.
	 */
	@Override
	public void startDownload(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		 if (TextUtils.isEmpty(url)) {
             AspLog.e(LOG_TAG,"startDownload error,download_url is empty!");
         }
         else{
        	 String fileName = Utils.getAttachmentFilename(contentDisposition);
        	
        	 if (TextUtils.isEmpty(fileName)) {
        		 fileName = FileUtil.getFileNameFromUrl(url);
        	 }
        	 int resourceType = Utils.getResourceType(mimetype, fileName);
     		AspLog.i(LOG_TAG,"filename=" + fileName +"url="+url);
     		AspLog.i(LOG_TAG,"userAgent=" + userAgent);
                AspLog.i(LOG_TAG,
                        "mimetype=" + mimetype + ",contentLength="
                                + contentLength + ",contentDisposition="
                                + contentDisposition);
         	
         	DownloadParams downloadParams = new DownloadParams(null, url,fileName, null, contentLength, true, null, resourceType, 0,null, (byte) 1);
         	// Goes through the static single-item startDownload with the manager's own context, so
         	// the disconnected-service retry applies and the returned tag is discarded.
         	startDownload(mContext, downloadParams);
         }
	}
}
