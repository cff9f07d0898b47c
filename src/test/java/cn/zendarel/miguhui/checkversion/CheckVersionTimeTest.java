package cn.zendarel.miguhui.checkversion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the home screen offers the upgrade a version check found. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTimeTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static VersionInfo info(int status, String version, String url) {
        VersionInfo v = new VersionInfo();
        v.status = status;
        v.versionname = version;
        v.downloadurl = url;
        v.interval = 1;
        return v;
    }

    private static void prompted(CheckVersionTime t, String version, long when) {
        UpgrateCheckInfo seen = new UpgrateCheckInfo();
        seen.setVersion(version);
        seen.setOpentime(when);
        t.saveCheckVersionPreferences(seen);
    }

    @Test
    public void offersANewerVersionAgainOnlyAfterItsIntervalUnlessForced() {
        CheckVersionTime t = new CheckVersionTime(RuntimeEnvironment.getApplication());
        VersionInfo newer = info(2, "3.1.0.001", "http://127.0.0.1/update.apk");

        assertTrue(t.isDialogUpgrad(newer));
        prompted(t, "3.1.0.001", System.currentTimeMillis());
        assertFalse(t.isDialogUpgrad(newer));
        assertTrue(t.isDialogUpgrad(info(3, "3.1.0.001", "http://127.0.0.1/update.apk")));
        assertTrue(t.isDialogUpgrad(info(2, "3.2.0.001", "http://127.0.0.1/update.apk")));

        prompted(t, "3.1.0.001", System.currentTimeMillis() - 2 * DAY);
        assertTrue(t.isDialogUpgrad(newer));
    }

    @Test
    public void theSameVersionOrNoDownloadIsNeverOffered() {
        CheckVersionTime t = new CheckVersionTime(RuntimeEnvironment.getApplication());
        assertFalse(t.isDialogUpgrad(info(1, "3.0.0.005", "")));
        assertFalse(t.isDialogUpgrad(info(2, "3.1.0.001", "")));
    }
}
