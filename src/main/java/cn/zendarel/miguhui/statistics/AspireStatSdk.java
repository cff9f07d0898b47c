/*
 * Collects statistics logs and posts them as gzipped JSON to a log server picked from the
 * server-sent config. startStatSDK stamps a session id and requests that config. Its parser stores
 * the config in gStatLogCfg, or falls back to the saved copy, then purges expired stored logs and
 * sends the rest. reportStatLog2Server Base64-encodes the log text and queues the work. Depending
 * on the policy it either sends at once or stores logs until the configured count is reached.
 * UploadLogParser deletes stored logs after an HTTP 200 and stores them again otherwise.
 */
package cn.zendarel.miguhui.statistics;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.Base64Coder;
import elmero.util.ThreadUtil;

public class AspireStatSdk {
	private static final String TAG = "AspireStatSdk";
	/**
	 * Stays null until QueryStatLogCfgParser runs. While it is null the policy reads as realtime
	 * and no server address exists, so every report ends up in the database.
	 */
	static AspireLogCfg gStatLogCfg; //服务器下发过来的统计日志配置
	/**
	 * The per-process counter keeps sequence ids apart even when two logs share the same
	 * millisecond.
	 */
	private static AtomicLong gSeq = new AtomicLong(0L);
	private static String gSessionId="";
	
	/**
	 * 初始化统计SDK所需资源
	 * 
	 * @param ctx
	 *            Context
	 */
	public static void initSDK(Context ctx) {
		AspLog.d(TAG, "initSDK");
		if (ctx != null) {
			StatLogDbParams.initURI(ctx);
		}
	}
	
	/**
	 * 启动统计SDK所需资源
	 * 
	 * @param ctx
	 *            Context
	 */
	public static void startStatSDK(Context ctx) {
		AspLog.d(TAG, "startStatSDK");
		//生成一个会话ID
		Date date = new Date();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		// The id has one-second resolution, so two starts within the same second share a session
		// id.
		gSessionId = f.format(date);
		
		queryStatLogCfgFromNet(ctx);
	}

	/**
	 * 获取统计SDK所生成的当前用户会话ID
	 */
	public static String getSessionId() {
		return gSessionId;
	}
	
	
	private static String genStatLogSeq(Context ctx) {
	    // A string join of uuid, millisecond time and counter; with counter 5 the id ends in the
	    // time digits followed by "5".
	    return Utils.getUUID(ctx)+System.currentTimeMillis()+gSeq.getAndIncrement();
	}

	private static int getStatLogPolicy(Context ctx){
		if( gStatLogCfg != null ){
			return gStatLogCfg.policy;
		}
		return AspireLogCfg.POLICY_REALTIME;
	}
	
	private static void cleanExpiredStatLog(Context ctx,long time) {
		StatLogDBTool.cleanTimeExpiredStatLog(ctx, time);
	}
	
	/**
	 * Sends whatever StatLogDBTool returns for the cutoff with encoded=true, so the stored text is
	 * not encoded again; a null or empty result just returns.
	 */
	private static void uploadLastLeftStatLog(Context ctx,long time) {
		AspireStatLog log = StatLogDBTool.queryStatLog(ctx, time);
		reportStatLog2Server(ctx, log, true);
	}
	
	/**
	 * 未加密版本
	 * @param ctx
	 * @param datastring
	 * @param encoded
	 */
	public static void reportStatLog2Server(Context ctx, String datastring, boolean encoded) {
		AspireStatLog log = new AspireStatLog();
		log.appid = LoginHelper.getAppID();
		log.uuid  = Utils.getUUID(ctx);
		
		
		log.logs = new AspireStatLogItem[1];
		log.logs[0] = new AspireStatLogItem();
		log.logs[0].seq  = genStatLogSeq(ctx);
		log.logs[0].logdata = datastring;
		AspLog.d(TAG, "reportStatLog2Server uncoded log: " + log.genJsonFormatString());
		// The JSON above was logged before this step. The call below passes true so the text
		// already encoded here is not encoded twice.
		if(!encoded){
			log.logs[0].logdata = Base64Coder.encodeString(datastring);
		}
		
		reportStatLog2Server(ctx, log, true);
	}
	
