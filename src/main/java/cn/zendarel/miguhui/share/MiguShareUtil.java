/*
 * Launches the share screen with share data, fetches share details from the server, and sends
 * web-page shares to QQ and WeChat. Before each QQ or WeChat hand-off, the URL gets a sharefrom
 * parameter, the icon is resolved to a remote or local image, and a copy of the share info is
 * stored in gShareInfoRecord under a sequence from buildUniSeq. Outcomes come back as an
 * "action.share.result" broadcast carrying that sequence. ShareResultReceiver then looks up the
 * record, reports statistics and the server-side share call on success, and removes the record.
 * registerShareResultReceiver must run before results arrive, or the records are never consumed.
 */
package cn.zendarel.miguhui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.util.ScreenshotHelper;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.imageloader.BitmapLoader;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.ShareUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.NetworkManager;
import elmero.util.StorageSelector;

public class MiguShareUtil extends ShareUtil {
	private static final String TAG = "MiguShareUtil";
    /**
     * Values stored under the "share.by" extra; the receiver also compares ShareByH5 with
     * clientShareType to choose URL-based reporting.
     */
    public static final int ShareByH5 = 1;
	public static final int ShareByClient = 2;
	/**
	 * Maps each share sequence to a snapshot of its share info. It is filled before the QQ or
	 * WeChat hand-off, and ShareResultReceiver reads and removes it. As a ConcurrentHashMap, its
	 * puts and lookups need no extra locking.
	 */
	private static Map<String, MiguShareInfo> gShareInfoRecord = new ConcurrentHashMap<String, MiguShareInfo>();

	/**
	 * Holds the listener of the latest QQ share. onQQShareActivityResult passes this field to
	 * Tencent, so a second QQ share started before the first returns replaces the listener the
	 * first result reaches.
	 */
	private static IUiListener mUiListener;

	/**
	 * Supplies the random hex suffix in buildUniSeq, so two shares started in the same millisecond
	 * still get distinct sequences.
	 */
	private static final SecureRandom gSeqRandom = new SecureRandom();
	
	/**
	 * Opens MiguShareActivity marked ShareByClient, carrying the ShareInfo and the content
	 * identifiers. The item type travels as its decimal String form.
	 */
	public static void shareContent(Context c, ShareInfo shareInfo, 
			String shareContentId, String shareContentType, int itemType, String programId){
		// The screenshot is taken before the activity starts.
		// WXBitmapEventListener.onBitmapLoadFail later reads ScreenshotHelper.getScreenshot as a
		// fallback thumbnail.
		ScreenshotHelper.ShotScreen(c, Utils.dip2px(c, 96), Utils.dip2px(c, 96));
		
		Intent intent = new Intent();
		intent.setClass(c, MiguShareActivity.class);
		intent.putExtra("share.info", shareInfo);
		intent.putExtra("share.contentid", shareContentId);
		intent.putExtra("share.contenttype", shareContentType);
		intent.putExtra("share.itemtype", String.valueOf(itemType));
		intent.putExtra("share.programid", programId);
		intent.putExtra("share.by", ShareByClient);
		c.startActivity(intent);
	}
	
	/**
	 * Has the same extras as the client shareContent, except it has no "share.info" and starts
	 * nothing. The caller decides when to launch the returned Intent.
	 */
	public static Intent getShareIntent(Context c,
			String shareContentId, String shareContentType, int itemType, String programId){
		ScreenshotHelper.ShotScreen(c, Utils.dip2px(c, 96), Utils.dip2px(c, 96));
		Intent intent = new Intent();
		intent.setClass(c, MiguShareActivity.class);
		intent.putExtra("share.contentid", shareContentId);
		intent.putExtra("share.contenttype", shareContentType);
		intent.putExtra("share.itemtype", String.valueOf(itemType));
		intent.putExtra("share.programid", programId);
		intent.putExtra("share.by", ShareByClient);
		return intent;
	}
	
	/**
	 * H5 variant: carries only the ShareInfo and marks the share ShareByH5.
	 */
	public static void shareContent(Context c, ShareInfo shareInfo) {
		ScreenshotHelper.ShotScreen(c, Utils.dip2px(c, 96), Utils.dip2px(c, 96));
		
		Intent intent = new Intent();
		intent.setClass(c, MiguShareActivity.class);
		intent.putExtra("share.info", shareInfo);
        intent.putExtra("share.by", ShareByH5);
		c.startActivity(intent);
	}
	
