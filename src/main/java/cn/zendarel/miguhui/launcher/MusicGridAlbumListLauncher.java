/*
 * Builds the Intent for a list browser screen filled by MusicCategoryAlbumListDataFactory. It also
 * swaps in the migu_category_music_gridviewlist layout, then copies the caller's extras onto the
 * intent.
 */
package cn.zendarel.miguhui.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.BrowserLauncher;
import cn.zendarel.miguhui.category.datafactory.MusicCategoryAlbumListDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.uiframe.activity.ListBrowserActivity;

public class MusicGridAlbumListLauncher extends BrowserLauncher.AbsLauncher
{
    public MusicGridAlbumListLauncher(Context context)
    {
        super(context);
    }

    @Override
    public Intent getLaunchIntent(String startUrl, String temporaryParams, Bundle extras, boolean animMoveLaunch)
    {
        // Only temporaryParams is forwarded; startUrl and animMoveLaunch are ignored.
        Intent intent = ListBrowserActivity.getLaunchMeIntent(mContext, null, temporaryParams,
                MusicCategoryAlbumListDataFactory.class.getName(), null);
        // This is the same layout that MusicGridSingerTypeListLauncher sets.
        IntentUtil.setLayoutID(intent, R.layout.migu_category_music_gridviewlist);
        // The layout is set before the extras are copied, and a null Bundle skips the copy.
        if(extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

}
