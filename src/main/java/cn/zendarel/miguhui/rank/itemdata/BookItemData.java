/*
 * Binds one book Item into a list row inflated from the shared video item layout. It resizes the
 * cover, swaps in a read icon, and shows the name, author and slogan only when each is non-empty.
 * getView inflates a new row and hands it to updateView, which can also rebind a recycled row.
 * Taps on the read icon and on the whole row both go to onClick. The icon runs an order check
 * before reading, and any other tap opens the book detail page in the in-app browser, passing
 * along the component info from the base class.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.order.OrderVerifier;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class BookItemData extends AbstractListItemData implements View.OnClickListener{
	private Activity mCallerActivity;
	private Item mBookInfo;
	private ViewDrawableLoader mBitmapLoader;
	public BookItemData(Activity callerActivity, Item bookInfo, ViewDrawableLoader loader) {
		this.mCallerActivity = callerActivity;
		this.mBookInfo = bookInfo;
		this.mBitmapLoader = loader;
	}

	@Override
	public View getView(int position, ViewGroup container) {
		View v = LayoutInflater.from(mCallerActivity).inflate(R.layout.migu_video_item, container, false);
		updateView(v, position, container);
		return v;
	}

	@Override
	public void updateView(View v, int position, ViewGroup container) {
		// The cover is forced to 80 dp wide by 106 dp tall, converted to pixels for the current
		// device.
		ImageView logo = (ImageView) v.findViewById(R.id.logo);
		ViewGroup.LayoutParams params = logo.getLayoutParams();
		params.height = UIUtil.dip2px(mCallerActivity, 106);
		params.width = UIUtil.dip2px(mCallerActivity, 80);
		
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView author = (TextView) v.findViewById(R.id.author);
		TextView desc = (TextView) v.findViewById(R.id.desc);
		// The description color is a fixed ARGB value, set again on every bind.
		desc.setTextColor(0xff777777);
		ImageView play = (ImageView) v.findViewById(R.id.play);
		play.setImageResource(R.drawable.book_read);
		play.setOnClickListener(this);
		v.setOnClickListener(this);
		
		// The placeholder and a new load are issued only when the loader says the view is not
		// already tied to this icon url. Rebinding a row for the same book therefore keeps its
		// image and starts no second request.
		if(!ViewDrawableLoader.isMyViewBitmap(logo, mBookInfo.iconurl)) {
			logo.setImageResource(R.drawable.mix3icon_default);
			mBitmapLoader.startImageLoader(logo, mBookInfo.iconurl, null, true);
		}
		
		// Each text view is set both ways, GONE or VISIBLE, because a recycled row may carry the
		// visibility left by a previous book.
		if(TextUtils.isEmpty(mBookInfo.name)) {
			name.setVisibility(View.GONE);
		} else {
			name.setVisibility(View.VISIBLE);
			name.setText(mBookInfo.name);
		}
		
		if(TextUtils.isEmpty(mBookInfo.author)) {
			author.setVisibility(View.GONE);
		} else {
			author.setVisibility(View.VISIBLE);
			author.setText(mBookInfo.author);
		}
		
		if(TextUtils.isEmpty(mBookInfo.slogan)) {
			desc.setVisibility(View.GONE);
		} else {
			desc.setVisibility(View.VISIBLE);
			desc.setText(mBookInfo.slogan);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the view with id play starts the order check. The row itself, also registered in
		// updateView, falls to the else branch.
		if(id == R.id.play) {
			new OrderVerifier(mCallerActivity).ensureOrder4Playing(0, mBookInfo, null, getUniComponentInfo());
		} else {
			LaunchUtil launcher = new LaunchUtil(mCallerActivity);
			Bundle params = new Bundle();
			IntentUtil.setUniComponentInfo(params, getUniComponentInfo());
			String title = mBookInfo == null ? "图书详情" : mBookInfo.name;
			// The detail page is addressed through the app's own miguhui scheme, keyed by the
			// item's contentid.
			launcher.launchBrowser(title, "miguhui://bookdetail?requestid=bookdetail_v1&contentId=" + mBookInfo.contentid, params, false);
		}
	}
}
