package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.download.DownloadMgrTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

/**
 * miguhui://downloadmanager: the download manager, a "downloading" and a "downloaded" tab
 * (DownloadMgrTabCreateFactory). A "tabid" query parameter picks the opening tab, else tab 0.
 */
public class DownloadMgrLauncher extends BrowserLauncher.AbsLauncher {
	public DownloadMgrLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String param, Bundle bundle, boolean isNewTask) {
		int[] defaultTabs = null;
		if (!TextUtils.isEmpty(param)) {
			try {
				defaultTabs = getDefaultTabs(Uri.parse(param));
			} catch (Exception e) {
			}
		}
		if (defaultTabs == null) {
			defaultTabs = new int[] { 0 };
		}
		Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, DownloadMgrTabCreateFactory.class.getName(), defaultTabs);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setTitleText(intent, "下载管理");
		IntentUtil.setLayoutID(intent, R.layout.download_mgr_tab);
		return intent;
	}
}
