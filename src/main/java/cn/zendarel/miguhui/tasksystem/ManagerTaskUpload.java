/*
 * Reports task-system actions and sign-in status queries to a server, and keeps a small per-day
 * local record of sign-in. UploadTask and GetTaskStatus first obtain an access token from
 * LoginHelper. They then build a request URL with createGetTaskUrl and load it through DataLoader
 * with a MyJsonParser, which reads a TaskReturnCodeInfo and passes it to the caller's callback.
 * Separately, setTaskInfo writes today's date, the account msisdn and a status into encrypted
 * multi-process preferences, and ValidateIsSignIn checks them against today and the logged-in
 * account. Reading the stored date or msisdn can itself clear both entries.
 */
package cn.zendarel.miguhui.tasksystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.login.IHandleAccessTokenResult;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;
import elmero.util.cypher.CryptSharedPreferences;

public class ManagerTaskUpload {

	/**
	 * Shared by every request. Each call replaces it with a new parser, so it refers only to the
	 * most recently started request.
	 */
	private static MyJsonParser mMyJsonParser;
	public static final int TYPE_SIGN_IN = 1;
	public static final int TYPE_PRAISE = 2;
	public static final int TYPE_SHARE = 3;
	public static final int TYPE_USE_CONTENT = 4;
	public static final int TYPE_GET_SIGN_IN_STATUS = 5;
	/**
	 * The status passed to setTaskInfo for a completed sign-in; ValidateIsSignIn compares the
	 * stored status with it.
	 */
	public static final int RETURN_CODE_SIGN_IN = 1;
	// 成功
	public static final int RETURN_CODE_SUC = 0;
	// 未签到
	public static final int RETURN_CODE_NO_SIGN_IN = 0;
	// 失败
	public static final int RETURN_CODE_FAI = 1;
	/**
	 * Keys of the encrypted preference file. TASK_MSISDN may hold several msisdns joined by
	 * commas.
	 */
	private static final String PREF_NAME = "cn.zendarel.miguhui.tasksystem.taskinfo";
	private static final String TASK_DATE = "taskdate";
	private static final String TASK_STATUS = "taskstatus";
	private static final String TASK_MSISDN = "taskmsisn";

	public static void UploadTask(final Context context, final int type,
			final ManagerTaskLoaderCallback managerTaskLoaderCallback) {
		// The error code from the token callback is not checked, so the URL is built with whatever
		// token is delivered.
		LoginHelper.getInstance(context).getAccessToken(new IHandleAccessTokenResult() {

			@Override
			public void handle(String token ,int errorcode) {
				String url = createGetTaskUrl(type, context, token);
				uploadOrGetTaskStatus(context, managerTaskLoaderCallback, url);
				
			}
		});
		
	}
	public static void GetTaskStatus(final Context context, final int type,
			final ManagerTaskLoaderCallback managerTaskLoaderCallback) {
		LoginHelper.getInstance(context).getAccessToken(new IHandleAccessTokenResult() {

			@Override
			public void handle(String token ,int errorcode) {
				String url = createGetTaskUrl(type, context, token);
				// The type passed to createGetTaskUrl selects the URL; for TYPE_GET_SIGN_IN_STATUS
				// it is the state query, which carries no token.
				uploadOrGetTaskStatus(context, managerTaskLoaderCallback, url , TYPE_GET_SIGN_IN_STATUS);
			}
		});
		
	}

	private static void uploadOrGetTaskStatus(Context context,
			ManagerTaskLoaderCallback managerTaskLoaderCallback, String url) {
		mMyJsonParser = null;

		// 任务上报请求接口说明
		mMyJsonParser = new MyJsonParser(context);
		mMyJsonParser.setData(managerTaskLoaderCallback);
        DataLoader.getDefault(context).loadUrl(url, (String) null, MiguApplication.getDefaultHttpHeaderMaker(context), mMyJsonParser);

	}

