/*
 * Bridges page scripts to the hosting browser activity, letting them close it or ask for an image.
 * chooseImage stores the page's callback name, then on the UI thread hides the keyboard and shows
 * a bottom popup offering gallery, camera or cancel. The gallery and camera choices start
 * activities under REQ_PICK_PHOTO or REQ_TAKE_PHOTO. Their results go to the activity, where
 * CustomServiceBrowserDecorator reads the stored name through getChooseImageSuccessCallback to
 * return the image to the page.
 */
package cn.zendarel.miguhui.js;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import cn.zendarel.miguhui.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.util.AspLog;

public class CustomServiceJSCover implements IProguard.ProtectMembers, IProguard.ProtectConstructs{
    
    private static final String TAG = "CustomServiceJSCover";

    private AbstractBrowserActivity mActivity;
    
    private WebView mWebView;

    private File photoFile = null;
    
    /**
     * CustomServiceBrowserDecorator.onActivityResult compares against these to tell a capture from
     * a gallery pick, so they must stay distinct.
     */
    public static final int REQ_TAKE_PHOTO = 1;
    public static final int REQ_PICK_PHOTO = 111;
    public static final int REQ_CROP_PHOTO = 11;
    
    String mCurrentPhotoPath;
    
    /**
     * Page function that receives the chosen image; each chooseImage call overwrites it, and it is
     * null until the first call.
     */
    private String mChooseImageSuccessCallback = null;

    private PopupWindow mPopupWindow;
    
    public CustomServiceJSCover(AbstractBrowserActivity activity, WebView webView){
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Creates an empty .jpg in the public Pictures directory, named JPEG_ plus a yyyyMMdd_HHmmss
     * timestamp, an underscore and a random part from createTempFile, and records its absolute
     * path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If mkdirs can't create the directory, createTempFile below throws IOException to the
        // caller.
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    @JavascriptInterface
    public void close(){
        AspLog.d(TAG, "close");
        if (mActivity != null) {
            mActivity.finish();
        }
    }
    
    /**
     * Clears WebView focus and hides the soft keyboard using the WebView's window token.
     */
    void hideIME() {
        mWebView.clearFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }
    
    @JavascriptInterface
    public void chooseImage(String successCallback){
        AspLog.d(TAG, "chooseImage");
        // Stored before posting to the UI thread, so the name is in place before any picker can
        // return.
        mChooseImageSuccessCallback = successCallback;
        // JavascriptInterface methods are called on a WebView background thread, so view work is
        // posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideIME();
                // The popup and its button listeners are built once and reused on later calls.
                if (mPopupWindow == null) {
                    View layout = mActivity.getLayoutInflater().inflate(R.layout.migu_select_image, null);
                    mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setFocusable(true);
                    layout.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                            //启动系统相册
                            Intent intent = new Intent();
                            /* 开启Pictures画面Type设定为image */
                            intent.setType("image/*");
                            /* 使用Intent.ACTION_PICK这个Action */
                            intent.setAction(Intent.ACTION_PICK);
                            /* 取得相片后返回本画面 */
                            mActivity.startActivityForResult(intent, REQ_PICK_PHOTO);
                        }
                    });
                    layout.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                            //启动相机
                            Intent takePicture = new Intent();
                            // No EXTRA_OUTPUT is set, so the capture comes back in the result
                            // Intent, which the decorator checks first for a URI and then for a
                            // data extra.
                            takePicture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            mActivity.startActivityForResult(takePicture, REQ_TAKE_PHOTO);
                        }
                    });
                    layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });
                }
                // The isShowing check keeps repeated calls from showing the popup twice; it
                // appears at the bottom of the WebView's window.
                if(!mPopupWindow.isShowing()){
                    mPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }
    
    /**
     * Returns the most recent callback name, or null if chooseImage has never run.
     */
    public String getChooseImageSuccessCallback(){
        return mChooseImageSuccessCallback;
    }
}
