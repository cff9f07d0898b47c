/*
 * Watches page loads in the in-app payment page. A URL under the host's /recharge/success.html
 * path tells the activity and opens the result screen with success. Any other page shows a
 * progress dialog while the web view is open, and the dialog is dismissed when a page finishes.
 */
package app.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.migupaysdk.activity.ChargeMiGuCMCCPayActivity;
import com.cmcc.migupaysdk.activity.MiGuChargePayResultActivity;

public final class ChargeWebViewClient extends WebViewClient {

	private ChargeMiGuCMCCPayActivity activity;
	private PayProgressDialog progressDialog;

	public ChargeWebViewClient(ChargeMiGuCMCCPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		if (progressDialog != null) {
			progressDialog.dismissProgress();
		}
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		// This is a prefix match, so a success URL followed by a query string also counts as
		// success.
		if (url.startsWith(SsoUtils.getUrlHost(ChargeMiGuCMCCPayActivity.getContext(activity)) + "/recharge/success.html")) {
			ChargeMiGuCMCCPayActivity.onChargeSuccess(activity);
			Intent i = new Intent(ChargeMiGuCMCCPayActivity.getContext(activity), MiGuChargePayResultActivity.class);
			i.putExtra("isSucess", true);
			i.putExtra("passId", ChargeMiGuCMCCPayActivity.getPassId(activity));
			i.putExtra("chargeAmount", ChargeMiGuCMCCPayActivity.getChargeAmount(activity));
			i.putExtra("entrance_type", ChargeMiGuCMCCPayActivity.getEntranceType(activity));
			activity.startActivity(i);
		} else {
			// The dialog is created on the first non-success page and then reused; onPageFinished
			// skips the dismiss while it is still null.
			if (this.progressDialog == null) {
				this.progressDialog = new PayProgressDialog(activity);
			}
			if (ChargeMiGuCMCCPayActivity.isWebViewOpen(activity)) {
				this.progressDialog.showProgress(
						SsoUtils.getStringId(ChargeMiGuCMCCPayActivity.getContext(activity), "app_progress_msg"));
			} else {
				SdkLog.debugTagged(ChargeMiGuCMCCPayActivity.TAG, "webView is closed");
			}
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		SdkLog.debugTagged(ChargeMiGuCMCCPayActivity.TAG, "shouldOverrideUrlLoading.url = " + url);
		// Every link loads in this same web view rather than being handed to another app.
		webView.loadUrl(url);
		return true;
	}

}
