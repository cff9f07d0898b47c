/*
 * List item that inflates screen_guide_item and shows it as is, binding no data; it always reports
 * itself enabled, so the row can be selected.
 */
package cn.zendarel.video.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;

import elmero.uiframe.item.AbstractListItemData;

public class ScreenGuideListItemData extends AbstractListItemData{
    Activity mActivity;
    public ScreenGuideListItemData(Activity activity)
    {
        mActivity = activity;
    }
    @Override
    public boolean isEnabled() {
        return true;
    }
    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflated without a parent, so the layout root's XML layout params are not applied.
        View v = mActivity.getLayoutInflater().inflate(R.layout.screen_guide_item,null);
        updateView(v, position, parent);
        return v;
    }
    /**
     * Nothing to bind; the inflated layout is shown unchanged.
     */
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        
    }
}
