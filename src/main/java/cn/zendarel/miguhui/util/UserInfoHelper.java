package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;

import cn.zendarel.miguhui.app.MiguApplication;

import com.android.json.stream.JsonObjectReader;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class UserInfoHelper {
	private static UserInfoHelper mInstance;
	private Context mContext;
	public static String REQUESTID_GetUserInfo = "getuserinfo";

	public interface OnGetUserInfoListener {
		public void onGetSuccess(UserInfo info);
		public void onGetFailure();
	}
	
	public class UserInfo {
		public String passid;
		public String nickname;
		public String headimageurl;
	}

	private ArrayList<OnGetUserInfoListener> mListeners = new ArrayList<UserInfoHelper.OnGetUserInfoListener>();

	public static UserInfoHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new UserInfoHelper(context);
		}
		return mInstance;
	}

	public UserInfoHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public void getUserInfo(String passId) {
		Uri uri = UriBuilder.buildPPSUri(mContext, new BasicNameValuePair[]{
				new BasicNameValuePair("requestid", REQUESTID_GetUserInfo),
				new BasicNameValuePair("passid", passId)});
		DataLoader.getDefault(mContext).loadUrl(uri.toString(), (String) null,
				MiguApplication.getDefaultHttpHeaderMaker(mContext),
				new UserInfoParser(mContext, passId));
	}
	
	public void registerOnGetUserInfoListener(OnGetUserInfoListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void removeOnGetUserInfoListener(OnGetUserInfoListener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	class UserInfoParser extends JsonBaseParser {
		private String mPassid;
		public UserInfoParser(Context context, String passid) {
			super(context);
			mPassid = passid;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader r, String tag, boolean isInit) throws UniformErrorException {
			UserInfo info = new UserInfo();
			try{
				r.readObject(info);
			}catch(Exception e){
				info = null;
			}
			if (info != null) {
				info.passid = mPassid;
				for (OnGetUserInfoListener listener : mListeners) {
					listener.onGetSuccess(info);
				}
			} else {
				for (OnGetUserInfoListener listener : mListeners) {
					listener.onGetFailure();
				}
			}
			return false;
		}
	}
}