	/**
	 * Unlike the other launchers, takes no screenshot before opening the activity.
	 */
	public static void shareContentWithClient(Context c, ShareInfo shareInfo) {
		Intent intent = new Intent();
		intent.setClass(c, MiguShareActivity.class);
		intent.putExtra("share.info", shareInfo);
		intent.putExtra("share.by", ShareByClient);
		c.startActivity(intent);
	}
	
	/**
	 * Builds a "getshareinfo_v1" request from the content and program identifiers, and loads it
	 * with default headers. The caller's parser receives the response.
	 */
	public static void askForShareInfo(Context context, String contentId, int contentType, int clientShareType, String programid, AbstractDataParser parser) {
		List<BasicNameValuePair> credentials = new ArrayList<BasicNameValuePair>();
		credentials.add(new BasicNameValuePair("requestid", "getshareinfo_v1"));
		credentials.add(new BasicNameValuePair("contentid", contentId));
		credentials.add(new BasicNameValuePair("type", contentType + ""));
		credentials.add(new BasicNameValuePair("sharetype", clientShareType + ""));
		credentials.add(new BasicNameValuePair("programid", programid + ""));
		Uri uri = UriBuilder.buildPPSUri(context, credentials);
		DataLoader loader = DataLoader.getDefault(context);
		DefaultHttpHeaderMaker httpHeaderMaker = new DefaultHttpHeaderMaker(context);
		// Casting the null body to String selects the loadUrl overload that takes a String, so no
		// form entity is sent.
		loader.loadUrl(uri.toString(), (String) null, httpHeaderMaker, parser);
	}
	
	/**
	 * QQ share from a MiguShareInfo. Shows an error toast and stops if the title is empty or the
	 * share URL is not http(s). flag is used both for the sequence prefix and as share.type in the
	 * result broadcast.
	 */
	public static void shareUrlWithIcon2QQ(Context context, MiguShareInfo shareInfo, int flag) {
		if (shareInfo != null) {
			final Bundle params = new Bundle();
			if (TextUtils.isEmpty(shareInfo.title) ||
					!(Utils.isHttpUrl(shareInfo.shareurl) || Utils.isHttpsUrl(shareInfo.shareurl))) {
				ToastUtil.showToast(context, "参数错误");
				return;
			}
			params.putInt("req_type", 1);
			params.putString("title", shareInfo.title);
			String shareurl = shareInfo.shareurl;
			// A parsing failure is swallowed and leaves shareurl unchanged. A URL that already has
			// a non-empty sharefrom keeps it; otherwise sharefrom=2 is added through UriBuilder.
			try {
				Uri _uri = Uri.parse(shareInfo.shareurl);
				String sharefrom = _uri.getQueryParameter("sharefrom");
				if (TextUtils.isEmpty(sharefrom)) {
					Uri uri = UriBuilder.buildUri(shareInfo.shareurl, 
							new BasicNameValuePair("sharefrom", "2"));
					shareurl = uri.toString();
				}
			} catch (Exception e) {;}
			params.putString("targetUrl", shareurl);
			if (!TextUtils.isEmpty(shareInfo.message)) {
				params.putString("summary", shareInfo.message);
			}
			// Icons are resolved in this order: a remote URL goes as imageUrl, a file URL becomes
			// a local path, other share icon URLs are skipped, and anything else is replaced by a
			// cached copy of the asset logo.png.
			if (Utils.isHttpUrl(shareInfo.iconurl) || Utils.isHttpsUrl(shareInfo.iconurl)) {
				params.putString("imageUrl", shareInfo.iconurl);
			} else if (Utils.isFileUrl(shareInfo.iconurl)) {
				int fragmentMarker = shareInfo.iconurl.indexOf('?');
				String filePath = null;
				if (fragmentMarker > 0) {
					filePath = shareInfo.iconurl.substring("file://".length(), fragmentMarker);
					filePath = Utils.stripAnchor(filePath);
				} else {
					filePath = shareInfo.iconurl.substring("file://".length());
					filePath = Utils.stripAnchor(filePath);
				}
				if (!TextUtils.isEmpty(filePath)) {
					params.putString("imageLocalUrl", filePath);
				}
			} else if (isShareUrl(shareInfo.iconurl) && 
					!"file:///android_asset/logo.png".equalsIgnoreCase(shareInfo.iconurl)) {
				// other share icon urls are not passed to QQ
			} else {
				// Copies the asset logo.png into the cache directory the first time; later calls
				// reuse the existing file. Any IO failure is swallowed and leaves no image
				// parameter.
				try {
					String cacheDir = StorageSelector.getInstance().getCacheDirectory();
					if (!TextUtils.isEmpty(cacheDir)) {
						File file = new File(cacheDir);
						if (!file.exists()) {
							file.mkdirs();
						}
						file = new File(cacheDir, "logo.png");
						if (!file.exists()) {
							file.createNewFile();
							FileUtil.saveInputStreamToFile(context.getAssets().open("logo.png"), file);
						}
						// Writes the absolute path back into the caller's object, so both the
						// caller's object and the copy made below hold the cached file path.
						shareInfo.iconurl = file.getAbsolutePath();
						params.putString("imageLocalUrl", shareInfo.iconurl);
					}
				} catch (Exception e) {
					
				}
			}
			String uniSeq = buildUniSeq("share_webpage", flag);
			// A separate copy is stored, holding the final shareurl with sharefrom, so later edits
			// to the caller's instance do not reach the record the receiver reads.
			MiguShareInfo _shareInfo = new MiguShareInfo();
			_shareInfo .title = shareInfo.title;
			_shareInfo.shareurl = shareurl;
			_shareInfo.iconurl = shareInfo.iconurl;
			_shareInfo.message = shareInfo.message;
			_shareInfo.isH5Share = shareInfo.isH5Share;
			_shareInfo.contentid = shareInfo.contentid;
			_shareInfo.shareContentType = shareInfo.shareContentType;
			_shareInfo.programid = shareInfo.programid;
			_shareInfo.itemType = shareInfo.itemType;
			
			// Stored before share2QQ, so the record already exists whenever the listener
			// broadcasts this sequence.
			addShareInfoRecord(uniSeq, _shareInfo);
			
			// Replaces the static listener; the QQ result is delivered to whichever listener was
			// set last.
			mUiListener = new MiguQQUiListener(context, uniSeq, flag);
			share2QQ(context, params, mUiListener, flag);
		}
		
	}
	
