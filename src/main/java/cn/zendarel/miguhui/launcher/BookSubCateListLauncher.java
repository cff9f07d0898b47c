/*
 * Builds a plain intent for TopTabActivity, passing param under the "url" extra.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.TopTabActivity;

public class BookSubCateListLauncher extends BrowserLauncher.AbsLauncher {

	public BookSubCateListLauncher(Context context) {
		super(context);
	}

	/**
	 * A non-null bundle is merged afterwards, so a "url" key in it replaces param; the url
	 * argument itself is unused.
	 */
	@Override
	public Intent getLaunchIntent(String url, String param, Bundle bundle, boolean isNewTask) {
		Intent intent = new Intent(mContext, TopTabActivity.class);
		intent.putExtra("url", param);
		if(bundle != null){			
			intent.putExtras(bundle);
		}
		return intent;
	}
}
