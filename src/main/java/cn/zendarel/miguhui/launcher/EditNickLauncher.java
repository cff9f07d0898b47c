package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.usercenter.datafactory.EditNickDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class EditNickLauncher extends BrowserLauncher.AbsLauncher {

	public EditNickLauncher(Context context) {
		super(context);
	}

	/**
	 * The nickname editor: EditNickDataFactory's single row in migu_act_edit_nick; no url is
	 * loaded.
	 */
	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, null,
				EditNickDataFactory.class.getName(),
				EditNickDataFactory.MyListItemCreator.class.getName());
		IntentUtil.setLayoutID(intent, R.layout.migu_act_edit_nick);
		IntentUtil.setTitleText(intent, "修改昵称");
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
