/*
 * Fills a single-item cartoon row from one CartoonData. getView inflates the row and updateView
 * binds it. Each update looks up the child views, sets the watch label to a fixed play text and
 * background, fills the logo, name, status and description when present, and installs click
 * listeners. Tapping the watch label builds an Item from the cartoon's fields and starts the order
 * check. Tapping the row opens the cartoon's url in the in-app browser.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class CartoonCategoryDetailItemData extends AbstractListItemData {

	private Activity mCallerActivity;
	private CartoonData cartoonData;
	protected IViewDrawableLoader mBitmapLoader;

	public CartoonCategoryDetailItemData(Activity callerActivity, CartoonData cartoonData,
			IViewDrawableLoader bitmapLoader) {
		mCallerActivity = callerActivity;
		mBitmapLoader = bitmapLoader;
		this.cartoonData = cartoonData;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
		View view = inflater.inflate(R.layout.migu_cartoon_category_carditem_singlevertical,
				parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		// A null view or null data leaves the row untouched.
		if (convertView != null && cartoonData != null) {

			ImageView logo = (ImageView) convertView.findViewById(R.id.logo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView slogan = (TextView) convertView.findViewById(R.id.slogan);
			TextView watch = (TextView) convertView.findViewById(R.id.watch);
			TextView finished = (TextView) convertView.findViewById(R.id.finished);

			watch.setText("播放");
			Utils.setViewBackground(watch,
					mCallerActivity.getResources().getDrawable(R.drawable.play_button_bg_selector));

			if (!TextUtils.isEmpty(cartoonData.logourl)) {
				Utils.displayNetworkImage(logo, mBitmapLoader, R.drawable.default_214_284,
						cartoonData.logourl, null);
			}

			if (!TextUtils.isEmpty(cartoonData.contentname)) {
				name.setText(cartoonData.contentname);
			}

			// Picks one of two status labels, each with its own fixed colour, from the finished
			// flag.
			if (cartoonData.finished) {
				finished.setText("完结"); // 完结
				finished.setTextColor(0xFFFF6229);
			} else {
				finished.setText("连载"); // 连载
				finished.setTextColor(0xFF008C00);
			}

			if (!TextUtils.isEmpty(cartoonData.description)) {
				slogan.setText(cartoonData.description);
			}

			// Only cartoons with an order URL get a watch listener here.
			if (!TextUtils.isEmpty(cartoonData.orderurl)) {
				watch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Maps cartoon fields onto a new Item: url becomes detailurl and logourl
						// becomes iconurl. The other Item fields keep their defaults. This lets
						// the same OrderVerifier call serve both card items and this row.
						Item item = new Item();
						item.contentid = cartoonData.contentid;
						item.orderurl = cartoonData.orderurl;
						item.detailurl = cartoonData.url;
						item.iconurl = cartoonData.logourl;
						OrderVerifier verifier = new OrderVerifier(mCallerActivity);
						verifier.ensureOrder4Playing(0, item, null, getUniComponentInfo());
					}
				});
			}

			// The cartoon's contentname becomes the browser title.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					LaunchUtil util = new LaunchUtil(mCallerActivity);
					Bundle extras = new Bundle();
					IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
					util.launchBrowser(cartoonData.contentname, cartoonData.url, extras, false);
				}
			});
		}
	}
}
