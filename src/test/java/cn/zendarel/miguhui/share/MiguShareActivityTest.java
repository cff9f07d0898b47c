package cn.zendarel.miguhui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.detail.GameBrowseTest;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.wxapi.WXEntryActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * Sharing (the share icon of a game's detail, opened from home): the share screen offers its targets; a
 * share to WeChat or QQ goes to that app (its stand-in) with the content's share info, and the app shows
 * the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class MiguShareActivityTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void sharesToWeChatAndQQAndShowsTheirAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppHost.home();
        MiguShareActivity share = open(home);
        for (int id : new int[]{R.id.container1, R.id.container2, R.id.container3, R.id.container4}) {
            assertEquals(View.VISIBLE, share.findViewById(id).getVisibility());
        }

        Tap.click(share.findViewById(R.id.container1));
        // WeChat answers the app's WXEntryActivity
        Tap.until(WXEntryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", toastText());

        ShadowToast.reset();
        MiguShareActivity again = open(home);
        Tap.click(again.findViewById(R.id.container3));
        AppHost.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("分享成功", toastText());
    }

    /** The share screen that the share icon of a game's detail opens. */
    private MiguShareActivity open(HomeActivity home) throws Exception {
        ListBrowserActivity detail = GameBrowseTest.loaded(AppHost.open(home,
                server.ppsBaseAddress() + "?requestid=game_info&contentid=ga001"));
        return Tap.tap(detail, detail.findViewById(R.id.shareicon));
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView() == null ? null : t.getView().findViewById(R.id.toasttext);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
