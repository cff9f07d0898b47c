/*
 * Adapts a browser screen: it exposes a CustomServiceJSCover bridge to page scripts, hides the
 * title bar, reports a page event on pause, and broadcasts coins_update when a page whose URL
 * contains bytecoin_index closes. Images the bridge requests from the camera or gallery return
 * through onActivityResult, which decodes them into a Bitmap. That Bitmap is then encoded as a
 * Base64 JPEG data URL through ThreadUtil.queueWork and passed to the page function named by the
 * bridge's stored callback.
 */
package cn.zendarel.miguhui.js;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.WebView;

import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.util.AspLog;
import elmero.util.Base64Coder;
import elmero.util.ImageUtil;
import elmero.util.ThreadUtil;

public class CustomServiceBrowserDecorator extends WapBrowserActivity.DefaultBrowserDecorator{
    
    private static final String TAG = "CustomServiceBrowserDecorator";

    /**
     * Created in onPrepareWebView; onActivityResult reads the callback name from it without a null
     * check, so no result may arrive before the WebView is prepared.
     */
    private CustomServiceJSCover mJSCover = null;
    
    private WebView mWebView;

    private AbstractBrowserActivity mActivity;
    
    public CustomServiceBrowserDecorator(WapBrowserActivity activity) {
        super(activity);
        mActivity = activity;
    }
    
    @Override
    protected void onPrepareWebView(WebView webView) {
        super.onPrepareWebView(webView);
        mWebView = webView;
        mJSCover = new CustomServiceJSCover(getActivity(), webView);
        // Page scripts reach the bridge's @JavascriptInterface methods as kf, for example
        // kf.chooseImage('onImage') or kf.close().
        webView.addJavascriptInterface(mJSCover, "kf");
    }
    
    @Override
    protected void onActivityCreate() {
        super.onActivityCreate();
        getActivity().hideTitleBar();
    }
    
    @Override
    protected void onActivityPause() {
        super.onActivityPause();
        Intent i = mActivity.getIntent();
        String contentUrl = IntentUtil.getContentUrl(i);
        MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
        // Reports the pause as event code 4 for the content URL, using the inherited resume and
        // pause times as start and end.
        builder.setPageId(IntentUtil.getReferModuleId(mActivity))
               .setTarget(contentUrl)
               .setEvent(4)
               .setStartTime(__act_resume_time)
               .setEndTime(__act_pause_time);
        MiguEvent event = builder.build();
        event.report();
    }
    
    @Override
    protected void onActivityDestroy(){
        WapBrowserActivity activity = getActivity();
        Intent intent = activity.getIntent();
        String url = IntentUtil.getContentUrl(intent);
        // A null URL or one without bytecoin_index sends nothing; the broadcast goes out before
        // super.onActivityDestroy runs.
        if (url != null && url.contains("bytecoin_index")) {
            // 退出进行微币刷新
            Intent coinsUpIntent = new Intent("coins_update");
            activity.sendBroadcast(coinsUpIntent);
        }
        super.onActivityDestroy();
    }
    
    @Override
    protected boolean usingJsAutoJump() {
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        AspLog.d(TAG, "onActivityResult");
        Bitmap image = null;
        // Read before branching, so either result goes to the page function named by the most
        // recent chooseImage call.
        final String callback = mJSCover.getChooseImageSuccessCallback();
        if (requestCode == CustomServiceJSCover.REQ_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri inputData = data.getData();
                if (inputData != null) {
                    // content: URIs load through the content resolver, with any failure leaving
                    // image null; other schemes are read as a file path.
                    if (ContentResolver.SCHEME_CONTENT.equals(inputData.getScheme())) {
                        try {
                            image = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), inputData);
                        } catch (Exception e) {
                        }
                    } else {
                        image = BitmapFactory.decodeFile(inputData.getPath());
                    }
                } else {
                    // A capture with no result URI may still carry a small Bitmap in the data
                    // extra.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        image = (Bitmap) extras.getParcelable("data");
                    }
                }
            }
        }else if (requestCode == CustomServiceJSCover.REQ_PICK_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri inputData = data.getData();
                if (inputData != null) {
                    Cursor cursor = null; 
                    try {
                        // The picked URI is resolved to a file path through its MediaStore DATA
                        // column; an empty cursor or missing column throws inside the try and is
                        // swallowed, and a failed decode returns null, so in each case the page
                        // gets no callback.
                        cursor = mActivity.getContentResolver().query(
                                inputData, null, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst(); 
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);          
                            String picturePath = cursor.getString(columnIndex); 
                            image = BitmapFactory.decodeFile(picturePath);
                        }
                    } catch (Exception e) {
                        
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            }
        } else {
            // Other request codes, REQ_CROP_PHOTO included, go to the base decorator and reach the
            // check below with image still null.
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (image != null) {
            // base64编码
            final Bitmap bmp = image;
            // Compression and Base64 encoding go to ThreadUtil.queueWork, with 1 * 1024 * 1024 =
            // 1,048,576 as the size argument; loadUrl is posted back because WebView methods must
            // run on its UI thread.
            ThreadUtil.queueWork(new Runnable() {
                
                @Override
                public void run() {
                    final byte[] byteArray = ImageUtil.bmpToByteArray(bmp, true, 1 * 1024 * 1024);
                    char[] base64Bytes = Base64Coder.encode(byteArray); //将byte数组转换成char数组
                    String base64 = new String(base64Bytes);
                    // Example: callback onImage yields
                    // javascript:onImage('data:image/jpeg;base64,...'); the Base64 alphabet has no
                    // single quote, so the text can't end the string early.
                    final String js = "javascript:" + callback +"('" + "data:image/jpeg;base64," + base64 + "')";
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(js);
                        }
                    });
                }
            }, true);
        }
    }
}
