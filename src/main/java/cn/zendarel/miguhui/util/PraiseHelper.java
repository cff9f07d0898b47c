/*
 * Sends two kinds of like requests for a content id, one posting a like and one asking whether it
 * is already liked, and reports the result to a listener registered under that id. Each request
 * builds a PPS URI from a fixed request id, the device id, the content id and two caller-supplied
 * values. It is loaded through the default DataLoader with a PraiseDataParser set to the matching
 * mode. The parser reads the reply into a PraiseResult and calls the listener's success or failure
 * method. The listener is looked up only when the reply is parsed, so it must be registered by
 * then.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;

import cn.zendarel.miguhui.app.MiguApplication;

import com.android.json.stream.JsonObjectReader;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class PraiseHelper {
	
	/**
	 * mType chooses which listener methods are called; m_strContentid picks the listener.
	 */
	static class PraiseDataParser extends JsonBaseParser{
		public PraiseDataParser(Context context, String contentid ,int type) {
			super(context);
			m_strContentid = contentid ;
			mType = type;
		}
		
		static final int Type_Praise = 0 ;
		static final int Type_JudgePraise = 1;
		private  String m_strContentid = null ;
		private   int mType;
			
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String response,
				boolean cached) throws UniformErrorException {
			// Looked up at parse time. If two requests for the same id are in flight, both replies
			// go to the listener registered at that moment. With no listener, the result is
			// dropped.
			PraiseListener listener = mListeners.get(m_strContentid);
			if (mType == Type_JudgePraise) {
				try {
					if(reader!=null){
						PraiseResult praisedata = new PraiseResult();
						reader.readObject(praisedata);
						if(praisedata!=null){
							// For the check request, code 2 means already liked; any other code
							// goes to getIsPraiseFail with the server's code and message.
							if (praisedata.code == 2) {
								if (listener != null) {
									listener.getIsPraiseSuccess();
								}
							} else {
								if (listener != null) {
									listener.getIsPraiseFail(praisedata);
								}
							}
						}
					}else{
						// A null reader, or an exception while reading, is reported as a failure
						// with code 0 and a fixed message.
						PraiseResult praisedata = new PraiseResult();
						praisedata.code = 0;
						praisedata.errormessage = "获取是否点赞失败";
						if (listener != null) {
							listener.getIsPraiseFail(praisedata);
						}
					}
				} catch (Exception e) {
					PraiseResult praisedata = new PraiseResult();
					praisedata.code = 0;
					praisedata.errormessage = "获取是否点赞失败";
					if (listener != null) {
						listener.getIsPraiseFail(praisedata);
					}
				}
			} 
			if (mType == Type_Praise) {
				try {
					if(reader != null){
						PraiseResult praisedata = new PraiseResult();
						reader.readObject(praisedata);
						if(praisedata!= null){
							// For a post, code 1 is success; any other code goes to postPraiseFail
							// with the server's result.
							if (praisedata.code == 1) {
								if (listener != null) {
									listener.postPraiseSuccess();
								}
							} else {
								if (listener != null) {
									listener.postPraiseFail(praisedata);
								}
							}
						}
					}else{
						PraiseResult praisedata = new PraiseResult();
						praisedata.code = 0;
						praisedata.errormessage = "点赞失败";
						if (listener != null) {
							listener.postPraiseFail(praisedata);
						}
					}
					
				} catch (Exception e) {
					PraiseResult praisedata = new PraiseResult();
					praisedata.code = 0;
					praisedata.errormessage = "点赞失败";
					if (listener != null) {
						listener.postPraiseFail(praisedata);
					}
				}
			}
			// Returns false in every case, after the listener has been notified.
			return false;
		}
	
	}
	
	/**
	 * One listener per content id; registering the same id again replaces the earlier listener.
	 * Entries stay until they are unregistered.
	 */
	private static HashMap<String,PraiseHelper.PraiseListener> mListeners = new HashMap<String, PraiseHelper.PraiseListener>(); 

	public static void registerPraiseListener(String contentid, PraiseHelper.PraiseListener listener){
		mListeners.put(contentid, listener);
	}
	
	public static void unregisterPraiseListener(String contentid){
		mListeners.remove(contentid);
	}
	/**
	 * Sends servertype as programid and server as type; the content id is sent both as a parameter
	 * and as the parser's listener key.
	 */
	public static void PraiseItem(Context context,String contentid,String servertype,String server) {

		BasicNameValuePair praise_contentid = new BasicNameValuePair("requestid","upcontent_v1");
		BasicNameValuePair uid = new BasicNameValuePair("uid",Utils.getUniqueDeviceID(context));
		BasicNameValuePair praise_Pparam = new BasicNameValuePair("contentid", contentid);
 		BasicNameValuePair praise_type = new BasicNameValuePair("programid",servertype);
 		BasicNameValuePair praise_server = new BasicNameValuePair("type",server);
		Uri uri = UriBuilder.buildPPSUri(context, new BasicNameValuePair[]{praise_contentid,uid,praise_Pparam,praise_type,praise_server}); 
		DataLoader.getDefault(context).loadUrl(
				uri.toString(), (HttpEntity) null,
				MiguApplication.getDefaultHttpHeaderMaker(context), 
				new PraiseDataParser(context, contentid ,PraiseDataParser.Type_Praise));
	}
	
	
	/**
	 * Same request as PraiseItem, but with the check request id and a parser in check mode.
	 */
	public static void  getIsPraise(Context context, String contentid, String servertype, String server){
		
 		BasicNameValuePair judgecontentid = new BasicNameValuePair("requestid","checkupcontent_v1");
 		BasicNameValuePair uid = new BasicNameValuePair("uid",Utils.getUniqueDeviceID(context));
 		BasicNameValuePair judge_Pparam = new BasicNameValuePair("contentid", contentid);
 		BasicNameValuePair judge_type = new BasicNameValuePair("programid",servertype);
 		BasicNameValuePair judge_server = new BasicNameValuePair("type",server);
	Uri uri = UriBuilder.buildPPSUri(context, new BasicNameValuePair[]{judgecontentid,uid,judge_Pparam,judge_type,judge_server}); 
			DataLoader.getDefault(context).loadUrl(
			uri.toString(), (HttpEntity) null,
         MiguApplication.getDefaultHttpHeaderMaker(context), 
         new PraiseDataParser(context,contentid,PraiseDataParser.Type_JudgePraise));
	}
	public interface PraiseListener {
		public void postPraiseSuccess();

		public void postPraiseFail(PraiseResult result);
		
		public void getIsPraiseSuccess();
		
		public void getIsPraiseFail(PraiseResult result);
	}
	
	/**
	 * code comes from the reply; a code of 0 is set locally for a missing or unreadable reply.
	 */
	public static class PraiseResult{
		public int code ;
		public String errormessage ;
	}
	

	
}
