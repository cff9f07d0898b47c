/*
 * Connects WebView browser-chrome callbacks to the hosting WapBrowserActivity. Page JavaScript
 * alert, confirm and prompt calls become modal dialogs, and title and progress events drive the
 * activity's title, progress bar and loading overlay. File-picker requests each go through a new
 * UploadHandler that is stored on the activity. Fullscreen video runs through onShowCustomView and
 * onHideCustomView, which share mCustomViewShown, videoViewCallback and mFullScreenToggle; show
 * must run first, because hide toggles the FullScreenToggle that show creates. The end of a video
 * reaches onHideCustomView either from a native VideoView's completion listener or, for a
 * SurfaceView, from injected script calling the _VideoEnabledWebView interface that WapWebView
 * registers.
 */
package elmero.uiframe.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import elmero.proguard.IProguard;
import elmero.uiframe.R;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.baseactivity.AbstractBrowserActivity;
import elmero.uiframe.util.FullScreenToggle;
import elmero.util.AspLog;
import elmero.util.Utils;

public class WapWebChromeClient extends WebChromeClient implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,IProguard.ProtectMembers {
	/**
	 * View ids given to the prompt's title TextView and EditText in createPromptView, so that
	 * onJsPrompt can find them again with findViewById.
	 */
	private final int VID_TITLE = 1;
	private final int VID_INPUT = 2;
	private final String TAG = "WapWebChromeClient";
	/**
	 * Hosting activity; dialogs, progress updates, loading state and upload handlers are all
	 * routed through it.
	 */
	WapBrowserActivity mWapActivity = null;
	/**
	 * Looked up once in the constructor; stays null if the layout has no view with R.id.webview,
	 * and onShowCustomView then skips the script injection.
	 */
	private WapWebView webView;
	private CustomViewCallback videoViewCallback;

	// 显示全屏视频标识
	private FullScreenToggle mFullScreenToggle;

	/**
	 * True between a handled onShowCustomView and the next onHideCustomView; decides whether hide
	 * restores the screen and whether toggleScreen exits the video or only flips the screen mode.
	 */
	private boolean mCustomViewShown;
	/**
	 * @param activity
	 */
	public WapWebChromeClient(WapBrowserActivity activity) {
		this.mWapActivity = activity;
		// findViewById is called here, so the activity's content view must already be set when
		// this client is constructed.
		webView = (WapWebView) activity.findViewById(R.id.webview);
	}
	
	/**
	 * Reports fullscreen video only when a custom view is shown and the root activity's window
	 * also has FLAG_FULLSCREEN; the mask test picks that one flag out of all the window flags.
	 */
	public boolean isVideoFullscreen(){
	    Activity activity = Utils.getRootActivity(mWapActivity);
	    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();	    
	    return mCustomViewShown && (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;	    
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
	    // A background web view asking for a new window is refused by returning false; only the
	    // foreground view gets the default handling.
	    if (!mWapActivity.isForegroundWebView(view)){
	        return false;
	    }
	    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}
	
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		// Only ViewGroup custom views are handled; for any other view nothing is toggled and
		// mCustomViewShown stays false, so a later hide takes the default path.
		if(view instanceof ViewGroup == false){
			return; 
		}
		
		// A new toggle is made for each shown view, so the later hide flips the toggle tied to
		// this view.
		mFullScreenToggle = new FullScreenToggle(mWapActivity, view);
		
	    ViewGroup vg = (ViewGroup) view;

	    // The focused child shows which player the page uses: a native VideoView gets listeners,
	    // and a SurfaceView gets script injection.
	    View focusedChild = vg.getFocusedChild();
	    this.videoViewCallback = callback;
	    

	    mFullScreenToggle.toggle();
	    
		if (focusedChild instanceof VideoView) {
			VideoView videoView = (VideoView) focusedChild;
			// With these listeners set, playback completion reaches onHideCustomView through
			// onCompletion and leaves fullscreen without user action.
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
		}else if(webView!=null && webView.getSettings().getJavaScriptEnabled() && focusedChild instanceof SurfaceView){
			// Builds a javascript: URL that attaches an 'ended' listener to the first video
			// element on the page and remembers that element in _ytrp_html5_video_last, so repeat
			// injections do not hook the same element twice.
			String script = "javascript:";
		    script += "var _ytrp_html5_video_last;";
		    script += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
		    script += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
		    {
		        script += "_ytrp_html5_video_last = _ytrp_html5_video;";
		        script += "function _ytrp_html5_video_ended() {";
		        {
		        	script += "_VideoEnabledWebView.notifyVideoEnd();"; // Must match Javascript interface name and method of WapWebView
		        }
		        script += "}";
		        script += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
		    }
		    script += "}";
		    webView.loadUrl(script);
		}

		mCustomViewShown = true;
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		// The requested orientation is ignored; both variants share one path.
		onShowCustomView(view,callback);
	}

