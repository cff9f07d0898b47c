/*
 * Sends a content item or a downloaded file to the screen that plays or shows it. Mostly it builds
 * a scheme URI and a Bundle and passes both to LaunchUtil.launchBrowser. Each doPlayAction chooses
 * the route from the item's or download's type, or from an order type derived from its order URL,
 * and the first matching branch wins. Albums and unmatched item types fall back to gotoDetail.
 * Books, cartoons and comics go to OrderVerifier instead of being launched here. getContentId
 * reads the contentid query parameter, which is used when an Item is rebuilt from a download.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;

import com.android.xml.stream.XMLObjectWriter;

import java.io.UnsupportedEncodingException;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;
import elmero.music.core.PlayLogic;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.video.data.PlayData;

public class PlayUtils extends Utils {

	/**
	 * Name of the query parameter that getContentId reads from an order URL.
	 */
	public static final String REQUESTID = "contentid";
	
	public static void doPlayAction(Context context, CardData root, final Item item, UniComponentInfo compInfo) {
		if( item == null ) {
			return;
		}
		String scheme = "miguhui://";
		// The order type is compared only with 2 to 6 below, and each value is OR-ed with a type
		// check. For example, order type 2 sends even a non-song item to the music plugin.
		final int orderType = getOrderType(item.orderurl);
		if (item.type == Item.TYPE_MUSIC_SONG || orderType == 2) {
			scheme = "miguhui://" + "pluginmusic";
		} else if (item.type == Item.TYPE_MUSIC_ALBUM) {
			// An empty scheme makes the code after the branches open the detail page instead of a
			// player.
			scheme = "";
		} else if (item.type == Item.TYPE_VIDEO || orderType == 4) {
			// the video page is launched here, so the launch below does not run
			PlayData playdata = new PlayData();
			playdata.item.contentid = item.contentid;
			playdata.item.orderurl = item.orderurl;
			String jsonstr = XMLObjectWriter.writeObjectAsString(playdata, null, "root");
			Intent intent = new Intent();
			if( !TextUtils.isEmpty(item.name) ) {
				intent.putExtra("title", item.name);
			}
			intent.putExtra("description", jsonstr);
			final LaunchUtil utils = new LaunchUtil(context);
			Bundle bundle = new Bundle();
			IntentUtil.setGoodsItem(bundle, item);
			IntentUtil.setUniComponentInfo(bundle, compInfo);
			// The video page gets the goods item and component info through the Bundle and has an
			// empty title; the method then returns, so the shared launch below does not run.
			utils.launchBrowser("", "miguhui://video_play", bundle, true);
			// Clears the music floating window view once the video page has been started.
			PlayLogic.getInstance(context.getApplicationContext()).clearFloatWindonView();
			return;
		} else if (item.type == Item.TYPE_BOOK || orderType == 3 || item.type == Item.TYPE_CARTOON || orderType == 5
				|| item.type == Item.TYPE_COMIC || orderType == 6) {
	        // Books, cartoons and comics go to OrderVerifier.ensureOrder4Playing, and this method
	        // launches nothing itself.
	        final OrderVerifier orderVerifier = new OrderVerifier(context);
	        orderVerifier.ensureOrder4Playing(0, item, null, compInfo);	
	        return;
		} else {
			scheme = "";
		}
		
		final LaunchUtil utils = new LaunchUtil(context);
		Bundle bundle = new Bundle();
		IntentUtil.setGoodsItem(bundle, item);
		// An empty scheme (an album or an unmatched type) goes to gotoDetail. Otherwise the music
		// plugin scheme is launched with the item name as the title.
		if( TextUtils.isEmpty(scheme) ) {
			gotoDetail(context, root, item, compInfo);
		}else {
			IntentUtil.setUniComponentInfo(bundle, compInfo);
			utils.launchBrowser(item.name, scheme, bundle, true);
		}
	}

	/**
	 * Same routing for a downloaded file. The resource type or order type picks the scheme, and
	 * every branch except music adds the local download tag and component info before launching
	 * with an empty title.
	 */
	public static void doPlayAction(Context context, DownloadProgressData data, UniComponentInfo compInfo) {
		if(data == null) return;
		final int orderType = getOrderType(data.mOrderUrl);
		final LaunchUtil utils = new LaunchUtil(context);
		Bundle bundle = new Bundle();
		String scheme = "miguhui://";
		// Music downloads rebuild an Item in startMusicIntent and return early, so they skip the
		// local play URL set below.
		if (data.mResType == DownloadField.RESTYPE_MUSIC || orderType == 2) {
			startMusicIntent(utils, data, "miguhui://" + "pluginmusic", compInfo);
			return;
		} else if (data.mResType == DownloadField.RESTYPE_BOOK || orderType == 3) {
			// keeps the bare scheme header
		} else if (data.mResType == DownloadField.RESTYPE_VIDEO || orderType == 4) {
			scheme = "miguhui://" + "video_play";
		} else if (data.mResType == DownloadField.RESTYPE_CARTOON || orderType == 5) {
			scheme = "miguhui://" + "cartoon_play";
		} else if(data.mResType == DownloadField.RESTYPE_COMIC || orderType == 6){
			scheme = "miguhui://" + "comic_plugin";
			// Comics also get a rebuilt Item named from the download tag, and the raw extension
			// bytes are stored under "description".
			Item item = new Item();
			item.orderurl = data.mOrderUrl;
			item.name = data.getFileName(data.mDownloadTag);
			IntentUtil.setGoodsItem(bundle, item);
			bundle.putByteArray("description", data.mExtends);
		} else {
			scheme = "";
		}
		IntentUtil.setLocalPlayUrl(bundle, data.mDownloadTag);
		IntentUtil.setUniComponentInfo(bundle, compInfo);
		utils.launchBrowser("", scheme, bundle, true);
	}
	
	/**
	 * 前往H5详情页面
	 */
	public static void gotoDetail(Context context, CardData root, Item item, UniComponentInfo compInfo) {
		if( item == null ) {
			return;
		}
		final LaunchUtil utils = new LaunchUtil(context);
		
		// Nothing is launched when detailurl fails Utils.isUrlString, so an item without a usable
		// detail URL is silently ignored.
		if (Utils.isUrlString(item.detailurl) ) {
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, compInfo);
			utils.launchBrowser(item.name, item.detailurl, bundle, false);
		}
	}
	
	/**
	 * Returns null for a null URI. Otherwise it parses the URI and returns what
	 * Utils.getQueryParameter gives for the contentid key.
	 */
	public static String getContentId(String uri){
		String contentId = null;
		if (uri != null){
			Uri uriObj = Uri.parse(uri);
			contentId = Utils.getQueryParameter(uriObj, REQUESTID);
		}
		return contentId;
	}
	
	private static void startMusicIntent(LaunchUtil utils, DownloadProgressData data, String action, UniComponentInfo compInfo){
		if( data == null ) {
			return;
		}
		
		
		// Rebuilds an Item so the music plugin gets song-like fields: content id and order URL
		// from the order URL, name from the file, and the icon URL.
		final Item item = new Item();
		item.contentid = getContentId(data.mOrderUrl);
		item.orderurl = data.mOrderUrl;
		item.name = data.getFileName();
    	try {
			// The download's extension bytes are decoded as UTF-8 text and used as the author.
			item.author = new String(data.mExtends, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		item.iconurl = data.mIconUrl;
		Bundle bundle = new Bundle();
		// The local file path goes under "localPath" next to the goods item.
		bundle.putString("localPath", data.mLocalFile);
		IntentUtil.setGoodsItem(bundle, item);
		
		IntentUtil.setUniComponentInfo(bundle, compInfo);
		utils.launchBrowser(item.name, action, bundle, true);
	}
}
