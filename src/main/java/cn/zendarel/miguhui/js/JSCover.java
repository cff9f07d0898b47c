/*
 * Bridges page JavaScript to native app features. Each @JavascriptInterface method takes strings
 * from the page and either parses an XML or JSON payload into a holder or copies its arguments
 * into an Item or DownloadProgressData. It then hands the result to the playback, download, login,
 * order, package or share helpers. mActivity and mWebView are fixed at construction and shared by
 * every call. Answers reach the page only by loading a javascript: URL or a new page into
 * mWebView, and that load is posted to the UI thread because bridge calls arrive on a WebView
 * background thread.
 */
package cn.zendarel.miguhui.js;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.order.OrderResultHandler;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.share.MiguShareInfo;
import cn.zendarel.miguhui.share.MiguShareUtil;
import cn.zendarel.miguhui.statistics.StatSdkWrapper;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.SsoResultHandler;
import cn.zendarel.miguhui.util.SsoUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.android.xml.stream.XMLObjectReader;

import java.io.ByteArrayInputStream;

import elmero.download.DownloadProgressData;
import elmero.download.OrderUrl;
import elmero.download.db.DownloadField;
import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;
import elmero.util.PackageUtil;
import elmero.util.ThreadUtil;

/**
 * Each instance serves one WebView. The decorator registers separate instances under several
 * script names, so the names share only the activity and the view.
 */
public class JSCover implements IProguard.ProtectMembers, IProguard.ProtectConstructs {

	private static final String TAG = "JSCover";

	/**
	 * Target of every script callback and redirect. WebView calls must run on the UI thread, which
	 * is why every loadUrl here is posted through runOnUiThread.
	 */
	protected WebView mWebView = null;

	/**
	 * May be null; getAppStatus, showToast, setShareinfo and finishFragment return early in that
	 * case.
	 */
	protected AbstractBrowserActivity mActivity = null;

	public JSCover(AbstractBrowserActivity activity, WebView webview) {
		mActivity = activity;
		mWebView = webview;
	}

