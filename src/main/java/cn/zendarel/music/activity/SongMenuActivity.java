/*
 * Builds the launch intent for this list browser screen. It stores the initial content URL and the
 * data factory class name, sets the data source to 0, and asks the list to preload one page.
 */
package cn.zendarel.music.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.util.IntentUtil;

public class SongMenuActivity extends ListBrowserActivity{

	public static Intent getLaunchMeIntent(Context caller, String initialUrl, String dataFractoryClass) {
		Intent intent = new Intent();
		// This class is recorded as the caller object only when launched from an activity group.
		if(caller instanceof FrameActivityGroup || caller instanceof ActivityGroup) {
			IntentUtil.setObjCaller(intent, SongMenuActivity.class);
		}
		intent.setClass(caller, SongMenuActivity.class);
		IntentUtil.setContentUrl(intent, initialUrl);
		IntentUtil.setContentFactoryClass(intent, dataFractoryClass);
		IntentUtil.setDataFrom(intent, 0);
		//这样起来的ListBrowserActivity将会预先加载一页List.
		IntentUtil.setListViewPreload(intent, true);
		return intent;
	}
}
