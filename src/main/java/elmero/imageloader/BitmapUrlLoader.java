/*
 * Shared loader for image URLs whose worker pool drops to zero core threads when idle and restores
 * simultaneousCount core threads once a task starts. The inner BitmapUrlThreadPool fires
 * onLoadStart on the first task after an idle period, and onLoadCompleted when
 * WakeThreadPoolExecutor calls onAllTasksComplete. Cancelling a request cancels it here and on the
 * default DataLoader.
 */
package elmero.imageloader;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.thread.WakeThreadPoolExecutor;
import elmero.util.AspLog;
import elmero.util.AspThreadFactory;

final class BitmapUrlLoader extends DataLoader
{

	
	/**
	 * Created on the first getInstance call. That call's Context is kept for the loader's
	 * lifetime, and contexts passed later are ignored.
	 */
	private static BitmapUrlLoader instance = null;

	private LoadEventListener loadEventListener = null;
	
	private String tag = "BitmapUrlLoader";

	/**
	 * Core thread count that beforeExecute restores. setSimultaneousCount replaces it.
	 */
	private int	simultaneousCount	= 3;

	private ThreadPoolExecutor executor;
	private PowerManager.WakeLock wakeLock;
	
	private BitmapUrlLoader(Context context, String name)
	{
		super(context, name);
		new Semaphore(0);
	}

	public static BitmapUrlLoader getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BitmapUrlLoader(context, "bmpurlloader");
		}

		return instance;
	}

	public final void setLoadEventListener(LoadEventListener l)
	{
		loadEventListener = l;
	}
		
	/**
	 * Cancels the same url and postData on this loader and on the default DataLoader for mContext.
	 */
	public final void cancel(String url, String postData)
	{
		super.cancel(url, postData);
		DataLoader.getDefault(mContext).cancel(url, postData);
	}
		
	public final void cancel(String url, HttpEntity entity)
	{
		super.cancel(url, entity);
		DataLoader.getDefault(mContext).cancel(url, entity);
	}

	
	public final void cancelAll()
	{
		super.cancelAll();
	}
	
	
	
	/**
	 * Starts with zero core threads, a maximum of Integer.MAX_VALUE, a 30-second keep-alive and an
	 * unbounded queue.
	 */
	@Override
	protected final ExecutorService createThreadPoolExecutor()
	{
		mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = null;
		
		executor = new BitmapUrlThreadPool(wakeLock, 0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new AspThreadFactory(getThreadNamePrefix()));
		return executor;
	}

	
	/**
	 * executor must already exist. Core size is first lowered to fit under the current maximum,
	 * since ThreadPoolExecutor rejects a maximum below the core size; then both are set to count
	 * and one core thread is prestarted. A count below 1 makes one of these setters throw
	 * IllegalArgumentException.
	 */
	public final void setSimultaneousCount(int count)
	{
		executor.setCorePoolSize(Math.min(count, executor.getMaximumPoolSize()));
		executor.setMaximumPoolSize(count);
		executor.setCorePoolSize(count);
		simultaneousCount = executor.getCorePoolSize();
		boolean prestartCoreThread = executor.prestartCoreThread();
		
		AspLog.i(tag, new StringBuilder().append("setSimultaneousCount count=").append(count).append(",prestartCoreThread=").append(prestartCoreThread).toString());
	}

	
	
	final class  BitmapUrlThreadPool extends WakeThreadPoolExecutor
	{
		private BitmapUrlLoader loader=null;
		public BitmapUrlThreadPool(PowerManager.WakeLock wakeLock, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
		{
			super(wakeLock, 0, Integer.MAX_VALUE, 30L, unit, workQueue, threadFactory);
			loader = BitmapUrlLoader.this;
		}
		private boolean started = false;

	    /**
	     * If going idle left the core size at 0, it is restored before the task runs, so later
	     * submissions can start up to simultaneousCount threads.
	     */
	    protected final void beforeExecute(Thread t, Runnable r) {
	        
	        if(getCorePoolSize() == 0)
	        	setCorePoolSize(simultaneousCount);
	        
	        super.beforeExecute(t, r);
	        
	        // started is guarded by the pool's monitor, so only one worker fires onLoadStart per
	        // busy period.
	        synchronized(this)
	        {
	            if(!started)
	            {
	                started = true;
	                
	                LoadEventListener l = loadEventListener;
	                if(l != null)
	                	l.onLoadStart(loader);
	            }
	        }
	    }

	    /**
	     * Setting the core size to 0 lets idle workers expire after the keep-alive. Clearing
	     * started re-arms onLoadStart for the next task.
	     */
	    protected final void onAllTasksComplete() {
	        setCorePoolSize(0);
	        
	        LoadEventListener l = loadEventListener;
            if(l != null)
            	l.onLoadCompleted(loader);
	        
	        synchronized(this)
	        {
	            
	            if(started)
	            {
	                started = false;
	                
	               
	            }
	        }
	    }
	}

	public interface LoadEventListener
	{
		public void onLoadStart(BitmapUrlLoader bmploader);
		
		public void onLoadCompleted(BitmapUrlLoader bmploader);
	}
}
