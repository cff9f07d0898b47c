package cn.zendarel.miguhui.appcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.appcenter.itemdata.AppCenterItemData;

import elmero.uiframe.activity.ListBrowserActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** The app centre (appcenter), opened from home, shows each app as the package manager service sees it. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void install(Application app, String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppsReadOpenOrUpdateAndTheOthersDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the catalog serves every app at version 1
        install(app, "com.stub.ga001", 1);
        install(app, "com.stub.ga002", 0);

        ListBrowserActivity page = AppHost.open(AppHost.home(), "miguhui://appcenter?requestid=appcenter_v1");
        Map<String, String> actions = new HashMap<String, String>();
        AppHost.until(() -> {
            for (int i = 0; i < page.getItemCount(); i++) {
                if (page.getItem(i) instanceof AppCenterItemData) {
                    View tile = page.getItem(i).getView(i, null);
                    actions.put(((TextView) tile.findViewById(R.id.name)).getText().toString(),
                            ((TextView) tile.findViewById(R.id.action_tv)).getText().toString());
                }
            }
            return "打开".equals(actions.get("消除乐园"));
        });

        assertEquals("打开", actions.get("消除乐园"));
        assertEquals("更新", actions.get("赛车王"));
        assertEquals("下载", actions.get("便签本"));
    }
}