    private static void uploadOrGetTaskStatus(Context context,
              ManagerTaskLoaderCallback managerTaskLoaderCallback, String url ,int type) {
          mMyJsonParser = null;

          // 任务上报请求接口说明
          mMyJsonParser = new MyJsonParser(context);
          mMyJsonParser.setData(managerTaskLoaderCallback);
          DataLoader.getDefault(context).loadUrl(url, (String) null, MiguApplication.getDefaultHttpHeaderMaker(context), mMyJsonParser);

      }

	/**
	 * Example: type 3 gives requestid upload_task_v1, type 3 and the token. Type 5 gives requestid
	 * query_task_state_v1 with type fixed to 1 and no token. Every type other than 5 takes the
	 * upload branch.
	 */
	private static String createGetTaskUrl(int type , Context context, String access_token){
		String sUrl = null;
		if(TYPE_GET_SIGN_IN_STATUS == type){
			sUrl = UriBuilder.buildPPSUri(
					context,
					new BasicNameValuePair[] {
							new BasicNameValuePair("requestid",
									"query_task_state_v1"),							
							new BasicNameValuePair("type", "1")}).toString();
		}else{
			sUrl = UriBuilder.buildPPSUri(
			context,
			new BasicNameValuePair[] {
					new BasicNameValuePair("requestid",
							"upload_task_v1"),
					new BasicNameValuePair("type", String.valueOf(type)), new BasicNameValuePair("token", access_token)}).toString();
			}
		return sUrl;
	}
	private static class MyJsonParser extends JsonBaseParser {
		private ManagerTaskLoaderCallback mDataLoaderCallback;
		private Context mContext;
		private int mType;

		// 列表回调

		public void setData(ManagerTaskLoaderCallback dataLoaderCallback) {
			mDataLoaderCallback = dataLoaderCallback;
		}

		public void setType(int type) {
			mType = type;
		}

		public MyJsonParser(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String message,
				boolean needLocalCacheOnly) throws UniformErrorException {
			// A new info object for each response; the callback receives it before any Migu Bi
			// query starts.
			TaskReturnCodeInfo mDataInfo = new TaskReturnCodeInfo();
			try {
				reader.readObject(mDataInfo);
				if (mDataLoaderCallback != null) {
					mDataLoaderCallback.onReturnData(mDataInfo);
				}
				//签到任务做兼容处理
				if (TYPE_GET_SIGN_IN_STATUS != mType && RETURN_CODE_SUC == mDataInfo.retcode&&MiguApplication.getTokenInfo(mContext).isLogged()) {
					Pay3rdHelper.QueryMiguBiCount(mContext,
							MiguApplication.getTokenInfo(mContext).passid, null);
				}

			} catch (Exception e) {
				// Any exception, including one thrown by the first callback, leads to a callback
				// with null, so callers must handle a null result.
				if (mDataLoaderCallback != null) {
					mDataLoaderCallback.onReturnData(null);
				}
			}

			// Returns false whether or not parsing succeeded.
			return false;
		}
	}

	public static interface ManagerTaskLoaderCallback {
		public void onReturnData(TaskReturnCodeInfo data);
	}
	
	/**
	 * True only when three checks pass. The stored date must equal today's yyyyMMdd, the stored
	 * status must equal RETURN_CODE_SIGN_IN, and the stored msisdn string must exactly equal the
	 * logged-in msisdn. getTaskDate runs first and clears date and msisdn when the day has
	 * changed, so the result is then false.
	 */
	public static boolean ValidateIsSignIn(Context ctx){
		boolean bRV = false;
		// 验证是否已签到
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
				Locale.getDefault());
		String dateString = sdf.format(date);

