package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.download.DownloadTabCreateFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

/**
 * miguhui://download: the download page with its own title bar, the downloading / downloaded
 * switch, edit mode and phone storage (DownloadTabCreateFactory). A "tabid" query parameter picks
 * the opening tab, else tab 0.
 */
public class DownloadLauncher extends BrowserLauncher.AbsLauncher {
	private final String mFactory;
	private final String mTitle;
	private final int mLayoutId;

	public DownloadLauncher(Context context) {
		this(context, DownloadTabCreateFactory.class.getName(), "下载", R.layout.downloadtab_layout);
	}

	/** A tab page of the download part: its tab factory, its title and its layout. */
	protected DownloadLauncher(Context context, String factory, String title, int layoutId) {
		super(context);
		mFactory = factory;
		mTitle = title;
		mLayoutId = layoutId;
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
		Intent intent = TabBrowserActivity.getLaunchMeIntent(mContext, mFactory, defaultTabs);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setTitleText(intent, mTitle);
		IntentUtil.setLayoutID(intent, mLayoutId);
		return intent;
	}
}
