/*
 * Builds a two-tab text tab bar whose tabs each open a rank video list through a launch intent,
 * and insets the tab widget by 80dp on the left and right.
 */
package cn.zendarel.miguhui.rank.datafactory;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TabWidget;

import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.datafactory.TabCreateSpec;
import elmero.uiframe.datafactory.TextTabCreateFactory;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

@Deprecated
public class VideoRankTabCreateFactory extends TextTabCreateFactory{
	
	protected VideoRankTabCreateFactory(TabBrowserActivity caller) {
		super(caller);
	}

	/**
	 * Creates margin parameters if the widget has none, so the 80dp side insets can still be
	 * applied.
	 */
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
	
		super.onActivityCreate(savedInstanceState);
		
		TabWidget tabWeiget = mCallerActivity.getTabHost().getTabWidget();
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) tabWeiget.getLayoutParams();
		if( param == null ){
			param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		param.setMargins(UIUtil.dip2px(mCallerActivity, 80), 0, UIUtil.dip2px(mCallerActivity, 80), 0);
		tabWeiget.setLayoutParams(param);
	}

	/**
	 * Both tab specs are built from the same launch arguments and differ only in their label text.
	 */
	@Override
	protected TabCreateSpec[] createTabCreateSpec() {
		LaunchUtil lu = new LaunchUtil(mCallerActivity);
		return new TabCreateSpec[] { new TabCreateSpec("热点", -1,
				lu.getLaunchIntent("","miguhui://rank_videolist?requestid=videotoc_v1&parentId=600799993",null,false)),
				new TabCreateSpec("剧场", -1,
						lu.getLaunchIntent("","miguhui://rank_videolist?requestid=videotoc_v1&parentId=600799993",null,false))

		};
	}

}
