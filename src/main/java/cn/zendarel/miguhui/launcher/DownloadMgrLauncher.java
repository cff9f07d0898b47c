package cn.zendarel.miguhui.launcher;

import android.content.Context;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.download.DownloadMgrTabCreateFactory;

/**
 * miguhui://downloadmanager: the download manager, a "downloading" and a "downloaded" tab
 * (DownloadMgrTabCreateFactory). A "tabid" query parameter picks the opening tab, else tab 0.
 */
public class DownloadMgrLauncher extends DownloadLauncher {
	public DownloadMgrLauncher(Context context) {
		super(context, DownloadMgrTabCreateFactory.class.getName(), "下载管理", R.layout.download_mgr_tab);
	}
}
