package elmero.loader.dataloader;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.internal.util.IoUtils;
import elmero.loader.R;
import elmero.loader.apachefixed.AspConnectionManagerFactory;
import elmero.loader.apachefixed.AspDefaultHttpClient;
import elmero.loader.db.CachedUrlItem;
import elmero.loader.stream.RandomFileInputStream;
import elmero.loader.thread.WakeThreadPoolExecutor;
import elmero.message.LocalMessage;
import elmero.message.MessageHandler;
import elmero.message.MessageLooper;
import elmero.util.AspLog;
import elmero.util.AspThreadFactory;
import elmero.util.CompareUtil;
import elmero.util.MMURI;
import elmero.util.MMURLDecoder;
import elmero.util.MMURLEncoder;
import elmero.util.ProtoUtil;
import elmero.util.StreamUtil;
import elmero.util.ThreadUtil;
import elmero.util.Utils;

/**
 * One shared instance comes from getDefault. Both constructors are protected, so a subclass can
 * supply its own thread pool through createThreadPoolExecutor.
 */
public class DataLoader {
	
	/**
	 * Delay given to each AbortRequestTask in executeWithRetry: an attempt whose execute call has
	 * not returned after 60 s gets its request aborted by the timer.
	 */
	public static final int MAX_RESPONSE_TIME = 60 * 1000;		//请求超时时间：默认1分钟
	/**
	 * These codes drive UrlLoadThread's handler: START goes either straight to DOPARSE (cache or
	 * local source) or to DOWNLOAD_FROM_NET, which always ends in DOPARSE. DOPARSE posts QUIT,
	 * which stops the task's loop.
	 */
	public static final int MSG_START_LOADURL = 1;
	public static final int MSG_DOWNLOAD_FROM_NET = 2;
	public static final int MSG_DOPARSE = 3;
	public static final int MSG_QUIT = 4;
	
	/**
	 * One timer is shared by every loader and every task and holds the per-attempt abort tasks.
	 * getTimer creates it lazily under the class lock, and executeWithRetry reads it under the
	 * same lock.
	 */
	private static Timer sTimer;
    /**
     * Mutable static that is read and written under the DataLoader.class lock. Every loadUrl
     * copies it into its item and then restores 15000 through resetTimeouts.
     */
    public static int DEF_CONNECTION_TIMEOUT = 15 * 1000;
    /**
     * A value of -1 means no receive timeout. In the download step any value of zero or less
     * becomes an HttpClient socket timeout of 0, which means no limit.
     */
    public static int DEF_RECEIVE_TIMEOUT = -1;
    
    /**
     * Passed to the parser through setError. The download step clears the code to 0 before each
     * attempt, and MSG_DOPARSE treats any non-zero code as a network error.
     */
    public static final int ERR_OTHER = -99;
    public static final int ERR_CONNECTTIMEOUT = -100;
    public static final int ERR_SOCKETTIMEOUT = -101;
    
    private static DataLoader sInstance = null;
    
    /**
     * Shared by all tasks. Every download overwrites its params (timeouts, proxy) just before
     * executing, so the values in force are those written by the most recent download.
     */
    protected DefaultHttpClient mHttpClient;
    private ICachedUrlManager mCachedUrlManager;		//缓存管理器
    /**
     * Tasks are added by loadUrl before submission and removed by afterExecute, by cancel or by
     * cancelAll. Every scan iterates over a copy, so concurrent removal does not disturb the loop.
     */
    private List<UrlLoadThread> mLoadThreads = Collections.synchronizedList(new ArrayList<UrlLoadThread>());
    protected ExecutorService mExecutorService;
    protected Context mContext;
    private String mThreadNamePrefix;
    /**
     * Maps a host name to an IP address. It is consulted only when a request fails with
     * UnknownHostException, to rewrite the request URI and retry.
     */
    private Map<String, String> mReplaceHostIpMap = new HashMap<String, String>();

    // 是否在请求头中添加MTS/MDT签名参数
    private boolean mAddProxyParams = false;
    
    //记录 个线程中对应的RedirectHandler
    private static Map<Thread, RedirectHandler> sRedirectHandlers = new ConcurrentHashMap<Thread, RedirectHandler>();
    /**
     * 设置 当前线程 对应的RedirectHandler
     * @param handler
     */
    public static void setRedirectHandler(RedirectHandler handler) {
    	// Binds the handler to the calling thread, so concurrent tasks on different pool threads
    	// each see only their own RedirectTracker.
    	Thread curthread = Thread.currentThread();
    	// A null handler removes the entry, because ConcurrentHashMap rejects null values. The
    	// download step clears its entry after every execute, so finished threads are not left in
    	// the map.
    	if (handler != null) {
        	sRedirectHandlers.put(curthread, handler);
    	} else {
    		sRedirectHandlers.remove(curthread);
    	}
    }
    /**
     * 获取 当前线程 对应的RedirectHandler
     * @return
     */
    public static RedirectHandler getRedirectHandler() {
    	// Returns null when the calling thread has none registered. The gettor built in the
    	// constructor calls this while the client is executing, which is why it runs on the task's
    	// own thread.
    	Thread curthread = Thread.currentThread();
    	return sRedirectHandlers.get(curthread);
    }

    /**
     * A null prefix is replaced by "dataloader" in the two-argument constructor.
     */
    protected DataLoader(Context context) {
    	this(context, null);
    }

    /**
     * Lazily creates the shared timer. The class lock keeps two concurrent callers from creating
     * two timers.
     */
    public static Timer getTimer() {
    	synchronized (DataLoader.class) {
    		if (sTimer == null) {
    			sTimer = new Timer("loader_timer");
    		}
    		return sTimer;
    	}
    }

    protected DataLoader(Context context, final String threadNamePrefix) {
        // The timer is created first because executeWithRetry reads sTimer directly and schedules
        // no abort watchdog when it is null.
        getTimer();															//创建超时计时器
        // Storing the application context means the long-lived singleton keeps no reference to the
        // caller's own context.
        mContext = context.getApplicationContext();							//保存上下文
    	// Default cache manager, which setCachedUrlManager can replace later.
    	mCachedUrlManager = CachedUrlManager.getDefault(mContext);	
    	
    	mThreadNamePrefix = threadNamePrefix;
    	if (TextUtils.isEmpty(mThreadNamePrefix)) {
    		mThreadNamePrefix = "dataloader";
    	}
    	
    	// Must come after mThreadNamePrefix is settled, because createThreadPoolExecutor passes
    	// the prefix to the thread factory.
    	mExecutorService = createThreadPoolExecutor();
    	
        // Lets the client ask, at redirect time, for the handler registered by the thread that is
        // executing, instead of holding a single fixed redirect handler.
        AspDefaultHttpClient.IRedirectHandlerGettor redirectHandlerGettor = new AspDefaultHttpClient.IRedirectHandlerGettor() {
        	@Override
        	public RedirectHandler getRedirectHandler() {
        		return DataLoader.getRedirectHandler();
        	}
        };
        
        mHttpClient = new AspDefaultHttpClient(redirectHandlerGettor);
    	mHttpClient.setReuseStrategy(new DefaultConnectionReuseStrategy());
        HttpParams params = mHttpClient.getParams();
		// Pool limits: at most 60 connections in total and 30 per route.
		ConnManagerParams.setMaxTotalConnections(params, 60);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(30));

		// Names the connection-manager factory the client uses when it builds its connection
		// manager. It is set before getConnectionManager is called below.
		params.setParameter("http.connection-manager.factory-class-name",
				AspConnectionManagerFactory.class.getName());
		DefaultHttpClient client = mHttpClient;

		try {
			// Returns the configured host-specific socket factory, or null when none is
			// configured. In that case the system trust store is used.
			SSLSocketFactory sf = TrustCertainHostFactory.getDefault(mContext);
			if(sf == null) {
				// 未配置受信任主机时，使用系统默认的受信任证书
				sf = new SSLSocketFactory((KeyStore) null);
			}
			// The browser-compatible verifier lets a wildcard certificate match host names at any
			// depth below it, for example *.a.com against x.y.a.com.
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			if (ccm != null) {
				SchemeRegistry sr = ccm.getSchemeRegistry();
				if (sr != null) {
					// Re-registers https on port 443 with the chosen factory, replacing the
					// default scheme. The route planner is rebuilt on the same registry so that
					// routing uses it.
					sr.register(new Scheme("https", sf, 443));
					client.setRoutePlanner(new DefaultHttpRoutePlanner(sr));
				}
			}
		} catch (Exception e) {
			// Any failure is only logged. The client keeps its default https scheme and
			// construction goes on.
			AspLog.e("DataLoader", "setupTrustAllSSLHost fail,reason=" + e);
		}

