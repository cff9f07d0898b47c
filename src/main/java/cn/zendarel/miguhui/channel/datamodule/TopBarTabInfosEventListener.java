/*
 * Callbacks for a tab-data load: one when a request starts, one when tabs arrive, one when the
 * loader gives up.
 */
package cn.zendarel.miguhui.channel.datamodule;

public interface TopBarTabInfosEventListener {

	void onTopBarTabInfosLoadBegin(String mCurrentUrl);
	
	void onTopBarTabInfosLoadSuccess(TopBarTabInfos mTabInfo, String mCurrentUrl, AppInfosData mInfosData, boolean navicache);
	
	void onTopBarTabInfosLoadFail(int error_code, String error_msg, String url, boolean failed);

}
