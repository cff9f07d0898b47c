/*
 * Builds the Intent for a list browser screen filled by MusicChannelCreateFractory. It then sets
 * hardware acceleration, a list view recycler and a pull-refresh list layout on that intent
 * through IntentUtil, and returns it.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.channel.datafactory.MusicChannelCreateFractory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.DefaultListViewRecycler;
import elmero.uiframe.activity.ListBrowserActivity;

public class MusicChannelLauncher extends BrowserLauncher.AbsLauncher
{
    public MusicChannelLauncher(Context context)
    {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
    {
        // Only temporaryParams is forwarded from the arguments; the start URL slot is null, and
        // startUrl and animMoveLaunch are ignored.
        Intent intent = ListBrowserActivity.getLaunchMeIntent(this.mContext, null, temporaryParams,
                MusicChannelCreateFractory.class.getName(), null);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        // The IntentUtil settings are applied after the caller's extras have been copied in.
        IntentUtil.setHardwareAccelerate(intent, true);
        // The recycler is passed by class name, not as an instance.
        IntentUtil.setListViewRecycler(intent, DefaultListViewRecycler.class.getName());
        IntentUtil.setLayoutID(intent, R.layout.uif_pullrefresh_listview_layout);
        return intent;
    }

}
