/*
 * Drives progress and completion for the generic web payment page. A page whose URL contains the
 * request's return URL finishes the payment. Other pages show progress while the activity reports
 * pending, and every finished page dismisses the progress.
 */
package app.auth;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.migupaysdk.activity.WebActivity;

public final class WebActivityWebClient extends WebViewClient {

	private WebActivity activity;

	public WebActivityWebClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		WebActivity.getProgress(this.activity).dismissProgress();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A substring match, so the return URL appearing anywhere in the URL, for example inside a
		// query parameter, also counts.
		if ((url.contains(this.activity.payRequest.getReturnUrl()))) {
			WebActivity.finishPayment(this.activity);
		} else if (WebActivity.isPending(this.activity)) {
			WebActivity.getProgress(this.activity).showProgress(
					SsoUtils.getStringId(WebActivity.getContext(this.activity), "app_progress_msg"));
		} else {
			SdkLog.debugTagged(WebActivity.TAG, "webView is closed");
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		SdkLog.debugTagged(WebActivity.TAG, "shouldOverrideUrlLoading.url = " + url);
		view.loadUrl(url);
		return true;
	}
}
