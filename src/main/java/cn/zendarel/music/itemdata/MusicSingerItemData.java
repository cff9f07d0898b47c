/*
 * Shows one singer row with a network avatar and the singer's name, and opens the singer's page in
 * the in-app browser when tapped. The constructor stores the info, loader and layout type.
 * updateView binds the views and attaches the click listener, which builds a Bundle carrying this
 * item's component info before launching.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.music.datamodule.MusicSingerInfo;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class MusicSingerItemData extends AbstractListItemData {
	private Activity mCallerActivity;
	private MusicSingerInfo mMusicSingerInfo;
	ViewDrawableLoader mViewDrawableLoader = null;
	int mType = 0;// 布局类型

	public MusicSingerItemData(Activity callActivity,
			MusicSingerInfo musicSingerInfo,
			ViewDrawableLoader mViewDrawableLoader, int type) {
		this.mCallerActivity = callActivity;
		this.mMusicSingerInfo = musicSingerInfo;
		this.mViewDrawableLoader = mViewDrawableLoader;
		this.mType = type;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.act_singer_list_layout_item, parent, false);
		updateView(convertView, position, parent);
		return convertView;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		ImageView logo = (ImageView) convertView
				.findViewById(R.id.categorylogo);
		TextView singername = (TextView) convertView
				.findViewById(R.id.categoryname);
		TextView singerinto = (TextView) convertView
				.findViewById(R.id.categoryintro);
		if (mMusicSingerInfo != null) {
			// logo
			String logourl = mMusicSingerInfo.logourl;
			// The image request is skipped when isMyViewBitmap reports that the view already shows
			// this URL's bitmap, so rebinding a row to the same singer does not reload the image.
			if (logo != null && logourl != null) {
				boolean isMyViewBitmap = ViewDrawableLoader.isMyViewBitmap(
						logo, logourl);
				if (!isMyViewBitmap) {
					Utils.displayNetworkImage(logo, mViewDrawableLoader,
							R.drawable.default_100x100, logourl, null);
				}
			}
			// 歌手
			if (!TextUtils.isEmpty(mMusicSingerInfo.singername)) {
				// Null or empty names fall back to the fixed unknown-singer text in the else
				// branch.
				singername.setText(mMusicSingerInfo.singername + "");
			} else {
				singername.setText("未知歌手");
			}
			// 隐藏介绍
			singerinto.setVisibility(View.GONE);

			// Attached only when info is present, so a row without info does nothing on tap; the
			// listener also checks for null itself.
			convertView.setOnClickListener(ocl);
		}
	}

	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mMusicSingerInfo != null) {
				LaunchUtil launch = new LaunchUtil(mCallerActivity);
				String url = mMusicSingerInfo.url;
				Bundle bundle = new Bundle();
				// Passes this item's component info to the launched page through the bundle; the
				// final false is forwarded to launchBrowser as is.
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launch.launchBrowser(mMusicSingerInfo.singername, url, bundle,
						false);
			}
		}
	};
}
