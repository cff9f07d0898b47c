/*
 * Customises the WAP browser activity by installing its own web client and exposing the script
 * bridges on each prepared WebView. When the activity pauses it reports a page event with the
 * resume and pause times. It sends a coins_update broadcast when a matching page is destroyed, and
 * openWithNewWindow answers true for every URL.
 */
package cn.zendarel.miguhui.js;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.zendarel.miguhui.share.MiguWapWebViewClient;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.webview.WapWebViewClient;

public class MiguBrowserDecorator extends WapBrowserActivity.DefaultBrowserDecorator {

	private Activity mCallActivity;
	private MiguWapWebViewClient mWapWebViewClient;
	
	public MiguBrowserDecorator(WapBrowserActivity activity) {
		super(activity);
		mCallActivity = activity;
	}

	@Override
	protected WapWebViewClient createWebClient(WapBrowserActivity activity) {
		mWapWebViewClient = new MiguWapWebViewClient(activity);
		return mWapWebViewClient;
	}
	
    @Override
	protected void onPrepareWebView(WebView webView) {
		super.onPrepareWebView(webView);
		// Registers three separate bridge objects: JSCover under two script names and
		// MiguPlusJSCover under a third. Pages see the same methods under each name except the
		// four-argument setShareinfo.
		webView.addJavascriptInterface(new JSCover(getActivity(), webView), "migu");
		webView.addJavascriptInterface(new MiguPlusJSCover(getActivity(), webView), "miguplusapp");
		webView.addJavascriptInterface(new JSCover(getActivity(), webView), "CMGame");
	}
	
	@Override
	protected void onActivityCreate() {
		super.onActivityCreate();
	}
	
	@Override
	protected void onActivityPause() {
		super.onActivityPause();
        String url = IntentUtil.getContentUrl(getActivity().getIntent());
        
        // Event 4 takes the referring module as page id and the launching intent's content URL as
        // target. Its start and end times are the resume and pause timestamps kept by the parent.
        new MiguEvent.Builder(mCallActivity)
                                    .setPageId(IntentUtil.getReferModuleId(mCallActivity)) 
                                    .setTarget(url)  
                                    .setEvent(4) 
                                    .setStartTime(__act_resume_time) 
                                    .setEndTime(__act_pause_time) 
                                    .build()
                                    .report();
	}
	
	@Override
	protected void onActivityResume() {
		super.onActivityResume();
	}
	
	@Override
	protected void onActivityDestroy() {
        WapBrowserActivity activity = getActivity();
        String url = IntentUtil.getContentUrl(activity.getIntent());
		// The broadcast goes out before super.onActivityDestroy, while the activity is still
		// usable. A null URL or one without the bytecoin_index marker sends nothing.
		if (url != null && url.contains("bytecoin_index")) {

			Intent broadcast = new Intent("coins_update");
			activity.sendBroadcast(broadcast);
		}
		super.onActivityDestroy();
	}
	
	@Override
	public boolean openWithNewWindow(WebView view, String url) {
		return true;
	}
}