	/**
	 * Asks LoginVerifier to ensure a logged-in user and, only on success, opens nextUrl in a new
	 * browser page tagged with getUniComponentInfo; on failure the page gets no answer.
	 */
	@JavascriptInterface
	public void login(final String nextUrl) {
		AspLog.d(TAG, "login:" + nextUrl);
		LoginVerifier verifier = new LoginVerifier(mActivity);
		verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
            @Override
            public void onLoggedSuccess() {
                LaunchUtil util = new LaunchUtil(mActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                util.launchBrowser("", nextUrl, bundle, false);
            }

            @Override
            public void onLoggedFail() {
            }
        });



	}

	/**
	 * Parses playdata as XML into MusicPlayData, copies order URL, name, author, content id and
	 * the three quality flags into an Item with content type 3, and starts playback through
	 * PlayUtils. Tags missing from the XML leave fields null or false, since data.item is
	 * allocated before reading.
	 */
	@JavascriptInterface
	public void playmusic(String playdata) {

		AspLog.d(TAG, "playmusic:" + playdata);
		MusicPlayData data = new MusicPlayData();

		XMLObjectReader reader = new XMLObjectReader(playdata);
		reader.readObject(data);
		Item item = new Item();

		item.orderurl = data.item.orderurl;
		item.name = data.item.musicname;
		item.author = data.item.author;
		item.contentid = data.item.contentid;
		item.type = 3;
		item.support320k = data.item.support320k;
		item.supportbest = data.item.supportbest;
		item.supportdoby = data.item.supportdoby;

		PlayUtils.doPlayAction(mActivity, null, item,getUniComponentInfo());
	}

	@JavascriptInterface
	public void addmusic(String musicinfo) {
		AspLog.d(TAG, "addmusic:" + musicinfo);
	}

	/**
	 * Same path as playmusic for a book payload: only order URL, content id, name and author are
	 * copied, with content type 5.
	 */
	@JavascriptInterface
	public void readbook(String bookinfo) {
		AspLog.d(TAG, "readbook:" + bookinfo);
		BookPlayData data = new BookPlayData();

		XMLObjectReader reader = new XMLObjectReader(bookinfo);
		reader.readObject(data);
		Item item = new Item();

		item.orderurl = data.item.orderurl;
		item.contentid = data.item.contentid;
		item.name = data.item.name;
		item.author = data.item.author;
		item.type = 5;

		PlayUtils.doPlayAction(mActivity, null, item,getUniComponentInfo());
	}

	/**
	 * Copies only order URL and name, with content type 7; readcomic below shares the
	 * CartoonComicPlayData holder and differs only by type 8.
	 */
	@JavascriptInterface
	public void playcartoon(String cartoondata) {

		AspLog.d(TAG, "playcartoon:" + cartoondata);
		CartoonComicPlayData data = new CartoonComicPlayData();

		XMLObjectReader reader = new XMLObjectReader(cartoondata);
		reader.readObject(data);
		Item item = new Item();

		item.orderurl = data.item.orderurl;
		item.name = data.item.name;
		item.type = 7;

		PlayUtils.doPlayAction(mActivity, null, item,getUniComponentInfo());
	}

	@JavascriptInterface
	public void readcomic(String comicdata) {
		AspLog.d(TAG, "readcomic:" + comicdata);
		CartoonComicPlayData data = new CartoonComicPlayData();

		XMLObjectReader reader = new XMLObjectReader(comicdata);
		reader.readObject(data);
		Item item = new Item();

		item.orderurl = data.item.orderurl;
		item.name = data.item.name;
		item.type = 8;

		PlayUtils.doPlayAction(mActivity, null, item, getUniComponentInfo());
	}

	/**
	 * Only orderurl and videoname reach the Item, with content type 6; the other VideoPlayDataItem
	 * fields are parsed but not used here.
	 */
	@JavascriptInterface
	public void playvideo(String videodata) {
		AspLog.d(TAG, "playvideo:" + videodata);
		VideoPlayData data = new VideoPlayData();

		XMLObjectReader reader = new XMLObjectReader(videodata);
		reader.readObject(data);
		Item item = new Item();

		item.orderurl = data.item.orderurl;
		item.name = data.item.videoname;
		item.type = 6;

		PlayUtils.doPlayAction(mActivity, null, item, getUniComponentInfo());

	}

	/**
	 * H5下载
	 * 
	 * @param name
	 *            应用名称
	 * @param iconurl
	 *            应用图标地址
	 * @param orderurl
	 *            资源内容订购地址
	 * @param resurl
	 *            资源下载地址
	 * @param resourceType
	 *            下载资源类型，决定内容类型和下载资源类型
	 * @param subResourceType
	 *            下载资源子类型，仅记录日志
	 */
	@JavascriptInterface
	public void download(String name, String iconurl, String orderurl,
			String resurl, int resourceType, int subResourceType) {
		AspLog.d(TAG, "download, name: " + name + ", iconurl: " + iconurl
				+ ", orderurl: " + orderurl + ", resurl: " + resurl
				+ ", resourceType: " + resourceType + ", subResourceType: "
				+ subResourceType);
		// Nothing happens when both URLs are empty; with only one present the call proceeds and
		// item.orderurl falls back to resurl.
		if (TextUtils.isEmpty(orderurl) && TextUtils.isEmpty(resurl)) {
			return;
		}
		Item item = new Item();
		item.name = name;
		item.iconurl = iconurl;
		if (!TextUtils.isEmpty(orderurl)) {
			item.orderurl = orderurl;
		} else {
			item.orderurl = resurl;
		}

		// Maps the page's resourceType to the content type and download resource type; an unlisted
		// value leaves both at -1. Example: resourceType 4 gives contentType 6 and RESTYPE_VIDEO,
		// the same type playvideo sets, while 5 gives 5 and RESTYPE_BOOK.
		int contentType = -1;
		int resType = -1;
		switch (resourceType) {
		case 1: {
			contentType = 1;
			resType = DownloadField.RESTYPE_APK;
		}
			break;
		case 2: {
			contentType = 2;
			resType = DownloadField.RESTYPE_GAME;
		}
			break;
		case 3: {
			contentType = 3;
			resType = DownloadField.RESTYPE_MUSIC;
		}
			break;
		case 4: {
			contentType = 6;
			resType = DownloadField.RESTYPE_VIDEO;
		}
			break;
		case 5: {
			contentType = 5;
			resType = DownloadField.RESTYPE_BOOK;
		}
			break;
		case 6: {
			contentType = 7;
			resType = DownloadField.RESTYPE_CARTOON;
		}
			break;
		case 7: {
			contentType = 8;
			resType = DownloadField.RESTYPE_COMIC;
		}
			break;

		default:
			break;
		}

		item.type = contentType;
		// The progress record keeps the raw orderurl, so it can be empty here even though
		// item.orderurl was filled from resurl.
		DownloadProgressData progressData = new DownloadProgressData();
		progressData.mDownloadUrl = resurl;
		progressData.mIconUrl = iconurl;
		progressData.mOrderUrl = orderurl;
		progressData.mResType = resType;
		
		DownloadUtils.doDownloadAction(mActivity, progressData, item);
	}

	/**
	 * 获取当前H5管理应用的状态
	 * 
	 * @param id
	 *            应用ID
	 * @param version
	 *            应用版本号
	 */
	@JavascriptInterface
	public void getAppStatus(final String id, String version) {
		AspLog.d(TAG, "getAppStatus, id: " + id + ", ver: " + version);
		// The page gets no callback when an argument is empty, the activity is null, the version
		// is not an integer, or the status is empty or the download status.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(version)) {
			return;
		}
		if (mActivity == null) {
			AspLog.e(TAG, "getAppStatus when mActivity is null!");
			return;
		}
		int versionCode = 0;
		try {
			// Example: version "12" gives 12, while "1.2" throws NumberFormatException and the
			// call ends silently.
			versionCode = Integer.parseInt(version);
		} catch (Exception e) {
			return;
		}
		String status = PkgMgr.getAppStatus(id, versionCode, "");
		// An installed status is reported to the page under the open label instead.
		if ("已安装".equals(status)) {
			status = "打开";
		}
		if (TextUtils.isEmpty(status) || "下载".equals(status)) {
			return;
		}
		// Builds a call to the page's global getAppStatusCallBack(id, status). For id 42 the
		// script reads getAppStatusCallBack("42","<status>").
		final String callbackScript = "javascript: getAppStatusCallBack(\""
				+ id + "\",\"" + status + "\")";
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					mWebView.loadUrl(callbackScript);
				} catch (Exception e) {
					AspLog.e(TAG, "getAppStatus fail,reason=" + e.getMessage());
				}
			}
		};
		// loadUrl must run on the UI thread, while bridge methods are invoked on a WebView
		// background thread.
		mActivity.runOnUiThread(runnable);
	}

	/**
	 * 安装或是更新
	 * 
	 * @param name
	 *            应用名称 APK内容的应用名称，显示在下载通知等名称位置
	 * @param orderurl
	 *            资源内容订购地址
	 * @param packagename
	 *            应用包名
	 * @param contentID
	 *            应用id
	 * @param price
	 *            应用价格
	 */
	@JavascriptInterface
	public void updateInstall(String name, String orderurl, String packagename, String contentID, String price) {
		AspLog.d(TAG, "updateInstall, id: " + name + ", url: " + orderurl
				+ ", packageName: " + packagename
				+ ", contentId: " + contentID
				+ ", price: " + price);
		// Only orderurl is required; packagename is only logged.
		if (TextUtils.isEmpty(orderurl)) {
			return;
		}

		Item item = new Item();
		item.name = name;
		item.orderurl = orderurl;
		item.type = 1;
		item.contentid = contentID;
		
		// A null or non-numeric price throws and is ignored, which leaves item.price at its
		// default.
		try {
			item.price = Float.valueOf(price);
		} catch (Exception e) {
		} 

		DownloadProgressData progressData = new DownloadProgressData();
		// The app name doubles as the download tag, and mDownloadUrl is left unset, unlike in
		// download().
		progressData.mDownloadTag = name;
		progressData.mOrderUrl = orderurl;
		progressData.mResType = DownloadField.RESTYPE_APK;
		
		DownloadUtils.doDownloadAction(mActivity, progressData, item);
	}

	/**
	 * 安装APK，目前只记录日志
	 * 
	 * @param info
	 *            安装信息
	 */
	@JavascriptInterface
	public void installAPK(final String info) {
		AspLog.d(TAG, "installAPK:" + info);
	}

	/**
	 * 启动一个APP
	 * 
	 * @param packagename
	 *            包名
	 */
	@JavascriptInterface
	public void openApp(final String packagename) {
		AspLog.d(TAG, "openApp:" + packagename);
		// Queries status with version code 0. Only the update, installed and open statuses launch
		// the package; any other status is ignored without feedback.
		String status = PkgMgr.getAppStatus(packagename, 0, "");
		if ("更新".equals(status) || "已安装".equals(status) || "打开".equals(status)) {
			// The launch runs on a worker queued through ThreadUtil rather than on the bridge
			// thread.
			ThreadUtil.queueWork(new Runnable() {
				@Override
				public void run() {
					PackageUtil.startPackage(mActivity.getApplicationContext(), packagename);
				}
			});
		}
	}

	/**
	 * 显示短消息框
	 * 
	 * @param msg
	 *            显示内容
	 * @param type
	 *            为1时不显示
	 * @param icon
	 * @param maskLayer
	 *            显示时长
	 */
	@JavascriptInterface
	public void showToast(final String msg, int type, int icon, int maskLayer) {
		AspLog.d(TAG, "showToast msg:" + msg + " ,type:" + type + " ,isError:" + icon + " ,time:"+maskLayer);
		// A type of 1 suppresses the toast and icon is only logged. maskLayer goes straight in as
		// the Toast duration, where 0 is Toast.LENGTH_SHORT and 1 is Toast.LENGTH_LONG.
		if (mActivity == null || 1 == type) {
			return;
		}
		Toast.makeText(mActivity, msg, maskLayer).show();
	}

	/**
	 * 资源内容订购
	 * 
	 * @param orderurl
	 *            资源内容订购地址
	 */
	@JavascriptInterface
	public void checkOrder(String orderurl) {
		AspLog.d(TAG, "checkOrder:" + orderurl);
		// Strings that OrderUrl does not recognise as order URLs are dropped before any order flow
		// starts.
		if (!OrderUrl.isOrderUrl(orderurl)) {
			return;
		}

		Item item = new Item();
		item.orderurl = orderurl;

		OrderVerifier orderVerifier = new OrderVerifier(mActivity);
		// Both outcomes are ignored, so the page learns nothing back from this call.
		orderVerifier.ensureOrder4Using(0, item, new OrderResultHandler() {
			@Override
			public void onOrderSuccess(Bundle data) {
			}

			@Override
			public void onOrderFail(Bundle data) {
			}
		});
	}

	@JavascriptInterface
	public void setWebPreference(String type, String value) {

	}

	@JavascriptInterface
	public String getWebPreference(String type) {
		return null;
	}

	/**
	 * 分享链接
	 */
	@JavascriptInterface
	public void shareUrlToWxFriends(String shareurl, String title, String message) {
		MiguShareInfo shareInfo = new MiguShareInfo();
		shareInfo.title = title;
		shareInfo.shareurl = shareurl;
		shareInfo.message = message;
		shareInfo.isH5Share = true;

		// The plain and icon link variants both go through shareUrlWithIcon2WX; here iconurl is
		// simply not assigned.
		MiguShareUtil.shareUrlWithIcon2WX(mActivity, shareInfo, 0);

		// Each share method below reports this same sharetrigger statistic with the ",html,2"
		// suffix right after its share call.
		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger",
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));
	}

	/**
	 * 分享带图标的链接
	 */
	@JavascriptInterface
	public void shareUrlWithIconToWxFriends(String shareurl, String title, String iconurl, String message) {

		MiguShareInfo shareInfo = new MiguShareInfo();
		shareInfo.title = title;
		shareInfo.shareurl = shareurl;
		shareInfo.message = message;
		shareInfo.iconurl = iconurl;
		shareInfo.isH5Share = true;

		MiguShareUtil.shareUrlWithIcon2WX(mActivity, shareInfo, 0);

		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger",
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));

	}

	/**
	 * 分享 文本
	 */
	@JavascriptInterface
	public void shareTextToWxFriends(String title, String desc, String url) {
		MiguShareUtil.shareText(mActivity, title, desc, url, 0);

		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger",
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));

	}

	/**
	 * 分享 音乐
	 */
	@JavascriptInterface
	public void shareMusicToWxFriends(String title, String jpgUrl, String desc, String url) {
		MiguShareUtil.shareMusic(mActivity, title, jpgUrl, desc, url, 0);

		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger",
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));

	}

	/**
	 * 分享 视频
	 */
	@JavascriptInterface
	public void shareVideoToWxFriends(String title, String jpgUrl, String desc, String url) {
		MiguShareUtil.shareVideo(mActivity, title, jpgUrl, desc, url, 0);

		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger", 
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));

	}

	/**
	 * 分享 图片
	 */
	@JavascriptInterface
	public void shareImageToWxFriends(String title, String jpgUrl, String desc, String url) {
		MiguShareUtil.shareImage(mActivity, title, jpgUrl, desc, url, 0);
		
		StatSdkWrapper.onEvent(mActivity,
				"sharetrigger",
				StatSdkWrapper.getCommonStatStr(mActivity, ",html,2"));
	}

	

	@JavascriptInterface
	public String getAppVersion() {
		return MiguApplication.getAppVersion();
	}

	@JavascriptInterface
	public String getCMCCPassId() {
		// Returns the empty string when getTokenInfo returns null.
		String passId = "";
		TokenInfo ti = MiguApplication.getTokenInfo(mActivity);
		if (ti != null) {
			passId = ti.passid;
		}

		return passId;
	}

	@JavascriptInterface
	public String getAppId() {
		return LoginHelper.getAppID();
	}

	@JavascriptInterface
	public String getAppKey() {
		return LoginHelper.getAppKey();
	}

	@JavascriptInterface
	public void shareme(final String iconurl, final String title, final String shareUrl){
		// Uses the framework ShareInfo rather than MiguShareInfo and hands it straight to
		// shareContent.
		ShareInfo mShareInfo = new ShareInfo();
		mShareInfo.iconurl = iconurl;
		mShareInfo.title = title;
		mShareInfo.shareurl = shareUrl;
		
		MiguShareUtil.shareContent(mActivity, mShareInfo);
	}
	
	/**
	 * 设置右上角分享信息
	 * @param iconurl
	 * @param title
	 * @param contenturl
	 */
	@JavascriptInterface
	public void setShareinfo(final String iconurl, final String title, final String contenturl){
		// Share data goes to the root activity of mActivity, and only when that root is a
		// FrameActivityGroup; otherwise the call does nothing. The description here is always the
		// share_desc resource.
		if (mActivity != null) {
			Activity activity = Utils.getRootActivity(mActivity);
			if (activity != null && activity instanceof FrameActivityGroup) {
				FrameActivityGroup fActivity = (FrameActivityGroup)activity;
				fActivity.setShareInfo(iconurl, title, contenturl, fActivity.getResources().getString(R.string.share_desc));
			}
		}
	}
	
	/**
	 * 设置分享信息，分享标题，分享内容，缩略图,分享链接
	 * @param title
	 * @param desc
	 * @param iconurl
	 * @param shareurl
	 */
	@JavascriptInterface
	public void setShareinfo( final String title,  final String desc, final String iconurl, final String shareurl ){
		// Pages reach the two setShareinfo overloads by argument count. A null or empty desc falls
		// back to share_desc, and setShareInfo takes icon, title, URL and description in that
		// order.
		if (mActivity != null) {
			Activity activity = Utils.getRootActivity(mActivity);
			if (activity != null && activity instanceof FrameActivityGroup) {
				FrameActivityGroup fActivity = (FrameActivityGroup)activity;
				fActivity.setShareInfo(iconurl, title, shareurl, TextUtils.isEmpty(desc) ? fActivity.getResources().getString( R.string.share_desc): desc );
			}
		}
	}
	
	@JavascriptInterface
	public void finishFragment(){
		// Finishes whatever Utils.getRootActivity returns for mActivity, which may be an enclosing
		// activity rather than the browser itself.
		if (mActivity != null) {
			Activity activity = Utils.getRootActivity(mActivity);
			if (activity != null) {
				activity.finish();
			}
		}
	}
	
	@JavascriptInterface
	public void notifyUserLogin(String data) {
		// data is parsed as JSON carrying targeturl and aborturl; an empty string is ignored.
		if (TextUtils.isEmpty(data)) {
			return;
		}
			
		SsoNotifyData notifyData = new SsoNotifyData();
		
		ByteArrayInputStream bais = null;
		JsonObjectReader reader = null;
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			bais = new ByteArrayInputStream(data.getBytes());
			reader = new JsonObjectReader(bais);
			// Malformed JSON throws here and is swallowed by the empty catch, so the page is
			// neither redirected nor told.
			reader.readObject(notifyData);
		
			final String targeturl = notifyData.targeturl;
			final String aborturl = notifyData.aborturl;
			LoginVerifier verifier = new LoginVerifier(mActivity);
			// The chain runs login, then an SSO ticket request, then a load of the URL built by
			// SsoUtil.getSsoUrl. Login failure or ticket failure loads aborturl instead, and every
			// load is posted to the UI thread.
			verifier.ensureLoggedUsing(0, true, new LoginResultHandler() {
				@Override
				public void onLoggedSuccess() {
					SsoUtil.getSso(mActivity, new SsoResultHandler() {
						@Override
						public void onSuccess(final String ticket) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// the ticket goes only to a host of the app's white address list
									mWebView.loadUrl(Utils.isIn4GWhiteAddressList(mActivity, targeturl)
											? SsoUtil.getSsoUrl(targeturl, ticket, true) : aborturl);
								}
							});
						}
						
						@Override
						public void onFailed() {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mWebView.loadUrl(aborturl);
								}
							});
						}
					});
				}
				
				@Override
				public void onLoggedFail() {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(aborturl);
						}
					});
				}
			});
		} catch (Exception e) {
		} finally {
			// Closing runs whether parsing succeeded or not; the handlers keep only the copied
			// targeturl and aborturl, not the reader.
			try {
				if (reader != null) {
					reader.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a fresh instance on each call and is protected, so a subclass can change how
	 * playback and login launches are tagged.
	 */
	protected UniComponentInfo getUniComponentInfo(){
		return new UniComponentInfo(0, "H5", "");
	}
	
	/**
	 * Holder for the notifyUserLogin JSON. Its Parcelable form writes targeturl then aborturl, and
	 * createFromParcel must read them in that same order or the two URLs swap.
	 */
	static class SsoNotifyData implements Parcelable, IProguard.ProtectMembers {
		String targeturl = null;
		
		String aborturl = null;
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(targeturl);
			dest.writeString(aborturl);
		}

		public static final Parcelable.Creator<SsoNotifyData> CREATOR = new Creator<SsoNotifyData>() {  
			public SsoNotifyData createFromParcel(Parcel parcel) {
				SsoNotifyData scInfo = new SsoNotifyData();  
				scInfo.targeturl = parcel.readString();
				scInfo.aborturl = parcel.readString();
                return scInfo;
			}
			  
			public SsoNotifyData[] newArray(int size) {
				return new SsoNotifyData[size];
			}
		};
	}
}
