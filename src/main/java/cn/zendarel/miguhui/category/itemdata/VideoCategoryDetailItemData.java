/*
 * Shows a grid of videos built from VideoData records, each cell having a logo, name, slogan and
 * play button, with the corner mark hidden. The constructor keeps the non-null records. Every
 * updateView wraps each record in a VideoItemData and attaches a fresh
 * AbstractListItemBaseAdapter. A play tap converts the record into an Item and passes it to
 * PlayUtils.doPlayAction. Taps on the logo or name open the record's url through one shared
 * listener.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.video.db.VideoData;

public class VideoCategoryDetailItemData extends AbstractListItemData {

	private Activity mCallerActivity;
	protected IViewDrawableLoader mBitmapLoader;
	private List<AbstractListItemData> mItemsDataList = null;
	private List<VideoData> mItemList;

	public VideoCategoryDetailItemData(Activity activity,
			VideoData[] videoDataList, IViewDrawableLoader bitmapLoader) {
		mCallerActivity = activity;
		mBitmapLoader = bitmapLoader;
		mItemList = new ArrayList<VideoData>();
		// The array must be non-null, and null entries are skipped, so the grid shows only real
		// records.
		for (VideoData videoData : videoDataList) {
			if (videoData != null) {
				mItemList.add(videoData);
			}
		}

	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mCallerActivity).inflate(
				R.layout.migu_video_category_detail, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		GridView grid = (GridView) view
				.findViewById(R.id.video_category_detail_gridview);
		if (grid != null) {
			// A new wrapper list and adapter are built on every call, so the grid reflects
			// mItemList at bind time.
			mItemsDataList = new ArrayList<AbstractListItemData>();
			for (VideoData videoData : mItemList) {
				mItemsDataList.add(new VideoItemData(videoData));
			}
			grid.setAdapter(new AbstractListItemBaseAdapter(mItemsDataList));
		}
	}

	/*
	 * 单体视频
	 */
	private class VideoItemData extends AbstractListItemData {
		private VideoData mVideodata;

		public VideoItemData(VideoData videodata) {
			mVideodata = videodata;
		}

		@Override
		public View getView(int position, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(mCallerActivity);
			View view = layoutInflater.inflate(
					R.layout.migu_video_category_card_item, parent, false);
			updateView(view, position, parent);
			return view;
		}

		@Override
		public void updateView(View view, int position, ViewGroup parent) {
			ImageView logo = (ImageView) view.findViewById(R.id.video_logo);
			TextView type = (TextView) view.findViewById(R.id.video_type);
			TextView name = (TextView) view.findViewById(R.id.video_name);
			TextView slogan = (TextView) view.findViewById(R.id.video_slogan);
			TextView play = (TextView) view.findViewById(R.id.video_play);
			// This reuses the card cell layout, so its corner-mark view is always hidden here.
			if (type != null) {
				type.setVisibility(View.GONE);
			}
			if (mVideodata != null) {
				// The play button is wired only when orderurl is non-empty.
				if (play != null && !TextUtils.isEmpty(mVideodata.orderurl)) {
					play.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Builds an Item from the record's fields, with a fixed type of 6, so
							// the play path receives the same model used by the card grid.
							Item item = new Item();
							item.contentid = mVideodata.contentid;
							item.name = mVideodata.contentname;
							item.detailurl = mVideodata.url;
							item.orderurl = mVideodata.orderurl;
							item.type = 6;
							item.iconurl = mVideodata.logourl;
							item.slogan = mVideodata.slogan;
							// Passes null as the second argument along with this item's component
							// info.
							PlayUtils.doPlayAction(mCallerActivity, null, item,
									getUniComponentInfo());
						}
					});
				}
				if (logo != null) {
					if (!TextUtils.isEmpty(mVideodata.logourl)) {
						Utils.displayNetworkImage(logo, mBitmapLoader,
								R.drawable.banner_default, mVideodata.logourl,
								null);
					}
					// The logo and the name share one listener that opens the detail page.
					logo.setOnClickListener(mIntoDetailListener);
				}
				if (name != null) {
					if (!TextUtils.isEmpty(mVideodata.contentname)) {
						name.setText(mVideodata.contentname);
					}
					name.setOnClickListener(mIntoDetailListener);
				}
				if (slogan != null && !TextUtils.isEmpty(mVideodata.slogan)) {
					slogan.setText(mVideodata.slogan);
				}
			}
		}

		/**
		 * One listener per wrapper, created with it, that reads mVideodata at tap time and
		 * launches with false as the last argument.
		 */
		private View.OnClickListener mIntoDetailListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideodata != null) {

					LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
					Bundle bundle = new Bundle();
					IntentUtil.setUniComponentInfo(bundle,
							getUniComponentInfo());
					launchUtil.launchBrowser(mVideodata.contentname,
							mVideodata.url, bundle, false);

				}
			}
		};
	}
}
