package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.datafactory.CommentDataFactory;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.widget.NoTitleBar;

/**
 * miguhui://detail_comment: all comments of the app or game whose basic info is in the bundle
 * (IntentUtil.setGoodsItem), listed by CommentDataFactory from the getcomments_v1 request. Without
 * goods info, param is used as the request.
 */
public class DetailCommentLauncher extends BrowserLauncher.AbsLauncher {
	public DetailCommentLauncher(Context context) {
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String title, String param, Bundle bundle, boolean isNewTask) {
		String url = param;
		Item goods = IntentUtil.getGoodsItem(bundle);
		if (goods != null) {
			// same comment type names as CommentsItemData: apps and games are "game"
			url = Uri.parse(MiguApplication.getServiceAddress(mContext).getPPSBaseAddress()).buildUpon()
					.appendQueryParameter("requestid", "getcomments_v1")
					.appendQueryParameter("contentid", goods.contentid)
					.appendQueryParameter("type", "game").build().toString();
		}
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, url, CommentDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.migu_comment_list);
		IntentUtil.setTitleBarClass(intent, NoTitleBar.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		IntentUtil.setTitleText(intent, "全部评论");
		return intent;
	}
}
