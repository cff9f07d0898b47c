/*
 * Builds an intent for a list browser activity fed by the video rank data factory for the given
 * contentId. It uses the rank video list layout and a normal title bar, and merges params extras
 * last so they override same-named keys already set.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.rank.datafactory.VideoRankDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NormalTitleBar;

public class VideoRankListLauncher extends BrowserLauncher.AbsLauncher {

	public VideoRankListLauncher(Context context) {
		super(context);
	}
	
	@Override
	public Intent getLaunchIntent(String title, String contentId, Bundle params, boolean autoOnline) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, 
				contentId, VideoRankDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_rank_video_list);
		IntentUtil.setTitleBarClass(intent, NormalTitleBar.class);
		if (params != null) {
			intent.putExtras(params);
		}
		return intent;
	}

}
