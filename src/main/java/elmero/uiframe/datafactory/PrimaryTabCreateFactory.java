/*
 * Tab factory for top-bar tabs. Before base creation it picks a layout when the intent has none,
 * using the secondary layout when the host sits inside a TabFrameActivity. It builds each tab
 * indicator from the top-bar tab layout, labelled with the tab's name or, when that is empty, its
 * name resource.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.TabFrameActivity;
import elmero.uiframe.util.IntentUtil;

public abstract class PrimaryTabCreateFactory extends SimpleTabCreateFactory {

    protected PrimaryTabCreateFactory(TabBrowserActivity caller) {
        super(caller);
    }
    
    @Override
    public void onActivityCreate(Bundle savedinstancestate) {

        Intent intent = mCallerActivity.getIntent();
        int layoutId = IntentUtil.getLayoutID(intent);
        // Only a missing or non-positive layout id is replaced; a positive id already in the
        // intent is kept.
        if (layoutId <= 0) {
            Activity parentActivity = mCallerActivity.getParent();
            if( parentActivity != null && parentActivity instanceof TabFrameActivity) {
                layoutId = R.layout.uif_toptab_secondary_activity;
            } else{
                layoutId = R.layout.uif_toptab_activity;
            }
            // The chosen id is written into the intent before super.onActivityCreate runs, so
            // anything reading the layout id from the intent afterwards sees it.
            IntentUtil.setLayoutID(intent, layoutId);
        }
        super.onActivityCreate(savedinstancestate);
    }

    @Override
    protected View createIndicatorView(TabCreateSpec spec, int currentPosition){
        LayoutInflater llInflater = mCallerActivity.getLayoutInflater();
        // Inflated with a null parent, so the view has no parent when it is returned.
        View indicatorView =llInflater.inflate(R.layout.uif_topbar_tab,null);
        TextView title = (TextView) indicatorView.findViewById(R.id.toptab_text);
        try {
            // A non-empty mTabName wins; a null or empty name falls back to the resource id
            // mTabNameRes.
            if(TextUtils.isEmpty(spec.mTabName)){
                title.setText(spec.mTabNameRes);
            }else {
                title.setText(spec.mTabName);
            }
        }catch (Exception e){
            // Failures while setting the title, such as an invalid resource id, are printed, and
            // the indicator is still returned with whatever text it had.
            e.printStackTrace();
        }
        return indicatorView;
    }

}