	/**
	 * 编码后放入工作线程上报
	 * @param ctx
	 * @param log
	 * @param encoded
	 */
	public static void reportStatLog2Server(final Context ctx, final AspireStatLog log, boolean encoded) {
		if(!encoded){
			AspLog.d(TAG, "reportStatLog2Server uncoded log: " + log.genJsonFormatString());
		}
		// Null or empty batches are dropped without being queued.
		if(log == null || log.logs == null || log.logs.length <= 0){
			return;
		}
		
		// Encodes each non-null logdata in place, so the caller's object holds Base64 text
		// afterwards.
		for(int i=0; i < log.logs.length; i++ ){
			if(!encoded){
				String datastring = log.logs[i].logdata;
			 	if(datastring != null){
					log.logs[i].logdata = Base64Coder.encodeString(datastring);
				}
			}
		}
 
		ThreadUtil.queueWork(new Runnable() {			
			@Override
			public void run() {
				reportStatLog2Server(ctx,log); 
			}
		});
	}

	/**
	 * 按策略上报日志；非实时策略时先存库，攒够数量后再一起上报。
	 * @param ctx
	 * @param log
	 */
	private static void reportStatLog2Server(Context ctx,AspireStatLog log) {
		// With a non-realtime policy each report is stored first. For example, with param 20, the
		// 19th stored log returns here, while the 20th re-reads every stored log (time 0) and
		// sends them as one batch.
		if( getStatLogPolicy(ctx) != AspireLogCfg.POLICY_REALTIME ){
			StatLogDBTool.insert(ctx, log);
			int curCount = StatLogDBTool.queryStatLogCount(ctx, 0);
			if( gStatLogCfg == null || curCount < gStatLogCfg.param ){ 
				return;
			}
			
			//攒够个数
			log = StatLogDBTool.queryStatLog(ctx, 0);
		}
		
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("requestid", "uplog"));
		
		//从地址列表中随机选择一个服务器地址
		String reqBaseUrl = null;
		if(gStatLogCfg != null && gStatLogCfg.serverips != null ){
			int iSize = gStatLogCfg.serverips.length;
			// Math.random() is in [0,1), so the index falls in [0,iSize). An empty array gives
			// index 0, which the check below rejects, leaving no URL.
			int randindex = (int)(iSize*Math.random());
			if( randindex < iSize ){
				reqBaseUrl = gStatLogCfg.serverips[randindex];
			}
		}
		
		String PPSBaseUrl=MiguApplication.getServiceAddress(ctx).getPPSBaseAddress();
		
		// With no usable server the batch is stored, so a later uploadLastLeftStatLog can send it.
		if( TextUtils.isEmpty(reqBaseUrl) ){
			AspLog.d(TAG, "reportStatLog2Server host null");
			StatLogDBTool.insert(ctx, log);//插入数据库。
			return;
		}

		if( !Utils.isHttpUrl(reqBaseUrl) ){
			// 决定采用http还是https
			if(Utils.isHttpsUrl(PPSBaseUrl)){
				reqBaseUrl = "https://" + reqBaseUrl + "/t.do";
			}else{
				reqBaseUrl = "http://" + reqBaseUrl + "/t.do";
			}
		}

		Uri uri = UriBuilder.buildUri(reqBaseUrl, nameValuePairs);
		DataLoader dataLoader = DataLoader.getDefault(ctx);
		String req_url = uri.toString();
		// The parser keeps this batch so the HTTP result decides whether its stored rows are
		// deleted or stored again.
		UploadLogParser parser = new UploadLogParser(ctx,log);
		
