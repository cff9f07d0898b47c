/*
 * Builds an explicit intent that opens FeedBackActivity and copies in any extras the caller
 * supplies; the referer, url and fullscreen arguments play no part in the result.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.feedback.activity.FeedBackActivity;

public class FeedBackLauncher extends BrowserLauncher.AbsLauncher {

	public FeedBackLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Intent intent = new Intent();
		intent.setClass(mContext, FeedBackActivity.class);
		// A null bundle is skipped, so the intent then carries no extras from the caller.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
