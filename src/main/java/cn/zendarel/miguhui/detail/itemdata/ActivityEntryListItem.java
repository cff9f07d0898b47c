/*
 * Shows an ActivityEntry as a text row and opens the entry's URL in the browser when the row is
 * clicked. The mark line comes from a string resource, and the title is rendered as HTML. getView
 * inflates a new row on every call, and updateView binds it.
 */
package cn.zendarel.miguhui.detail.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.AspLog;

public class ActivityEntryListItem extends AbstractListItemData {

    private static final String TAG = "ActivityEntryListItem";
    private ActivityEntry mActivityEntry;
    private Activity mActivity;

    public ActivityEntryListItem(Activity activity, ActivityEntry activityEntry) {
        mActivity = activity;
        mActivityEntry = activityEntry;
    }

   

    @Override
    public View getView(int position, ViewGroup parent) {
        AspLog.d(TAG, "getView: " + position);
		View convertView = View.inflate(mActivity, R.layout.appdetail_activityenter, null);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        TextView markText = (TextView) convertView.findViewById(R.id.mark_text);
        // marktext is substituted into the mark_text format resource rather than shown as it is.
        markText.setText(mActivity.getString(R.string.mark_text, mActivityEntry.marktext));
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // Html.fromHtml turns markup in the title into styled text.
        title.setText(Html.fromHtml(mActivityEntry.title));
       
    
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As in ActivityEntryItemData, only a null URL is skipped, and the item's
                // component info travels in the launch Bundle.
                if (mActivityEntry.url != null) {
                    LaunchUtil laucher = new LaunchUtil(mActivity);
                    Bundle args = new Bundle();
                    IntentUtil.setUniComponentInfo(args, getUniComponentInfo());
                    laucher.launchBrowser("", mActivityEntry.url, args, false);
                }
            }
        });
    }
}
