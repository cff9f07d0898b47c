/*
 * Leaves building the intent entirely to MySongListDataFactory.getIntent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.music.datafactory.MySongListDataFactory;

public class MySongListLauncher extends BrowserLauncher.AbsLauncher
{

	public MySongListLauncher(Context context)
	{
		super(context);
	}

	@Override
	public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
	{
		// Only the context and temporaryParams are passed on, so the caller's extras are never
		// attached to this intent.
		return MySongListDataFactory.getIntent(mContext, temporaryParams);
	}

}
