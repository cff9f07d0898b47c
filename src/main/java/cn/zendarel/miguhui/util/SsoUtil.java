/*
 * Rewrites URLs for single sign-on by removing the unisso and needlogin query parameters and, when
 * required, appending a uToken. getSso fetches that token from the PPS service: SsoGetParser reads
 * an SsoData from the response and reports the token or a failure to the caller's
 * SsoResultHandler.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.json.stream.JsonObjectReader;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.proguard.IProguard;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;

public class SsoUtil {

	public static String getSsoUrl(String url, String key) {
		return getSsoUrl(url, key, false);
	}

	public static String getSsoUrl(String url, String key, boolean isEndAddKey) {
		String newUrl = url;
		if (url == null) {
			newUrl = null;
		} else if (url.contains("unisso=1")) {
			// 替换url中“&unisso=1”
			newUrl = cutSsoUrl(url);
		} else if (url.contains("unisso=2")) {
			// 替换url中“&unisso=2” 且在尾部添加uToken=xxx
			newUrl = cutSsoUrl(url);
			if (newUrl.contains("?")) {
				newUrl = newUrl + "&uToken=" + key;
			} else {
				newUrl = newUrl + "?uToken=" + key;
			}
		} else {
			if (isEndAddKey) {
				newUrl = cutSsoUrl(url);
				if (newUrl.contains("?")) {
					newUrl = newUrl + "&uToken=" + key;
				} else {
					newUrl = newUrl + "?uToken=" + key;
				}
			}
		}
		return newUrl;
	}

	public static String cutSsoUrl(String url) {
		String newUrl = url;
		try {
			Uri uri = Uri.parse(url);
			String unisso = Utils.getQueryParameter(uri, "unisso");
			String needlogin = Utils.getQueryParameter(uri, "needlogin");

			if (!TextUtils.isEmpty(unisso)) {

				if (!TextUtils.isEmpty(needlogin)) {
					newUrl = newUrl.replace("&needlogin=" + needlogin, "");
					newUrl = newUrl.replace("needlogin=" + needlogin, "");
				}

				newUrl = newUrl.replace("&unisso=" + unisso, "");
				newUrl = newUrl.replace("unisso=" + unisso, "");

				int index = newUrl.indexOf("?");
				if (index == newUrl.length() - 1) {
					newUrl = newUrl.replace("?", "");
				}
			}
		} catch (Exception e) {

		}

		return newUrl;
	}

	/**
	 * Starts a token request with no body through DataLoader; the result reaches handler from
	 * SsoGetParser.
	 */
	public static void getSso(Context context, SsoResultHandler handler) {

		DataLoader loader = DataLoader.getDefault(context);
		SsoGetParser ssoGetParser = new SsoGetParser(context, handler);

		Uri uri = UriBuilder.buildPPSUri(context,
				new BasicNameValuePair("requestid", "sso_ruquest_token_v1"));
		DefaultHttpHeaderMaker headerMaker = new DefaultHttpHeaderMaker(context);
		loader.loadUrl(uri.toString(), (String) null, headerMaker, ssoGetParser);
	}

	static class SsoGetParser extends JsonBaseParser {
		private SsoResultHandler mHander;
		private Context mContext;

		public SsoGetParser(Context context, SsoResultHandler hander) {
			super(context);
			mContext = context;
			mHander = hander;
		}

		/**
		 * An empty token or any exception, including one thrown from onSuccess, reports onFailed;
		 * a null reader reports nothing. Returns false in every case.
		 */
		@Override
		protected boolean parseJsonData(JsonObjectReader reader, String dataItem, boolean isSaveCache)
				throws UniformErrorException {
			SsoData ssoData = new SsoData();
			try {
				if (reader != null) {
					reader.readObject(ssoData);

					if (!TextUtils.isEmpty(ssoData.utoken)) {
						mHander.onSuccess(ssoData.utoken);
					} else {
						mHander.onFailed();
					}
				}
			} catch (Exception e) {
				mHander.onFailed();
			}
			return false;
		}
	}

	/**
	 * Response model whose only field, utoken, is filled by readObject; the Parcelable methods
	 * write and read just that string.
	 */
	static class SsoData implements Parcelable, IProguard.ProtectMembers {
		String utoken = null;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(utoken);
		}

		public static final Parcelable.Creator<SsoData> CREATOR = new Parcelable.Creator<SsoData>() {
			public SsoData createFromParcel(Parcel source) {
				SsoData data = new SsoData();
				data.utoken = source.readString();
				return data;
			}

			public SsoData[] newArray(int size) {
				return new SsoData[size];
			}

		};
	}
}
