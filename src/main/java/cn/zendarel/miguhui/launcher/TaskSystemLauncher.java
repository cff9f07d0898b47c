/*
 * Opens the task list screen. getLaunchIntent builds the task request address with UriBuilder and
 * points the list activity at it through TaskSystemCreateFactroy. It then adds a layout and the
 * TaskTitleBar title bar.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.tasksystem.factory.TaskSystemCreateFactroy;
import cn.zendarel.miguhui.tasksystem.widget.TaskTitleBar;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.activity.ListBrowserActivity;

public class TaskSystemLauncher extends BrowserLauncher.AbsLauncher {

	public TaskSystemLauncher(Context c) {
		super(c);
	}
	
	@Override
	public Intent getLaunchIntent(String name, String url, Bundle extparams,
			boolean need_logged) {
				
		// The address is built from the single pair requestid=get_task_v1, so the url argument has
		// no effect.
		Uri contentUri =
				UriBuilder.buildPPSUri(mContext, new BasicNameValuePair[]{new BasicNameValuePair("requestid", "get_task_v1")});
		
		
		Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, 
				null, contentUri.toString(), TaskSystemCreateFactroy.class.getName(), null);
		
		IntentUtil.setLayoutID(intent, R.layout.task_system_index_layout);
		// The same string serves as the list address above and as the content url here.
		IntentUtil.setContentUrl(intent, contentUri.toString());		
		IntentUtil.setTitleBarClass(intent, TaskTitleBar.class);
		
		if(extparams != null){
			intent.putExtras(extparams);
		}	
		return intent;
	}
}
