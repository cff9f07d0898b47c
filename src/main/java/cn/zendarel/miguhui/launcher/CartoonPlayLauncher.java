/*
 * Starts PlayCartoonActivity directly instead of a browser. getLaunchIntent reads the goods item,
 * order result and local play path from the caller's extras, turns the item into play XML and
 * packs everything into the intent. launchMe then adds the new-task flag and starts it. When there
 * are no extras, no intent is built and nothing launches.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.cartoon.itemdata.CartoonChapterListItemDataV2;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.video.activity.PlayCartoonActivity;

public class CartoonPlayLauncher extends BrowserLauncher.AbsLauncher {

	public CartoonPlayLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String url, Bundle extra,
			boolean jumpToMs) {
		Intent intent = null;
		if (extra != null) {
			Item good = IntentUtil.getGoodsItem(extra);
			OrderResult result = IntentUtil.getOrderResult(extra, true);
			String localPlayUrl = IntentUtil.getLocalPlayUrl(extra);
			// "description" is null when the bundle holds no goods item, but the local file path
			// is still passed.
			String xml = good != null ? CartoonChapterListItemDataV2
					.genPlayXmlData(good) : null;
			intent = new Intent(mContext, PlayCartoonActivity.class);
			intent.putExtra("description", xml);
			intent.putExtra("localFile", localPlayUrl);
			if (result != null) {
				intent.putExtra("orderresult", result);
			}
			intent.putExtras(extra);

		}
		return intent;
	}

	@Override
	public void launchMe(String title, String linkAddr, Bundle extra,
			boolean jumpToMs) {

		Intent intent = getLaunchIntent(title, linkAddr, extra, jumpToMs);
		if (null != intent) {
			// This flag lets startActivity work when mContext is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extra != null)
				intent.putExtras(extra);
			mContext.startActivity(intent);
		}
	}

}
