/*
 * Starts the reading screen for a chapter from an activity.
 */
package cn.zendarel.reader;

import android.app.Activity;
import android.content.Intent;

import cn.zendarel.reader.datamodule.ReadChapter;

/**
 * 启动activity管理类
 */
public class LaunchActivityManager {

	/**
	 * 工具类方法,通过传进来的activity引用和章节信息启动阅读界面
	 */
    public static void launchReadPlugin(Activity activity, ReadChapter chapter)
    {
    	Intent intent = ReadActivity.startMe(activity, chapter);
    	// CLEAR_TOP with NEW_TASK brings an existing reading screen forward instead of stacking
    	// another.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
    	activity.startActivity(intent);
    }

}
