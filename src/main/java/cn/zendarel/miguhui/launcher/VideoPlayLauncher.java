/*
 * Opens the video player activity directly instead of going through a browser activity. Everything
 * comes from params: a play description generated from the goods item, a local play path and an
 * order result. With null params, getLaunchIntent returns null and launchMe starts nothing.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.video.activity.PlayVideoActivity;
import cn.zendarel.video.itemdata.VideoChapterListItemData;

public class VideoPlayLauncher extends BrowserLauncher.AbsLauncher {
	
	public VideoPlayLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String contentId, Bundle params,
			boolean autoOnline) {
		Intent intent = null;
		String desc = null;
		if(params != null) {
			Item item = IntentUtil.getGoodsItem(params);
			String localFile = IntentUtil.getLocalPlayUrl(params);
			OrderResult orderResult = IntentUtil.getOrderResult(params, true);
			
			if (item != null) {
				desc = VideoChapterListItemData.genPlayXmlData(item);
			}
			
			intent = new Intent(mContext, PlayVideoActivity.class);
			// Both extras are put even when their values are null; params are merged afterwards,
			// so same-named keys in params win.
			intent.putExtra("description", desc);
			intent.putExtra("localFile", localFile);
			if (orderResult != null) {
				intent.putExtra("orderresult",
						orderResult);
			}
			if (params != null) {
				intent.putExtras(params);
			}
		
		}
		
		return intent;
	}
	
	@Override
	public void launchMe(String title, String contentId, Bundle params, boolean autoOnline) {
		Intent intent = getLaunchIntent(title, contentId, params, autoOnline);
		if (intent != null) {
			// Without NEW_TASK, starting an activity from a non-Activity context fails. setFlags
			// also replaces any flags the intent already carried.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (params != null) intent.putExtras(params);
			mContext.startActivity(intent);
		}
	}

}
