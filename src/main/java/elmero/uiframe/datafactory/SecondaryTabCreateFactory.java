package elmero.uiframe.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.util.IntentUtil;

/**
 * The tabs of a second level, under a primary tab bar: the secondary top-tab layout and its
 * lighter tab indicators.
 */
public abstract class SecondaryTabCreateFactory extends SimpleTabCreateFactory {

    protected SecondaryTabCreateFactory(TabBrowserActivity caller) {
        super(caller);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        Intent intent = mCallerActivity.getIntent();
        if (IntentUtil.getLayoutID(intent) <= 0) {
            IntentUtil.setLayoutID(intent, R.layout.uif_toptab_secondary_activity);
        }
        super.onActivityCreate(savedInstanceState);
    }

    @Override
    protected View createIndicatorView(TabCreateSpec spec, int currentPosition) {
        View indicatorView = mCallerActivity.getLayoutInflater().inflate(R.layout.uif_topbar_tab, null);
        indicatorView.setBackgroundResource(R.drawable.uif_selector_topbar_secondary_tab);
        TextView title = (TextView) indicatorView.findViewById(R.id.toptab_text);
        if (TextUtils.isEmpty(spec.mTabName)) {
            title.setText(spec.mTabNameRes);
        } else {
            title.setText(spec.mTabName);
        }
        return indicatorView;
    }
}
