package elmero.loader.dataloader;

import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.message.LocalMessage;
import elmero.message.MessageHandler;
import elmero.util.AspLog;

/**
 * 抽象的数据解析器 子类重写：doParse，doNetworkError 用于处理异步网络返回的数据
 *
 */
public class AbstractDataParser {

	private String orginalUrl;

	public void setRunTask(Future<?> runTask) {
		this.runTask = runTask;
	}

	public Future<?> getRunTask() {
		return runTask;
	}

	/**
	 * Cancels with interrupt. A null task does nothing, and an exception from cancel is only
	 * logged.
	 */
	public void cancelRunTask() {
		try {
			if (runTask != null) {
				runTask.cancel(true);
			}
		} catch (Exception e) {
			AspLog.e(getClass().getSimpleName(), "cancelTask fail,error=" + e);
		}
	}

	/**
	 * Set through setRunTask; cancelRunTask interrupts it.
	 */
	private Future<?> runTask;

	/** Message处理器 **/
	private MessageHandler messageHandler = null;

	/**
	 * The error fields start as 0, an empty string and null until setError is called.
	 */
	private int errorCode = 0;
	private String errorString = "";
	private String errorStackTrace = null;

	/** apache 的request、entity **/
	private HttpEntity httpEntity = null;
	private HttpRequestBase httpRequest = null;
	
	/** apache 的response **/
    protected HttpResponse mHttpResponse;
    

	public String getOrginalUrl() {
		return orginalUrl;
	}

	public void setOrginalUrl(String url) {
		this.orginalUrl = url;
	}

	/**
	 * 设置处理器
	 *
	 * @param handler
	 */
	public void setHandler(MessageHandler handler) {
		this.messageHandler = handler;
	}

	/**
	 * Only stores the values; doNetworkError is not called from here.
	 */
	public void setError(int errCode, String errString, String errorStackTrace) {
		this.errorCode = errCode;
		this.errorString = errString;
		this.errorStackTrace = errorStackTrace;
	}

	public String getErrorStackTrace() {
		return errorStackTrace;
	}

	public String getErrorString() {
		return errorString;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 设置httpEntity
	 *
	 * @param httpEntity
	 */
	protected void setHttpEntity(HttpEntity httpEntity) {
		this.httpEntity = httpEntity;
	}

	/**
	 * 获取httpEntity
	 *
	 * @return
	 */
	public HttpEntity getHttpEntity() {
		return httpEntity;
	}

	/**
	 * 设置httpRequest
	 *
	 * @param httpRequest
	 */
	protected void setHttpRequest(HttpRequestBase httpRequest) {
		this.httpRequest = httpRequest;
	}

	/**
     * 设置http response
     * @param httpResponse
     */
    protected void setHttpResponse(HttpResponse httpResponse){
        this.mHttpResponse = httpResponse;
    }
    
	/**
	 * 获取httpRequest
	 *
	 * @return
	 */
	public HttpRequestBase getHttpRequest() {
		return httpRequest;
	}

	/**
	 * 子类继承该方法,自行处理数据
	 *
	 * @param url
	 * @param headerHelper
	 * @param is
	 * @param cacheFileToken 缓存文件标识
	 */
	public void doParse(String url, HttpResponse headerHelper, InputStream is, String cacheFileToken) {

	}

	/**
	 * 网络出错误要调用的方法
	 *
	 * @param url
	 * @param description 出错描述
	 * @param errCode
	 * @param errString
	 * @param errStackTrace
	 */
	public void doNetworkError(String url, String description, int errCode, String errString, String errStackTrace) {

	}

	/**
	 * 通知当前解析器任务停止
	 */
	public void cancel() {

	}

    /**
     * 运行请求前的回调方法
     *  
     * @param url
     * @param extraInfo 额外的数据信息
     */
    protected void beforeExecute(String url, Object extraInfo) {
    }
    
    /**
     * 运行请求后的回调方法
     *  
     * @param url 
     * @param extraInfo
     */
    protected void afterExecute(String url, Object extraInfo) {
    }
    
    /**
     * 默认返回false
     * @return
     */
    protected boolean afterExecuteInUI(){
        return false;
    }
    
    /**
     * 数据预处理回调，默认空实现
     */
    public void onPrepare() {
    }
    
    /**
     * 通过消息处理器发起下一个请求
     *
     * @param url
     *            下一个请求的URL
     * @param extraInfo
     *            额外信息
     * @param httpHeaderMaker
     *            传递下一步的httpHeaderMaker
     * @param parser
     *            回调Parser，具体结果先交给该parser处理
     */
    protected  void iterateNextUrl(String url, String extraInfo, IHttpHeaderMaker httpHeaderMaker, AbstractDataParser parser) {
        // Nothing is sent until setHandler has been called.
        if(messageHandler != null) {
        	// Message what 1 carries the next request as a DataLoadItem.
        	LocalMessage msg = messageHandler.obtainMessage(1);
        	msg.obj = new DataLoader.DataLoadItem(url, extraInfo, httpHeaderMaker,parser);
        	msg.sendToTarget();
        }
    }

    /**
     * 同 {@link #iterateNextUrl(String, String, IHttpHeaderMaker, AbstractDataParser)}，不指定httpHeaderMaker
     *
     * @param url
     *            下一个请求的URL
     * @param extraInfo
     *            额外信息
     * @param parser
     *            回调Parser，具体结果先交给该parser处理
     */
    protected  void iterateNextUrl(String url, String extraInfo, AbstractDataParser parser) {
        iterateNextUrl(url, extraInfo, null, parser);
    }

    /**
     * 当302重定向时，重载此方法对找到的重定向地址进行处理
     *
     * @param statusCode
     *            定向时的status
     * @param url
     *            原请求URL地址
     * @param locationUrl
     *            找到的重定向地址
     * @param response
     *            原请求的HttpResponse
     * @return true: 直接跳转; false: 不跳转.
     */
    protected boolean onRedirectRequested(int statusCode, String url, String locationUrl, HttpResponse response) {
        // By default every redirect is followed.
        return true;
    }

    /**
     * WML请求失败时是否需要再进行下一次尝试<br>
     * 默认总是进行重试
     *
     * @return true: 继续重试; false: 不再发起请求
     */
    public boolean wmlNeedRetry() {
        return true;
    }
    
    /** 
     * 设定此url用的IHttpHeaderMaker
     * @param lastHttpHeaderMaker 此url用的IHttpHeaderMaker
     */
    public void setLastMakeHttpHead(IHttpHeaderMaker lastHttpHeaderMaker) {
        this.lastHttpHeaderMaker = lastHttpHeaderMaker;
    }
    
    /**
     * 获取此url用的IHttpHeaderMaker
     * @return 此url用的IHttpHeaderMaker
     */
    public IHttpHeaderMaker getLastHttpHeaderMaker() {
        return lastHttpHeaderMaker;
    }
    
    private IHttpHeaderMaker lastHttpHeaderMaker;
}
