package cn.zendarel.miguhui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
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

        share.findViewById(R.id.container1).performClick();
        Intent answer = null;
        for (int i = 0; i < 300 && answer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && WXEntryActivity.class.getName().equals(next.getComponent().getClassName())) {
                answer = next;
            }
        }
        assertNotNull("WeChat did not answer", answer);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", toastText());

        ShadowToast.reset();
        open(home).findViewById(R.id.container3).performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("分享成功", toastText());
    }

    /** The share screen that the share icon of a game's detail opens. */
    private MiguShareActivity open(HomeActivity home) throws Exception {
        ListBrowserActivity detail = GameBrowseTest.loaded(AppHost.open(home,
                server.ppsBaseAddress() + "?requestid=game_info&contentid=ga001"));
        detail.findViewById(R.id.shareicon).performClick();
        return AppHost.follow(detail);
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
