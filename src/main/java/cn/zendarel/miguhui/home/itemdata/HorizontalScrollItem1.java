/*
 * Builds a home-page card row of up to 15 item tiles inside a horizontally scrolling FlingHSV,
 * sizes each tile from the screen width, and snaps the scroll to tile boundaries when a drag or
 * fling ends. The constructor pairs each app item with a DownloadProgressData in dataHashMap.
 * updateView binds tiles from mCard.items and shows download controls from those records, and
 * handleMyDownloadProgress refreshes the records in place as progress arrives. onFlingEnd and
 * updateView share lastScrollX, so a row that is bound again reopens at the last snapped offset.
 * Clicks resolve the tile index, then start a download, open a browser for a URL detail link, or
 * start the play action.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.FlingHSV;
import cn.zendarel.miguhui.widget.MarkTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class HorizontalScrollItem1 extends AttachListItem implements
        View.OnClickListener, DownloadProgressStdReceiver.DownloadProgressMatcher {

    /**
     * Caps the number of tiles bound. The inflated layout must hold at least this many children,
     * because updateView hides children cnt through MAX_ITEM-1 by index.
     */
    public static final Integer MAX_ITEM = 15;

    /**
     * The number of tiles shown, which is the smaller of the item count and MAX_ITEM, fixed at
     * construction: 20 items give 15, 3 items give 3.
     */
    private int cnt;
    
    /**
     * Tile width in pixels. It is also the unit that onFlingEnd snaps to.
     */
    private int itemWidth;
    
    /**
     * The offset that onFlingEnd last aimed at. updateView applies it so a rebound row keeps its
     * position.
     */
    private int lastScrollX = 0;
    
    /**
     * One params instance shared by every tile whose width needs correcting.
     */
    private LinearLayout.LayoutParams layoutParams;

    /**
     * Holds a record only for items where isApp() is true, so non-app items have no entry here.
     */
    public HashMap<Item, DownloadProgressData> dataHashMap = new HashMap<Item, DownloadProgressData>();

    public HorizontalScrollItem1(Activity activity, CardData data,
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
        
        cnt = data.items.length < MAX_ITEM ? data.items.length : MAX_ITEM;
        
        DisplayMetrics dm = UIUtil.getDisplayMetric(activity);
        // Fewer than five tiles split the full width evenly: 1080 px / 3 gives 360 px each. Five
        // or more tiles get two ninths each: 1080 * 2 / 9 gives 240 px, so four and a half tiles
        // fit on screen and the row scrolls. Multiplying before dividing keeps integer precision.
        if (cnt < 5) {
            itemWidth = dm.widthPixels / cnt;
        } else {
            itemWidth = (dm.widthPixels) * 2 / 9;
        }
        layoutParams = new LinearLayout.LayoutParams(
                itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    }
    
	/**
	 * Walks only the first cnt children of container. It replaces params only where they are
	 * missing or the width differs, and leaves the remaining children as they are.
	 */
	public void setLayoutParams(View container) {
		for (int i = 0; i < cnt; i++) {
		    View itemView = ((ViewGroup) container).getChildAt(i);
		    if (itemView.getLayoutParams() == null
		            || itemView.getLayoutParams()
		                    .width != itemWidth) {
		        itemView.setLayoutParams(layoutParams);
		    }
		}
	}

    @Override
    public View getView(int position, ViewGroup parent) {
        View itemView = mActivity.getLayoutInflater().inflate(
                R.layout.migu_home_item_hsc_1, parent, false);

        View container = itemView.findViewById(R.id.container);
        // Tiles are sized before binding so the first layout pass already uses itemWidth.
        setLayoutParams(container);
		
        updateView(itemView, position, parent);

        return itemView;
    }

    // Snaps the scroll position to the nearest item boundary.
    private void onFlingEnd(View view) {
        int left = view.getScrollX();
        // Rounds the offset to a multiple of itemWidth and moves on to the next tile only when
        // more than a third of the current one has scrolled past. With itemWidth 240, scrollX 330
        // leaves 90, which is above 80, so it snaps to 480. scrollX 300 leaves 60, so it snaps
        // back to 240.
        if (left % itemWidth > itemWidth / 3) {
            left = (left / itemWidth + 1) * itemWidth;
        } else {
            left = (left / itemWidth) * itemWidth;
        }
        ((HorizontalScrollView) view).smoothScrollTo(left, 0);
        // Records the target offset rather than the position reached, since the smooth scroll
        // finishes later.
        lastScrollX = left;
    }

    @Override
    public void updateView(final View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
        // Restore the last snapped scroll position.
        ((HorizontalScrollView)view).setScrollX(lastScrollX);

        // An ACTION_UP with no fling running means the drag ended at rest, so the row snaps now.
        // If a fling is running, onFlingStopped snaps when it ends. Returning false leaves the
        // event to the scroll view so scrolling still works. The cast expects the row root to be a
        // FlingHSV.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && !((FlingHSV) v).isInFling()) {
                    onFlingEnd(v);
                }
                return false;
            }
        });
        ((FlingHSV) view).setOnFlingListener(new FlingHSV.OnFlingListener() {

            @Override
            public void onFlingStopped() {
                onFlingEnd(view);
            }

            @Override
            public void onFlingStarted() {
            }
        });

        View container = view.findViewById(R.id.container);
        
        // Scans for any tile with missing or wrong-width params and calls setLayoutParams only if
        // one is found.
        boolean needLayout = false;
		for (int i = 0; i < cnt; i++) {
		    View itemView = ((ViewGroup) container).getChildAt(i);
		    if (itemView.getLayoutParams() == null
		            || itemView.getLayoutParams()
		                    .width != itemWidth) {
		    	needLayout = true;
		        break;
		    }
		}
		if(needLayout){
			setLayoutParams(container);	
		}

        for (int i = 0; i < cnt; i++) {

            View itemView = ((ViewGroup) container).getChildAt(i);
            itemView.setVisibility(View.VISIBLE);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView sloganView = (TextView) itemView
                    .findViewById(R.id.slogan);
            FrameLayout actionLayout = (FrameLayout) itemView
                    .findViewById(R.id.action_layout);

            // Tile i always shows item i. onClick depends on this mapping through setId(i).
            Item data = mCard.items[i];

            if (!TextUtils.isEmpty(data.name)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(data.name);
            } else {
                // INVISIBLE keeps the name's space so tiles stay aligned, while an empty slogan
                // uses GONE.
                nameView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(data.slogan)) {
                sloganView.setVisibility(View.VISIBLE);
                sloganView.setText(data.slogan);
                TypeViewHelper.setTypeTextColor(sloganView, data.type);
            } else {
                sloganView.setVisibility(View.GONE);
            }

            if (data.isApp()) {
            	// App tiles show a download control bound to their progress record and hide the
            	// slogan. They use 8dp of bottom padding, against 20dp for other tiles.
            	DownloadProgressData pData = dataHashMap.get(data);
                actionLayout.setVisibility(View.VISIBLE);
                GameViewHelper.setDownloadView(actionLayout, pData);
                actionLayout.setOnClickListener(this);
                sloganView.setVisibility(View.GONE);
                itemView.setPadding(itemView.getPaddingLeft(),
                        itemView.getPaddingTop(),
                        itemView.getPaddingRight(),
                        Utils.dip2px(mActivity, 8));
            } else {
                actionLayout.setVisibility(View.GONE);
                itemView.setPadding(itemView.getPaddingLeft(),
                        itemView.getPaddingTop(),
                        itemView.getPaddingRight(),
                        Utils.dip2px(mActivity, 20));
            }
            Utils.displayNetworkImage(iconView, mImageLoader,
                    getDefaultIconRid(), data.iconurl, mBaseUrl);

            // The tile's view id becomes its index, which lets onClick map back into mCard.items.
            itemView.setId(i);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(mAccidentProofClick);

            // refresh the mark text
            MarkTextView mark = (MarkTextView) itemView
                    .findViewById(R.id.mark_layout);
            TypeViewHelper.setMarkTextView(mark, data.marktext,
                    data.markcolor);
        }
        // Spare children are hidden and lose their listeners, so a row with fewer items neither
        // shows nor reacts to leftover tiles.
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
        // A tile's id is its index. The action layout keeps the id R.id.action_layout, so for it
        // the index is the position of its parent tile within the container.
        Integer position = v.getId();
        if (v.getId() == R.id.action_layout) {
            ViewGroup rootLayout = (ViewGroup) v.getParent().getParent();
            position = rootLayout.indexOfChild((ViewGroup) v.getParent());
        }
        
        Item data = mCard.items[position];
        
        // Action-area clicks start the download flow. Tile clicks open detailurl in a browser when
        // it is a URL, and otherwise run the play action.
        if (v.getId() == R.id.action_layout) {
            if (data.isApp()) {
            	DownloadUtils.doDownloadAction(mActivity,dataHashMap.get(data), data);
            }
        } else if (Utils.isUrlString(data.detailurl)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle bundle = new Bundle();
            IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
            launchUtil.launchBrowser(data.name, data.detailurl, bundle, false);
        } else {
            PlayUtils.doPlayAction(mActivity, mCard,
                    mCard.items[position],
                    getUniComponentInfo());
        }

    }

	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData progressData) {
		// Updates every record equal to the incoming data, not just the first. It returns whether
		// any matched so the caller knows this card handled the update.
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
