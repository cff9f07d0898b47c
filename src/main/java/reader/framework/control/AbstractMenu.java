/*
 * Base for the reader's custom menu bar: the constructor keeps the activity and finds its content
 * layout, subclasses build, show and hide the bar, and the other hooks do nothing or return null
 * or false unless overridden.
 */
package reader.framework.control;

import android.app.Activity;
import android.widget.RelativeLayout;

import cn.zendarel.reader.R;

import elmero.proguard.IProguard;

public abstract class AbstractMenu implements IProguard.ProtectConstructs {

	protected Activity mActivity = null;
	protected RelativeLayout mContentView = null;

	public AbstractMenu(Activity activity) {
		mActivity = activity;
		// The activity's layout must already be set, or findViewById yields null here.
		mContentView = (RelativeLayout) mActivity
				.findViewById(R.id.contentview);
	}

	/**
	 *构建自定义的menu
	 */
	public abstract void generateMenuBar();
	/**
	 *显示自定义的menu
	 */
	public abstract void showMenuBar();
	/**
	 *隐藏自定义的menu
	 */
	public abstract void hideMenuBar() ;

	/**
	 * 显示进度
	 */
	public void showPageProgress() {
		;
	}

	/**
	 * 返回ContentView对应的类名
	 * @return 默认返回null，子类可自定义
	 */
	public String getPrefContentViewClassName() {
		return null;
	}

	/**
	 * 是否自动调节亮度
	 * @return 默认返回false
	 */
	public boolean getIsAutoLight() {
		return false;
	}

	/**
	 * 显示章节名
	 * @param name 章节名称
	 */
	public void showChapterName(String name) {
		;
	}
}
