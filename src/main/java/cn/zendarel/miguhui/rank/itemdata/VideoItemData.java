/*
 * Adapts a stored VideoData record to the shared video row of AbstractVideoItemData.
 * super.updateView runs first and must leave a ViewCache as the view's tag, which this class reads
 * to show or hide the name, actor and description texts. getLogoUrl hands the record's logo URL to
 * the base class. getPlayItem converts the record into a fresh Item whose detail URL points at the
 * in-app video detail page for the record's content and program ids.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.video.itemdata.AbstractVideoItemData;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.widget.ViewCache;
import elmero.video.db.VideoData;

public class VideoItemData extends AbstractVideoItemData implements View.OnClickListener {

	private VideoData mVideoData;
	public VideoItemData(Activity callActivity, VideoData videoData, IViewDrawableLoader bitmapLoader) {
		super(callActivity, bitmapLoader);
		mVideoData = videoData;
	}

	@Override
	protected String getLogoUrl() {
		return mVideoData.logourl;
	}

	@Override
	public void updateView(View view, int positionInAdapter,
			ViewGroup parentView) {
		super.updateView(view, positionInAdapter, parentView);
		// The tag must already be a ViewCache once super.updateView returns, or this cast fails;
		// the super call therefore has to stay first.
		ViewCache viewCache = (ViewCache) view.getTag();
		if (TextUtils.isEmpty(mVideoData.contentname)) {
			viewCache.getTextView(R.id.name).setVisibility(View.GONE);
		} else {
			viewCache.getTextView(R.id.name).setText(mVideoData.contentname);
			viewCache.getTextView(R.id.name).setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(mVideoData.actor)) {
			viewCache.getTextView(R.id.author).setVisibility(View.GONE);
		} else {
			viewCache.getTextView(R.id.author).setVisibility(View.VISIBLE);
			viewCache.getTextView(R.id.author).setText(mVideoData.actor);
		}
		
		if (TextUtils.isEmpty(mVideoData.description)) {
			viewCache.getTextView(R.id.desc).setVisibility(View.GONE);
		} else {
			viewCache.getTextView(R.id.desc).setVisibility(View.VISIBLE);
			viewCache.getTextView(R.id.desc).setText(mVideoData.description);
		}
	}
	
	@Override
	public Item getPlayItem() {
        Item data = new Item();
        // A type of 0 is not copied, so the new Item keeps its default type.
        if (mVideoData != null && mVideoData.type != 0) {
            data.type = mVideoData.type;
        }
   
        data.name = mVideoData.contentname;
        data.contentid = mVideoData.contentid;
        data.orderurl = mVideoData.orderurl;
        // The URL carries contentid and programid as query parameters and always ends with type=0,
        // whatever type was copied above.
        data.detailurl = "miguhui://videodetail?requestid=videodetail"
        		+ "&contentid="
        		+ mVideoData.contentid
        		+ "&programid="
        		+ mVideoData.programid
        		+ "&type=0";
        return data;
	}
}
