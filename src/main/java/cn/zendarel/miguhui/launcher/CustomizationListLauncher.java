package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.customization.datafactory.CustomizationListCreateFactroy;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.activity.ListBrowserActivity;

/**
 * miguhui://customizationlist: the customized channel list, opened as GetCustomizationLabelLauncher
 * opens it once labels are chosen (same query additions, layout, title and loading fill).
 */
public class CustomizationListLauncher extends BrowserLauncher.AbsLauncher {

	public CustomizationListLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle, boolean fullscreen) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("imei", Utils.getUUID(mContext.getApplicationContext()));
		builder.appendQueryParameter("msisdn", MiguApplication.getTokenInfo(mContext).msisdn);
		builder.appendQueryParameter("pagerows", "15");
		builder.appendQueryParameter("lineRows", "3");
		String location = builder.build().toString();

		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, location,
				CustomizationListCreateFactroy.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_customlization_list_layout);
		IntentUtil.setContentUrl(intent, location);
		IntentUtil.setTitleText(intent, "我的专属频道");
		IntentUtil.setListIndLoadingFillType(intent, 1);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
