package cn.zendarel.miguhui.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcc.migupaysdk.chargemigu.InvokeMyMigu;
import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.proto.TokenInfo;

import elmero.util.AspLog;

/**
 * The app's side of the sign-in SDK: it sends the app's login, register and password requests
 * through MiguAuthApi, opens the SDK's screens, and as the SDK's TokenProcess turns each SSO token
 * into the app's TokenInfo, which it hands to MiguApplication ("action.sync.tokeninfo").
 */
public class LoginHelper implements TokenProcess {
	private static final String TAG = "LoginHelper";
	/** broadcast MiguApplication takes the login state from */
	public static final String ACTION_SYNC_TOKENINFO = "action.sync.tokeninfo";
	/** the user protocol the SDK's protocol screen shows (the page of miguhui://registerprotocol) */
	private static final String PROTOCOL_URL = "file:///android_asset/registerprotocol.html";

	private static String sAppId;
	private static String sAppKey;
	private static String sAgentKey;
	private static LoginHelper sInstance;

	private final Context mContext;
	private final MiguAuthApi mAuthApi;
	private final List<OnLoginPageFinshListener> mPageFinishListeners = new ArrayList<OnLoginPageFinshListener>();

	/**
	 * Told when the SDK's login page has finished: true after a login, false when it was given up.
	 */
	public interface OnLoginPageFinshListener {
		void onLoginPageFinsh(boolean bSuccess);
	}

	public static void initLoginParams(String appId, String appKey, String agentKey) {
		sAppId = appId;
		sAppKey = appKey;
		sAgentKey = agentKey;
	}

