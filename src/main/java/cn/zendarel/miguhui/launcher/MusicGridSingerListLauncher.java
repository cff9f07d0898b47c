/*
 * Builds the Intent for an expandable list browser screen filled by
 * MusicCategorySingerListDataFactory. It also sets the migu_category_singer_list layout, then
 * copies the caller's extras onto the intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.music.datafactory.MusicCategorySingerListDataFactory;

import elmero.uiframe.activity.ExpandableListBrowserActivity;

public class MusicGridSingerListLauncher extends BrowserLauncher.AbsLauncher
{
    public MusicGridSingerListLauncher(Context context)
    {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
    {
        // Unlike the other list launchers, this uses ExpandableListBrowserActivity, whose builder
        // takes an extra boolean argument, passed here as false.
        Intent intent = ExpandableListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
                MusicCategorySingerListDataFactory.class.getName(), null, false);
        // The layout is set before the extras are copied in.
        IntentUtil.setLayoutID(intent, R.layout.migu_category_singer_list);
        // A null Bundle simply skips the copy.
        if(extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

}