		String logstring = log.genJsonFormatString();
		AspLog.d(TAG, "reportStatLog2Server req_url: " + req_url + " log: " + logstring);
		byte[] gzipbytearray = Utils.gzip(logstring.getBytes()); 
		HttpEntity entity = new ByteArrayEntity(gzipbytearray);
		dataLoader.loadUrl(req_url, entity, new MyGzipHttpHeader(ctx),
				parser);			
	}
	
	static class UploadLogParser extends AbstractDataParser{
		private Context mContext;
		private AspireStatLog mLog;
		public UploadLogParser(Context ctx,AspireStatLog log){
			mContext = ctx;
			mLog = log;
		}
		@Override
		public void doParse(String url, HttpResponse httpresp, InputStream ins, String cookie) {
			super.doParse(url, httpresp, ins, cookie);
			
			boolean isSucess = false;
			if (httpresp != null) {
				StatusLine status = httpresp.getStatusLine();
				//只有HTTP 200视为上报成功
				if (status != null && status.getStatusCode() == 200) {
					isSucess = true;
				}
			}
			
			String logids = "";
			// The id list is used only in the debug lines below.
			for(AspireStatLogItem loglogItem:mLog.logs){
				logids+=loglogItem.seq + ",";
			}
			
			if( isSucess ){
				AspLog.d(TAG, "UploadLog sucess log: " + logids);
				StatLogDBTool.delete(mContext,mLog);
			}else{
				AspLog.d(TAG, "UploadLog failed log: " + logids);
				// A failed batch goes back into the database so the next start can send it again,
				// until it passes its lifetime.
				StatLogDBTool.insert(mContext, mLog);
			}
		}
	}
	
	static class QueryStatLogCfgParser extends JsonBaseParser{
		private Context mContext;
		public QueryStatLogCfgParser(Context cx) {
			super(cx);
			mContext = cx;
		}
		@Override
		protected boolean parseJsonData(JsonObjectReader jsonReader, String encoding,
				boolean isNetData) throws UniformErrorException {
			boolean isSucess = false;
			if (jsonReader != null) {
				AspireLogCfg data = new AspireLogCfg();
				try {
					// Any exception while reading leaves isSucess false, so the saved config is
					// used instead.
					jsonReader.readObject(data);
					gStatLogCfg = data;
					StatLogDBTool.SaveStatLogCfg(mContext,gStatLogCfg); //保存到本地。
					isSucess = true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			if( !isSucess ){
				AspLog.d(TAG, "QueryStatLogCfg failed log");
				AspireLogCfg cfg = StatLogDBTool.LoadStatLogCfg(mContext);
				// If nothing was saved either, gStatLogCfg keeps whatever value it had before.
				if( cfg != null){
					gStatLogCfg = cfg;
					AspLog.d(TAG, "QueryStatLogCfg from database : "+gStatLogCfg.toString());
				}
				
			}else{
				AspLog.d(TAG, "QueryStatLogCfg sucess log: " + gStatLogCfg.toString());
			}
			
			int life;
			if(gStatLogCfg == null) {
				life = 24*60; //生命周期为1天。
			}else {
				life = gStatLogCfg.life;
			}
			// Converts life minutes to milliseconds with long math; life 1440 gives a cutoff of
			// now minus 86,400,000 ms.
			long time = System.currentTimeMillis()-life*60L*1000L;
			
			// Expired logs are purged before the upload, so they are never sent.
			cleanExpiredStatLog(mContext,time);
			uploadLastLeftStatLog(mContext,time);
			
			// Returns false on every path, including after a successful read.
			return false;
		}
		
	}
	

	/**
	 * Requests the config from the PPS address with requestid=logcfg plus app id, key and version,
	 * passing no body; QueryStatLogCfgParser handles the reply.
	 */
	public static void queryStatLogCfgFromNet(Context ctx) {
	
		String appid = LoginHelper.getAppID()  ;
		String appkey = LoginHelper.getAppKey() ;
		String ver = MiguApplication.getAppVersion() ;
		BasicNameValuePair[] nameValuePairs = {
				new BasicNameValuePair("requestid", "logcfg"),
				new BasicNameValuePair("appid", appid),
				new BasicNameValuePair("appkey", appkey),
				new BasicNameValuePair("ver", ver),
		};
		Uri uri = UriBuilder.buildPPSUri(ctx, nameValuePairs);
		DataLoader dataLoader = DataLoader.getDefault(ctx);
		QueryStatLogCfgParser parser = new QueryStatLogCfgParser(ctx);

		String req_url = uri.toString();
		AspLog.d(TAG, "queryStatLogCfgFromNet log: " + req_url);
		dataLoader.loadUrl(req_url, (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(ctx), parser);
	}
	
}
