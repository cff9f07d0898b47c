/*
 * Builds the Intent that opens a list browser screen filled by MusicSingerSongListDataFactory,
 * with the caller's temporaryParams and extras attached.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.music.datafactory.MusicSingerSongListDataFactory;

import elmero.uiframe.activity.ListBrowserActivity;

public class MusicSingerSongListLauncher extends BrowserLauncher.AbsLauncher
{
    public MusicSingerSongListLauncher(Context context)
    {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
    {
        // The factory is passed by class name, and startUrl and animMoveLaunch are ignored.
        Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
                MusicSingerSongListDataFactory.class.getName(), null);
        // Extras are optional; with null the intent carries only what getLaunchMeIntent put in it.
        if(extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

}
