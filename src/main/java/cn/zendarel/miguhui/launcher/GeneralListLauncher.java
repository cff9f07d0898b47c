/*
 * Produces a plain ListBrowserActivity intent that loads the url through GeneralListDataFactory
 * with no layout or title overrides, merging in any caller extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.common.datafactory.GeneralListDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class GeneralListLauncher extends BrowserLauncher.AbsLauncher {

	public GeneralListLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle,
			boolean fullscreen) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, GeneralListDataFactory.class.getName(), null);

		// With a null bundle, the intent holds only what getLaunchMeIntent put into it.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

}
