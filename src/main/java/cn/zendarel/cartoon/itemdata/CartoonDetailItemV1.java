/*
 * Binds the summary header of a comic detail page, showing its free tag and name from a
 * CartoonDetail that setData can replace. A private helper builds the request URL for the comic's
 * chapter list and launches a ListBrowserActivity that renders it with
 * CartoonDetailChapterFactory.
 */
package cn.zendarel.cartoon.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.cartoon.datafactory.CartoonDetailChapterFactory;
import cn.zendarel.cartoon.datamodule.CartoonDetail;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.home.itemdata.TypeViewHelper;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.widget.FreeTagView;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.IntentUtil;

/**
 * 
 *漫画详情简介部分Item
 *  
 */
public class CartoonDetailItemV1 extends AbstractListItemData {

	private static final String TAG = "CartoonDetailItemV1";

	private Activity mActivity;
	private CartoonDetail mCartoonData;

	public CartoonDetailItemV1(Activity activity, CartoonDetail CartoonData) {
		mActivity = activity;
		mCartoonData = CartoonData;

	}

	/**
	 * Takes effect on the next updateView; passing null makes updateView leave the layout
	 * untouched.
	 */
	public void setData(CartoonDetail data) {
		mCartoonData = data;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.cartoon_detail_info_item, null);
		updateView(layout, position, parent);
		return layout;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		if (mCartoonData != null) {
			FreeTagView freeTagView = (FreeTagView) convertView.findViewById(R.id.free_tag);
			// Tag text and colour both come from the detail and are applied by TypeViewHelper.
			TypeViewHelper.setFreeTagLayout(freeTagView, mCartoonData.marktext, mCartoonData.markcolor);
			TextView cartoonName = (TextView) convertView.findViewById(R.id.cartoon_name);
			// An empty name leaves whatever text the layout already has.
			if (cartoonName != null && !TextUtils.isEmpty(mCartoonData.contentname)) {
				cartoonName.setText(mCartoonData.contentname);
			}

		}
	}

	/**
	 * Needs mCartoonData to be non-null; the chapter screen receives the comic's icon URL, title,
	 * content id and a fixed type through intent extras, plus its own layout id.
	 */
	private void getLaunchIntentCartoonChapters() {
		String url = UriBuilder.buildPPSUri(mActivity, new BasicNameValuePair[] { new BasicNameValuePair("requestid", "cartoontoc_v1"),
				new BasicNameValuePair("contentid", "" + mCartoonData.contentid) }).toString();
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mActivity, null, url,
				CartoonDetailChapterFactory.class.getName(), null);
		intent.putExtra("ICONURL", mCartoonData.logourl);
		intent.putExtra("isWatchMe", false);
		IntentUtil.setTitleText(intent, mCartoonData.contentname);
		intent.putExtra("contentid", mCartoonData.contentid);
		intent.putExtra("type", 7);
		IntentUtil.setLayoutID(intent, R.layout.act_comic_detail_chapter_list);
		mActivity.startActivity(intent);
	}
}