	/**
	 * String-argument QQ share with the same validation, sharefrom and cache-logo steps. Here
	 * every icon that isShareUrl accepts is skipped, with no exception for the bundled logo.
	 */
	public static void shareUrlWithIcon2QQ(Context context, 
			String url, String title, String iconurl, String description, int flag) {
		final Bundle params = new Bundle();
		if (TextUtils.isEmpty(title) ||
				!(Utils.isHttpUrl(url) || Utils.isHttpsUrl(url))) {
			ToastUtil.showToast(context, "参数错误");
			return;
		}
		params.putInt("req_type", 1);
		params.putString("title", title);
		String shareurl = url;
		try {
			Uri _uri = Uri.parse(url);
			String sharefrom = _uri.getQueryParameter("sharefrom");
			if (TextUtils.isEmpty(sharefrom)) {
				Uri uri = UriBuilder.buildUri(url, 
						new BasicNameValuePair("sharefrom", "2"));
				shareurl = uri.toString();
			}
		} catch (Exception e) {;}
		params.putString("targetUrl", shareurl);
		if (!TextUtils.isEmpty(description)) {
			params.putString("summary", description);
		}
		if (Utils.isHttpUrl(iconurl) || Utils.isHttpsUrl(iconurl)) {
			params.putString("imageUrl", iconurl);
		} else if (Utils.isFileUrl(iconurl)) {
			int fragmentMarker = iconurl.indexOf('?');
			String filePath = null;
			if (fragmentMarker > 0) {
				filePath = iconurl.substring("file://".length(), fragmentMarker);
				filePath = Utils.stripAnchor(filePath);
			} else {
				filePath = iconurl.substring("file://".length());
				filePath = Utils.stripAnchor(filePath);
			}
			if (!TextUtils.isEmpty(filePath)) {
				params.putString("imageLocalUrl", filePath);
			}
		} else if (isShareUrl(iconurl)) {
			// share icon urls are not passed to QQ
		} else {
			try {
				String cacheDir = StorageSelector.getInstance().getCacheDirectory();
				if (!TextUtils.isEmpty(cacheDir)) {
					File file = new File(cacheDir);
					if (!file.exists()) {
						file.mkdirs();
					}
					file = new File(cacheDir, "logo.png");
					if (!file.exists()) {
						file.createNewFile();
						FileUtil.saveInputStreamToFile(context.getAssets().open("logo.png"), file);
					}
					iconurl = file.getAbsolutePath();
					params.putString("imageLocalUrl", iconurl);
				}
			} catch (Exception e) {
				
			}
		}
		
		String uniSeq = buildUniSeq("share_webpage", flag);
		// Only title, URL, icon and message are set on this record.
		MiguShareInfo shareInfo = new MiguShareInfo();
		shareInfo.title = title;
		shareInfo.shareurl = shareurl;
		shareInfo.iconurl = iconurl;
		shareInfo.message = description;
		addShareInfoRecord(uniSeq, shareInfo);
		
		mUiListener = new MiguQQUiListener(context, uniSeq, flag);
		share2QQ(context, params, mUiListener, flag);
	}
	
