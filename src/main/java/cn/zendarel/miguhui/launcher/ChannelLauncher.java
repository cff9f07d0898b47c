/*
 * Routes a channel link in one of two ways: it switches the home screen's tab or opens a channel
 * page. Five known index ids start another browser through LaunchUtil and return null. Every other
 * link broadcasts a tab change with index 1 or 0 and also returns null. With no link at all, it
 * returns a HomeActivity intent with FLAG_ACTIVITY_CLEAR_TOP that carries the caller's extras.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.home.HomeActivity;

import elmero.uiframe.util.LaunchUtil;
import elmero.util.Utils;

@Deprecated
public class ChannelLauncher extends BrowserLauncher.AbsLauncher {
	

	public ChannelLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String linkAddr, Bundle extra, boolean jumpToMs) {
		Intent intent = null;
		
		int index = 0;
		if(!TextUtils.isEmpty(linkAddr)){
			Uri uri = Uri.parse(linkAddr);
			String requestId = Utils.getQueryParameter(uri, "requestid");
			if(!TextUtils.isEmpty(requestId)){
				// The last character is dropped and the match tests containment in each known id,
				// in order. For example, "ranklist_v2x" becomes "ranklist_v2" and matches the rank
				// branch, and so does "rank1", which becomes "rank". A one-character id becomes
				// "", which every string contains, so it also picks rank with index 1.
				requestId = requestId.substring(0, requestId.length()-1);
				
				if("ranklist_v2".contains(requestId)){
					//排行
					index = 1;
				}else if("video_index_v2".contains(requestId)){
					//视频
					linkAddr = "miguhui://videoindex?requestid=video_index_v2";
					LaunchUtil launchUtil = new LaunchUtil(mContext);
					launchUtil.launchBrowser("视频", linkAddr, null, false);
					return null;
				}else if("music_index_v2".contains(requestId)){
					//音乐
					linkAddr = "miguhui://musicindex?requestid=music_index_v2";
					LaunchUtil launchUtil = new LaunchUtil(mContext);
					launchUtil.launchBrowser("音乐", linkAddr, null, false);
					return null;
				}else if("book_index_v2".contains(requestId)){
					//阅读
					linkAddr = "miguhui://bookindex?requestid=book_index_v2";
					LaunchUtil launchUtil = new LaunchUtil(mContext);
					launchUtil.launchBrowser("阅读", linkAddr, null, false);
					return null;
				}else if("cartoon_index_v2".contains(requestId)){
					//动漫
					linkAddr = "miguhui://cartoonindex?requestid=cartoon_index_v2";
					LaunchUtil launchUtil = new LaunchUtil(mContext);
					launchUtil.launchBrowser("动漫", linkAddr, null, false);
					return null;
				}else if("game_index_v2".contains(requestId)){
					//游戏
					linkAddr = "miguhui://gameindex?requestid=game_index_v2";
					LaunchUtil launchUtil = new LaunchUtil(mContext);
					launchUtil.launchBrowser("游戏", linkAddr, null, false);
					return null;
				}
			}
			// Every link that reaches this point, with or without a requestid, ends in this
			// broadcast, and intent stays null, so the caller gets nothing to start.
			linkAddr = "cn.zendarel.miguhui.home.changetab";
			Intent newIntent = new Intent(linkAddr);
			newIntent.putExtra("index", index);
			mContext.sendBroadcast(newIntent);
		}else{
			intent = HomeActivity.getLaunchMeIntent(mContext);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (extra != null) {
				intent.putExtras(extra);
			}
		}
		return intent;
	}

}
