/*
 * Binds one card item to the single-column game layout and routes its clicks. getView inflates the
 * layout and hands it to updateView, which fills the name, mark label and icon. For game or app
 * items it also fills the slogan and the download controls, which GameViewHelper builds from the
 * shared mDownloadProgressData. This updateView replaces the parent's version entirely and never
 * calls super, so it styles the mark border itself instead of using TypeViewHelper. onClick reads
 * the same item at mStartPos that updateView showed.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;
import cn.zendarel.miguhui.widget.TextViewBorder;

import elmero.download.DownloadProgressData;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class SingleColumnGameItem extends SingleColumnItem {

	public SingleColumnGameItem(Activity activity, CardData card,
			IViewDrawableLoader imageLoader, String baseUrl, int startPos,
			AnimationHelper animHelper) {
		super(activity, card, imageLoader, baseUrl, startPos, animHelper);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View rootView = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_game_1, parent, false);
		updateView(rootView, position, parent);
		return rootView;
	}

	@Override
	public int getDefaultIconRid() {
		return R.drawable.img_default_game;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// The row and, further down, the action frame both use this item as click listener, so
		// onClick tells them apart by view id.
		view.setOnClickListener(this);
		view.setOnTouchListener(mAccidentProofClick);
		final ImageView icon = (ImageView) view.findViewById(R.id.icon);
		final TextView name = (TextView) view.findViewById(R.id.name);
		final TextView desc_0 = (TextView) view.findViewById(R.id.slogan);
		final TextViewBorder markTextView = (TextViewBorder) view
				.findViewById(R.id.mark_layout);

		View line = view.findViewById(R.id.ViewLine);
		if (line != null) {
			line.setVisibility(mIsLineVisible ? View.VISIBLE : View.GONE);

		}
		// The item is always taken at mStartPos and the position argument is not used; an
		// mStartPos outside the array throws ArrayIndexOutOfBoundsException.
		final Item item = mCard.items[mStartPos];
		if (!TextUtils.isEmpty(item.name)) {
			name.setVisibility(View.VISIBLE);
			name.setText(item.name);
		} else {
			name.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(item.marktext)) {
			markTextView.setVisibility(View.VISIBLE);
			markTextView.setText(item.marktext);
			// Color.parseColor throws on text it cannot read, so a bad markcolor falls back to the
			// fixed default border. For example, markcolor "ff0000" becomes "#ff0000", while "zz"
			// ends up in the catch.
			try {
				if (!TextUtils.isEmpty(item.markcolor)) {
					markTextView.setBorderColor(Color.parseColor("#"
							+ item.markcolor));
				} else {
					markTextView.setBorderColor(Color.parseColor("#eb005a"));
				}
			} catch (Exception e) {
				markTextView.setBorderColor(Color.parseColor("#eb005a"));
			}
		} else {
			markTextView.setVisibility(View.GONE);
		}

		Utils.displayNetworkImage(icon, mImageLoader, getDefaultIconRid(),
				item.iconurl, mBaseUrl);

		// 游戏的描述
		if (item.type == Item.TYPE_GAME
				|| item.type == Item.TYPE_APP) {

			// Only game and app items reach here; other types leave the slogan and download
			// controls as the layout inflated them.
			if (!TextUtils.isEmpty(item.slogan)) {
				desc_0.setVisibility(View.VISIBLE);
				desc_0.setText(item.slogan);
			} else {
				desc_0.setVisibility(View.INVISIBLE);
			}

			TextView desc_1 = (TextView) view.findViewById(R.id.slogan2);
			RoundRectProgressBar progressBar = (RoundRectProgressBar) view
					.findViewById(R.id.progress);
			FrameLayout layout = (FrameLayout) view
					.findViewById(R.id.action_layout);
			// Created here when the constructor made none, which happens when isApp() was false
			// even though the type is game or app.
			if (mDownloadProgressData == null) {
				mDownloadProgressData = new DownloadProgressData(item.appuid,
						item.version, item.orderurl, item.downurl);
			}
			GameViewHelper.setDownloadView(desc_1, layout, progressBar,
					mDownloadProgressData, item);
			// Clicks on this frame reach the action_layout case in onClick, which downloads for
			// app items and plays otherwise.
			layout.setOnClickListener(this);
			layout.setOnTouchListener(mAccidentProofClick);
		}
	}

	@Override
	public void onClick(View view) {

		Item item = mCard.items[mStartPos];
		switch (view.getId()) {
		case R.id.action_layout:
		case R.id.play:
			if (item.isApp()) {
				DownloadUtils.doDownloadAction(mActivity, view,
						mDownloadProgressData, item);
			} else {
				PlayUtils.doPlayAction(mActivity, mCard, item,
						getUniComponentInfo());
			}
			break;
		default:
			// A tap anywhere else on the row plays music items directly, opens detailurl in the
			// in-app browser when it is a URL, and otherwise does nothing.
			if (item.type == Item.TYPE_MUSIC_ALBUM || item.type == Item.TYPE_MUSIC_SONG) {
				PlayUtils.doPlayAction(mActivity, mCard, item,
						getUniComponentInfo());
			} else if (Utils.isUrlString(item.detailurl)) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle args = new Bundle();
				IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
				launchUtil.launchBrowser(item.name, item.detailurl, args, false);
			}
			break;
		}
	}

}
