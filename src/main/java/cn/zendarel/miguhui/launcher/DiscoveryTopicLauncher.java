package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.topic.datafactroy.TopicListCreateFactroy;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class DiscoveryTopicLauncher extends BrowserLauncher.AbsLauncher {

	public DiscoveryTopicLauncher(Context context) {
		super(context);
	}

	/**
	 * A topic of the discovery channel: its list for url in topic_list_layout, the url kept as the
	 * content url.
	 */
	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extras, boolean needLogin) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext,
				null, url, TopicListCreateFactroy.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.topic_list_layout);
		IntentUtil.setContentUrl(intent, url);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
