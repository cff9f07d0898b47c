package cn.zendarel.miguhui.pkgmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installed apps as the package manager service sees them, and a newly installed package. */
@RunWith(RobolectricTestRunner.class)
public class PkgMgrServiceTest {
    private static final String PKG = "com.stub.ga001";

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anInstalledPackageIsNoticedAndThenReadsAsOpenOrUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PkgMgrService service = Robolectric.setupService(PkgMgrService.class);
        final IPkgMgrService binder = IPkgMgrService.Stub.asInterface(service.onBind(new Intent()));
        final List<String> updates = new CopyOnWriteArrayList<String>();
        binder.registerPkgStatusUpdateListener(new IPkgStatusUpdateListener.Stub() {
            @Override
            public void onPkgStatusUpdate(String pkgName, String status) {
                updates.add(pkgName + "=" + status);
            }
        });
        idleUntil(() -> !"未知".equals(binder.getAppStatus(PKG, 1, null)));
        assertEquals("下载", binder.getAppStatus(PKG, 1, null));

        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        idleUntil(() -> updates.contains(PKG + "=打开"));

        assertTrue(updates.toString(), updates.contains(PKG + "=打开"));
        assertEquals("打开", binder.getAppStatus(PKG, 1, null));
        assertEquals("更新", binder.getAppStatus(PKG, 2, null));
    }
}
