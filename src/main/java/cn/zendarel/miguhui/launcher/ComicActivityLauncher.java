/*
 * Builds the ComicActivity intent from the caller's extras. It takes the resource URL and page
 * position from the order result, prefers a local file path, and tags the user with the logged-in
 * number or "anonymous". It also serialises a PlayData built from the goods item into
 * "description" XML. launchMe adds the new-task flag before starting it. Unlike
 * CartoonPlayLauncher, this method returns an intent even when extra is null.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.comic.ComicActivity;
import cn.zendarel.comic.datamodule.PlayData;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.IntentUtil;

import com.android.xml.stream.XMLObjectWriter;

public class ComicActivityLauncher extends BrowserLauncher.AbsLauncher {
	
	public ComicActivityLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra,
			boolean jumpToMs) {
		Intent intent = new Intent(mContext, ComicActivity.class);
		if (extra != null) {
			Item goodItem = IntentUtil.getGoodsItem(extra);
			OrderResult result = IntentUtil.getOrderResult(extra, true);
			// The page position defaults to 1 and is sent only when the order result has a
			// resource URL. A positive mPlayedOffset of 12 gives pos 12, while zero or a negative
			// value keeps 1.
			int pos = 1;
			if (result != null && !TextUtils.isEmpty(result.resurl)) {
				intent.putExtra("resultUrl", result.resurl);
				if(result.mPlayedOffset > 0){
					pos = (int) result.mPlayedOffset;
				}
				intent.putExtra("pos", pos);
			}
			String localFile = IntentUtil.getLocalPlayUrl(extra);
			// This runs after the order URL is stored, so a non-empty local path replaces
			// "resultUrl".
			if (!TextUtils.isEmpty(localFile)) {
				intent.putExtra("resultUrl", localFile);
			}
			TokenInfo tokenInfo = MiguApplication.getTokenInfo(mContext);
			String msisdn = "anonymous";
			if(tokenInfo != null && !TextUtils.isEmpty(tokenInfo.msisdn)){
				msisdn = tokenInfo.msisdn;
			}
			intent.putExtra("userid", msisdn);
			if(goodItem!=null){
				intent.putExtra("iconurl", goodItem.iconurl);
			}
			if(goodItem!=null){
				String contentid = null;
				String charpterid = null;
				try {
					Uri uri = Uri.parse(goodItem.orderurl);
					contentid = uri.getQueryParameter("contentid");
					charpterid = uri.getQueryParameter("charpterid");
				} catch (Exception e) {
					// a malformed order url leaves the ids unset
				}
				PlayData playData = new PlayData();
				playData.item.contentCode = contentid;
				playData.item.name = goodItem.name;
				playData.item.iconurl = goodItem.iconurl;
				playData.item.chapterId = charpterid;
				playData.item.pageNum = String.valueOf(pos);
				// The XML is written into the caller's own bundle rather than the intent. The
				// putExtras that follows carries it across, and the caller's bundle is left
				// changed.
				extra.putString("description", XMLObjectWriter.writeObjectAsString(playData, null, "root"));
			}
			intent.putExtras(extra);
		}
		return intent;
	}

	@Override
	public void launchMe(String title, String linkAddr, Bundle extra,
			boolean jumpToMs) {
		Intent intent = getLaunchIntent(title, linkAddr, extra, jumpToMs);
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (extra != null)
				intent.putExtras(extra);
			mContext.startActivity(intent);
		}
	}

}
