/*
 * Opens the category tabs in TabBrowserActivity and chooses the initial tab from the link's
 * "requestid" query parameter. It then sets the top-tab background layout, and sets a default
 * title when none was given.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.CategoryTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.util.Utils;

public class CategoryLauncher extends BrowserLauncher.AbsLauncher {

	public CategoryLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jumpToMs) {
		
		
		int[] tabIndex;
		Uri uri = Uri.parse(linkAddr);
		String requestId = Utils.getQueryParameter(uri, "requestid");
		// "category_game" selects tab 0 and "category_music" selects tab 1. Any other id, or no id
		// at all, falls back to the inherited getDefaultTabs for the parsed URI.
		if(!TextUtils.isEmpty(requestId)){
			if("category_game".equals(requestId)){
				tabIndex = new int[]{0};
			}else if("category_music".equals(requestId)){
				tabIndex = new int[]{1};
			}else{
				tabIndex = getDefaultTabs(uri);
			}
		}else{
			tabIndex = getDefaultTabs(uri);
		}
		Intent intent = TabBrowserActivity.getLaunchMeIntent(
				mContext,
				CategoryTabCreateFactory.class.getName(),
				tabIndex);
		IntentUtil.setLayoutID(intent, R.layout.migu_bg_toptab_activity);
		// The fixed category title is applied only when the caller passed no title of its own.
		if (TextUtils.isEmpty(title)) {
			IntentUtil.setTitleText(intent, "分类");
		}
		if (extra != null) {
			intent.putExtras(extra);
		}
		return intent;
	}

}
