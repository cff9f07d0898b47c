/*
 * Decorates activities that extend TitleBarActivity by painting the title bar view opaque white,
 * 0xFFFFFFFF. Nothing happens when the title bar or its view is null.
 */
package cn.zendarel.miguhui.ui;

import android.app.Activity;
import android.view.View;

import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.baseactivity.TitleDecorator;

public class BlackTitleBarDecorator implements TitleDecorator {

	@Override
	public void setup(Activity activity) {
		if (activity instanceof TitleBarActivity) {
			TitleBarActivity myActivity = (TitleBarActivity) activity;

			ITitleBar tbar = myActivity.getTitleBar();
			if (tbar != null) {
				View v = tbar.getTitleBar();
				if (v != null) {
					v.setBackgroundColor(0xFFFFFFFF);
				}
			}
		}
	}

}
