package cn.zendarel.miguhui.category.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TabWidget;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.datafactory.TextTabCreateFactory;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class MusicCategoryTabCreateFactory extends TextTabCreateFactory{

	protected MusicCategoryTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		TabWidget widget =  mCallerActivity.getTabHost().getTabWidget();
		// When the tab widget has no layout params yet, new full-width, wrap-height params are
		// created, so the margins can still be applied.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) widget.getLayoutParams();
        if (param == null) {
            param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only the left and right margins are set, both to 50 dp in pixels, and the top and bottom
        // stay 0.
        param.setMargins(UIUtil.dip2px(mCallerActivity, 50.0F), 0, UIUtil.dip2px(mCallerActivity, 50.0F), 0);
        widget.setLayoutParams(param);
	}

	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		// Both tab intents come from the same launcher and differ only in their URL and request
		// id.
		LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
		Intent singerType = launchUtil.getLaunchIntent("", "miguhui://music_singer?requestid=music_singer", null, false);
		Intent albumType = launchUtil.getLaunchIntent("", "miguhui://albumlist?requestid=music_sort_component", null, false);
		TabCreateSpec singerTypeTab = new TabCreateSpec("歌手",-1,singerType);
		TabCreateSpec albumTypeTab = new TabCreateSpec("专辑",-1,albumType);
		// The array order sets the tab order.
		return new TabCreateSpec[] {singerTypeTab,albumTypeTab};
	}
}
