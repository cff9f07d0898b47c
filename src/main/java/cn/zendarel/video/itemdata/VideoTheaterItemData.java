/*
 * Reuses the hot-video row binding, then rebinds the author field. It shows the Item's author, or
 * hides the field when the author is empty, so the fixed text set by VideoHotItemData is always
 * replaced or hidden.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.widget.ViewCache;

public class VideoTheaterItemData extends VideoHotItemData {
	

	public VideoTheaterItemData(Activity activity, Item videoData,
			IViewDrawableLoader loader) {
		super(activity,videoData, loader);
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		super.updateView(convertView, position, parent);
		// The tag is the ViewCache left by the parent binding, which has just run.
		ViewCache holder = (ViewCache) convertView.getTag();
		if (TextUtils.isEmpty(mVideoData.author)) {
			holder.getTextView(R.id.author).setVisibility(View.GONE);
		} else {
			holder.getTextView(R.id.author).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.author).setText(mVideoData.author);
		}
	}
	
}
