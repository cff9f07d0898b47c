/*
 * Shows one ActivityEntry as a list row with an optional network icon and title, and opens the
 * entry's URL in the in-app browser when the row is clicked. getView inflates a fresh row on every
 * call and hands it to updateView, which does all the binding. The drawable loader is created once
 * per item and is used for each icon load.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.loader.ViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.AspLog;

public class ActivityEntryItemData extends AbstractListItemData {

    private static final String TAG = "ActivityEntryListItem";
    private ActivityEntry mActivityEntry;
    private Activity mActivity;
    private ViewDrawableLoader mViewDrawableLoader;

    public ActivityEntryItemData(Activity activity, ActivityEntry activityEntry) {
        mActivity = activity;
        mActivityEntry = activityEntry;
        mViewDrawableLoader = new ViewDrawableLoader(activity);
    }

   

    @Override
    public View getView(int position, ViewGroup parent) {
        AspLog.d(TAG, "getView: " + position);
		// No recycled view is reused here; each call inflates activity_entry_item_layout anew.
		View convertView = View.inflate(mActivity, R.layout.activity_entry_item_layout, null);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
    	LinearLayout llEntry = (LinearLayout)convertView.findViewById(R.id.ll_entry);
        final ImageView iconView = (RecycledImageView) convertView.findViewById(R.id.icon);
        String url = mActivityEntry.iconurl;
        // A null or empty icon URL hides the icon view; otherwise the icon is made visible before
        // the load starts.
        if (!TextUtils.isEmpty(url)) {
            iconView.setVisibility(View.VISIBLE);
            // The default drawable id is stored in the view's tag under defaultRid before the
            // network load is requested.
            iconView.setTag(R.id.defaultRid, getDefaultIconRid());
            Utils.displayNetworkImage(iconView, mViewDrawableLoader,
					-1, url, "");
        } else {
            iconView.setVisibility(View.GONE);
        }
        
        TextView markText = (TextView) convertView.findViewById(R.id.mark_text);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // An empty title is hidden rather than blanked, so the row collapses without it.
        if(!TextUtils.isEmpty(mActivityEntry.title)){
        	title.setText(mActivityEntry.title);
        	title.setVisibility(View.VISIBLE);
        } else {
        	title.setVisibility(View.GONE);
		}
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a null URL is ignored; an empty string still reaches launchBrowser.
                if (mActivityEntry.url != null) {
                    LaunchUtil laucher = new LaunchUtil(mActivity);
                    Bundle args = new Bundle();
                    // The item's component info is copied into the launch arguments for the
                    // browser screen.
                    IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
                    laucher.launchBrowser("", mActivityEntry.url, args, false);
                }
            }
        });
    }
    
    private int getDefaultIconRid() {
        return R.drawable.img_default;
    }
}
