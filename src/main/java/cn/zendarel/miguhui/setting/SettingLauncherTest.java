/*
 * Builds the intent that opens settings in the generic list browser, passing the page factory and
 * item creator by class name and setting the screen title.
 */
package cn.zendarel.miguhui.setting;

import android.app.Activity;
import android.content.Intent;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.IntentUtil;

public class SettingLauncherTest {
    public static Intent getLaunchIntentSetting(Activity activity){
        Intent intent = ListBrowserActivity.getLaunchMeIntentExt(activity, null,null, SettingPageDataFactory.class.getName(), SettingPageDataFactory.MyListItemCreator.class.getName());
        IntentUtil.setTitleText(intent,
                "设置");
        return intent;
    }
}