	@Override
	public void onHideCustomView() {
		// If this client showed no custom view, only the default handling runs and the fullscreen
		// toggle is left alone.
		if (!mCustomViewShown) {
			super.onHideCustomView();
		} else {
			mCustomViewShown = false;
			// The callback is cleared after its single use, so WebView is told only once that the
			// view was hidden.
			if (this.videoViewCallback != null) {
				this.videoViewCallback.onCustomViewHidden();
				this.videoViewCallback = null;
			}

			// Reverses the toggle made in onShowCustomView and restores the normal screen.
			mFullScreenToggle.toggle();
		    super.onHideCustomView();
			
		}
	}
	
	/**
	 * With a video shown, this exits it fully through onHideCustomView; otherwise it only flips
	 * the screen mode. It does nothing until a custom view has been shown once, because the toggle
	 * is created there.
	 */
	public void toggleScreen() {
		if(mFullScreenToggle != null){
			if(mCustomViewShown) {
				onHideCustomView();
			} else {
				mFullScreenToggle.toggle();
			}
		}
	}

	@Override
	public boolean onJsAlert(WebView view, final String url, String message,
			final JsResult result) {
		// Returning true tells WebView this client answers the alert; the dialog cannot be
		// cancelled, so the page continues only after its single button confirms the JsResult.
		CustomAlertDialogBuilder b = new CustomAlertDialogBuilder(mWapActivity);
		b.setTitle(mWapActivity.getText(R.string.dialog_title_notify2));
		// The dialog text names the page URL and then shows the page's message on a new line.
		b.setMessage(String.format("网址为\"%s\"的网页显示：\n%s", url, message));
		b.setPositiveButton(R.string.dialog_button_confirm2,
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		b.setCancelable(false);
		b.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		CustomAlertDialogBuilder b = new CustomAlertDialogBuilder(mWapActivity);
		b.setTitle(mWapActivity.getString(R.string.remind));
		b.setMessage(String.format("网址为\"%s\"的网页提示：\n%s", url, message));
		b.setPositiveButton(R.string.dialog_button_confirm2,
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
		b.setNegativeButton(R.string.cancel,

		new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});

		// A cancel by the back key is treated like the cancel button, so the JsResult is answered
		// on that path as well.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				result.cancel();
			}

		});
		b.show();
		return true;
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			final String defaultValue, final JsPromptResult result) {
		
		CustomAlertDialogBuilder b = new CustomAlertDialogBuilder(mWapActivity);
		b.setTitle(mWapActivity.getString(R.string.remind));
		
		final EditText inputView;
		// The prompt layout is built in code, and its title and input are found again through the
		// VID_TITLE and VID_INPUT ids.
		final View promptView = createPromptView();
		TextView textView = (TextView) promptView.findViewById(VID_TITLE);
	    if(textView != null){
	    	// With an empty message the title line is hidden instead of showing only the URL
	    	// header.
	    	if(!TextUtils.isEmpty(message)){
	    		textView.setText(String.format("网址为\"%s\"的网页提示：\n%s", url, message));
	    	} else{
	    		textView.setVisibility(View.GONE);
	    	}
	    }
	    
	    inputView = (EditText) promptView.findViewById(VID_INPUT);
	    if(inputView != null && defaultValue != null){
	    	inputView.setText(defaultValue);
	    }
		
		b.setView(promptView);
		
		b.setPositiveButton(R.string.dialog_button_confirm2,
				new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						// The reply prefers the edit field's content (an empty string is still
						// text), then defaultValue, then the confirm call without an argument.
						Editable text = null;
						if(inputView != null){
							text = inputView.getText();
						}
						if(text != null){
							result.confirm(text.toString());
						}else if (defaultValue != null){
							result.confirm(defaultValue);
						} else { // 没有输入也没有默认值，调无参接口
							result.confirm();
						}
					}
				});
		b.setNegativeButton(R.string.cancel,

		new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});

		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				result.cancel();
			}

		});
		b.show();
		return true;
		
	}
	
	/**
	 * Builds a vertical layout with a full-width title on top and, below a 10 px margin, a
	 * horizontal row holding a fixed label and a full-width EditText. The ids set here are the
	 * only link back to onJsPrompt.
	 */
	private View createPromptView(){
    	LinearLayout promptView = new LinearLayout(mWapActivity);
        promptView.setPadding(10, 10, 10, 10);
        promptView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        TextView textView = new TextView(mWapActivity);
        textView.setId(VID_TITLE);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setPadding(5, 5, 5, 5);
        textView.setTextColor(0xff616161);
        textView.setTextSize(17);
        promptView.addView(textView, lp);
        
        LinearLayout inputView = new LinearLayout(mWapActivity);
        // A new LayoutParams is made for each child because addView keeps the object it is given,
        // so changing one shared object would also change the earlier children.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 0);
        inputView.setOrientation(LinearLayout.HORIZONTAL);
        promptView.addView(inputView, lp);
        
        TextView label = new TextView(mWapActivity);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 10, 0);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        label.setPadding(5, 5, 5, 5);
        label.setTextColor(0xff616161);
        label.setTextSize(17);
        label.setText("输入:");
        inputView.addView(label, lp);
        
        
        EditText edit = new EditText(mWapActivity);
        edit.setId(VID_INPUT);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Multi-line input lets the prompt answer contain line breaks.
        edit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        edit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        edit.setPadding(5, 5, 5, 5);
        edit.setTextColor(0xff616161);
        edit.setTextSize(17);
        
        inputView.addView(edit, lp);
        return promptView;
	}

	@Override
	public void onReceivedTitle(WebView view, final String title) {
	    super.onReceivedTitle(view, title);
	    AspLog.w(TAG, "onReceivedTitle title="+title);
	    // When the loading web view receives a title, it replaces the current view and image
	    // loading is turned on for it.
	    if (mWapActivity.isLoadingWebView(view)) {
	        mWapActivity.replaceWebView(view);
	        WebSettings settings = view.getSettings();
	        if (settings != null) {
    	        settings.setLoadsImagesAutomatically(true);
	        }
	    }
	    
	    // Each WapWebView stores the title under its current URL, even in the background; only the
	    // foreground view goes on to update the overlay and the activity title.
	    if (view instanceof WapWebView){
	        ((WapWebView)view).setReceivedTitle(title);
	    }
		if(!mWapActivity.isForegroundWebView(view)) return;
		
	    mWapActivity.hideLoading(1);
	    
	    final AbstractBrowserActivity activity = mWapActivity;
	    if(activity != null) {
	    	// Posted through runOnUiThread so the title is set on the UI thread, whatever thread
	    	// delivered this callback.
	    	activity.runOnUiThread(new Runnable(){
	    		public void run(){
	    			activity.setTitle(title);
	    		}
	    	});
	    }
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		boolean isloadingview = mWapActivity.isLoadingWebView(view);
		if (isloadingview) {
    		// Progress arrives as 0 to 100 and is passed on as a fraction; for example, 45 becomes
    		// 0.45.
    		mWapActivity.updateProgress((float) newProgress / 100);
    		// At 100, cookies are flushed to storage and hideLoading gets 3; above 30 it gets 1.
    		// For example, 45 takes the second branch, and 20 takes neither.
    		if (newProgress >= 100) {
    		    CookieSyncManager.getInstance().sync();
    			mWapActivity.hideLoading(3);
    		} else if(newProgress > 30) {
    			mWapActivity.hideLoading(1);
    		}
    	}
		AspLog.w(TAG, "onProgressChanged newProgress="+newProgress+",isloadingview="+isloadingview+",url="+view.getUrl());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		AspLog.w(TAG, "onPrepared mp="+mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Native video completion leaves fullscreen by the same route as any other hide.
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AspLog.w(TAG, "onError mp="+mp+",what="+what+",extra="+extra);
		// Returning false leaves the error unhandled here, so the player's default error handling
		// applies.
		return false;
	}
	
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size; for example, an estimate of 5 MB requests a quota of 10
		// MB. currentQuota and totalUsedQuota are not consulted.
		quotaUpdater.updateQuota(estimatedSize*2);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	/**
	 * Not an override: older WebView versions look up this signature by name when a page's file
	 * input is used.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		// 上一次的选择未处理时，先以取消结束它
		UploadHandler uploadHandler = mWapActivity.getUploadHandler();
		if(uploadHandler != null && ! uploadHandler.handled()){
			uploadHandler.onResult(Activity.RESULT_CANCELED, null);
		}
		
		// Each request replaces the activity's stored handler, so only the latest chooser receives
		// the picked result.
		uploadHandler = new UploadHandler(mWapActivity);
		mWapActivity.setUploadHandler(uploadHandler);
		uploadHandler.openFileChooserInner(uploadMsg, acceptType, capture);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// 上一次的选择未处理时，先以取消结束它
		UploadHandler uploadHandler = mWapActivity.getUploadHandler();
		if(uploadHandler != null && ! uploadHandler.handled()){
			uploadHandler.onResult(Activity.RESULT_CANCELED, null);
		}
		
		uploadHandler = new UploadHandler(mWapActivity);
		mWapActivity.setUploadHandler(uploadHandler);
		uploadHandler.openFileChooserInner(uploadMsg, "", "");
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
		// 上一次的选择未处理时，先以取消结束它
		UploadHandler uploadHandler = mWapActivity.getUploadHandler();
		if(uploadHandler != null && ! uploadHandler.handled()){
			uploadHandler.onResult(Activity.RESULT_CANCELED, null);
		}
		
		uploadHandler = new UploadHandler(mWapActivity);
		mWapActivity.setUploadHandler(uploadHandler);
		uploadHandler.openFileChooserInner(uploadMsg, acceptType, "");
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Accept types are unpacked (null when the params are null), and the request then shares
		// the common chooser path.
		return onShowFileChooserV21(webView, filePathCallback, fileChooserParams, fileChooserParams == null ? null : fileChooserParams.getAcceptTypes());
	}
	
	/**
	 * Same pattern as the other entry points, for callers that want String results and may allow
	 * several files to be picked.
	 */
	public void showFileChooser(ValueCallback<String[]> filePathCallback, String acceptType,
            boolean openMultiple){
		// 上一次的选择未处理时，先以取消结束它
		UploadHandler uploadHandler = mWapActivity.getUploadHandler();
		if(uploadHandler != null && ! uploadHandler.handled()){
			uploadHandler.onResult(Activity.RESULT_CANCELED, null);
		}
		
		uploadHandler = new UploadHandler(mWapActivity);
		mWapActivity.setUploadHandler(uploadHandler);
		uploadHandler.openFileChooserInner(filePathCallback, acceptType, openMultiple);
	}

	protected boolean onShowFileChooserV21(WebView webView,
			ValueCallback<Uri[]> filePathCallback, Object fileChooserParams, String[] acceptTypes) {
		// 上一次的选择未处理时，先以取消结束它
		UploadHandler uploadHandler = mWapActivity.getUploadHandler();
		if(uploadHandler != null && ! uploadHandler.handled()){
			uploadHandler.onResult(Activity.RESULT_CANCELED, null);
		}
		
		uploadHandler = new UploadHandler(mWapActivity);
		mWapActivity.setUploadHandler(uploadHandler);
		uploadHandler.openFileChooserInner(filePathCallback, fileChooserParams, acceptTypes);	
		// Returning true claims the request, so filePathCallback is left for the handler to answer
		// later.
		return true;
	}
	
}
