/*
 * Turns a reading link into a goods item for the music plugin launcher: query values of the url
 * fill an Item, the Item goes into the extra bundle, and the parent launch then runs with a null
 * url, so the item carries the data.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;

import java.net.URLDecoder;

import elmero.util.Utils;

public class ReadBookLauncher extends PluginMusicLauncher {

	public ReadBookLauncher(Context c) {
		super(c);
	}

	@Override
	public void launchMe(String name, String url, Bundle extparams,
			boolean needLogged) {
		// An empty or null url skips the launch entirely, with no fallback.
		if (TextUtils.isEmpty(url) == false) {
			Item item = setIntentUrl(url);	
			if(null == extparams){
				extparams = new Bundle();
			}
			IntentUtil.setGoodsItem(extparams,item);
			super.launchMe(name, null, extparams, needLogged);
		}
	}
	
	private Item setIntentUrl(String url) {
		Item item = new Item();
		Uri data = Uri.parse(url);
		item.contentid = Utils.getQueryParameter(data, "contentid");
		item.name = Utils.getQueryParameter(data, "name");
		item.anchor = Utils.getQueryParameter(data, "anchor");
		// URLDecoder.decode turns percent escapes back into characters, so an orderurl of a%2Fb is
		// stored as a/b; iconurl is decoded the same way.
		item.orderurl = URLDecoder.decode(Utils.getQueryParameter(data, "orderurl"));
		item.iconurl  = URLDecoder.decode(Utils.getQueryParameter(data, "iconurl"));
		return item;
	}

	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
		return super.getLaunchIntent(name, url, extparams, need_logged);
	}

}
