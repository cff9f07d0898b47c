/*
 * Builds a banner card with a background image and a horizontally scrolling FlingHSV of up to 15
 * fixed-width tiles. When scrolling ends, it snaps the scroll so a tile boundary lines up with a
 * point measured back from the screen's right edge. App items get a DownloadProgressData record at
 * construction. updateView binds that record to the tile's action area, and
 * handleMyDownloadProgress updates it. lastScrollX carries the snapped offset into the next
 * updateView. Tile clicks open detailurl in a browser, and action-area clicks download apps or
 * play other items.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.FlingHSV;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class HorizontalScrollItem2 extends AttachListItem
		implements View.OnClickListener, DownloadProgressStdReceiver.DownloadProgressMatcher {

	public static final Integer MAX_ITEM = 15;

	private int screenWidth;
	
	/**
	 * Subtracted from the screen width in onFlingEnd to get the point that tile boundaries snap
	 * to.
	 */
	private int leftGap;

	/**
	 * Fixed at 74dp, unlike the width-derived tiles of the other row; it is the snap unit.
	 */
	private int itemWidth;

	private int lastScrollX = 0;

	 public HashMap<Item, DownloadProgressData> dataHashMap = new HashMap<Item, DownloadProgressData>();

	public HorizontalScrollItem2(Activity activity, CardData data,
			IViewDrawableLoader mDrawableLoader, String baseUrl,
			AnimationHelper animationHelper) {
		super(activity, data, mDrawableLoader, baseUrl, 0, animationHelper);
		
        for (int i = 0; i < data.items.length; i++) {
            Item mItem = data.items[i];
            if (mItem.isApp()) {
                DownloadProgressData mDownloadProgressData = new DownloadProgressData(mItem.appuid, mItem.version,
                        mItem.orderurl, mItem.downurl);
                dataHashMap.put(mItem, mDownloadProgressData);
            }
        }
		
		itemWidth = UIUtil.dip2px(activity, 74);
		
		leftGap = UIUtil.dip2px(activity, 24+96);
		
		screenWidth = UIUtil.getDisplayMetric(activity).widthPixels;
	}

	/**
	 * Gives the view full screen width and a height of one third of that, so 1080 px gives 1080 x
	 * 360. The view must already have LayoutParams, because their fields are written directly.
	 */
	public void  setLayoutParams(View view) {
		DisplayMetrics dm = UIUtil.getDisplayMetric(mActivity);
		int height = (int) (dm.widthPixels / 3f);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		lp.width = dm.widthPixels;
		view.setLayoutParams(lp);
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View itemView = mActivity.getLayoutInflater().inflate(
				R.layout.migu_home_item_hsc_2, parent, false);
	
		updateView(itemView, position, parent);

		return itemView;
	}

	// Snaps the scroll position so that item boundaries align with the visible right edge.
	private void onFlingEnd(View view) {
		int scrollX = view.getScrollX();
		// Converts the scroll offset into the content position of the snap point. At 3x density
		// itemWidth is 222 and leftGap is 360, so with a 1080 px screen and scrollX 100 the point
		// is 820. Its remainder 154 is above 74, so the row scrolls forward 68 to 168, where the
		// point falls on 888, which is 4 * 222. A remainder of 74 or less is scrolled back
		// instead.
		int left = scrollX + screenWidth - leftGap;
		if (left % itemWidth > itemWidth / 3) {
			left = scrollX + (itemWidth - left % itemWidth);
		} else {
			left = scrollX - left % itemWidth;
		}
		((HorizontalScrollView) view).smoothScrollTo(left, 0);
		lastScrollX = left;
	}
    
	@Override
	public void updateView(final View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        Utils.displayNetworkImage((ImageView) view.findViewById(R.id.bg),
                mImageLoader, R.drawable.banner_default, mCard.bgpicurl,
                mBaseUrl);

        final FlingHSV flingHSV = (FlingHSV) view.findViewById(R.id.hsv);
        // Restore the last snapped scroll position.
        flingHSV.setScrollX(lastScrollX);

        flingHSV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !flingHSV.isInFling()) {
					onFlingEnd(flingHSV);
				}
				return false;
			}
		});
        flingHSV.setOnFlingListener(new FlingHSV.OnFlingListener() {

			@Override
			public void onFlingStopped() {
				onFlingEnd(flingHSV);
			}

			@Override
			public void onFlingStarted() {
			}
		});

		View container = view.findViewById(R.id.container);

		// Recomputed on every bind from the current mCard rather than cached.
		int cnt = 0;
		if (mCard.items.length < MAX_ITEM) {
			cnt = mCard.items.length;
		} else {
			cnt = MAX_ITEM;
		}
		for (int i = 0; i < cnt; i++) {
			View itemView = ((ViewGroup) container).getChildAt(i);

			itemView.setVisibility(View.VISIBLE);

			ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
			TextView nameView = (TextView) itemView.findViewById(R.id.name);
			FrameLayout actionLayout = (FrameLayout) itemView
					.findViewById(R.id.action_layout);

			Item data = mCard.items[i];

			if (!TextUtils.isEmpty(data.name)) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(data.name);
			} else {
				nameView.setVisibility(View.INVISIBLE);
			}

			// App items bind their progress record. Other items get an action view chosen by type,
			// and both kinds receive this click listener.
			if (data.isApp()) {
                DownloadProgressData pData = dataHashMap.get(data);
                GameViewHelper.setDownloadView(actionLayout, pData);
			} else {
				TypeViewHelper.setActionView(data.type, actionLayout);
			}
			actionLayout.setOnClickListener(this);
			Utils.displayNetworkImage(iconView, mImageLoader,
					getDefaultIconRid(), data.iconurl, mBaseUrl);

			// The tile's id is its index, which onClick uses to pick the item.
			itemView.setId(i);
			itemView.setOnClickListener(this);
			itemView.setOnTouchListener(mAccidentProofClick);
		}
		// Hides spare children and clears their listeners so they stay inert.
		for (int i = cnt; i < MAX_ITEM; i++) {
			View itemView = ((ViewGroup) container).getChildAt(i);
			itemView.setVisibility(View.GONE);
			itemView.setOnClickListener(null);
			itemView.setOnTouchListener(null);
		
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	@Override
	public void onClick(View v) {
		Integer position = 0;
		// Action-area clicks find the index from the parent tile's position in the container. Tile
		// clicks use the id set in updateView.
		if (v.getId() == R.id.action_layout) {
			ViewGroup rootLayout = (ViewGroup) v.getParent().getParent();
			position = rootLayout.indexOfChild((ViewGroup) v.getParent());
		}else{
			position =v.getId();
		}

		Item data = mCard.items[position];

		// In the action area, apps download and other items play. A tile click does something only
		// when detailurl is a URL.
		if (v.getId() == R.id.action_layout) {
			if (data.isApp()) {
				DownloadUtils.doDownloadAction(mActivity,dataHashMap.get(data), data);
            }else{
           	    PlayUtils.doPlayAction(mActivity, mCard,
						 mCard.items[position],
						 getUniComponentInfo());
            }
        } else if (Utils.isUrlString(data.detailurl)) {
			LaunchUtil launchUtil = new LaunchUtil(mActivity);
			Bundle bundle = new Bundle();
			IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
			// Passes an empty title, unlike the other row, which passes the item name.
			launchUtil.launchBrowser("", data.detailurl, bundle, false);

		}
	}

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
		// Marks every matching record updated and reports whether any matched.
		boolean find = false;
		Iterator<Map.Entry<Item, DownloadProgressData>> it = dataHashMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Item, DownloadProgressData> entry = it.next();
			if (entry.getValue().equals(progressData))
			  {
				entry.getValue().updateFrom(progressData);
				find = true;
			  }
		}
		return find;
	}

}
