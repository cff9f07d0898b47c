package cn.zendarel.miguhui.rank.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TabWidget;

import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.datafactory.TextTabCreateFactory;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

@Deprecated
public class CartoonRankChapterTabCreateFactory extends TextTabCreateFactory {
    protected CartoonRankChapterTabCreateFactory(TabBrowserActivity callerActivity) {
        super(callerActivity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        TabWidget tabWidget = mCallerActivity.getTabHost().getTabWidget();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabWidget.getLayoutParams();
        
        // When the tab strip has no layout params, new full-width, wrap-height margin params are
        // created so that the margins can still be applied.
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int margin = UIUtil.dip2px(mCallerActivity, 50.0F);
        lp.setMargins(margin, 0, margin, 0);
        tabWidget.setLayoutParams(lp); 
    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        Bundle bundle;

        LaunchUtil lu = new LaunchUtil(mCallerActivity);
        bundle = new Bundle();
        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
        Intent intent = lu.getLaunchIntent("", "miguhui://rank_cartoon_type2?requestid=animation_rank", bundle, false);
        intent.putExtra("isCartoon", true);

        Intent intentComic = lu.getLaunchIntent("", "miguhui://rank_cartoon_type1?requestid=comic_rank", null, false);

        // Tab order is fixed: the comic tab (漫画) first, then the animation tab (动画).
        TabCreateSpec[] tabSpecs = new TabCreateSpec[] { new TabCreateSpec("漫画", -1, intentComic),
                new TabCreateSpec("动画", -1, intent) };

        return tabSpecs;
    }
}