	public static String getAppID() {
		return sAppId;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static String getAgentKey() {
		return sAgentKey;
	}

	public static synchronized LoginHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LoginHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private LoginHelper(Context context) {
		mContext = context;
		mAuthApi = MiguAuthFactory.createMiguApi(context);
		mAuthApi.setAppid(sAppId, sAppKey);
		mAuthApi.setTokenProcess(this);
		mAuthApi.setUserProtocol(PROTOCOL_URL);
		// back on the SDK's login page gives the page up
		mAuthApi.setLoginPageCancelBack(new ICallBack() {
			@Override
			public void callback() {
				notifyLoginPageFinish(false);
			}
		});
	}

	public void registerOnLoginPageFinishListener(OnLoginPageFinshListener listener) {
		synchronized (mPageFinishListeners) {
			if (listener != null && !mPageFinishListeners.contains(listener)) {
				mPageFinishListeners.add(listener);
			}
		}
	}

	public void removeOnLoginPageFinishListener(OnLoginPageFinshListener listener) {
		synchronized (mPageFinishListeners) {
			mPageFinishListeners.remove(listener);
		}
	}

	private void notifyLoginPageFinish(boolean success) {
		List<OnLoginPageFinshListener> listeners;
		synchronized (mPageFinishListeners) {
			listeners = new ArrayList<OnLoginPageFinshListener>(mPageFinishListeners);
		}
		for (OnLoginPageFinshListener listener : listeners) {
			listener.onLoginPageFinsh(success);
		}
	}

	/**
	 * Opens the SDK's login page; type 2 is the password login, 3 the SMS login.
	 */
	public void goToLoginPage(int type) {
		mAuthApi.getAccessTokenByCondition(sAppId, sAppKey, type, null, null, null);
	}

	/**
	 * Opens the SDK's find-password page.
	 */
	public void goToResetPasswordPage() {
		mAuthApi.resetPassword(sAppId, sAppKey, null, null, null, null);
	}

	/**
	 * Opens the pay SDK's "my Migu" page for the logged-in account, once the token checks out.
	 */
	public void goToMyMiguPage(String token) {
		TokenInfo info = MiguApplication.getTokenInfo(mContext);
		if (TextUtils.isEmpty(token) || info == null || !info.isLogged()) {
			return;
		}
		new InvokeMyMigu(mContext, token, info.passid, info.msisdn, 1,
				MiguApplication.getConfig(mContext).getMiguPayUrl(), null, null).goToMyMigu();
	}

	/**
	 * Logs in with account and password (loginType 2) or SMS code (3). The listener gets 0 and the
	 * TokenInfo, or 1 and the server's message.
	 */
	public void cmdNormalLogin(String account, String password, int loginType, LoginListener listener) {
		mAuthApi.getAccessTokenByCondition(sAppId, sAppKey, loginType, account, password,
				new LoginTokenListener(listener));
	}

	/**
	 * Logs in again as the account of the last login, from the keys the SDK kept.
	 */
	public void cmdAutoLogin() {
		mAuthApi.getAccessToken(sAppId, sAppKey, null, "default", new LoginTokenListener(null));
	}

	/**
	 * Ends the login: the SDK forgets the account's keys and MiguApplication the token.
	 */
	public void cmdLogout(final LoginListener listener) {
		TokenInfo info = new TokenInfo();
		info.mLoginState = TokenInfo.Logouted;
		syncTokenInfo(info);
		mAuthApi.cleanSSO(new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				if (listener != null) {
					listener.onComplete(resultOf(result), messageOf(result), null);
				}
			}
		});
	}

	/**
	 * Hands the token of the logged-in account to the handler, or null when nobody is logged in.
	 */
	public void getAccessToken(IHandleAccessTokenResult handler) {
		TokenInfo info = MiguApplication.getTokenInfo(mContext);
		if (info != null && info.isLogged()) {
			handler.handle(info.mToken, (int) (System.currentTimeMillis() / 1000));
		} else {
			handler.handle(null, (int) (System.currentTimeMillis() / 1000));
		}
	}

	public void getSmsCode(String phone, String type, LoginListener listener) {
		mAuthApi.getSmsCode(sAppId, sAppKey, phone, type, new ResultTokenListener(listener));
	}

	public void registerUser(String phone, String password, String smsCode, LoginListener listener) {
		mAuthApi.registerUser(sAppId, sAppKey, phone, password, smsCode, new ResultTokenListener(listener));
	}

	public void resetPassword(String phone, String password, String smsCode, LoginListener listener) {
		mAuthApi.resetPassword(sAppId, sAppKey, phone, password, smsCode, new ResultTokenListener(listener));
	}

	/**
	 * Sets a login password for an account that has none; it takes the SMS code like a reset.
	 */
	public void setLoginPassword(String account, String password, String smsCode, LoginListener listener) {
		mAuthApi.resetPassword(sAppId, sAppKey, account, password, smsCode, new ResultTokenListener(listener));
	}

	public void changePassword(String account, String oldPassword, String newPassword, LoginListener listener) {
		mAuthApi.changePassword(sAppId, sAppKey, account, oldPassword, newPassword, new ResultTokenListener(listener));
	}

	// ---- TokenProcess: called by the SDK, off the main thread for parseToken ----

	/**
	 * Asks the sign-in server who the token belongs to. The answer carries "result" and either the
	 * account (passid, msisdn, email, nickname, avatar) or errorCode and errorString.
	 */
	@Override
	public JSONObject parseToken(String token) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getServerUrl() + "?requestid=sso_tokeninfo").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("token", token);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			json.put("token", token);
			return json;
		} catch (Exception e) {
			AspLog.w(TAG, "parseToken failed: " + e);
			JSONObject json = new JSONObject();
			try {
				json.put("result", false);
				json.put("errorString", "登录失败");
			} catch (Exception ignored) {
			}
			return json;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A finished login: a good answer of parseToken becomes the app's TokenInfo.
	 */
	@Override
	public void afterLogin(JSONObject result) {
		boolean success = result != null && result.optBoolean("result");
		if (success) {
			syncTokenInfo(toTokenInfo(result));
		}
		notifyLoginPageFinish(success);
	}

	@Override
	public void loginCancel(boolean cancel) {
		if (cancel) {
			notifyLoginPageFinish(false);
		}
	}

	private String getServerUrl() {
		int id = mContext.getResources().getIdentifier("sso_server_url", "string", mContext.getPackageName());
		return id == 0 ? "" : mContext.getString(id);
	}

	private static TokenInfo toTokenInfo(JSONObject json) {
		TokenInfo info = new TokenInfo();
		info.mLoginState = TokenInfo.LoggedSucc;
		info.mToken = json.optString("token", null);
		info.passid = json.optString("passid", null);
		info.msisdn = json.optString("msisdn", null);
		info.email = json.optString("email", null);
		info.nickname = json.optString("nickname", null);
		info.logourl = json.optString("avatar", null);
		info.lifetime = json.optLong("lifetime");
		return info;
	}

	private void syncTokenInfo(TokenInfo info) {
		Intent intent = new Intent(ACTION_SYNC_TOKENINFO);
		intent.setPackage(mContext.getPackageName());
		TokenInfo.toIntent(intent, info);
		mContext.sendBroadcast(intent);
	}

	private static int resultOf(JSONObject result) {
		return result != null && result.optInt("resultCode", -1) == LoginEvent.RESULT_CODE_OK
				? LoginListener.RETURNCODE_SUCCESS : LoginListener.RETURNCODE_FAIL;
	}

	private static String messageOf(JSONObject result) {
		return result == null ? null : result.optString("resultString", null);
	}

	/**
	 * Passes a plain SDK result on: 0 for success, 1 with the server's message otherwise.
	 */
	private static final class ResultTokenListener implements TokenListener {
		private final LoginListener mListener;

		ResultTokenListener(LoginListener listener) {
			mListener = listener;
		}

		@Override
		public void onGetTokenComplete(JSONObject result) {
			if (mListener != null) {
				mListener.onComplete(resultOf(result), messageOf(result), null);
			}
		}
	}

	/**
	 * Result of a login: the token is turned into the TokenInfo on a worker thread, then the
	 * listener gets 0 and the TokenInfo, or 1 and the reason.
	 */
	private final class LoginTokenListener implements TokenListener {
		private final LoginListener mListener;

		LoginTokenListener(LoginListener listener) {
			mListener = listener;
		}

		@Override
		public void onGetTokenComplete(final JSONObject result) {
			final String token = result == null ? null : result.optString("token", null);
			if (resultOf(result) != LoginListener.RETURNCODE_SUCCESS || TextUtils.isEmpty(token)) {
				if (mListener != null) {
					mListener.onComplete(LoginListener.RETURNCODE_FAIL, messageOf(result), null);
				}
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject user = parseToken(token);
					boolean success = user.optBoolean("result");
					TokenInfo info = null;
					if (success) {
						info = toTokenInfo(user);
						syncTokenInfo(info);
					}
					if (mListener != null) {
						mListener.onComplete(success ? LoginListener.RETURNCODE_SUCCESS : LoginListener.RETURNCODE_FAIL,
								success ? messageOf(result) : user.optString("errorString"), info);
					}
				}
			}).start();
		}
	}
}
