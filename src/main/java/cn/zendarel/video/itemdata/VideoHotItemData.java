/*
 * Binds an Item to a video row. AbstractVideoItemData supplies the row and its base binding, and
 * super.updateView runs first. The code then reads a ViewCache from the view's tag, so it relies
 * on the parent having set that tag. The name and slogan are hidden when empty, and the author
 * field gets fixed text. The logo URL and the play item both come from the same Item.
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

public class VideoHotItemData extends AbstractVideoItemData {

	protected Item  mVideoData;

	public VideoHotItemData(Activity activity, Item videoData,IViewDrawableLoader loader) {
		super(activity, loader);
		mVideoData = videoData;
	}

	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		super.updateView(convertView, position, parent);
		ViewCache holder = (ViewCache) convertView.getTag();
		
		if(TextUtils.isEmpty(mVideoData.name)){
			holder.getTextView(R.id.name).setVisibility(View.GONE);
		}else{
			holder.getTextView(R.id.name).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.name).setText(mVideoData.name);
		}
		// Fixed text; VideoTheaterItemData overwrites this field with the item's author.
		holder.getTextView(R.id.author).setText("02:03");
		if(TextUtils.isEmpty(mVideoData.slogan)){
			holder.getTextView(R.id.desc).setVisibility(View.GONE);
		}else{
			holder.getTextView(R.id.desc).setVisibility(View.VISIBLE);
			holder.getTextView(R.id.desc).setText(mVideoData.slogan);
		}
	}

	@Override
	protected String getLogoUrl() {
		return mVideoData.iconurl;
	}
	
	/**
	 * Returns the row's own Item, so changes the caller makes to it also reach this row.
	 */
	@Override
	public Item getPlayItem() {
		mVideoData.detailurl=mVideoData.detailurl;
		return mVideoData;
	}

}