		// The manifest meta-data flag http.header.add.params turns on the MTS/MDT request headers
		// added in the download step. It defaults to false.
		Bundle metaData = Utils.getMetaData(mContext);
		if (metaData != null) {
			mAddProxyParams = metaData.getBoolean("http.header.add.params", false);
		}
    }
    /**
     * 创建处理本地/网络加载的线程池 
     */
    protected ExecutorService createThreadPoolExecutor() {
    	// Pool with two core threads and no upper bound. Because a SynchronousQueue holds no
    	// tasks, each submit goes straight to an idle thread or starts a new one. Threads above
    	// the core count end after 60 s idle.
    	final int LOADER_THREAD_POOLSIZE 		= 2;			//至少多少线程
    	final int LOADER_THREAD_POOLSIZE_MAX 	= Integer.MAX_VALUE;	//最大线程线程
    	final int LOADER_THREAD_KEEPALIVETIME 	= 60;			//空闲多久后终止 （单位秒）
    	return new WakeThreadPoolExecutor(null,
    			LOADER_THREAD_POOLSIZE, 
    			LOADER_THREAD_POOLSIZE_MAX,
    			LOADER_THREAD_KEEPALIVETIME, 
    			TimeUnit.SECONDS,
    			new SynchronousQueue<Runnable>(),
    			new AspThreadFactory(mThreadNamePrefix)
    	);
    }
    
    protected String getThreadNamePrefix() {
		return mThreadNamePrefix;
	}
    
    public Context getContext() {
        return mContext.getApplicationContext();
    }

    /**
     * 获取缓存管理类
     * @param context 上下文
     * @return	缓存管理对象
     */
    public static ICachedUrlManager getCachedUrlManager(Context context) {
    	// Goes through getDefault, so this call creates the shared loader if it does not exist
    	// yet.
    	return getDefault(context).mCachedUrlManager;
    }
    /**
     * 给外部传入缓存管理类实例
     * @param context 上下文
     * @param cmgr 缓存管理实例
     */
    public static void setCachedUrlManager(Context context, ICachedUrlManager cmgr) {
    	// A null manager is ignored and the current one is kept. Tasks read the field when their
    	// start message runs, so a swap affects tasks that have not reached that step.
    	DataLoader loader = getDefault(context);
    	if (cmgr != null) {
    		loader.mCachedUrlManager = cmgr;
    	}
    }
    
    /**
     * 设置连接超时, 如果总生效，请在loadUrl前调用
     * @param timeout 超时时间 已毫秒计
     */
	public void setConnectionTimeout(int timeout) {
		// Instance method, but it writes the static default. It therefore affects the next loadUrl
		// on any loader, and that loadUrl resets it to 15000.
		synchronized(DataLoader.class) {
			DEF_CONNECTION_TIMEOUT = timeout;
		}
	}
    
    /**
     * 设置接受超时，如果总生效，请在loadUrl前调用
     * @param timeout 超时时间 已毫秒计
     */
	public void setReceiveTimeout(int timeout) {
		synchronized(DataLoader.class) {
			DEF_RECEIVE_TIMEOUT = timeout;
		}
	}

	/** 重置超时，下一次请求调用 */
	private static void resetTimeouts() {
		// Called at the end of each loadUrl, so a custom timeout applies to exactly one request.
		synchronized(DataLoader.class) {
			DEF_CONNECTION_TIMEOUT = 15 * 1000;
			DEF_RECEIVE_TIMEOUT = -1;
		}
	}
	
	/** 获取链接超时时间 */
	private static int getConnectionTimeout() {
		synchronized(DataLoader.class) {
			return DEF_CONNECTION_TIMEOUT;
		}
	}
	
	/** 获取超时时间 */
	private static int getReceiveTimeout() {
		synchronized(DataLoader.class) {
			return DEF_RECEIVE_TIMEOUT;
		}
	}
	
	/**
	 * 关闭过期及空闲的链接
	 */
	public void closeAllConnections() {
		// Closes connections the manager considers expired, then those idle for more than 3
		// seconds.
		ClientConnectionManager ccmanager = mHttpClient.getConnectionManager();
		if (ccmanager != null) {
			ccmanager.closeExpiredConnections();
			ccmanager.closeIdleConnections(3, TimeUnit.SECONDS);
		}
	}
    
    /**
     * 加载URL
     * @param url 	URL地址, 如果是POST, URL为实际地址，参数r
     * @param postData POST参数
     * @param makerHttpHead 发送包头接口类
     * @param parser	DATA数据处理接口类
     * @param noCache是否不采用缓存的数据
     */
    public void loadUrl(String url, String postData,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser,
    		boolean noCache) {
    	// noCache is kept while the load listener is left null.
    	loadUrl(url, postData, makerHttpHead, parser, null, noCache);
    }
    
	/**
	 * 加载URL
	 * @param url 	URL地址, 如果是POST, URL为实际地址，参数r
	 * @param postData POST参数
	 * @param makerHttpHead 发送包头接口类
     * @param parser	DATA数据处理接口类
	 */
    public void loadUrl(String url, String postData,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser) {
        loadUrl(url, postData, makerHttpHead, parser, null);
    }
    
	/**
	 * 加载URL
	 * @param url 	URL地址, 如果是POST, URL为实际地址，参数r
	 * @param postData POST参数
	 * @param makerHttpHead 发送包头接口类
     * @param parser	DATA数据处理接口类
     * @param listener 执行开始回调
	 */
    public void loadUrl(String url, String postData,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser, OnLoadEvent listener) {
        // No-cache defaults to false, so a GET may be served from the cache manager.
        loadUrl(url, postData, makerHttpHead, parser, listener, false);
    }
    
	/**
	 * 加载URL
	 * @param url 	URL地址, 如果是POST, URL为实际地址，参数r
	 * @param postData POST参数
	 * @param makerHttpHead 发送包头接口类
     * @param parser	DATA数据处理接口类
     * @param pCallback 执行开始回调
	 */
    public void loadUrl(String url, String postData,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser,
    		OnLoadEvent pCallback, boolean noCache) 
    {
        // Create a new thread and run it
        UrlLoadThread track = new UrlLoadThread(pCallback, noCache);
        
        // A null URL is only logged. The parser gets no callbacks and no task is added or
        // submitted.
        if (null == url) {
            AspLog.e("DataLoader", "loadUrl fail, reason is url=null ,stack" + 
                    Log.getStackTraceString(new Exception("dbg")));
            return;
        }
        // The URL is trimmed and then URL-decoded; if decoding fails the trimmed raw text is used.
        // cancel normalises its argument the same way so that the strings compare equal.
        String orginalUrl = url.trim();
        try {
            orginalUrl = MMURLDecoder.decode(orginalUrl);
        } catch(Exception e) {
            AspLog.i("DataLoader", "loadUrl:"+e.toString());
            orginalUrl = url.trim();
        }
    	// The task is listed before it is submitted, so cancel and cancelAll can find it even
    	// before its thread starts.
    	mLoadThreads.add(track);
        
    	// The parser is required, since it is called here unconditionally. onPrepare runs on the
    	// caller's thread before any loading begins.
    	parser.onPrepare();
    	parser.setLastMakeHttpHead(makerHttpHead);		// 保存最后一次的包头构造器
    	parser.setOrginalUrl(orginalUrl);						// 保存最初的URL
    	
    	// Message to track start
    	track.mPendingMessage = new LocalMessage();
    	track.mPendingMessage.what = MSG_START_LOADURL;
    	// The constructor sets both timeouts to -1, and they are overwritten just below.
    	track.mPendingMessage.obj = new DataLoadItem(orginalUrl, postData, makerHttpHead, parser);
    	
    	// mOrigItem is set now so that cancel can match this task before it runs. The handler
    	// fills it only when it is still null.
    	track.mOrigItem = (DataLoadItem) track.mPendingMessage.obj;

    	// 再次检查是否设置了超时
    	track.mOrigItem.mReceiveTimeout = getReceiveTimeout();
    	track.mOrigItem.mConnectTimeout = getConnectionTimeout();
    	
        // The future is stored on the task for abort and interrupt, and on the parser, whose
        // getRunTask().isCancelled() the handler checks before each step.
        track.mFuture = mExecutorService.submit(track);	//提交到线程池执行
		parser.setRunTask(track.mFuture);

		// 打印线程池信息
		ThreadPoolExecutor exec = (ThreadPoolExecutor)mExecutorService;
		if (AspLog.isPrintLog) {
			AspLog.i("DataLoader", "ThreadPool info: actcount=" + 
					exec.getActiveCount() + ",completedcount=" + exec.getCompletedTaskCount() + 
					",taskcount=" + exec.getTaskCount() + ",queuecount=" +
	        		exec.getQueue().size() + ",threadcount=" + exec.getPoolSize() + 
	        		",maxthreadcount=" + exec.getLargestPoolSize() + ",activetime=" + 
					exec.getKeepAliveTime(TimeUnit.SECONDS));
		}
		
		// Restores the default timeouts right after the values were copied, so they do not leak
		// into later requests.
		resetTimeouts();
    }
    
   /**
    * 加载URL
    * @param url 	URL地址, 如果是POST, URL为实际地址，参数r
    * @param entity POST内容实体
    * @param makerHttpHead 发送包头接口类
    * @param parser	DATA数据处理接口类
    */
    public void loadUrl(String url, HttpEntity entity,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser,
    		boolean noCache) {
    	// Entity variant; the entity is passed unchanged as the POST body.
    	loadUrl(url, entity, makerHttpHead, parser, null, noCache);
    }
    
   /**
	* 加载URL
	* @param url 	URL地址, 如果是POST, URL为实际地址，参数r
	* @param entity POST内容实体
	* @param makerHttpHead 发送包头接口类
	* @param parser	DATA数据处理接口类
	*/
    public void loadUrl(String url, HttpEntity entity,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser)
    {
        loadUrl(url, entity, makerHttpHead, parser, null);
    }

    public void loadUrl(String url, HttpEntity entity,
    		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser, OnLoadEvent listener) {
    	// Listener kept, with no-cache defaulting to false.
    	loadUrl(url, entity, makerHttpHead, parser, listener, false);
    }

   /**
	* 加载URL
	* @param url 	URL地址, 如果是POST, URL为实际地址，参数r
	* @param entity POST内容实体
	* @param makerHttpHead 发送包头接口类
	* @param parser	DATA数据处理接口类
	*/
   public void loadUrl(String url, HttpEntity entity,
   		IHttpHeaderMaker makerHttpHead, AbstractDataParser parser,
   		OnLoadEvent listener, boolean noCache) {
       // Create a new thread and run it
       UrlLoadThread track = new UrlLoadThread(listener, noCache);
       // Same flow as the string variant, except the entity is stored on the item and cancel later
       // compares it by reference.
       if (null == url) {
           AspLog.e("DataLoader", "loadUrl fail, reason is url=null ,stack" + 
                   Log.getStackTraceString(new Exception("dbg")));
           return;
       }
       // This variant decodes first and then trims, while cancel trims first and then decodes. The
       // two agree unless decoding produces leading or trailing spaces.
       String orginalUrl = url;
       try {
           orginalUrl = MMURLDecoder.decode(orginalUrl).trim();
       } catch(Exception e) {
           orginalUrl = url.trim();
           AspLog.i("DataLoader", "loadUrl---:"+e.toString());
       }
   	   // Listed before submission so it can be cancelled before it starts.
   	   mLoadThreads.add(track);
       
   	   parser.onPrepare();
   	   parser.setLastMakeHttpHead(makerHttpHead);		// 保存最后一次的包头构造器
   	   parser.setOrginalUrl(orginalUrl);							// 保存最初的URL

   	   // Message to track start
   	   track.mPendingMessage = new LocalMessage();
   	   track.mPendingMessage.what = MSG_START_LOADURL;
   	   // Post data stays null for entity requests. The download step chooses POST because the
   	   // entity is non-null.
   	   track.mPendingMessage.obj = new DataLoadItem(orginalUrl, entity, makerHttpHead, parser);
   	
   	   track.mOrigItem = (DataLoadItem) track.mPendingMessage.obj;

   	   // 再次检查是否设置了超时
       track.mOrigItem.mReceiveTimeout = getReceiveTimeout();
       track.mOrigItem.mConnectTimeout = getConnectionTimeout();
   	
       // Submitted after the timeouts are copied, so the task sees its own values.
       track.mFuture = mExecutorService.submit(track);	//提交到线程池执行
	   parser.setRunTask(track.mFuture);

	   // 打印线程池信息
	   ThreadPoolExecutor exec = (ThreadPoolExecutor)mExecutorService;
	   if (AspLog.isPrintLog) {
		   AspLog.i("DataLoader", "ThreadPool info: actcount=" + 
				   exec.getActiveCount() + ",completedcount=" + exec.getCompletedTaskCount() + 
				   ",taskcount=" + exec.getTaskCount() + ",queuecount=" +
		           exec.getQueue().size() + ",threadcount=" + exec.getPoolSize() + 
		           ",maxthreadcount=" + exec.getLargestPoolSize() + ",activetime=" + 
				   exec.getKeepAliveTime(TimeUnit.SECONDS));
	   }
		
	   // Restores the default timeouts after the copy.
	   resetTimeouts();
   }
   
   /**
	* 取消URL的加载，在HTTP REQUEST ABORT之后UrlLoadThread对象不会再装载到消息队列中
	* @param url	URL地址
	* @param postData POST参数
	*/
    public void cancel(String url, String postData) {
        // Returns at once for a null URL or when nothing is in flight.
        if (url == null || mLoadThreads.size() == 0) {
            return;
        }
        String orginalUrl = url.trim();
        try {
            orginalUrl = MMURLDecoder.decode(orginalUrl);
         } catch(Exception e) {
             orginalUrl = url.trim();
             AspLog.i("DataLoader", "cancel---:"+e.toString());
         }

        UrlLoadThread found = null;
        // Iterates over a snapshot, so tasks finishing on other threads can remove themselves
        // meanwhile.
        CopyOnWriteArrayList<UrlLoadThread> list = new CopyOnWriteArrayList<UrlLoadThread>(mLoadThreads);
        for (UrlLoadThread track : list) {
        	if (track == null) {
        		mLoadThreads.remove(track);
        		continue;
        	}
        	
            // Match rule: same decoded URL, and post data either both null or equal strings.
            // Example: cancel(u, null) matches only a task for u with null post data. Only the
            // first match is cancelled.
            if ((track.mOrigItem != null) && 
            	(track.mOrigItem.mUrl != null) &&
                track.mOrigItem.mUrl.equals(orginalUrl) && 
                ((postData != null) || (track.mOrigItem.mPostData == null)) &&
                ((postData == null) || postData.equals(track.mOrigItem.mPostData))) {
                found = track;
                break;
            }
        }
        if (found != null) {	            
        	// abort releases the current request, cancels the future with interruption, cancels
        	// the parser and purges the pool.
        	found.abort();
        	found.interrupt();
        	
        	// Removal lowers getCount at once, without waiting for the task's afterExecute.
        	mLoadThreads.remove(found);
        }
    }

   /**
	* 取消URL的加载，在HTTP REQUEST ABORT之后UrlLoadThread对象不会再装载到消息队列中
	* @param url	URL地址
	* @param entity POST内容实体
	*/
    public void cancel(String url, HttpEntity entity) {
        // Entity variant of cancel; it returns early under the same conditions.
        if (null == url || mLoadThreads.size() == 0) {
            return;
        }
        String orginalUrl = url.trim();
        try {
            orginalUrl = MMURLDecoder.decode(orginalUrl);
         } catch(Exception e) {
             orginalUrl = url.trim();
             AspLog.i("DataLoader", "cancel---:"+e.toString());
         }

        UrlLoadThread found = null;
        CopyOnWriteArrayList<UrlLoadThread> mLoadThreadsLocal = new CopyOnWriteArrayList<UrlLoadThread>(mLoadThreads);
        for (UrlLoadThread track : mLoadThreadsLocal) {
        	if (track == null) {
        		mLoadThreads.remove(track);
        		continue;
        	}
        	
            // The entity must be the same object that was passed to loadUrl, since the comparison
            // is by reference and not equals(). A null entity matches only a task without an
            // entity.
            if ((track.mOrigItem != null) && 
            	(track.mOrigItem.mUrl != null) &&
                track.mOrigItem.mUrl.equals(orginalUrl) && 
                ((entity != null) || (track.mOrigItem.mEntity == null)) &&
                ((entity == null) || (entity == track.mOrigItem.mEntity))) {
                found = track;
                break;
            }
        }
        if (found != null) {	            
        	found.abort();
        	found.interrupt();
        	
        	mLoadThreads.remove(found);
        }
    }

    /**
	 * 取消所有URL的加载，在HTTP REQUEST ABORT之后UrlLoadThread对象不会再装载到消息队列中 
	 */
    public void cancelAll() {
        // The list is copied and cleared first, then every copied task is aborted. A task
        // finishing meanwhile finds itself already gone when afterExecute removes it.
        CopyOnWriteArrayList<UrlLoadThread> list = new CopyOnWriteArrayList<UrlLoadThread>(mLoadThreads);        //复制一份
        mLoadThreads.clear();

    	for (UrlLoadThread track : list) {
    		if (track != null) {
    			track.abort();
    			track.interrupt();
    		}
    	}
    }
    
    /**
	 * 清除所有的Get和Post的cookies 
	 */
    public void clearCookies() {
    	// Clears both the HttpClient cookie store and the WebView cookie manager. Exceptions from
    	// the WebView side are swallowed, so the client store is cleared in any case.
    	if (mHttpClient != null) {
    		CookieStore cookiestore = mHttpClient.getCookieStore();
    		if (cookiestore != null) {
    			cookiestore.clear();
    		}
    		
    		try {
    	        CookieManager.getInstance().removeAllCookie();
    	    } catch(Exception e) {}
    	}
    }
    
    /**
     * Merges cookies into the client store: existing cookies that CompareUtil.compareCookie
     * matches against any new cookie are dropped, the rest are kept, and then all new cookies are
     * added. Example: store {a, b} with new {b2}, where b2 matches b, gives {a, b2}. A null or
     * empty list leaves the store untouched.
     */
    public void updateCookies(List<Cookie> newCookies) {
    	if (mHttpClient != null) {
    		CookieStore cookiestore = mHttpClient.getCookieStore();
    		if (cookiestore != null && newCookies != null && newCookies.size() > 0) {
    			// Snapshot taken before clear(), which empties the store that the loop reads from.
    			List<Cookie> cookies = new CopyOnWriteArrayList<Cookie>(cookiestore.getCookies());
    			cookiestore.clear();
    			
    			boolean find = false;
    			for (Cookie old : cookies) {
    				find = false;
					for (Cookie cur : newCookies) {
						if (CompareUtil.compareCookie(old, cur)) {
							find = true;
							break;
						}
					}
					if (!find) {
						cookiestore.addCookie(old);
					}
    			}
    			
    			for (Cookie cookie : newCookies) {
    				cookiestore.addCookie(cookie);
    			}
    		}
    	}
    }

    /**
     * Parses a "name=value; name=value" header into cookies whose domain is the URL's host and
     * whose path is the URL's path. Each piece is split at its first '=', and pieces with no '='
     * or a leading '=' are skipped. Example: "a=1; b=x=y; c" gives a=1 and b=x=y, and c is
     * dropped. Returns null when either argument is null.
     */
    public static List<Cookie> parseCookies(String url, String cookieinfo) {
		List<Cookie> cookieList = null;
		
		if(cookieinfo != null && url != null) {
    		String[] allcookies = cookieinfo.split(";");
    		cookieList = new ArrayList<Cookie>();
    		int pos;
    		Uri uri = Uri.parse(url);
    		String host = uri.getHost();
    		String cookiename, cookievalue;
    		BasicClientCookie cookie;
    		if (allcookies != null && allcookies.length > 0) {
    			for (String cookiestr : allcookies) {
    				cookiestr = cookiestr.trim();
    				pos = cookiestr.indexOf('=');
    				if (pos > 0) {
    					cookiename = cookiestr.substring(0, pos);
    					cookievalue = cookiestr.substring(pos + 1);
    					cookie = new BasicClientCookie(cookiename, cookievalue);
    					if (host != null) {
    						cookie.setDomain(host);
    					}
    					cookie.setPath(uri.getPath());
    					cookieList.add(cookie);
    				}
    			}
    		}
		}
		
		return cookieList;
	}
	
	/** 获取WebVIew中,对应url的cookie，并修改domain */
	public static List<Cookie> getWebViewCookies(String url) {
		// Returns null when the WebView has no cookie for the URL, since parseCookies then
		// receives null, or when any exception occurs.
		String cookieinfo = null;
		List<Cookie> cookieList = null;
		try {
    		CookieManager cookieManager = CookieManager.getInstance();
    		
    		if (cookieManager != null) {
    			cookieinfo = cookieManager.getCookie(url);
        		cookieList = parseCookies(url, cookieinfo);
    		}
        } catch(Exception e) {
        	
        }
        
        return cookieList;
	}
	
    /**
     * Synchronized lazy singleton. Only the context of the first call is used, and later calls
     * ignore their argument.
     */
    public static synchronized DataLoader getDefault(Context context) {
        if (null == sInstance) {
        	if (sInstance != null) {
				AspLog.w("DataLoader", "*** appcontext = " +
						context.getApplicationContext() + " oldcontext=" +
						sInstance.mContext);
				
			}
            sInstance = new DataLoader(context);
        }
        return sInstance;
    }
    
    /**
     * Counts tasks still listed: submitted, not yet finished through afterExecute, and not
     * cancelled.
     */
    public int getCount() {
    	return mLoadThreads.size();
    }
    
    /**
     * Replaces the map reference outright. Passing null turns host-to-IP replacement off, because
     * executeWithRetry checks the map for null.
     */
    public void setReplaceHostIPMap(Map<String, String> pMap) {
    	mReplaceHostIpMap = pMap;
    }

    /**
     * Data Load Item
     */
    public static class DataLoadItem {
        /**
         * 加载数据的URL地址
         */
        public String mUrl;
        
        /**
         * 如果是POST请求，POST参数保存在mPostData中
         */
        public String mPostData;
        
        /**
         * POST请求参数实体
         */
        public HttpEntity mEntity;
        
        /**
         * HTTP头部信息构造类
         */
        private IHttpHeaderMaker mHeaderMaker;
        
        /**
         * 数据解析器
         */
        AbstractDataParser mParser;
        
        /**
         * 当前数据项的超时
         */
        public int mReceiveTimeout;
        
        /**
         * 当前数据项的连接超时
         */
        public int mConnectTimeout;

        /** 构造函数, POST参数的字符串格式 */
        public DataLoadItem(String url, String postData, IHttpHeaderMaker make, AbstractDataParser parser) {
        	// Both timeouts start at -1 ("not set"). loadUrl overwrites them on the original item.
        	// Items created by RedirectTracker keep -1, which is harmless because the redirect is
        	// followed inside the same execute call.
        	mUrl = url;
        	mPostData = postData;
        	mEntity = null;
        	mHeaderMaker = make;
        	mReceiveTimeout = -1;
        	mConnectTimeout = -1;
        	mParser = parser;
        }
        
        /** 构造函数, POST参数的的实体 */
        public DataLoadItem(String url, HttpEntity entity, IHttpHeaderMaker make, AbstractDataParser parser) {
        	mUrl = url;
        	mPostData = null;
        	mEntity = entity;
        	mHeaderMaker = make;
        	mReceiveTimeout = -1;
        	mConnectTimeout = -1;
        	mParser = parser;
        }
        
        /**
         * Drops every reference but leaves the two timeout values as they are.
         */
        public void reset() {
            mUrl = null;
            mPostData = null;
            mEntity = null;
            mHeaderMaker = null;
            mParser = null;
        }
    }

    /**
     * 包装输入流，被包装的流为空或已关闭时不抛出空指针异常
     */
    static final class NullSafeInputStream extends InputStream {
        /**
         * Wraps streams handed to parsers so that close can be called any number of times and
         * calls on a missing stream do not throw.
         */
        private boolean mClosed = false;
        private InputStream mStream;

        NullSafeInputStream(InputStream stream) {
            mStream = stream;
            // A null stream counts as already closed, so close() on it does nothing beyond marking
            // the flag.
            mClosed = mStream == null;
        }

        @Override
        public final int available() throws IOException {
            return mStream != null ? mStream.available() : 0;
        }

        @Override
        public final void close() throws IOException {
            // Close is idempotent: the first call closes and releases the wrapped stream, and
            // later calls do nothing. So parseResponse and closeAllInputStreams can both close the
            // same wrapper without harm.
            if (!mClosed) {
                if (mStream != null) {
                    mClosed = true;
                    mStream.close();
                    mStream = null;
                } else {
                    mClosed = true;
                }
                super.close();
            }
        }

        @Override
        public final void mark(int readlimit) {
            if (mStream != null) {
                mStream.mark(readlimit);
            }
        }

        @Override
        public final boolean markSupported() {
            return mStream != null ? mStream.markSupported() : false;
        }

        @Override
        public final int read() throws IOException {
            return mStream != null ? mStream.read() : 0;
        }

        @Override
        public final int read(byte[] buffer, int offset, int length) throws IOException {
            return mStream != null ? mStream.read(buffer, offset, length) : 0;
        }

        @Override
        public final int read(byte[] buffer) throws IOException {
            return mStream != null ? mStream.read(buffer) : 0;
        }

        @Override
        public final void reset() throws IOException {
            if (mStream != null) {
                mStream.reset();
            }
        }

        @Override
        public final long skip(long count) throws IOException {
            return mStream != null ? mStream.skip(count) : 0L;
        }
    }

    /**
     * 跟踪301,302,303,307重定向，更新当前请求项
     */
    static final class RedirectTracker implements RedirectHandler {
        /**
         * mLocationHeader is set in isRedirectRequested and read in getLocationURI, so the client
         * must call those two methods in that order for each redirect.
         */
        private UrlLoadThread mThread;
        private Header mLocationHeader;
        private HttpParams mParams;

        public RedirectTracker(Context context, UrlLoadThread thread, HttpParams params) {
            mThread = thread;
            mLocationHeader = null;
            mParams = params;
        }

        /**
         * Builds the URI the client follows and moves the task on to the redirect target.
         */
        @Override
        public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            URI uri = null;
            // Without a stored Location header, null is returned. Null is also returned when
            // encoding fails.
            if (mLocationHeader != null) {
                // Keeps the URL from before this hop. With A→B→C it ends up holding B, and
                // parseResponse reports completion under that URL.
                mThread.mRedirectUrl = mThread.mCurItem.mUrl;
                String location = Utils.makeAbsoluteUrl(mLocationHeader.getValue(), mThread.mCurItem.mUrl);
                // The new current item carries no post data but keeps the header maker and parser.
                // Because it is a new object, mOrigItem != mCurItem from now on, which triggers
                // the extra completion callback in parseResponse.
                mThread.mCurItem = new DataLoadItem(location, (String) null,
                        mThread.mCurItem.mHeaderMaker, mThread.mCurItem.mParser);
                if (AspLog.isPrintLog) {
                    AspLog.w("DataLoader", "Redirect to " + mThread.mCurItem.mUrl + ",orgUrl=" + mThread.mOrigItem.mUrl);
                }
                try {
                    // Chooses the proxy again for the new location, through the params object
                    // captured at construction, before the client connects to the next hop.
                    mThread.applyProxy(mParams, location);
                    uri = MMURI.create(MMURLEncoder.encode(location, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return uri;
        }

        /**
         * Follows a redirect only for 301, 302, 303 or 307 with a Location header, and only if the
         * parser agrees through onRedirectRequested. With no parser the redirect is followed. Any
         * other status, or a redirect without Location, returns false and the response goes to the
         * parser unchanged.
         */
        @Override
        public final boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
                case 301:
                case 302:
                case 303:
                case 307:
                    // Only the first Location header is used.
                    mLocationHeader = response.getFirstHeader("Location");
                    if (mLocationHeader != null) {
                        String location = mLocationHeader.getValue();
                        if (AspLog.isPrintLog) {
                            AspLog.h("DataLoader", "RedirectHeader", response.getAllHeaders());
                            AspLog.w("DataLoader",
                                    "isRedirectRequested() Status code1=" + statusCode + ",Location=" + location);
                        }
                        return mThread.mCurItem.mParser != null
                                ? mThread.mCurItem.mParser.onRedirectRequested(statusCode, mThread.mCurItem.mUrl,
                                        location, response)
                                : true;
                    }
                    if (AspLog.isPrintLog) {
                        AspLog.w("DataLoader", "isRedirectRequested() Status code2=" + statusCode + ",Location=null");
                    }
                    break;
                default:
                    if (AspLog.isPrintLog) {
                        AspLog.w("DataLoader", "isRedirectRequested() Status code=" + statusCode);
                    }
                    break;
            }
            return false;
        }
    }
    
    /**
     * 请求开始和完成的回调接口
     */
    public interface OnLoadEvent {
    	/**
    	 * 请求开始，通知外部
    	 * @param pOrigUrl 原始URL
    	 * @param pPostData POST参数
    	 */
    	public void onLoadStarting(String pOrigUrl, String pPostData);
    	/**
    	 * 执行完毕回调函数，通知外部
    	 * @param pOrigUrl 原始URL
    	 * @param pPostData POST参数
    	 */
        public void onLoadCompleted(String pOrigUrl, String pPostData);
    }
    
    /**
     * Task to Abort request
     */
    static final class AbortRequestTask extends TimerTask {
        /**
         * Watchdog for one execute attempt: when the timer fires, it aborts the request, which
         * makes the blocked execute throw. mCancelled is set after the abort, and
         * executeWithRetry's catch blocks use it to tell a timer abort from other failures.
         */
        private HttpRequestBase mRequest;
		boolean mCancelled ;

        AbortRequestTask(HttpRequestBase request) {
            mRequest = request;
            mCancelled = false;
        }

        @Override
        public final void run() {
            // Abort comes before the flag is set, so a catch block that sees mCancelled true knows
            // the abort has already been issued.
            mRequest.abort();
            this.mCancelled = true;
            
            // Log Abort
			if (AspLog.isPrintLog) {
				AspLog.d("DataLoader", "Timertask executed, abort http request="
						+ mRequest.getURI());
			}
			// The reference is released once the task has fired.
			mRequest = null;
		}
	}

    /**
     * URLLOAD THREAD
     */
    public final class UrlLoadThread implements Runnable {
        /**
         * Runnable run by the pool, one per loadUrl call. Its handler moves the request through
         * start, download and parse on a single pool thread, and abort and interrupt can stop it
         * from any thread.
         */
        DataLoader mLoader;
        private Future<?> mFuture;	//线程句柄，可用于取消线程
        /**
         * Built on the caller's thread in loadUrl. Its target is set in run once the handler
         * exists, and it becomes the loop's first message.
         */
        private LocalMessage mPendingMessage = null;
        
        /**
         * 用户开始执行的URL和POST信息
         * 这两个变量未加synchronize锁
         */
        DataLoadItem mOrigItem = null;
        
        /**
         * 当前执行的URL和POST信息（不包含开始的原始数据）<br>
         * 在执行访问的时候<br>
         * 如果响应码是301,302,303,307<br>
         * 则请求的URL可能是提供的第一个请求的URL另一个(Location:),<br>
         * 注意:仅仅是URL,不包括POST的参数<br>
         */
        DataLoadItem mCurItem = null;

        /**
         * 发生重定向前的URL，重定向后的请求完成时通过OnLoadEvent.onLoadCompleted回调
         */
        private String mRedirectUrl = null;
        
        /**
         * 消息处理器
         * Handler of message loop
         */
        public MessageHandler mHandler = null;             
        /**
         * Guarded by synchronized(this) where it is swapped. abort takes it and sets it to null,
         * so executeWithRetry treats a null request as aborted.
         */
        HttpRequestBase mRequest = null;					// Http Request
        /**
         * Set only on the GET path. run's finally consumes its entity, while POST responses are
         * consumed in parseResponse.
         */
        HttpResponse mResponse = null;						// Http Response
        /**
         * Every stream handed to the parser is registered here so that run's finally can close
         * whatever the parser leaves open.
         */
        private List<InputStream> mOpenStreams = Collections.synchronizedList(new ArrayList<InputStream>());

        OnLoadEvent mLoadEvent;
        boolean mNoCache;
        
        public UrlLoadThread(OnLoadEvent pCallback, boolean noCache) {
        	mLoader = DataLoader.this;
        	mOrigItem = null;
        	mCurItem = null;
        	mRequest = null;
        	mHandler = null;
        	mLoadEvent = pCallback;
        	mNoCache = noCache;
        }
        
        /**
         * The parser and request are read and cleared under the task lock, and the slower abort
         * work is done outside the lock. The parser of the current item is preferred over that of
         * the original item, which matters after a redirect.
         */
        public final void abort() {
            HttpRequestBase request = null;
            AbstractDataParser abort_parser = null;
            synchronized (this) {
            	// 释放有效的REQUEST
            	if(mCurItem != null && mCurItem.mParser != null) {
            		abort_parser = mCurItem.mParser;
            	}
            	if(abort_parser == null && mOrigItem != null && mOrigItem.mParser != null) {
            		abort_parser = mOrigItem.mParser;
            	}
            	if (mRequest != null) {
            		request = mRequest;
            		mRequest = null;
            	}
            }
            
            if (request != null) {
				// On the UI thread the abort is handed to ThreadUtil.queueWork, so closing the
				// connection happens off the UI thread.
				if (Utils.isUIThread(mLoader.mContext)) {
					final HttpRequestBase abortRequest = request;
					ThreadUtil.queueWork(new Runnable() {
						public void run() {
							abortRequest.abort();
						}
					});
				} else {
					request.abort();
				}
			}
			
			// mFuture is cleared before it is cancelled, so a second abort or a later interrupt
			// does not cancel it again.
			Future<?> future = mFuture;
			mFuture = null;
			if (future != null) {
				// Cancelling with interruption interrupts the pool thread. The handler then sees
				// isInterrupted or a cancelled run task and quits its loop, and a sleep between
				// retries throws.
				boolean ret = future.cancel(true);
				AspLog.i("DataLoader", "task abort1 =" + ret);
			}
			
			// The parser is cancelled after the request and the future, so it is told once no more
			// network data will arrive.
			if (abort_parser != null) {
				abort_parser.cancel();
			}

			// purge drops cancelled tasks that are still in the pool's queue.
			if (future != null && mLoader.mExecutorService instanceof ThreadPoolExecutor) {
				((ThreadPoolExecutor) mLoader.mExecutorService).purge();
			}
        }
        
        /** 停止线程，即将这个请求从自己的线程池中清除 */
        public final void interrupt() {
        	// Cancels the future only if abort has not already taken it, then purges the pool.
        	Future<?> future = mFuture;
			mFuture = null;
			if (future != null) {
				boolean ret = future.cancel(true);
				AspLog.i("DataLoader", "task abort2 =" + ret);
				
				if (mLoader.mExecutorService instanceof ThreadPoolExecutor) {
					((ThreadPoolExecutor) mLoader.mExecutorService).purge();
				}
			}
		}
       
        /**
         * 任务执行前回调，通知数据解析器
         */
        public final void beforeExecute() {
        	// Tells the parser that the task is starting, using the original URL, and passes the
        	// entity when one exists or the post data otherwise. Parser exceptions are printed and
        	// do not stop the caller.
        	final DataLoadItem load_item = getOrigUrlLoadItem();						// 开始请求的URL
   			final AbstractDataParser parser = (load_item != null) ? load_item.mParser : null;
   			if(parser != null) {
   				try {
   					if (load_item.mEntity != null) {
   						parser.beforeExecute(load_item.mUrl, load_item.mEntity);
   					} else {
   						parser.beforeExecute(load_item.mUrl, load_item.mPostData);
   					}
   				} catch(Exception e) {
   					e.printStackTrace();
   				}
   			}
        }
        
        /**
         * 任务执行后回调，通知数据解析器<br>
         * -->并将本线程从执行列表中移除<br>
         */
        public final void afterExecute() {
        	// When afterExecuteInUI is true, the parser's afterExecute is posted to the main
        	// looper; otherwise it runs on the calling thread. Either way the task then removes
        	// itself from the loader's list.
        	final DataLoadItem load_item = getOrigUrlLoadItem();						// 开始请求的URL
   			final AbstractDataParser parser = (load_item != null) ? load_item.mParser : null;
   			if(parser != null) {
   				try {
   					Handler handler = new Handler(mLoader.mContext.getMainLooper());
   					// The entity wins over the post data string, which may be null for a plain
   					// GET.
   					final Object postObj = (load_item.mEntity != null) ? (load_item.mEntity) : load_item.mPostData;
   	                Runnable afterexec_runner = new Runnable() {
   	                	public void run() {
   	                		parser.afterExecute(load_item.mUrl, postObj);
   	                	}
   	                };
   	                if(parser.afterExecuteInUI()) {
   	                	handler.post(afterexec_runner);
   	                } else {
   	                	afterexec_runner.run();
   	                }
   				} catch(Exception e) {
   					e.printStackTrace();
   				}
   			}
   			
            // 己完成的从UrlLoader中移去
            if (mLoader.mLoadThreads != null) mLoader.mLoadThreads.remove(this);
        }
        
        /**
         * 获取请求的原始URL
         */
        public final DataLoadItem getOrigUrlLoadItem() {
        	// After a redirect this is still the item passed to loadUrl, while getCurUrlLoadItem
        	// returns the redirect target.
        	return mOrigItem;
        }
        
        public final DataLoadItem getCurUrlLoadItem() {
        	return mCurItem;
        }
        
        /**
         * Prepares a message looper on the pool thread, creates the handler, posts the pending
         * start message and runs the loop until MSG_QUIT or an error. The finally block then
         * releases the response and streams and reports completion.
         */
        public final void run() {
        	// The looper is prepared before the handler is created and before loop() runs.
        	MessageLooper.prepare();

            if (AspLog.isPrintLog) {
                AspLog.i("DataLoader", "UrlLoadThread is running in thread:" + Thread.currentThread().getName());
            }

        	// Captured so the handler checks the pool thread's interrupt flag, which
        	// future.cancel(true) sets.
        	final Thread thread = Thread.currentThread();
        	/**
        	 * 创建消息处理器
        	 */
            mHandler = new MessageHandler() {

                // Before each step, checks whether the parser's run task was cancelled. START and
                // DOWNLOAD quit the loop at once when it was, or when the thread was interrupted.
                public void handleMessage(LocalMessage msg) {
                    boolean isCancel = false;
                    try {
                        //防止停止后Looper还会循环，防止做无意义的操作
                        Future<?> curTask = mCurItem != null && mCurItem.mParser != null ? 
                                mCurItem.mParser.getRunTask() : null;
                        // Any exception while checking leaves isCancel false, and the step goes
                        // ahead.
                        isCancel = curTask != null && curTask.isCancelled();
                       if (AspLog.isPrintLog && isCancel) {
                            AspLog.w("DataLoader", "Detect task is cancel, msg.what=" + msg.what + ",threadname=" + thread.getName());
                        
                       }
                    } catch (Exception e) {
                    }
                    switch (msg.what) {
                        case MSG_START_LOADURL:
                            // A task cancelled before it started quits without calling
                            // onLoadStarting or the parser.
                            if (thread.isInterrupted() || isCancel) {
                                MessageLooper.myLooper().quit();
                                return;
                            }
                            try {
								DataLoadItem pCurItem = (DataLoadItem) (msg.obj);
								// onLoadStarting is skipped on an interrupted thread.
								final OnLoadEvent listener = mLoadEvent;
								if (listener != null && 
										!Thread.currentThread().isInterrupted()) {
									listener.onLoadStarting(pCurItem.mUrl,
											pCurItem.mPostData);
								}

								// The parser receives this task's handler, bound to the pool
								// thread's looper.
								pCurItem.mParser.setHandler(mHandler);
								mCurItem = pCurItem;
								// loadUrl has already set mOrigItem, so this only fills it when
								// the task was built some other way.
								if (mOrigItem == null) {
									mOrigItem = pCurItem;
								}

								// A current item without a header maker borrows the original
								// item's maker.
								if (mCurItem.mHeaderMaker == null) {
									// 取上一次的包头组装器
									mCurItem.mHeaderMaker = mOrigItem.mHeaderMaker;
								}

								ICachedUrlManager cmr;
								CachedUrlItem url_item = null;
								String cachekey = null;
								synchronized (UrlLoadThread.this) {
									cmr = mLoader.mCachedUrlManager;
								}

								// 是否采用缓存的数据
								if (!mNoCache && cmr != null) {
									if (pCurItem.mPostData == null && pCurItem.mEntity == null) {
										try {
											cachekey = mCurItem.mUrl; 
											url_item = cmr.findUrl(mCurItem.mUrl);
										} catch (Exception e) {
											url_item = null;
											e.printStackTrace();
										}
									} else if (pCurItem.mEntity != null && pCurItem.mEntity instanceof ICacheableEntity) {
										ICacheableEntity ccentity = (ICacheableEntity)pCurItem.mEntity;
										cachekey = ccentity.getCacheKey();
										if (!TextUtils.isEmpty(cachekey)) {
											try {
												cachekey = mCurItem.mUrl + "#" + cachekey;
												url_item = cmr.findUrl(cachekey);
											} catch (Exception e) {
												url_item = null;
												e.printStackTrace();
											}
										}
									}
								} else {
									cachekey = null;
								}

								// On a cache miss the source is chosen by URL kind: raw resource,
								// asset, local file, otherwise the network.
								if (url_item == null) {
									final String cur_url = mCurItem.mUrl;
									// The resource id is parsed from the text after the last '/',
									// for example ".../123" → 123. A non-numeric tail throws
									// outside the inner try, so the outer catch quits the loop and
									// the parser gets no DOPARSE message.
									if (Utils.isRawUrl(cur_url)) {
										// 资源
										int id = Integer
												.parseInt(cur_url
														.substring(cur_url
																.lastIndexOf('/') + 1));
										InputStream stream = null;
										try {
											Resources res = mLoader.mContext
													.getResources();
											// Registered in mOpenStreams so run's finally closes
											// it even if the parser does not.
											stream = new NullSafeInputStream(
													res.openRawResource(id));
											addInputStream(stream);

											// 发送本地读取数据
											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													stream);
											msg_next.sendToTarget();
										} catch (Exception e) {
											AspLog.v("DataLoader", "Open res "
													+ cur_url + " fail!");

											// A failure still sends DOPARSE with a null stream and
											// no response, so the parser is told through doParse.
											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													null);
											msg_next.sendToTarget();
										}
									} else if (Utils.isAssetUrl(cur_url)) {
										String imagePath;

										// 去掉资源URL前缀
										int ask = cur_url.indexOf('?');
										// The first 22 characters are dropped as the asset URL
										// prefix, then the query (when '?' appears after index 0)
										// and the anchor are stripped to get the asset path.
										if (ask > 0) {
											// 还有其他参数
											imagePath = Utils
													.stripAnchor(cur_url
															.substring(22, ask));
										} else {
											imagePath = Utils
													.stripAnchor(cur_url
															.substring(22));
										}
										InputStream fis = null;
										NullSafeInputStream stream = null;
										try {
											fis = mLoader.mContext.getAssets()
													.open(imagePath);
											stream = new NullSafeInputStream(
													fis);
											addInputStream(stream);

											// 发送本地读取数据
											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													stream);
											msg_next.sendToTarget();
										} catch (Exception e) {
											// The wrapper is closed when it exists, otherwise the
											// raw asset stream, so the stream is never closed
											// twice.
											if (stream != null) {
												try {
													stream.close();
												} catch(Exception stream_e) {
													stream_e.printStackTrace();
												}
											} else if(fis != null) {
												try {
													fis.close();
												} catch(Exception fis_e) {
													fis_e.printStackTrace();
												}
											}
											if (AspLog.isPrintLog) {
												AspLog.v(
														"DataLoader",
														"Open asset "
																+ cur_url
																+ " fail! reason="
																+ e);
											}

											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													null);
											msg_next.sendToTarget();
										}
									} else if (Utils.isFileUrl(cur_url)) {
										String imagePath;

										// 去掉文件URL前缀
										int ask = cur_url.indexOf('?');
										// The first 7 characters are dropped as the file URL
										// prefix, and the query and anchor are stripped to get the
										// file system path.
										if (ask > 0) {
											// 还有其他参数
											imagePath = Utils
													.stripAnchor(cur_url
															.substring(7, ask));
										} else {
											imagePath = Utils
													.stripAnchor(cur_url
															.substring(7));
										}
										RandomAccessFile rfile = null;
										RandomFileInputStream stream = null;
										NullSafeInputStream nsstream = null;
										try {
											// Opened read-only and wrapped twice:
											// RandomFileInputStream gives an InputStream view, and
											// NullSafeInputStream makes its close idempotent.
											rfile = new RandomAccessFile(
													imagePath, "r");
											stream = new RandomFileInputStream(
													rfile);
											nsstream = new NullSafeInputStream(
													stream);
											addInputStream(nsstream);

											// 发送本地读取数据
											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													nsstream);
											msg_next.sendToTarget();
										} catch (Exception e) {
											// Each object that was created is closed quietly.
											// Failures while closing are ignored so that the
											// DOPARSE message below is still sent.
											if (rfile != null) {
												IoUtils.closeQuietly(rfile);
												rfile = null;
											}
											if (nsstream != null) {
												IoUtils.closeQuietly(nsstream);
												nsstream = null;
											}
											if (stream != null) {
												IoUtils.closeQuietly(stream);
												stream = null;
											}
											if (AspLog.isPrintLog) {
												AspLog.v(
														"DataLoader",
														"Open file "
																+ cur_url
																+ " fail! reason="
																+ e);
											}

											LocalMessage msg_next = mHandler
													.obtainMessage(MSG_DOPARSE);
											msg_next.obj = new LoadResult(null,
													null);
											msg_next.sendToTarget();
										}
									} else {
										// 发送读取网络
										LocalMessage msg_next = mHandler
												.obtainMessage(MSG_DOWNLOAD_FROM_NET);
										msg_next.sendToTarget();
									}
								} else {
									// Cache hit: the cached file is opened and parsed directly,
									// with no network traffic.
									RandomAccessFile rfile = null;
									RandomFileInputStream stream = null;
									NullSafeInputStream nsstream = null;
									try {
										if (AspLog.isPrintLog) {
											AspLog.v(
													"DataLoader",
													"Found (CacheKey="
															+ cachekey
															+ ") CacheUrlItem="
															+ url_item.mFileName);
										}
										rfile = new RandomAccessFile(
												url_item.mFileName, "r");
										stream = new RandomFileInputStream(
												rfile);
										nsstream = new NullSafeInputStream(
												stream);
										addInputStream(nsstream);

										// 发送本地读取数据
										LocalMessage msg_next = mHandler
												.obtainMessage(MSG_DOPARSE);
										msg_next.obj = new LoadResult(null,
												nsstream);
										msg_next.sendToTarget();
									} catch (Exception e) {
										// If the cached file cannot be opened, the partly built
										// streams are closed and the request falls back to the
										// network.
										if (rfile != null) {
											IoUtils.closeQuietly(rfile);
											rfile = null;
										}
										if (nsstream != null) {
											IoUtils.closeQuietly(nsstream);
											nsstream = null;
										}
										if (stream != null) {
											IoUtils.closeQuietly(stream);
											stream = null;
										}
										if (AspLog.isPrintLog) {
											AspLog.v("DataLoader",
													"Found CacheUrlItem "
															+ url_item.mFileName
															+ ",but open fail! reason="
															+ e);
										}

										// 发送读网络数据
										LocalMessage msg_next = mHandler
												.obtainMessage(MSG_DOWNLOAD_FROM_NET);
										msg_next.sendToTarget();
									}
								}
							} catch (Exception e) {
								AspLog.e("DataLoader",
										"Caught unexcepted exception,callstack="
												+ Log.getStackTraceString(e));
								// An unexpected failure in this step quits the loop, so the parser
								// gets no further message. run's finally still closes streams and
								// fires onLoadCompleted.
								MessageLooper.myLooper().quit();
							}
                            break;
                        case MSG_DOWNLOAD_FROM_NET:
                        	// The loop starts at THREAD_PRIORITY_MORE_FAVORABLE, and network work
                        	// drops back to default priority.
                        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                            if (thread.isInterrupted() || isCancel) {
                                MessageLooper.myLooper().quit();
                                return;
                            }
                        	try {
                        		try {
                            		// GET is used when there is neither post data nor an entity;
                            		// otherwise POST.
                            		if (mCurItem.mPostData == null && mCurItem.mEntity == null) {
                            			try {
                            				/**
                            				 * 禁止在URL中包含中文
                            				 */
                            				String orginalUrl = MMURLEncoder.encode(mCurItem.mUrl, "UTF-8");
                            		        if (AspLog.isPrintLog) {
                            		            AspLog.w("DataLoader", "HTTP GET  origurl=" + orginalUrl);
                            		        }
                            		        HttpRequestBase request;
                            				// The new request is published under the task lock, so
                            				// a concurrent abort either sees and aborts it or runs
                            				// before it exists.
                            				synchronized (UrlLoadThread.this) {
                            					mRequest = new HttpGet(orginalUrl);
                            					request = mRequest;
                            					// Signing happens only when the manifest flag is on
                            					// and the URL has a non-empty requestid parameter.
                            					// MTS is the current time in ms. MDT is characters 8
                            					// to 23 of Utils.getMD5 applied to package + "#" +
                            					// SECRETKEY + "@" + requestId + time, with no
                            					// separator between requestId and time. Any failure
                            					// sends the request unsigned.
                            					if(mLoader.mAddProxyParams) {
                            						try {
                            							final String REQID_KEY = "requestid";
                            							final String MTS_KEY = "MTS";
                            							final String MDT_KEY = "MDT";
                            							final String SECRETKEY = "SIGN_SECRET_PLACEHOLDER";
                            							String requestId = Utils.getQueryParameter(Uri.parse(orginalUrl), REQID_KEY);
                            							if(!TextUtils.isEmpty(requestId)) {
                            								long cursysTime = System.currentTimeMillis();
                            								String pkgname = mLoader.mContext.getPackageName();
                            								String originalStr = pkgname + "#" + SECRETKEY + "@" +
                            										requestId + cursysTime;
                            								String md5Calcu = Utils.getMD5(originalStr).substring(8,24);
                            								request.addHeader(MTS_KEY, String.valueOf(cursysTime));
                            								request.addHeader(MDT_KEY, md5Calcu);
                            							}
                            						} catch (Exception e) {
                            							// 签名参数添加失败时忽略
                            						}
                            					}
                            				}

                            				// The header maker runs after signing, so it can add
                            				// to or overwrite the signed headers.
                            				if (mCurItem.mHeaderMaker != null) {
                            					mCurItem.mHeaderMaker.makeHeader(request, true);
                            				}
                         					// The error is cleared before the attempt, so DOPARSE
                         					// reports only errors from this request.
                         					mCurItem.mParser.setError(0, "", null);
                            				HttpClient client = mLoader.mHttpClient;
                            				HttpParams params = client.getParams();
                            				// Timeouts of zero or less become 0, which means no
                            				// limit in HttpClient. These writes go to the client's
                            				// shared params.
                            				if(mCurItem.mConnectTimeout > 0) {
                            					HttpConnectionParams.setConnectionTimeout(params, 
                            							mCurItem.mConnectTimeout);
                            				} else {
                            					HttpConnectionParams.setConnectionTimeout(params, 0);
                            				}
                            				if (mCurItem.mReceiveTimeout > 0) {
                           						HttpConnectionParams.setSoTimeout(params, 
                           								mCurItem.mReceiveTimeout);
                           					} else {
                           						HttpConnectionParams.setSoTimeout(params, 0);
                           					}
                            				// The pool wait timeout takes the larger of the two
                            				// values. Example: connect 15000 and receive -1 give
                            				// 15000. When both are zero or less, the value already
                            				// held by the shared params is left as it is.
                            				if (Math.max(mCurItem.mConnectTimeout, 
                            						mCurItem.mReceiveTimeout) > 0) {
                        						ConnManagerParams.setTimeout(params, 
                        								Math.max(mCurItem.mConnectTimeout, 
                        										mCurItem.mReceiveTimeout));
                        					}
                            				// The tracker is registered only for this thread and
                            				// only while execute runs. It is cleared right after
                            				// and again in finally in case execute throws.
                            				setRedirectHandler(new RedirectTracker(mLoader.getContext(), UrlLoadThread.this, params));
                            				// Kept in mResponse so run's finally can consume the
                            				// entity if parsing never happens.
                            				mResponse = executeWithRetry();
                            				setRedirectHandler(null);
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				// The content is wrapped and registered before being
                            				// handed on. A response without an entity throws here
                            				// and ends up in the generic catch as ERR_OTHER.
                            				NullSafeInputStream ninput = new NullSafeInputStream(mResponse.getEntity().getContent());
                            				addInputStream(ninput);
                            				msg_next.obj = new LoadResult(mResponse, ninput);
                            				msg_next.sendToTarget();
                            			} catch(SocketTimeoutException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
											if (AspLog.isPrintLog) {
												AspLog.w(
														"DataLoader",
														"HTTP GET url reason=网络或服务器无响应,url="
																+ mCurItem.mUrl);
											}
                         		            // Uses the localized network error string, while the
                         		            // other branches use literal messages.
                         		            mCurItem.mParser.setError(ERR_SOCKETTIMEOUT,
												mLoader.mContext
														.getString(
																R.string.text_networkerror5),
												Log
														.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(ConnectException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
											if (AspLog.isPrintLog) {
												AspLog
														.w(
																"DataLoader",
																"HTTP GET  url reason1=连接服务器超时,url="
																		+ mCurItem.mUrl);
											}
                            				mCurItem.mParser.setError(ERR_CONNECTTIMEOUT,
                                   				"当前网络状况不佳，点击刷新重试", Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(ConnectTimeoutException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
											if (AspLog.isPrintLog) {
												AspLog
														.w(
																"DataLoader",
																"HTTP GET  url reason2=连接服务器超时,url="
																		+ mCurItem.mUrl);
											}
                            				mCurItem.mParser.setError(ERR_CONNECTTIMEOUT,
                                   				"当前网络状况不佳，点击刷新重试", Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(Exception e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
                            				if (AspLog.isPrintLog) {
                            					AspLog.e("DataLoader", "HTTP GET fail, reason=" + e);
                            				}
                            				// Falls back to getMessage when the localized message
                            				// is null or empty. The result may still be null.
                            				String errmsg = e.getLocalizedMessage();
                            				if (errmsg == null || errmsg.length() == 0) {
                            					errmsg = e.getMessage();
                            				}                         				
                         		            mCurItem.mParser.setError(ERR_OTHER, errmsg, Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} finally {
                            				setRedirectHandler(null);
                            			}
                            		} else {
                            			// POST path: same steps as GET, plus building the body.
                            			try {
                            				/**
                            				 * 禁止在URL中包含中文
                            				 */
                            				String orginalUrl = MMURLEncoder.encode(mCurItem.mUrl, "UTF-8");
                            		        if (AspLog.isPrintLog) {
                            		            AspLog.w("DataLoader", "HTTP POST origurl=" + orginalUrl);
                            		        }
                            		        HttpRequestBase request;
                            				synchronized (UrlLoadThread.this) {
                            					mRequest = new HttpPost(orginalUrl);
                            					request = mRequest;
                            					if(mLoader.mAddProxyParams) {
                            						try {
                            							final String REQID_KEY = "requestid";
                            							final String MTS_KEY = "MTS";
                            							final String MDT_KEY = "MDT";
                            							final String SECRETKEY = "SIGN_SECRET_PLACEHOLDER";
                            							String requestId = Utils.getQueryParameter(Uri.parse(orginalUrl), REQID_KEY);
                            							if(!TextUtils.isEmpty(requestId)) {
                            								long cursysTime = System.currentTimeMillis();
                            								String pkgname = mLoader.mContext.getPackageName();
                            								String originalStr = pkgname + "#" + SECRETKEY + "@" +
                            										requestId + cursysTime;
                            								String md5Calcu = Utils.getMD5(originalStr).substring(8,24);
                            								request.addHeader(MTS_KEY, String.valueOf(cursysTime));
                            								request.addHeader(MDT_KEY, md5Calcu);
                            							}
                            						} catch (Exception e) {
                            							// 签名参数添加失败时忽略
                            						}
                            					}
                            				}

                            				if (mCurItem.mHeaderMaker != null) {
                            					mCurItem.mHeaderMaker.makeHeader(request, true);
                            				}
                         					mCurItem.mParser.setError(0, "", null);
                            				
                            				HttpEntity entity;
                            				
                            				// Post data "k=v&k2=v2" is split on '&' and then on
                            				// '='. Examples: "a=1&b=&c" gives (a,1), (b,""),
                            				// (c,""), since split drops trailing empty strings.
                            				// "x=1=2" keeps only (x,1). Empty segments are
                            				// skipped.
                            				if (mCurItem.mPostData != null) {
                            					// 将 key1=value1&key2=value2 格式的POST参数拆分成键值对
                            					ArrayList<NameValuePair> postParams
                                        			= new ArrayList<NameValuePair>();
                            					String[] params = mCurItem.mPostData.split("&");
                            					if (params != null && params.length > 0) {
                            						String[] kv;
                            						NameValuePair pair;
                            						for (String param : params) {
                            							if (!TextUtils.isEmpty(param)) {
                            								kv = param.split("=");
                            								if (kv != null && kv.length > 0) {
                            									pair = null;
                            									if (kv.length == 1) {
                            										pair = new BasicNameValuePair(
                                        									kv[0], "");
                            									} else if (kv.length > 1) {
                            										pair = new BasicNameValuePair(
                                        									kv[0], kv[1]);
                            									}
                            									postParams.add(pair);
                            								}
                            							}
                            						}
                            					}
                            					
                            					try {
                            						// The pairs are form-encoded as UTF-8. If that
                            						// fails, DOPARSE is sent with an empty result and no
                            						// error code, and the finally block still clears the
                            						// redirect handler.
                            						entity = new UrlEncodedFormEntity(postParams, "UTF-8");
                            					} catch (Exception e) {
                            						LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                                     				msg_next.obj = new LoadResult(null, null);
                                     				msg_next.sendToTarget();
                                     				return;
                            					}
                            				} else {
                            					// A caller-supplied entity is sent as is.
                            					entity = mCurItem.mEntity;
                            				}
                            				((HttpPost)request).setEntity(entity);
                            				
                            				// Unlike GET, no pool wait timeout is set here, so
                            				// whatever value the shared params already hold
                            				// applies.
                            				HttpClient client = mLoader.mHttpClient;
                            				HttpParams params = client.getParams();
                            				if(mCurItem.mConnectTimeout > 0) {
                            					HttpConnectionParams.setConnectionTimeout(params, 
                            							mCurItem.mConnectTimeout);
                            				} else {
                            					HttpConnectionParams.setConnectionTimeout(params, 0);
                            				}
                            				if (mCurItem.mReceiveTimeout > 0) {
                           						HttpConnectionParams.setSoTimeout(params, 
                           								mCurItem.mReceiveTimeout);
                           					} else {
                           						HttpConnectionParams.setSoTimeout(params, 0);
                           					}	
                            				
                            				if (entity != null) {
                            					if (AspLog.isPrintLog) {
                        		                    AspLog.w("DataLoader", "HTTP POST url=" + mCurItem.mUrl + 
                        		                    		" entity=" + entity.toString());
                        		                }
                            				} else {
                            					if (AspLog.isPrintLog) {
                        		                    AspLog.w("DataLoader", "HTTP POST url=" + mCurItem.mUrl + 
                        		                    		" data=" + mCurItem.mPostData);
                        		                }
                            				}
                            				setRedirectHandler(new RedirectTracker(mLoader.getContext(), UrlLoadThread.this, params));
                            				// The response stays local rather than going into
                            				// mResponse; parseResponse consumes its entity.
                            				HttpResponse response = executeWithRetry();
                            				setRedirectHandler(null);
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				NullSafeInputStream ninput = new NullSafeInputStream(response.getEntity().getContent());
                            				addInputStream(ninput);
                            				msg_next.obj = new LoadResult(response, ninput);
                            				msg_next.sendToTarget();
                            			} catch(SocketTimeoutException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
                         		            // POST socket timeouts use a literal message instead
                         		            // of the string resource used on the GET path.
                         		            mCurItem.mParser.setError(ERR_SOCKETTIMEOUT,
                                   				"连接服务器超时，点击刷新重试", Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(ConnectException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
                         		            mCurItem.mParser.setError(ERR_CONNECTTIMEOUT,
                                   				"当前网络状况不佳，点击刷新重试", Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(ConnectTimeoutException e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
                         		            mCurItem.mParser.setError(ERR_CONNECTTIMEOUT,
                                   				"当前网络状况不佳，点击刷新重试", Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                            			} catch(Exception e) {
                            				synchronized (UrlLoadThread.this) {				// close to abort
                            					if (mRequest != null) {
                            						mRequest.abort();
                            					}
                            				}
                         					if (AspLog.isPrintLog) {
                         						AspLog.e("DataLoader", "HTTP POST fail, reason=" + e);
                         					}
                         					String errmsg = e.getLocalizedMessage();
                         					if (errmsg == null || errmsg.length() == 0) {
                         						errmsg = e.getMessage();
                         					}
                         		            // Any other failure, including InterruptedException
                         		            // from a retry sleep after cancellation, becomes
                         		            // ERR_OTHER.
                         		            mCurItem.mParser.setError(ERR_OTHER, errmsg, Log.getStackTraceString(e));
                            				LocalMessage msg_next = mHandler.obtainMessage(MSG_DOPARSE);
                            				msg_next.obj = new LoadResult(null, null);
                            				msg_next.sendToTarget();
                                        } finally {
                                        	setRedirectHandler(null);
                                        }
                            		}
                            	} catch (Exception e) {
                            		// Only failures escaping the inner catch blocks reach here,
                            		// and they are logged without sending DOPARSE.
                            		AspLog.e("DataLoader", "downloadFromNet fail,reason=" + e);
                            	}
                        	} catch (Exception e) {
								AspLog.e("DataLoader",
										"Caught unexcepted exception,callstack="
												+ Log.getStackTraceString(e));
								MessageLooper.myLooper().quit();
                        	}
                            break;
                        case MSG_DOPARSE:
                        	// The parse step also runs at default priority.
                        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                            final AbstractDataParser parser = mCurItem.mParser;
                            final String parseOrgUrl = mCurItem.mUrl;
                            final String parsePostData = mCurItem.mPostData;
                            // A recorded error is reported through doNetworkError before the
                            // cancellation check, so it is reported even for a cancelled task.
                            // doParse then still receives the empty result unless the task was
                            // cancelled.
                            if(parser.getErrorCode() != 0) {
                            	parser.doNetworkError(parseOrgUrl, parsePostData, parser.getErrorCode(), 
                            			parser.getErrorString(), parser.getErrorStackTrace());
                            }
                            if(thread.isInterrupted() || isCancel) {
                                MessageLooper.myLooper().quit();
                                return;
                            }
                            try {
								// parseResponse ends by posting MSG_QUIT, which stops this loop.
								parseResponse(msg);
							} catch (Exception e) {
								AspLog.e("DataLoader",
										"Caught unexcepted exception,callstack="
												+ Log.getStackTraceString(e));
								MessageLooper.myLooper().quit();
							}
                            break;
                        case MSG_QUIT:
                            MessageLooper.myLooper().quit();
                            break;
                        default:
                            // Unknown codes go to the base handler.
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
            // The target is set only now, because the handler did not exist when loadUrl built the
            // message. The field is then cleared so the start is posted once.
            if (mPendingMessage != null) {
            		mPendingMessage.setTarget(mHandler);
            		mPendingMessage.sendToTarget();
            		mPendingMessage = null;
            }
            // Priority is raised for the start step and lowered again by the download and parse
            // steps, and once the loop returns.
            try {		
				// Run Message Loop
           		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
                // Blocks until a handler step calls quit.
                MessageLooper.loop(); 
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
			} catch (Exception e) {
				AspLog.e("DataLoader", "MessageLooper.looper exception reason="
						+ e);
			} finally {
                // close all
				if (mResponse != null) {
					// Cleanup runs however the loop ended: the GET entity is drained, every
					// registered stream is closed, completion is reported and references are
					// dropped.
					HttpEntity resentity = mResponse.getEntity();
					if (resentity != null) {
						try {				// 如果还有INPUTSTREAM没有清除的
							resentity.consumeContent();
						} catch (IOException e) {
							AspLog.e("DataLoader",
									"consumeContent exception reason=" + e);
						}
					}
					mResponse = null;
				}
				try {
					closeAllInputStreams();
					
					try {
						// Reports completion for the original URL and post data unless the thread
						// was interrupted. After a redirect, parseResponse has already made one
						// call with the pre-redirect URL, so the listener hears twice.
						if (mLoadEvent != null && mOrigItem != null &&
								!Thread.currentThread().isInterrupted()) {
							mLoadEvent.onLoadCompleted(mOrigItem.mUrl,
									mOrigItem.mPostData);
						}
					} catch (Exception e) {}

					// References are dropped so a pooled task object holds no handler, listener or
					// request after finishing.
					mHandler = null;
					mLoadEvent = null;
					mRequest = null;
					mOpenStreams = null;
				} catch (Exception e) {
					AspLog.e("DataLoader",
							"Caught unexcepted exception,callstack="
									+ Log.getStackTraceString(e));
				}
			}
            
            if (AspLog.isPrintLog) {
                AspLog.i("DataLoader", "DataLoadThread is completed in thread:" + Thread.currentThread().getName());
            }
        }
        
        /**
         * Adds the stream unless the same object is already registered, so a stream is closed only
         * once at the end.
         */
        private void addInputStream(InputStream stream) {
    		CopyOnWriteArrayList<InputStream> streams =
    				new CopyOnWriteArrayList<InputStream>(mOpenStreams);
    		for(InputStream mOpenStream : streams) {
    			if(mOpenStream == stream) {
    				return;
    			}
    		}
    		mOpenStreams.add(stream);
    	}
    	
    	/**
    	 * Removes by identity, and only the first occurrence.
    	 */
    	private void removeInputStream(InputStream stream) {
    		CopyOnWriteArrayList<InputStream> streams =
    				new CopyOnWriteArrayList<InputStream>(mOpenStreams);
    		for(InputStream mOpenStream : streams) {
    			if(mOpenStream == stream) {
    				mOpenStreams.remove(mOpenStream);
    				break;
    			}
    		}
    	}
    	    
    	/**
    	 * Closes every registered stream. An IOException on one is logged and the rest are still
    	 * closed, and the list is emptied afterwards.
    	 */
    	private void closeAllInputStreams() {
    		if(mOpenStreams.size() > 0) {
                if (AspLog.isPrintLog) {
                    AspLog.w("DataLoader", "closeAllInputStream size=" + mOpenStreams.size());
                }
                CopyOnWriteArrayList<InputStream> streams =
                		new CopyOnWriteArrayList<InputStream>(mOpenStreams);
                for(InputStream mOpenStream : streams) {
                	try {
						mOpenStream.close();
					} catch (IOException e) {
						AspLog.e("DataLoader", "close InputStream fail,reason=" + e.getMessage());
					}
                }
    			mOpenStreams.clear();
    		}
    	}
    	
    	/**
    	 * Payload of DOPARSE. The response is null for cache, local and failed loads, and the
    	 * stream is null when opening or downloading failed.
    	 */
    	final class LoadResult {
    		HttpResponse mResponse;
    		InputStream mStream;
    		LoadResult(HttpResponse response, InputStream stream) {
    			mResponse = response;
    			mStream = stream;
    		}
    	}
    	
    	/** 数据解析 */
    	private String parseResponse(LocalMessage msg) {
    		// Hands the result to the parser's doParse with the current (possibly redirected) URL
    		// and post data, then aborts the request, drains the entity and closes the stream. It
    		// finally queues exactly one MSG_QUIT and reports completion of a redirected load.
    		final LoadResult result = (LoadResult)(msg.obj);
            final AbstractDataParser parser = mCurItem.mParser;
    		final String m_origUrl = mCurItem.mUrl;
    		final String m_postData = mCurItem.mPostData;
    		final HttpResponse httpres = result.mResponse;
    		String contentLength = "";
    		InputStream respfail = result.mStream;
    		Header[] reqHeader = null;
    		try {
    			// The request and entity are exposed to the parser only during doParse and cleared
    			// again in finally.
    			parser.setHttpRequest(mRequest);
    			parser.setHttpEntity(mCurItem.mEntity);
    			boolean parsefail = false;
    			// With a response, a result counts as failed unless a stream is present and the
    			// status is 200 or 206. Without a response, it fails only when the stream is null.
    			// Example: a 404 with a body counts as failed but is still parsed. The flag only
    			// controls logging of the request headers.
    			if(httpres != null) {
    				StatusLine sline = httpres.getStatusLine();
    				parsefail = !(respfail != null && sline != null && 
    						(sline.getStatusCode() == HttpStatus.SC_OK || 
    								sline.getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT));
    			} else {
    				parsefail = (respfail == null);
    			}   
    			if(parsefail) {
    				synchronized (this) {
    					if (mRequest != null) {
    						reqHeader = mRequest.getAllHeaders();
    					}
    				}
    			}
    			if(reqHeader != null) {
    				if (AspLog.isPrintLog) {
						AspLog.e("DataLoader",
								"respfail is=" +
										respfail +
										",status="
										+ ((httpres != null) ? httpres.getStatusLine()
										: "httpres is null"));
					}

					if (AspLog.isPrintLog) {
						AspLog.e("DataLoader", "respfail, url=" +
										m_origUrl + ",request header list as following:");
						AspLog.h("DataLoader", "respfail ,reqheader", reqHeader);
					}
    			}
    			// The value of the last Content-Length header, or an empty string when there is no
    			// response or no such header.
    			if(httpres != null) {
    				Header contentlen_header = httpres.getLastHeader("Content-Length");
                    if (contentlen_header != null) {
                    	contentLength = contentlen_header.getValue();
                    } else {
                    	contentLength = "";
                    }
    			} else {
    				contentLength = "";
    			}
            	// The parser receives the response and stream even when the flag above marked them
            	// as failed.
            	parser.doParse(m_origUrl, httpres, respfail, m_postData);
			} catch (Exception e) {
				AspLog.e("DataLoader", "doParse ,reason="
						+ Log.getStackTraceString(e));
			} finally {
				// close original stream
            	parser.setHttpRequest(null);			// 清除，放置外部不安全
            	parser.setHttpEntity(null);
				synchronized (this) { // close to abort
					// Aborting after parsing releases the connection whatever the parser left
					// unread. A request that is already aborted is skipped.
					if (mRequest != null && !mRequest.isAborted()) {
						mRequest.abort();
					}
            	}
				HttpEntity resentity;
				try {
					// Drains any unread entity content; failures are only logged.
					if (httpres != null
							&& (resentity = httpres.getEntity()) != null) {
						// 如果还有INPUTSTREAM没有清除的
						resentity.consumeContent();
					}
				} catch (Exception e) {
					AspLog.e("DataLoader", "consumeContent exception reason=" + e);
				}
				// 关闭本地接收文件
				if (respfail != null) {
					try {
						// Unregistered before closing. The wrapper's close is idempotent, so run's
						// later closeAllInputStreams would also be harmless.
						removeInputStream(respfail);
						respfail.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Any queued quit is removed before a fresh one is posted, so exactly one MSG_QUIT is
			// pending.
			if (mHandler.hasMessages(MSG_QUIT)) {
				mHandler.removeMessages(MSG_QUIT);
			}
			mHandler.obtainMessage(MSG_QUIT).sendToTarget();				// 这条消息，是为了让退出循环
            OnLoadEvent listener = mLoadEvent;
            // The items differ only after RedirectTracker has replaced mCurItem. Example: A→B
            // calls onLoadCompleted(A, null) here, and then run's finally calls it with A and the
            // original post data.
            if(listener != null && mOrigItem != mCurItem && 
					!Thread.currentThread().isInterrupted()) {
				if(mRedirectUrl != null) {
					listener.onLoadCompleted(mRedirectUrl, mCurItem.mPostData);
				} else {
					listener.onLoadCompleted(mCurItem.mUrl, mCurItem.mPostData);
				}
            }
            return contentLength;
		}
    	
    	/**
    	 * Mutates the client's shared params: https URLs, and requests whose current item has no
    	 * header maker, run without DEFAULT_PROXY. Otherwise the header maker's proxy for the URL
    	 * is set, or DEFAULT_PROXY is removed when it returns null.
    	 */
    	private void applyProxy(HttpParams params, String reqUrl) {
    		if(params != null && reqUrl != null) {
    			HttpRequestBase req = mRequest;
    			if(reqUrl.startsWith("https://") || mCurItem.mHeaderMaker == null) {
    				if (AspLog.isPrintLog) {
    					AspLog.w("DataLoader", "http[s] Req_Url="+ reqUrl + " proxy=null");
    				}
    				params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    			} else {
    				// Only used for the log line, naming the request method.
    				String proxyinfo = "http " + ((req != null) ? req.getMethod() : "");
					HttpHost proxy = mCurItem.mHeaderMaker.getProxy(reqUrl);
					if (AspLog.isPrintLog) {
						AspLog.w("DataLoader", proxyinfo + " Req_Url="
								+ reqUrl + " proxy="
								+ ((proxy == null) ? "" : (proxy.getHostName() + ":" + proxy.getPort())));
					}
					if (proxy != null) {
						params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
								proxy);
					} else {
						params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
					}
				}
    		}
    	}
    	
    	/**
    	 * Executes mRequest with up to three attempts, each guarded by a 60 s abort timer. Retries
    	 * follow a thrown NullPointerException or UnknownHostException, a null response, the 400
    	 * case below or a WML response, with a sleep of retryTime × 250 ms (250, then 500, then
    	 * 750). Other exceptions retry only after the first attempt and throw
    	 * SocketTimeoutException after the second. Running out of attempts also throws
    	 * SocketTimeoutException.
    	 */
    	final HttpResponse executeWithRetry() throws Exception {
        	int retryTime = 0;
            boolean retry = false;
            boolean replaceHostName = false;		// 是否已将域名替换成IP
            HttpResponse response = null;
            HttpRequestBase request_temp;
            AbortRequestTask abortTask = null;
            do {
                // Example: three UnknownHostExceptions give retryTime 1, 2 and 3. The fourth pass
                // fails this test and throws "(重试3次)".
                if (retryTime < 3) {
                    retryTime++;
                    try {
                        synchronized (this) {
                            // An aborted request (by the timer or an earlier failure) cannot be
                            // executed again, so it is cloned. abort() sets mRequest to null, and
                            // that "be abort!" exception goes to the generic catch like any other
                            // failure.
                            if (mRequest != null && mRequest.isAborted()) {
                                if (AspLog.isPrintLog) {
                                    AspLog.w("DataLoader", mRequest + " isAborted, need renew!");
                                }
                                mRequest = (HttpRequestBase) mRequest.clone();
                            }
                            request_temp = mRequest;
                            if (request_temp == null) {
                            	throw new Exception("be abort!");
                            }
                        }
                        if (AspLog.isPrintLog) {
                            AspLog.d("DataLoader", "REQUEST HOST=" + request_temp.getURI().getHost());
                        }
                        // A new watchdog for each attempt; the previous one was cancelled or has
                        // already fired.
                        abortTask = new AbortRequestTask(request_temp);
                        /**
                         * 防止没有返回
                         */
                        Timer timer;
                        synchronized (DataLoader.class) {
                            timer = sTimer;
                        }
                        // Without the shared timer no watchdog is scheduled, and the attempt can
                        // block as long as the client's own timeouts allow.
                        if (timer != null) {
                        	timer.schedule(abortTask, MAX_RESPONSE_TIME);
                        }
                        if (AspLog.isPrintLog) {
                            HeaderIterator iter = request_temp.headerIterator();

                            AspLog.w("DataLoader", "REQ HEADERS: \n");
                            while (iter.hasNext()) {
                                Header element = iter.nextHeader();
                                AspLog.w("DataLoader", element.getName() + " : " + element.getValue());
                            }
                        }

                        // The proxy is chosen from the request's current URI on every attempt,
                        // since host replacement or a WML go link may have changed it.
                        applyProxy(mLoader.mHttpClient.getParams(), request_temp.getURI().toString());
                        HttpResponse response_temp = mLoader.mHttpClient.execute(request_temp);

                        // cancel() returns false when the timer has already fired and aborted the
                        // request.
                        boolean cancel = abortTask.cancel();
                        if (AspLog.isPrintLog) {
                            AspLog.d("DataLoader", "HttpClient execute complete, cancel timertask=" + cancel);
                        }
                        if (response_temp != null) {
                            // Marks the response with header ReplaceHostWithIpUrl carrying the
                            // IP-based URL, so the parser can tell it came from a rewritten host.
                            if (replaceHostName) {
                                response_temp.addHeader("ReplaceHostWithIpUrl", request_temp.getURI().toString());
                            }
                            
                            if (AspLog.isPrintLog) {
                                HeaderIterator iter = response_temp.headerIterator();
                                AspLog.w("DataLoader", "RESPONSE HEADERS: \n");
                                while (iter.hasNext()) {
                                    Header element = iter.nextHeader();
                                    AspLog.w("DataLoader", element.getName() + " : " + element.getValue());
                                }
                            }
                            // Accepted when a status line exists, unless the status is 400 and the
                            // URI contains "10086". That case is retried.
                            if (response_temp.getStatusLine() != null
                                    && (response_temp.getStatusLine().getStatusCode() != 400 || !request_temp.getURI()
                                            .toString().contains("10086"))) {
                                // The WML check runs only when the parser asks for it through
                                // wmlNeedRetry.
                                if (mCurItem.mParser.wmlNeedRetry() && (Utils.isWMLCData(response_temp) || Utils.isWMLData(response_temp))) {

                                    // handleWmlResponse returns true only when neither WML test
                                    // matches. For a WML or WMLC body it returns false, so this
                                    // branch drains the body and retries: against the go link when
                                    // one was found, otherwise against the same URI.
                                    if (handleWmlResponse(response_temp)) {
                                    	if (AspLog.isPrintLog) {
                                    		AspLog.d("DataLoader", "Get WML or WMLC , but don't redirect.");
                                    	}
                                        retry = false;
                                        response = response_temp;
                                        break;
                                    } else {
                                        if (AspLog.isPrintLog) {
                                            AspLog.d("DataLoader", "Get WML or WMLC , try again.");
                                        }
                                        HttpEntity respEntity = response_temp.getEntity();
                                        if(respEntity != null) {
                                        	// The rest of the body is drained before retrying,
                                        	// which releases the connection held by this response.
                                        	respEntity.consumeContent();
                                        }
                                        retry = true;
                                    }
                                } else {
                                    retry = false;
                                    response = response_temp;
                                    break;
                                }
                            } else {
                                if (AspLog.isPrintLog) {
                                    AspLog.d("DataLoader", "Get response 400 error from 10086, try again.");
                                }
                                retry = true;
                            }
                        } else {
                            if (AspLog.isPrintLog) {
                                AspLog.d("DataLoader", "GOT response null error, try again.");
                            }
                            retry = true;
                        }
                    } catch (NullPointerException e) {
                        // The timer is cancelled only if it has not already fired. The same check
                        // appears in each catch block.
                        if (abortTask != null && !abortTask.mCancelled) {
                            boolean cancel = abortTask.cancel();
                            if (AspLog.isPrintLog) {
                                AspLog.w("DataLoader", "HttpClient execute fail, cancel timertask=" + cancel);
                            }
                        }
                       
                        if (AspLog.isPrintLog) {
                            AspLog.d("DataLoader",
                                    "Found apache http client bug, retry the connection. retry time: "
                                            + retryTime + ",reason=" + e);
                        }
                        
                        // A NullPointerException thrown from execute is retried without the
                        // attempt limit applied by the generic catch below; only the loop's
                        // three-attempt limit applies.
                        retry = true;
                    } catch (UnknownHostException e) {
                        if (abortTask != null && !abortTask.mCancelled) {
                            boolean cancel = abortTask.cancel();
                            if (AspLog.isPrintLog) {
                                AspLog.w("DataLoader", "HttpClient execute fail, cancel timertask=" + cancel);
                            }
                        }
                        
                        if (AspLog.isPrintLog) {
                            AspLog.e("DataLoader", "execute HttpRequest fail, reason=" + e);
                        }
                        // replace host name with ip address
                        HttpRequestBase request = mRequest;
                        URI uri;
                        String hostname;
                        // mRequest is used because it is the same object as request_temp after the
                        // clone step above.
                        if ((request == null) || (uri = request.getURI()) == null || (hostname = uri.getHost()) == null) {
                            replaceHostName = false;
                        } else if (mLoader.mReplaceHostIpMap != null
                                && mLoader.mReplaceHostIpMap.get(hostname) != null) {
                            
                            if (mLoader.mReplaceHostIpMap != null) {
                                if (AspLog.isPrintLog) {
                                    AspLog.v("DataLoader", hostname + " 的IP为 "
                                            + mLoader.mReplaceHostIpMap.get(hostname));
                                }
                                // The rewritten URI is set on the request, so the next attempt,
                                // and its proxy choice, use the IP address.
                                String ipaddr = uri.toString().replaceFirst(hostname,
                                        mLoader.mReplaceHostIpMap.get(hostname));
                                request.setURI(URI.create(ipaddr));
                                if (AspLog.isPrintLog) {
                                    AspLog.v("DataLoader", "将域名替换成IP 新访问连接为" + ipaddr);
                                }
                            }
                            // Sets the flag that adds the ReplaceHostWithIpUrl header to the
                            // eventual response.
                            replaceHostName = true;
                        } else {
                            replaceHostName = false;
                        }
                        retry = true;
                    } catch (Exception e) {
                        // Covers timer aborts (mCancelled true) and any other I/O failure. The
                        // first attempt is retried; from the second attempt on, the cancelled
                        // timer tasks are purged and a SocketTimeoutException is thrown, which
                        // callers report as ERR_SOCKETTIMEOUT.
                        if (abortTask != null && !abortTask.mCancelled) {
                            boolean cancel = abortTask.cancel();
                            if (AspLog.isPrintLog) {
                                AspLog.w("DataLoader", "HttpClient execute error, cancel timertask=" + cancel + ",reason=" + e);
                            }
                        } else {
                            if (AspLog.isPrintLog) {
                                AspLog.d("DataLoader", "catch Exception,reason is timertask timeout! reason=" + e);
                            }
                        }
                        if(retryTime >= 2) {
                            Timer timer;
                            synchronized (DataLoader.class) {
                                timer = sTimer;
                            }
                            if (timer != null) {
                            	timer.purge();                                    	
                            }
                        	throw new SocketTimeoutException("网络或服务器无响应(重试" + retryTime + "次)");
                        } else {
                        	retry = true;
                        }                           	   
                    }
                } else {
                	// Reached only after three retryable attempts, since retryTime never goes
                	// above 3.
                	throw new SocketTimeoutException("网络或服务器无响应(重试" + retryTime + "次)");
                }
                // Before each retry, cancelled timer tasks are purged from the shared timer and
                // connections expired or idle for more than 1 s are closed.
                if (retry) {
                	Timer timer;
                    synchronized (DataLoader.class) {
                    	timer = sTimer;
                    }
                    if (timer != null) {
                    	timer.purge();
                    }
                    // Clear the connection pool since SocketExceptions do not get reported to
                	// the ThreadSafeClientConnManager. Once we have retried once, we should
                	// clear the cache once more in case other sockets are bad too.
                    ClientConnectionManager ccm = mLoader.mHttpClient.getConnectionManager();
                	if (ccm != null) {
                		ccm.closeExpiredConnections();	
                		ccm.closeIdleConnections(1, TimeUnit.SECONDS);
                	}
                    // Linear backoff: 250 ms after the first attempt, 500 after the second, 750
                    // after the third.
                    long sleepintervel = retryTime * 250;
                    // If the task's future was cancelled, the interrupt makes sleep throw
                    // InterruptedException. It propagates to the caller's generic catch and
                    // becomes ERR_OTHER.
                    Thread.sleep(sleepintervel);
                    if (AspLog.isPrintLog) {
                        AspLog.v("DataLoader", "HTTP REQ=" + mRequest + ",网络连接异常，retryTime = " + retryTime);
                    }
                }
            } while (retry);
            return response;
        }

    	/**
    	 * 处理WML 和 WMLC 数据<br>
    	 * 若数据中含有跳转的HTTP地址，则将请求地址改为该地址；
    	 * 否则用读取到的WML文本替换响应实体
    	 * @param response
    	 * @return 不是WML/WMLC数据时返回true，否则返回false
    	 * @throws Exception 
    	 */
    	private boolean handleWmlResponse(HttpResponse response) throws Exception {
    	    // Reads the whole WML body (or WMLC decoded by WmlcInputStream) into a UTF-8 string
    	    // and looks for an on-enter go link with WMLOnEnterForwardHandler. An http link is set
    	    // as mRequest's new URI. Otherwise the response entity is replaced with the decoded
    	    // text. Returns true only when the response is neither WML nor WMLC.
    	    InputStream instream = null;
    	    String wmldata = null;
    	    WmlcInputStream wmlcInputStream = null;
    	    
    	    if (Utils.isWMLData(response)) {
    	        // text/vnd.wap.wml wml header
    	        instream = response.getEntity().getContent();
                // The whole body is held in memory as one string.
                wmldata = StreamUtil.getInputStreamText(instream, "UTF-8");
    	        
    	    } else if (Utils.isWMLCData(response)) {
    	        // application/vnd.wap.wmlc 
    	        instream = response.getEntity().getContent();
                wmlcInputStream = new WmlcInputStream(instream);
                wmldata = StreamUtil.getInputStreamText(wmlcInputStream, "UTF-8");
                
    	    } else {
    	        return true;
    	    }
            
    	    String loaction = null;
    	    
            // The stream is checked only once it has been opened; both parse results below depend
            // on it.
            if (instream != null) {
            	if (wmldata != null) {
                    WMLOnEnterForwardHandler parseHandler = new WMLOnEnterForwardHandler();
                    ProtoUtil.parserXML(wmldata, parseHandler);
                    loaction = parseHandler.getGoHref();
                }
            	
            	if (instream != null) {
					try {
						instream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (wmlcInputStream != null) {
					try {
						wmlcInputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            	
            	// A go link counts only when Utils.isHttpUrl accepts it; otherwise the text
            	// replaces the entity.
            	if (Utils.isHttpUrl(loaction)) {
                    // The wml data here should contain a <go> item. 
                    if (AspLog.isPrintLog) {
                        AspLog.w("DataLoader", "Response is WML or WMLC data, try to load url="
                                + loaction);
                    }
                    
                    // 改为访问<go>中的地址
                    if (mRequest != null) {
                    	// Changing the URI makes executeWithRetry's next attempt fetch the go
                    	// target.
                    	mRequest.setURI(URI.create(loaction));   
                    }  
                    
                    return false;
                    
                } else {
                    if (AspLog.isPrintLog) {
                        AspLog.w("DataLoader", "Response is WML or WMLC data, wmldata=" + wmldata);
                    }
                    
                	// A missing body text becomes an empty entity, so the response always ends
                	// with a StringEntity.
                	if (wmldata == null) {
                		wmldata = "";
                	}
                	
                	// clear the entity content                
                    HttpEntity entity = response.getEntity();
                    
                    try {
                        // The original entity is drained before it is replaced, since its content
                        // has already been read into wmldata.
                        entity.consumeContent();
                    } catch (Exception e) {
                        AspLog.e("DataLoader", "consumeContent fail,reason=" + e);
                    }
                    
                    StringEntity replace = null;
                    replace = new StringEntity(wmldata);
                    response.setEntity(replace);
                }
            }
            
            // WML responses, whether redirected or rewritten, return false, and the caller then
            // retries.
            return false;
    	}
    }
}
