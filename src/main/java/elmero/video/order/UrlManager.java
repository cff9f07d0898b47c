package elmero.video.order;

import android.content.Context;
import android.text.TextUtils;

public class UrlManager {
	protected static String TAG = UrlManager.class.getSimpleName();
	protected String moPPSBaseUrl = "203.0.113.10";
	protected Context mContext;
	protected static UrlManager mInstance;

	protected UrlManager(Context ctx) {
		// Keeps the application context so the singleton does not hold on to a shorter-lived
		// context.
		mContext = ctx.getApplicationContext();
	}

	public static UrlManager getInstance(Context ctx) {
		// The first caller's context builds the instance; contexts passed later are ignored.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new UrlManager(ctx);
			}
		}
		return mInstance;
	}

	public void setMoPPSBaseUrl(String url) {
		// 如果是完整路径则取主机名
		if (!TextUtils.isEmpty(url)) {
			int idx = url.indexOf("//");
			if (idx >= 0) {
				url = url.substring(idx + 2);
			}

			idx = url.indexOf("/");
			if (idx >= 0) {
				url = url.substring(0, idx);
			}
		}

		if(!TextUtils.isEmpty(url)) {
			moPPSBaseUrl = url;
		}
	}

	public String getProduct() {
		return "http://" + moPPSBaseUrl + "/video/getProduct";
	}

	public String getCoderateType() {
		return "http://" + moPPSBaseUrl + "/video/getCoderateType";
	}

	public String getPlayUrl() {
		return "http://" + moPPSBaseUrl + "/video/getPlayUrl";
	}

	public String access() {
		return "http://" + moPPSBaseUrl + "/video/access";
	}

	public String getContentsByCollection() {
		return "http://" + moPPSBaseUrl + "/video/getContentsByCollection";
	}

	public String getLive() {
		return "http://" + moPPSBaseUrl + "/video/getLive";
	}

	public String getDownloadUrl() {
		return "http://" + moPPSBaseUrl + "/video/getDownloadUrl";
	}

	public String getVideo() {
		return "http://" + moPPSBaseUrl + "/video/getVideo";
	}

}
