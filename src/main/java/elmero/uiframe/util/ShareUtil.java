/*
 * Routes share requests for text, web pages, music, video and images to the WX and QQ SDKs, with
 * SMS also available for text, chosen by an int share type. The public share methods switch on the
 * type to per-target helpers. The WX helpers build a SendMessageToWX.Req and load a thumbnail
 * asynchronously through BitmapLoader; WXBitmapEventListener then compresses the image, trims the
 * texts and calls share2WX, which sets the scene and sends. QQ helpers fill a Bundle and call
 * share2QQ, which looks for an installed QQ package and posts the share on the UI thread. Both SDK
 * handles are lazily created static fields shared by all calls, and failures surface as toasts.
 */
package elmero.uiframe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import elmero.imageloader.BitmapLoader;
import elmero.uiframe.activity.ShareActivity;
import elmero.uiframe.proto.ShareInfo;
import elmero.util.AspLog;
import elmero.util.Utils;

public class ShareUtil {
	/**
	 * Share-target codes accepted by the dispatchers below. Only shareText acts on SMS; for other
	 * codes not handled by a given dispatcher, that dispatcher does nothing.
	 */
	public static final int TYPE_SHARE2WXSCENETIMELINE = 0;
	public static final int TYPE_SHARE2WXSCENESESSION = 1;
	public static final int TYPE_SHARE2QQ = 2;
	public static final int TYPE_SHARE2QQZONE = 3;
	public static final int TYPE_SHARE2SMS = 4;
	public static final int TYPE_SHARE2SINAWEIBO = 5;
	
	protected static final String APP_ID_FROM_WX = "WX_APP_ID_PLACEHOLDER";
	protected static final String APP_ID_FROM_QQ = "QQ_APP_ID_PLACEHOLDER";
	/**
	 * Created on the first share2QQ call and reused by every later one.
	 */
	protected static Tencent mTencentQQAPI = null;
	
	/**
	 * Created and registered on the first share2WX call with that caller's context, then reused.
	 */
	protected static IWXAPI mTencentWXAPI = null;
	/**
	 * Minimum value of getWXAppSupportAPI for which share2WX lets a timeline share through.
	 */
	protected static final int WX_TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Thumbnail bounds, in pixels, passed to BitmapLoader for every WX thumbnail load.
	 */
	protected static final int WX_THUMB_MAX_WIDTH = 96;
	protected static final int WX_THUMB_MAX_HEIGHT = 96;
	
	public static String getAppInWXId(){
		return APP_ID_FROM_WX;
	}
	
	public static String getAppInQQId(){
		return APP_ID_FROM_QQ;
	}
	
	/**
	 * The ShareInfo travels to ShareActivity under the extra key "share.info", which ShareActivity
	 * must read with the same key.
	 */
	public static void shareContent(Context context, ShareInfo share) {		
		Intent intent = new Intent();
		intent.setClass(context, ShareActivity.class);
		intent.putExtra("share.info", share);		
		context.startActivity(intent);
	}
	
