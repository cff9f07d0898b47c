/*
 * Starts the share screen with the content details as intent extras, and requests share info for a
 * content item from the server.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.zendarel.miguhui.app.DefaultHttpHeaderMaker;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.proto.ShareInfo;

public class MiguShareUtil {
	public static void shareContent(Context context, ShareInfo shareInfo, String contentId, String typeId){
		Intent intent = new Intent();
		intent.setClass(context, MiguShareActivity.class);
		intent.putExtra("share.info", shareInfo);
		intent.putExtra("share.contentid", contentId);
		intent.putExtra("share.contenttype", typeId);
		context.startActivity(intent);
	}
	/**
	 * The item type is sent as a string, and MiguShareActivity parses it back with
	 * Integer.parseInt.
	 */
	public static void shareContent(Context context, ShareInfo shareInfo, String contentId, String typeId,int itemType){
		Intent intent = new Intent();
		intent.setClass(context, MiguShareActivity.class);
		intent.putExtra("share.info", shareInfo);
		intent.putExtra("share.contentid", contentId);
		intent.putExtra("share.contenttype", typeId);
		intent.putExtra("share.itemtype", String.valueOf(itemType));
		context.startActivity(intent);
	}

	/**
	 * Builds a getshareinfo_v1 request with the content id, item type and share type as
	 * parameters. It loads the URL through the default DataLoader with the app's HTTP headers, and
	 * the given parser receives the response.
	 */
	public static void askForShareInfo(Context context, String contentId, int itemType, int shareType, AbstractDataParser parser) {
		List pairList = new ArrayList<BasicNameValuePair>();
        pairList.add(new BasicNameValuePair("requestid", "getshareinfo_v1"));
        pairList.add(new BasicNameValuePair("contentid", contentId));
        pairList.add(new BasicNameValuePair("type", itemType + ""));
        pairList.add(new BasicNameValuePair("sharetype", shareType + ""));
        Uri uri = UriBuilder.buildPPSUri(context, pairList);
        DataLoader dataLoader = DataLoader.getDefault(context);
        DefaultHttpHeaderMaker headerMaker = new DefaultHttpHeaderMaker(context);
        dataLoader.loadUrl(uri.toString(), (String) null, headerMaker, parser);
	}
}
