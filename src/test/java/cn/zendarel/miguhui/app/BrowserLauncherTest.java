package cn.zendarel.miguhui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.setting.SettingPageDataFactory;
import cn.zendarel.video.datafactory.ScreenGuideCreateFactroy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.LaunchUtil;

/** Job 3: the settings, about, screen guide and copyright links open their screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {

    private static Intent open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        new LaunchUtil(app).launchBrowser("", link, null, false);
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean carries(Intent intent, String value) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return false;
        }
        for (String k : b.keySet()) {
            Object v = b.get(k);
            if (v != null && String.valueOf(v).contains(value)) {
                return true;
            }
        }
        return intent.getDataString() != null && intent.getDataString().contains(value);
    }

    @Test
    public void settingsAboutScreenGuideAndCopyrightOpenTheirScreens() {
        Intent setting = open("miguhui://setting");
        assertEquals(ListBrowserActivity.class.getName(), setting.getComponent().getClassName());
        assertTrue(carries(setting, SettingPageDataFactory.class.getName()));

        Intent guide = open("miguhui://screenguide");
        assertTrue(carries(guide, ScreenGuideCreateFactroy.class.getName()));

        Intent about = open("miguhui://about");
        assertEquals(WapBrowserActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(carries(about, "file:///android_asset/about.html"));

        Intent copyright = open("miguhui://copyright");
        assertTrue(carries(copyright, "file:///android_asset/copyright.html"));
    }
}