	public static void shareTextToSms(Context context, String text){
		// Opens the system SMS composer with an empty "smsto:" recipient and the text prefilled
		// through the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");  
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);  
		intent.putExtra("sms_body", text);  
		intent.setType("vnd.android-dir/mms-sms");
		context.startActivity(intent);
	}
		
	/**
	 * Passes a null thumbnail; the WX helpers replace any thumb that isShareUrl rejects with the
	 * bundled logo asset.
	 */
	public static void shareUrl(Context context, String url, String title, String description, int shareType){
	    shareUrlWithIcon(context, url, title, null, description, shareType);
	}
	
	public static void shareUrlWithIcon(Context context, String url, String title, String thumb, String description, int shareType){
	    switch (shareType) {
            case TYPE_SHARE2WXSCENESESSION:
            case TYPE_SHARE2WXSCENETIMELINE:
                shareUrlWithIcon2WX(context, url, title, thumb, description, shareType);
                break;
            case TYPE_SHARE2QQ:
            case TYPE_SHARE2QQZONE:
                shareUrlWithIcon2QQ(context, url, title, thumb, description, shareType);
                break;
            case TYPE_SHARE2SMS:
            case TYPE_SHARE2SINAWEIBO:
            default:
        }
	}
	
	public static void shareText(Context context, String text, String title, String description, int shareType){
	    
	    // Null or empty text is rejected with an error toast before any target is tried.
	    if(TextUtils.isEmpty(text)){
	        String errInfo = "参数错误";
	        ToastUtil.showToast(context, errInfo);
	        return;
	    }
		
		switch (shareType) {
			case TYPE_SHARE2WXSCENESESSION:
			case TYPE_SHARE2WXSCENETIMELINE:
			    shareText2WX(context, text, shareType);
			    break;
			case TYPE_SHARE2QQ:
			case TYPE_SHARE2QQZONE:
			    shareText2QQ(context, text, title, description, shareType);
			    break;
			case TYPE_SHARE2SMS:
			    shareTextToSms(context, text);
			    break;
			case TYPE_SHARE2SINAWEIBO:
			default:
		}		
	}
	
	public static void shareMusic(Context context, String musicurl, String title, String thumb, String description, int shareType){
	    switch (shareType) {
        case TYPE_SHARE2WXSCENESESSION:
        case TYPE_SHARE2WXSCENETIMELINE:
            shareMusic2WX(context, musicurl, title, thumb, description, shareType);
            break;
        case TYPE_SHARE2QQ:
        case TYPE_SHARE2QQZONE:
            // musicurl is passed twice, as both the target link and the audio URL.
            shareMusic2QQ(context, musicurl, musicurl, title, thumb, description, shareType);
            break;
        case TYPE_SHARE2SMS:
        case TYPE_SHARE2SINAWEIBO:
        default:
        }
	}
    
    public static void shareVideo(Context context, String videoUrl, String title, String thumb, String description, int shareType){
        switch (shareType) {
        case TYPE_SHARE2WXSCENESESSION:
        case TYPE_SHARE2WXSCENETIMELINE:
            shareVideo2WX(context, videoUrl, title, thumb, description, shareType);
            break;
        case TYPE_SHARE2QQ:
        case TYPE_SHARE2QQZONE:
        case TYPE_SHARE2SMS:
        case TYPE_SHARE2SINAWEIBO:
        default:
        }
    }
	
	public static void shareImage(Context context, String link, String title, String thumb, String description, int shareType){
	    switch (shareType) {
        case TYPE_SHARE2WXSCENESESSION:
        case TYPE_SHARE2WXSCENETIMELINE:
            // For WX only thumb is used: it is both the shared image URL and the thumbnail source.
            shareImage2WX(context, thumb, shareType);
            break;
        case TYPE_SHARE2QQ:
        case TYPE_SHARE2QQZONE:
            shareImage2QQ(context, link, title, thumb, description, shareType);
            break;
        case TYPE_SHARE2SMS:
        case TYPE_SHARE2SINAWEIBO:
        default:
        }
	}

	
	
	////////////////### QQ 操作区###////////////////////////
	public static void shareUrlWithIcon2QQ(Context context, String link, String title, String thumb, String description, int shareType){
        Bundle bundle = new Bundle();
	    // Needs a non-empty title and an http or https link; otherwise nothing is sent and an
	    // error toast is shown.
	    if(!TextUtils.isEmpty(title) && (Utils.isHttpUrl(link) || Utils.isHttpsUrl(link))){
	        bundle.putInt("req_type", 1);
	        bundle.putString("title", title);
	        bundle.putString("targetUrl", link);
	        if(!TextUtils.isEmpty(description)){
	            bundle.putString("summary", description);
	        }
	        
	        // A remote thumb goes in as imageUrl, while a file URL is turned into a local path for
	        // imageLocalUrl.
	        if(Utils.isHttpUrl(thumb) || Utils.isHttpsUrl(thumb)){
	            bundle.putString("imageUrl", thumb);
	        }else if(Utils.isFileUrl(thumb)){
	            // 去掉 "file://" 前缀和查询参数
	            int nSlashIndex = thumb.indexOf('?');
	            String colorName = (nSlashIndex > 0) ? Utils.stripAnchor(thumb.substring(7, nSlashIndex)) : Utils.stripAnchor(thumb.substring(7));
	            if(!TextUtils.isEmpty(colorName)){
	            	bundle.putString("imageLocalUrl", colorName);
	            }
	        }
	        
	        share2QQ(context, bundle, new QQUiListener(context), shareType);
	    }else{
	        String errInfo = "参数错误";
	        ToastUtil.showToast(context, errInfo);
	    }
	
	}
	
	public static void shareText2QQ(Context context, String text, String title, String description, int shareType){
	}
	
	public static void shareMusic2QQ(Context context, String link, String musicurl, String title, String thumb, String description, int shareType){
	    Bundle bundle = new Bundle();
        // Needs a title plus http or https link and music URL; thumb and description are not put
        // into the bundle.
        if(!TextUtils.isEmpty(title) && (Utils.isHttpUrl(link) || Utils.isHttpsUrl(link)) && (Utils.isHttpUrl(musicurl) || Utils.isHttpsUrl(musicurl))){
            bundle.putInt("req_type", 2);
            bundle.putString("title", title);
            bundle.putString("targetUrl", link);
            bundle.putString("audio_url", musicurl);
            
            share2QQ(context, bundle, new QQUiListener(context), shareType);
        }else{
            String errInfo = "参数错误";
            ToastUtil.showToast(context, errInfo);
        }

	}
    
    
    public static void shareImage2QQ(Context context, String link, String title, String thumb, String description, int shareType){
    }
			


    //////////////## 微信区 ##/////////////
	public static void shareText2WX(Context context, String text, int shareType){
	    // Empty text is ignored here without a toast. The text is used both as the shared object
	    // and as the message description.
	    if(!TextUtils.isEmpty(text)){
	        WXTextObject textObj = new WXTextObject();
	        textObj.text = text;
	        
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = textObj;
	        msg.description = text;
	        
	        SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
	        wxReq.transaction = buildWXTransaction("share_text");
	        wxReq.message = msg;
	        
	        share2WX(context, wxReq, shareType);
	    }
	}
	
	public static void shareUrlWithIcon2WX(Context context, String webpageUrl, String title, String thumb, String description, int shareType){
	    // Tries cases in order: an http or https page URL is shared as a webpage, else a non-empty
	    // title is shared as text, else an http or https thumb is shared as an image, else an
	    // error toast is shown.
	    if(Utils.isHttpUrl(webpageUrl) || Utils.isHttpsUrl(webpageUrl)){
            WXWebpageObject webPage = new WXWebpageObject();
            webPage.webpageUrl = webpageUrl;
            
            WXMediaMessage msg = new WXMediaMessage(webPage);
            msg.title = title;
            msg.description = description;
            
            SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
            wxReq.transaction = buildWXTransaction("share_webpage");
            wxReq.message = msg;
            
            // Sending is deferred: the request is only sent from WXBitmapEventListener after a
            // thumbnail load succeeds.
            BitmapLoader.Size sz = new BitmapLoader.Size(WX_THUMB_MAX_WIDTH, WX_THUMB_MAX_HEIGHT);
            WXBitmapEventListener listener = new WXBitmapEventListener(context, wxReq, shareType);
            // A thumb that is not an asset, raw, file, http or https URI is replaced by the
            // bundled logo asset.
            if(!isShareUrl(thumb)){
                thumb = "file:///android_asset/logo.png";
            }
            startLoadWXImage(context, thumb, listener, sz);
	    }else if(!TextUtils.isEmpty(title)){
	        shareText(context, title, thumb, description, shareType);
            
	    }else if(Utils.isHttpUrl(thumb) || Utils.isHttpsUrl(thumb)){
	        shareImage(context, webpageUrl, title, thumb, description, shareType);
	    }else{
            String errDesc = "参数错误";
            ToastUtil.showToast(context, errDesc);
	    }
	}
	
	public static void shareMusic2WX(Context context, String musicurl, String title, String thumb, String description, int shareType){
	    // A music URL that is not http or https is dropped without a toast.
	    if(Utils.isHttpUrl(musicurl) || Utils.isHttpsUrl(musicurl)){
            WXMusicObject music = new WXMusicObject();
            music.musicUrl =  musicurl;
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = music;
            msg.title = title;
            msg.description = description;
            
            SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
            wxReq.transaction = buildWXTransaction("share_music");
            wxReq.message = msg;
            
            BitmapLoader.Size sz = new BitmapLoader.Size(WX_THUMB_MAX_WIDTH, WX_THUMB_MAX_HEIGHT);
            WXBitmapEventListener listener = new WXBitmapEventListener(context, wxReq, shareType);
            
            if(!isShareUrl(thumb)){
                thumb = "file:///android_asset/logo.png";
            }
            startLoadWXImage(context, thumb, listener, sz);
	    }
	}
	
	public static void shareVideo2WX(Context context, String videoUrl, String title, String thumb, String description, int shareType){
	    if(Utils.isHttpUrl(videoUrl) || Utils.isHttpsUrl(videoUrl)){
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = videoUrl;
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = video;
            msg.title = title;
            msg.description = description;
            
            SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
            wxReq.transaction = buildWXTransaction("share_video");
            wxReq.message = msg;
            
            BitmapLoader.Size sz = new BitmapLoader.Size(WX_THUMB_MAX_WIDTH, WX_THUMB_MAX_HEIGHT);
            WXBitmapEventListener listener = new WXBitmapEventListener(context, wxReq, shareType);
            
            if(!isShareUrl(thumb)){
                thumb = "file:///android_asset/logo.png";
            }
            startLoadWXImage(context, thumb, listener, sz);
	    }
	}
	
	public static void shareImage2WX(Context context, String colorNameOrUrl, int shareType){
	    // Only http or https images are shared. The same URL is loaded as the thumbnail, and that
	    // load triggers the send.
	    if((Utils.isHttpUrl(colorNameOrUrl) || Utils.isHttpsUrl(colorNameOrUrl))){
	        WXImageObject imgObj = new WXImageObject();
	        imgObj.imageUrl = colorNameOrUrl;
	        
	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = imgObj;
	        
	        SendMessageToWX.Req wxReq = new SendMessageToWX.Req();
	        wxReq.transaction = buildWXTransaction("share_image");
	        wxReq.message = msg;
	        
	        BitmapLoader.Size sz = new BitmapLoader.Size(WX_THUMB_MAX_WIDTH, WX_THUMB_MAX_HEIGHT);
	        WXBitmapEventListener listener = new WXBitmapEventListener(context, wxReq, shareType);
	        startLoadWXImage(context, colorNameOrUrl, listener, sz);
	    }
	}

	public static void share2WX(Context context, SendMessageToWX.Req wxReq, int shareType){
        // The instance is registered only once, when it is created; later calls reuse it whatever
        // context they pass.
        if(mTencentWXAPI == null){
            mTencentWXAPI = WXAPIFactory.createWXAPI(context, APP_ID_FROM_WX);
            mTencentWXAPI.registerApp(APP_ID_FROM_WX);
        }
        
        if(!mTencentWXAPI.isWXAppInstalled()){
            String errDesc = "未安装微信";
            ToastUtil.showToast(context, errDesc);
            
        }else{
            // Only timeline shares check the installed app's supported API level; session shares
            // skip this check.
            if(shareType == TYPE_SHARE2WXSCENETIMELINE 
            		&& mTencentWXAPI.getWXAppSupportAPI() < WX_TIMELINE_SUPPORTED_VERSION) {
            	String errDesc = "微信版本过低";
                ToastUtil.showToast(context, errDesc);
            	return;
            }
            
            // Any type other than SESSION maps to the timeline scene.
            if(shareType == TYPE_SHARE2WXSCENESESSION){
				wxReq.scene = SendMessageToWX.Req.WXSceneSession;
			}else{
				wxReq.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
            
            // A false return from sendReq is reported with a failure toast; a true return gets no
            // toast here.
            if(!mTencentWXAPI.sendReq(wxReq)){
                String errDesc = "发送失败";
                ToastUtil.showToast(context, errDesc);
            }
        }
	}
	
	//////以下是辅助方法//////////
    protected static boolean isShareUrl(String uri){
        // True when Utils recognises the URI as asset, raw, file, http or https.
        return Utils.isAssetUrl(uri) || Utils.isRawUrl(uri) || Utils.isFileUrl(uri) 
                || Utils.isHttpUrl(uri) || Utils.isHttpsUrl(uri);
    }
	
    /**
     * 产生一个每次不同的id
     * @param prefix
     * @return
     */
    protected static String buildWXTransaction(String prefix){
        // Gives the prefix, an underscore and the current milliseconds, such as "share_text_"
        // followed by currentTimeMillis. Two requests with the same prefix built in the same
        // millisecond get equal ids.
        return prefix == null ? String.valueOf(System.currentTimeMillis())
                : prefix + "_" + System.currentTimeMillis();
    }
    
    /**
     * 开始加载图片 以便分享到微信使用缩略图用
     */
    protected static void startLoadWXImage(Context context, String url, BitmapLoader.BitmapEventListener listener, BitmapLoader.Size sz){
        // Loads from cache or network through the shared BitmapLoader instance; the bitmap arrives
        // on the listener, not as a return value.
        BitmapLoader loader = BitmapLoader.getInstance(context);
        loader.startLoaderFromCacheOrServer(null, url, listener, sz);
    }
    
	//################通用##################//////////////////////
    public static void share2QQ(final Context context, final Bundle params, final IUiListener listener, final int shareType){
        // Only an Activity context can lead to a share; with any other context the installed-QQ
        // check still runs but nothing is posted.
        Activity activity = (context instanceof Activity) ? (Activity) context : null;
        
        if(mTencentQQAPI == null){
            // Built from the application context, so the static field keeps no Activity alive.
            mTencentQQAPI = Tencent.createInstance(APP_ID_FROM_QQ, context.getApplicationContext());
        }
        
        PackageManager pkgMgr = context.getPackageManager();
        PackageInfo qqPackage = null;
        String[] qqPkgNames = {"com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.hd.qq", " com.tencent.minihd.qq", "com.tencent.mobileqqi"};
        // Tries each package name in order and stops at the first one installed; a
        // NameNotFoundException just moves on to the next name.
        for(String pkgName : qqPkgNames){
            try {
                qqPackage = pkgMgr.getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            if(qqPackage != null){
                break;
            }
        }
        
        if(qqPackage == null){
            String errInfo = "未安装QQ";
            ToastUtil.showToast(context, errInfo);
        }else if(activity != null){
            // runOnUiThread runs the SDK call at once when already on the UI thread; otherwise it
            // is queued there.
            activity.runOnUiThread(new Runnable(){@Override
                public final void run(){
                    if(shareType == TYPE_SHARE2QQ){
                        mTencentQQAPI.shareToQQ(activity, params, listener);
                    }
                }});
        }
    }
    
    
    
	/**
	 * Turns each QQ SDK callback (cancel, complete or error) into a short toast on the stored
	 * context.
	 */
	public static class QQUiListener implements IUiListener{
	    protected Context mContext;
	    
	    /**构造
	     * @param context
	     */
	    public QQUiListener(Context context){
	        mContext = context;
	    }
	    
        @Override
        public void onCancel() {
            String errInfo = "分享取消";
            ToastUtil.showToast(mContext, errInfo);
        }

        @Override
        public void onComplete(Object obj) {
            String errInfo = "分享成功";
            ToastUtil.showToast(mContext, errInfo);
        }

        @Override
        public void onError(UiError err) {
            String errInfo = "分享失败";
            ToastUtil.showToast(mContext, errInfo);
        }
	    
	}
    
	/**
	 * Compresses to JPEG starting at quality 100 and lowers it by 20 while the output is at least
	 * 32768 bytes. It tries 100, 80, 60, 40 and 20 and stops at the first result under the limit;
	 * after 20 the loop ends even if the data is still larger.
	 */
	protected static byte[] wxBmpToByteArray(final Bitmap bmp,final boolean needRecycle) {
		byte[] result;
		int quality = 100;
		do {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
			result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			quality -= 20;
		}while(result != null && result.length >= 32*1024 && quality > 0);
		// Recycling waits until every compress pass is done, because each pass reads the same
		// bitmap. Callers must not touch the bitmap afterwards when needRecycle is true.
		if (needRecycle) {
			bmp.recycle();
		}

		return result;
	}
	
	/**
	 * Cuts str to at most maxlength chars; null passes through unchanged.
	 */
	protected static String checkWXShareString(String str,int maxlength){
		if(str!=null&&str.length()>maxlength){
			str = str.substring(0, maxlength);
		}
		
		return str;
		
	}
    
    public static class WXBitmapEventListener implements BitmapLoader.BitmapEventListener{
        protected SendMessageToWX.Req mWxSendReq;
        protected Context mContext;
        protected int mShareType;
        protected int mRetryCnt = 0;
        
        /**构造
         * @param context
         * @param wxReq
         * @param shareType
         */
        public WXBitmapEventListener(Context context, SendMessageToWX.Req wxReq, int shareType){
            mContext = context;
            mWxSendReq = wxReq;
            mShareType = shareType;
        }

        @Override
        public void onBitmapLoadBegin(String uri) {
            mRetryCnt++;
        }

        @Override
        public void onBitmapLoadSuccess(String uri, Bitmap bitmap, Drawable bitmapDrawable) {
            byte[] thumbData = wxBmpToByteArray(bitmap, true);
            // Only logged: the thumb is attached even when it is larger than 32 KB.
            if(thumbData.length > 32 * 1024){
            	AspLog.d("ShareUtil", "WX Share Image thumb large than 32K!!");
            }
            mWxSendReq.message.thumbData = thumbData;
            // The title is cut to 512 chars and the description to 1024 before sending.
            mWxSendReq.message.title= checkWXShareString(mWxSendReq.message.title, 512);
            mWxSendReq.message.description = checkWXShareString(mWxSendReq.message.description, 1024);
         
            // This is where the deferred WX request is actually sent.
            share2WX(mContext, mWxSendReq, mShareType);
        }

        @Override
        public void onBitmapLoadFail(String uri, String reason) {
            // If BitmapLoader calls onBitmapLoadBegin once per load, a failed thumbnail gets one
            // retry with the logo. A count of 1 starts the logo load; if that load also fails, the
            // count is 2 and no further load is started.
            if(mRetryCnt < 2){
                BitmapLoader.Size sz = new BitmapLoader.Size(WX_THUMB_MAX_WIDTH, WX_THUMB_MAX_HEIGHT);
                String dftUri = "file:///android_asset/logo.png";
                ShareUtil.startLoadWXImage(mContext, dftUri, this, sz);
            }
        }
        
    }
}