		if(getTaskDate(ctx).equalsIgnoreCase(dateString)
				&& RETURN_CODE_SIGN_IN == getTaskStatus(ctx)
				&& MiguApplication.getTokenInfo(ctx).msisdn.equals(getTaskMsisdn(ctx))){
			bRV = true;
			AspLog.e("ValidateIsSignIn", "true");	
		}			
		return bRV;
	}
	
	/**
	 * Status is always written. The date and msisdn are written only when the current msisdn is
	 * not yet in the stored list. Example: stored 111 with current 222 gives TASK_MSISDN 111,222
	 * and today's date. The getters called here can commit a clear of date and msisdn before this
	 * editor commits.
	 */
	public static void setTaskInfo(Context context , int status){
		SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(context,
				PREF_NAME, Utils.getMODE_MULTI_PROCESS()).edit();

		String msisdns = getTaskMsisdn(context);
		
		if(!containsMsisdn(context  , msisdns)){
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault());
			String dateString = sdf.format(date);
			// Read after any clear done by getTaskMsisdn. A cleared date comes back empty, so
			// today's date is written.
			if (!getTaskDate(context).equalsIgnoreCase(dateString)) {				
				editor.putString(TASK_DATE, dateString);
			}
			if(TextUtils.isEmpty(msisdns)){
				editor.putString(TASK_MSISDN, MiguApplication.getTokenInfo(context).msisdn);
			}else{
				msisdns = new StringBuilder(msisdns).append(",").append(MiguApplication.getTokenInfo(context).msisdn).toString();
				editor.putString(TASK_MSISDN, msisdns);
			}
		}
			editor.putInt(TASK_STATUS, status);		
		
		editor.commit();
	}
	
	/**
	 * Falls back to RETURN_CODE_NO_SIGN_IN when no status has been stored.
	 */
	private static int getTaskStatus(Context ctx) {
		return CryptSharedPreferences.getSharedPreferences(ctx, PREF_NAME,
				Utils.getMODE_MULTI_PROCESS()).getInt(TASK_STATUS, RETURN_CODE_NO_SIGN_IN);
	}

	/**
	 * Clears date and msisdn when the stored value is not today's date, including when it is
	 * empty, yet still returns the value it read.
	 */
	private static String getTaskDate(Context ctx) {
		String datestring = CryptSharedPreferences.getSharedPreferences(ctx,
				PREF_NAME, Utils.getMODE_MULTI_PROCESS()).getString(TASK_DATE, "");

		 Date date = new Date();
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
		 Locale.getDefault());
		 String dateString = sdf.format(date);

		if (!dateString.equalsIgnoreCase(datestring)) {
			// 清除数据
			cleanData(ctx);
		}
		return datestring;
	}
	
	/**
	 * Clears date and msisdn whenever the stored string is empty or differs from the current
	 * msisdn, but returns the value read before the clear.
	 */
	private static String getTaskMsisdn(Context ctx){
		String taskMsisn =  CryptSharedPreferences.getSharedPreferences(ctx, PREF_NAME,
				Utils.getMODE_MULTI_PROCESS()).getString(TASK_MSISDN, "");
		if(TextUtils.isEmpty(taskMsisn) || !MiguApplication.getTokenInfo(ctx).msisdn.equals(taskMsisn)){
			// 清除数据
			cleanData(ctx);
		}
		
		return taskMsisn;
	}
	
	/**
	 * Empties date and msisdn but keeps the status, so a later ValidateIsSignIn fails on the date
	 * check.
	 */
	private static void cleanData(Context ctx){
		SharedPreferences.Editor editor = CryptSharedPreferences.getSharedPreferences(ctx,
				PREF_NAME, Utils.getMODE_MULTI_PROCESS()).edit();
			editor.putString(TASK_DATE, "");
			editor.putString(TASK_MSISDN, "");
			editor.commit();
	}
	
	/**
	 * Splits the stored list on commas and looks for an exact match with the logged-in msisdn; an
	 * empty or null list gives false.
	 */
	private static boolean containsMsisdn(Context ctx  , String msisdns){
		boolean bRV = false;
		if(!TextUtils.isEmpty(msisdns)){
			Pattern p = Pattern.compile(",");
			String[] msisdnArr = p.split(msisdns);
			
			for(int i = 0 ; i < msisdnArr.length ; i++){
				if(MiguApplication.getTokenInfo(ctx).msisdn.equals(msisdnArr[i])){
					bRV = true;
					break;
				}
			}						
		}
		return bRV;
	}
}