	/**
	 * WeChat share from a MiguShareInfo. An http(s) share URL goes as a web-page message whose
	 * thumbnail loads asynchronously, and the listener sends it afterwards. Otherwise it shares
	 * text when there is a title, an image when the icon is http(s), and shows an error toast if
	 * neither applies.
	 */
	public static void shareUrlWithIcon2WX(Context context, MiguShareInfo shareInfo, int flag) {
		if (shareInfo != null) {
			boolean isWebPageShare = false;
			String realShareUrl = shareInfo.shareurl;
			try {
				Uri _uri = Uri.parse(shareInfo.shareurl);
				String sharefrom = _uri.getQueryParameter("sharefrom");
				if (TextUtils.isEmpty(sharefrom)) {
					if (flag == 0) {
						Uri uri = UriBuilder.buildUri(shareInfo.shareurl, 
								new BasicNameValuePair("sharefrom", "1"));
						realShareUrl = uri.toString();
					} else {
						Uri uri = UriBuilder.buildUri(shareInfo.shareurl, 
								new BasicNameValuePair("sharefrom", "0"));
						realShareUrl = uri.toString();
					}
					
				}
			} catch (Exception e) {;}
			// The web-page test uses the original shareurl. realShareUrl differs from it only by
			// the added query parameter.
			if (Utils.isHttpUrl(shareInfo.shareurl) || Utils.isHttpsUrl(shareInfo.shareurl)) {
				isWebPageShare = true;
			}
			if (isWebPageShare) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = realShareUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = shareInfo.title;
				msg.description = shareInfo.message;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The transaction string is also the key of the record stored below.
				req.transaction = buildUniSeq("share_webpage", flag);
				req.message = msg;
				MiguShareInfo _shareInfo = new MiguShareInfo();
				_shareInfo .title = shareInfo.title;
				_shareInfo.shareurl = realShareUrl;
				_shareInfo.iconurl = shareInfo.iconurl;
				_shareInfo.message = shareInfo.message;
				_shareInfo.isH5Share = shareInfo.isH5Share;
				_shareInfo.contentid = shareInfo.contentid;
				_shareInfo.shareContentType = shareInfo.shareContentType;
				_shareInfo.programid = shareInfo.programid;
				_shareInfo.itemType = shareInfo.itemType;
				addShareInfoRecord(req.transaction, _shareInfo);
				
				// The thumbnail is requested at 96x96. The request reaches share2WX only from the
				// listener, once a bitmap or a fallback is available.
				BitmapLoader.Size size = new BitmapLoader.Size(96, 96);
				WXBitmapEventListener listener = new WXBitmapEventListener(context, req, flag);
				// An icon that is neither a share URL nor from an H5 share is replaced by the
				// bundled logo. This writes into the caller's shareInfo; the stored copy keeps the
				// original icon.
				if (!(isShareUrl(shareInfo.iconurl) || _shareInfo.isH5Share)) {
					shareInfo.iconurl = "file:///android_asset/logo.png";
				}
				startLoadWXImage(context, shareInfo.iconurl, listener, size);
			} else if (!TextUtils.isEmpty(shareInfo.title)) {
				// Because of the branch order, an image share is tried only for a non-web share
				// with an empty title.
				shareText(context, shareInfo.title, shareInfo.iconurl, shareInfo.message, flag);
			} else if (Utils.isHttpUrl(shareInfo.iconurl) || Utils.isHttpsUrl(shareInfo.iconurl)) {
				shareImage(context, realShareUrl, shareInfo.title, shareInfo.iconurl, shareInfo.message, flag);
			} else {
				ToastUtil.showToast(context, "参数错误");
				return;
			}
		}
		
	}
	
	/**
	 * String-argument WeChat share with the same flow. The stored record gets only four fields,
	 * and the logo replacement changes only the local iconurl.
	 */
	public static void shareUrlWithIcon2WX(Context context, 
			String url, String title, String iconurl, String description, int flag) {
		boolean isWebPageShare = false;
		String realShareUrl = url;
		try {
			Uri _uri = Uri.parse(url);
			String sharefrom = _uri.getQueryParameter("sharefrom");
			if (TextUtils.isEmpty(sharefrom)) {
				if (flag == 0) {
					Uri uri = UriBuilder.buildUri(url, 
							new BasicNameValuePair("sharefrom", "1"));
					realShareUrl = uri.toString();
				} else {
					Uri uri = UriBuilder.buildUri(url, 
							new BasicNameValuePair("sharefrom", "0"));
					realShareUrl = uri.toString();
				}
			}
		} catch (Exception e) {;}
		if (Utils.isHttpUrl(url) || Utils.isHttpsUrl(url)) {
			isWebPageShare = true;
		}
		if (isWebPageShare) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = realShareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildUniSeq("share_webpage", flag);
			req.message = msg;
			MiguShareInfo shareInfo = new MiguShareInfo();
			shareInfo.title = title;
			shareInfo.shareurl = realShareUrl;
			shareInfo.iconurl = iconurl;
			shareInfo.message = description;
			addShareInfoRecord(req.transaction, shareInfo);
			
			BitmapLoader.Size size = new BitmapLoader.Size(96, 96);
			WXBitmapEventListener listener = new WXBitmapEventListener(context, req, flag);
			if (!(isShareUrl(iconurl) || shareInfo.isH5Share)) {
				iconurl = "file:///android_asset/logo.png";
			}
			startLoadWXImage(context, iconurl, listener, size);
		} else if (!TextUtils.isEmpty(title)) {
			shareText(context, title, iconurl, description, flag);
		} else if (Utils.isHttpUrl(iconurl) || Utils.isHttpsUrl(iconurl)) {
			shareImage(context, realShareUrl, title, iconurl, description, flag);
		} else {
			ToastUtil.showToast(context, "参数错误");
		}
	}
	
	/**
	 * Creates the Tencent instance with the application context if none exists yet, then forwards
	 * the activity result to mUiListener, the listener of the latest QQ share.
	 */
	public static void onQQShareActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		if (mTencentQQAPI == null) {
			mTencentQQAPI = Tencent.createInstance(getAppInQQId(), context.getApplicationContext());
		}
		Tencent tencent = mTencentQQAPI;
        Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
	}
	
	/**
	 * Builds "<target>_<prefix>_<millis>_<hex>". Flag 1 gives "wx_session_", 0 gives
	 * "wx_timeline_" and 2 gives "qq_". Any other flag returns "", which addShareInfoRecord
	 * ignores, so that share is not tracked.
	 */
	protected static String buildUniSeq(String prefix, int flag ) {
		String uniSeq = "";
		if (flag == 1) {
			uniSeq = "wx_session_" + prefix + "_"  + System.currentTimeMillis();
		} else if (flag == 0) {
			uniSeq = "wx_timeline_" + prefix + "_"  + System.currentTimeMillis();
		} else if (flag == 2) {
			uniSeq = "qq_" + prefix + "_"  + System.currentTimeMillis();
		}
		if (!TextUtils.isEmpty(uniSeq)) {
			// Long.toHexString reads the value as unsigned, so the suffix is 1 to 16 lowercase hex
			// digits with no minus sign.
			uniSeq = uniSeq + "_" + Long.toHexString(gSeqRandom.nextLong());
		}
		return uniSeq;
	}
	
	/**
	 * Sends the result only to this app's package. shareTo becomes share.type and seq is the
	 * record key that ShareResultReceiver looks up.
	 */
	public static void sendShareResult(Context context, boolean success, int shareTo, String seq) {
		Intent intent = new Intent();
		intent.setAction("action.share.result");
		intent.setPackage(context.getPackageName());
		intent.putExtra("share.type", shareTo);
		intent.putExtra("share.seq", seq);
		intent.putExtra("share.result", success);
		context.sendBroadcast(intent);
	}
	
	private static ShareResultReceiver gShareResultReceiver;
	/**
	 * Keeps at most one receiver in the static field, and repeat calls do nothing until unregister
	 * clears it. The second action is handled by the same onReceive, which acts only when the
	 * intent carries share.seq.
	 */
	public static void registerShareResultReceiver(Context context) {
		if (gShareResultReceiver == null) {
			gShareResultReceiver = new ShareResultReceiver();
			IntentFilter filter = new IntentFilter("action.share.result");
			filter.addAction("elmero.authen.result.notorder");
			context.registerReceiver(gShareResultReceiver, filter);
		}
	}

	/**
	 * Android requires the same Context that registered the receiver; clearing the field lets a
	 * later register call create a new one.
	 */
	public static void unregisterShareResultReceiver(Context context) {
		if (gShareResultReceiver != null) {
			context.unregisterReceiver(gShareResultReceiver);
			gShareResultReceiver = null;
		}
	}
	
	/**
	 * Null or empty keys are dropped. A duplicate key overwrites the earlier record.
	 */
	public static void addShareInfoRecord(String uniSeq, MiguShareInfo shareInfo) {
		if (!TextUtils.isEmpty(uniSeq)) {
			gShareInfoRecord.put(uniSeq, shareInfo);
		}
	}
	
	public static void removeShareInfoRecord(String uniSeq) {
		if (!TextUtils.isEmpty(uniSeq)) {
			gShareInfoRecord.remove(uniSeq);
		}
	}
	
	/**
	 * On a successful result with a stored record, it reports a share event and the server-side
	 * share call, and uploads a task for logged-in users. It removes the record whatever the
	 * result, so a repeated broadcast for the same sequence does nothing.
	 */
	private static class ShareResultReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String uniSeq = intent.getStringExtra("share.seq");
				// A missing share.type defaults to 1. The target mapping is flag 1 to 1, 0 to 2, 2
				// to 3 and 4 to 4; anything else stays -1.
				int shareType = intent.getIntExtra("share.type", 1);
				if (!TextUtils.isEmpty(uniSeq)) {
					MiguShareInfo shareInfo = gShareInfoRecord.get(uniSeq);
					boolean result = intent.getBooleanExtra("share.result", false);
					if (shareInfo != null && result) {//分享成功
						MiguEvent.Builder b = new MiguEvent.Builder(context);
						int target = -1;
						if (shareType == 1) {
							target = 1;
						} else if (shareType == 0) {
							target = 2;
						} else if (shareType == 2) {
							target = 3;
						} else if (shareType == 4) {
							target = 4;
						}
						int eventType = -1;
	        			// Matches the content type case-insensitively; a null or unknown type
	        			// leaves eventType at -1.
	        			if ("music".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 2;
	        			} else if ("video".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 3;
	        			} else if ("game".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 1;
	        			} else if ("read".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 5;
	        			} else if ("comic".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 4;
	        			} else if ("songmenu".equalsIgnoreCase(shareInfo.shareContentType)) {
	        				eventType = 6;
	        			}
						// H5 shares, and records whose clientShareType is ShareByH5, report the
						// share URL as the object. Client shares report a content id instead.
						if (shareInfo.isH5Share) {
							b.setEvent(9)
							.setEventType(eventType)
							.setObjectId(6)
							.setObject(shareInfo.shareurl)
							.setTarget(target);
						} else if (shareInfo.clientShareType == MiguShareUtil.ShareByH5) {
							b.setEvent(9)
							.setEventType(eventType)
							.setObjectId(6)
							.setObject(shareInfo.shareurl)
							.setTarget(target);
						} else {
							String shareContentId = shareInfo.contentid;
							// Item types 10 and 6 report the program id instead of the content id.
							// The page id is attached only when getSharePageId finds one; for
							// example, "3" attaches 104.
							if (getSharePageId(shareInfo.itemType) == -1) {
								if (!TextUtils.isEmpty(shareInfo.itemType)) {
									int _itemType = Integer.parseInt(shareInfo.itemType);
									if (_itemType == 10 || _itemType == 6) {
										shareContentId = shareInfo.programid;
									}
								}
								b.setEvent(9)
								.setEventType(eventType)
								.setObjectId(6)
								.setObject(MiguEvent.fixgcid(shareInfo.shareContentType, shareContentId))
								.setTarget(target);
							} else {
								if (!TextUtils.isEmpty(shareInfo.itemType)) {
									int _itemType = Integer.parseInt(shareInfo.itemType);
									if (_itemType == 10 || _itemType == 6) {
										shareContentId = shareInfo.programid;
									}
									b.setEvent(9)
									.setEventType(eventType)
									.setPageId(getSharePageId(shareInfo.itemType))
									.setObjectId(6)
									.setObject(MiguEvent.fixgcid(shareInfo.shareContentType, shareContentId))
									.setTarget(target);
								}
							}
						}
						// The statistics event is reported before the server call in
						// reportShareOk.
						MiguEvent e = b.build();
						e.report();
						reportShareOk(context, shareInfo, shareType);
						// Task 3 is uploaded only for logged-in users; its callback only logs the
						// return code.
						if (MiguApplication.getTokenInfo(context).isLogged()) {
							ManagerTaskUpload.UploadTask(context, 
									3, 
									new ManagerTaskUpload.ManagerTaskLoaderCallback() {
								        @Override
								        public void onReturnData(TaskReturnCodeInfo taskinfo) {
								        	if (taskinfo != null) {
								        		AspLog.d(TAG, "retinfo=" + taskinfo.retcode);
								        	}
								        }
							        });
						} 
					}
					// Runs after successful and failed results alike, and also when no record
					// existed.
					removeShareInfoRecord(uniSeq);
				}
			}
		}
	}
	
	/**
	 * Maps item type text to a page id: "1"/"2" to 101, "3" to 104, "5" to 102, "6" to 103,
	 * "7"/"8" to 105, "10" to 107 and "11" to 106. Empty, unparsable or other values, such as "4",
	 * give -1.
	 */
	private static int getSharePageId(String itemType) {
		int itemid = -1;
		if (!TextUtils.isEmpty(itemType)) {
			try {
				int type = Integer.parseInt(itemType);
				switch (type) {
				case 1:
				case 2:
					itemid = 101;
					break;
				case 3:
					itemid = 104;
					break;
				case 5:
					itemid = 102;
					break;
				case 6:
					itemid = 103;
					break;
				case 7:
				case 8:
					itemid = 105;
					break;
				case 10:
					itemid = 107;
					break;
				case 11:
					itemid = 106;
					break;
				}
			} catch (Exception e) {;}
		}
		return itemid;
	}
	
	/**
	 * Posts a form-encoded "shareok_v1" request. The uid is the token's msisdn when present;
	 * otherwise it is the IMEI, with a null or all-zero IMEI sent as empty. The share title is
	 * sent under "message".
	 */
	private  static void reportShareOk(Context context,  ShareInfo shareInfo, int shareType) {
		String imei = NetworkManager.getIMEI(context);
		if (imei == null || imei.equals("000000000000000")) {
			imei = "";
		}
		String uid = imei;
		if (!TextUtils.isEmpty(MiguApplication.getTokenInfo(context).msisdn)) {//利用msisdn
			uid = MiguApplication.getTokenInfo(context).msisdn;
		} 
		Uri uri = UriBuilder.buildPPSUri(context, new BasicNameValuePair("requestid", "shareok_v1"));
		String url = uri.toString();
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("uid", uid + ""));
		parameters.add(new BasicNameValuePair("sharetype", getReportShareType(shareType) + ""));
		parameters.add(new BasicNameValuePair("shareurl", shareInfo.shareurl + ""));
		parameters.add(new BasicNameValuePair("message", shareInfo.title + ""));
		UrlEncodedFormEntity entity = null;
		// Every Java platform must support UTF-8, so this encoding is always available.
		try {
			entity = new UrlEncodedFormEntity(parameters, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		DataLoader.getDefault(context).loadUrl(url, entity, 
				MiguApplication.getDefaultHttpHeaderMaker(context), new JsonBaseParser(context) {
			// Only logs the server reply: code 1 is logged as success, any other code logs
			// errormessage, and a read failure is dropped. It returns false in every case.
			@Override
			protected boolean parseJsonData(JsonObjectReader oReader,
					String instanceID, boolean fromcloud)
					throws UniformErrorException {
				ShareResult r = new ShareResult();
				if (oReader != null) {
					try {
						oReader.readObject(r);
					} catch (Exception e) {
						r = null;
					}
					if (r != null) {
						if (r.code == 1) {
							AspLog.e(TAG, "report success");
						} else {
							AspLog.e(TAG, r.errormessage);
						}
					}
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Converts the share flag to the server's sharetype by swapping 0 and 1 and keeping 2; any
	 * other value, such as 4, gives -1.
	 */
	private static int getReportShareType(int shareType) {
		int type = -1;
		switch(shareType) {
		case 0:
			type = 1;
			break;
		case 1:
			type = 0;
			break;
		case 2:
			type = 2;
			break;
		}
		return type;
	}
	
	/**
	 * Turns QQ callbacks into result broadcasts: completion counts as success, and cancel and
	 * error count as failure. Each broadcast carries the sequence and flag given at construction,
	 * after the superclass handling runs.
	 */
	private static class MiguQQUiListener extends QQUiListener{
		String mSeq = null;
		int mSharetype = -1;
		public MiguQQUiListener(Context context, String seq, int sharetype) {
			super(context);
			mSeq = seq;
			mSharetype = sharetype;
		}
		
		@Override
		public void onCancel() {
			super.onCancel();
			sendShareResult(mContext, false, mSharetype, mSeq);
		}

		@Override
		public void onComplete(Object values) {
			super.onComplete(values);
			sendShareResult(mContext, true, mSharetype, mSeq);
		}
		
		@Override
        public void onError(UiError e) {
			super.onError(e);
			sendShareResult(mContext, false, mSharetype, mSeq);
        }
	}
	
	/**
	 * Completes a pending WeChat request once a thumbnail is ready. It sets thumbData, passes the
	 * title and description through checkWXShareString with limits of 512 and 1024, then calls
	 * share2WX.
	 */
	public static class WXBitmapEventListener implements BitmapLoader.BitmapEventListener {
		protected SendMessageToWX.Req mWxSendReq;
		protected Context mContext;
		protected int mShareType;
		/**
		 * Grows in onBitmapLoadBegin. A failed share-URL load retries with the logo only while it
		 * is below 2, so the first failure leads to a logo retry and a second failure sends
		 * nothing.
		 */
		protected int mRetryCnt = 0;
		
		public WXBitmapEventListener(Context context, SendMessageToWX.Req req, int shareType) {
			mContext = context;
			mWxSendReq = req;
			mShareType = shareType;
		}
		
		@Override
		public void onBitmapLoadBegin(String url) {
			mRetryCnt ++;
		}

		@Override
		public void onBitmapLoadSuccess(String url, Bitmap bmp, Drawable drawable) {
			byte[] thumb = wxBmpToByteArray(bmp, true);
			// The 32 KB check only logs; the thumbnail is attached whatever its size.
			if (thumb.length > 32 * 1024) {
				AspLog.d("MiguShareUtil", "WX Share Image thumb large than 32K!!");
			}
			mWxSendReq.message.thumbData = thumb;
			mWxSendReq.message.title = checkWXShareString(mWxSendReq.message.title, 512);
			mWxSendReq.message.description = checkWXShareString(mWxSendReq.message.description, 1024);
			
			share2WX(mContext, mWxSendReq, mShareType);
		}

		@Override
		public void onBitmapLoadFail(String uri, String reason) {
			// A failed share-URL load retries with the bundled logo. Any other failure uses the
			// stored screenshot, and if there is none, the request is not sent.
			if (!TextUtils.isEmpty(uri) && isShareUrl(uri)) {
				if (mRetryCnt < 2) {
					BitmapLoader.Size size = new BitmapLoader.Size(96, 96);
					startLoadWXImage(mContext, "file:///android_asset/logo.png", this, size);
				}
			} else {
				Bitmap bmp = ScreenshotHelper.getScreenshot();
				if (bmp != null) {
					byte[] thumb = wxBmpToByteArray(bmp, true);
					if (thumb.length > 32 * 1024) {
						AspLog.d("MiguShareUtil", "WX Share Image thumb large than 32K!!");
					}
					mWxSendReq.message.thumbData = thumb;
					mWxSendReq.message.title = checkWXShareString(mWxSendReq.message.title, 512);
					mWxSendReq.message.description = checkWXShareString(mWxSendReq.message.description, 1024);
					
					share2WX(mContext, mWxSendReq, mShareType);
					// The screenshot is cleared only on this path, after the request has been
					// handed to share2WX.
					ScreenshotHelper.Clear();
				}
				
			}
		}
	}
}
