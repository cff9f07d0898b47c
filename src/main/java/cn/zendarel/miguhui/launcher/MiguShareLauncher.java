/*
 * Turns a share link into a share intent. It reads contentid, programid and type from the url, and
 * only when both contentid and type are present does it map type through getItemType and delegate
 * to MiguShareUtil.getShareIntent. In every other case, including an empty url, it returns null.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.share.MiguShareUtil;

public class MiguShareLauncher extends BrowserLauncher.AbsLauncher {

	public MiguShareLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String referer, String url, Bundle bundle,boolean fullscreen) {
		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			String id = uri.getQueryParameter("contentid");
			String programid = uri.getQueryParameter("programid");
			String layout = uri.getQueryParameter("type");
			// programid is optional and is passed through even when it is null.
			if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(layout)){
				int type = getItemType(layout);
				return MiguShareUtil.getShareIntent(mContext, id, layout, type, programid);
			}
		}
		return null;
	}
	
	/**
	 * Maps a content type name to the item type code passed to the share intent. For example,
	 * "game" gives 2, "live" gives 10, and both "book" and "read" give 5. Any other name, or null,
	 * gives -1, and that value is still passed on by getLaunchIntent.
	 */
	public int getItemType(String layout){
		int type=-1;
		if ("game".equals(layout)) {
			type = 2;
		} else if ("music".equals(layout)) {
			type = 3;
		} else if ("video".equals(layout)) {
			type = 6;
		} else if ("live".equals(layout)) {
			type = 10; 
		} else if ("cartoon".equals(layout)) {
			type = 7; 
		} else if ("comic".equals(layout)) {
			type = 8; 
		} else if ("book".equals(layout) || "read".equals(layout)) {
			type = 5; 
		}
		return  type ;
	}

}
