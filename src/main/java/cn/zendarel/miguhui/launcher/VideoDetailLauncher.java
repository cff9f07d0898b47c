/*
 * Builds the intent that opens a video detail screen. It is a list browser activity fed by the
 * video detail data factory for the given contentId, with no title bar and a dedicated layout. The
 * title and autoOnline arguments are not used.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.video.datafactory.VideoDetailDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

public class VideoDetailLauncher extends BrowserLauncher.AbsLauncher {
	public VideoDetailLauncher(Context context) {
		super(context);
	}
	
	@Override
	public Intent getLaunchIntent(String title, String contentId, Bundle params, boolean autoOnline) {
		Intent intent;
		intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, 
				contentId, VideoDetailDataFactory.class.getName(), null);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		IntentUtil.setLayoutID(intent, R.layout.migu_video_detail_layout);
		
		// Loading and error fill types both get the value 2, and the content view id points at
		// error_container inside the layout set above.
		IntentUtil.setListIndLoadingFillType(intent, 2);
		IntentUtil.setListErrFillType(intent, 2);
		IntentUtil.setContentViewId(intent, R.id.error_container);
		// Extras are merged last, so any key in params replaces a same-named key set by the
		// browser intent.
		if (params != null) {
			intent.putExtras(params);
		}
		
		return intent;
	};

}
