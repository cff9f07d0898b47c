package cn.zendarel.miguhui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zendarel.live.datafactory.LiveDetailDataFactory;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.common.business.CommonDialogBlankActivity;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;

/**
 * The live reminder, from the start: 预约 on the live screen, and two minutes before the programme the reminder's
 * 现在观看 switches the open live screen to it (LiveReminderClosedScreenTest: with the live screen closed it
 * opens the programme's live page; LiveReminderLaterTest: 稍后观看 closes it). The reminder reads the wall clock,
 * so the stand-in begins the programmes to come a little over two minutes after the app asks for them (live.next)
 * and the test waits for it as the user does. Each case has a test class, a process, of its own: one subscription
 * a minute is let, and the app keeps its programmes, its live screen and its screens in statics, which Robolectric
 * keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveReminderTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Home → 正在直播 → 晚间新闻, the live screen: 预约 on 晚间新闻（预告）, told 预约成功 (我知道了); answers the live
     * screen. The app asks for the programmes as it starts; the stand-in begins those to come 2.5 min later.
     */
    static ListBrowserActivity subscribeOnTheLiveScreen(ContentServer server) throws Exception {
        AppHost.logIn();
        server.catalog().setProperty("live.next", "150");
        ListBrowserActivity live = Tap.tap(Tap.tap(AppHost.home(), "正在直播"), "晚间新闻");
        Tap.click(Tap.find(Tap.find(live, "晚间新闻（预告）").getRootView(), "预约"));
        Tap.tap(Tap.until(DialogDelegateActivity.class), Tap.find(dialog(), "我知道了"));
        return live;
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the reminder, which comes two minutes before the programme begins; answers its dialog. */
    static View reminder() throws Exception {
        DialogDelegateActivity shown = null;
        for (int i = 0; i < 4 && shown == null; i++) {
            Tap.follow(() -> Tap.started(CommonDialogBlankActivity.class) != null);
            shown = Tap.started(CommonDialogBlankActivity.class) == null ? null : Tap.until(DialogDelegateActivity.class);
        }
        assertNotNull("no reminder", shown);
        Tap.find(dialog(), "您预约的节目：《晚间新闻（预告）》即将于2分钟后播放，敬请观看");
        return dialog();
    }

    @Test
    public void nowWatchingClosesTheReminderAndSwitchesTheOpenLiveScreenToTheProgramme() throws Exception {
        ListBrowserActivity live = subscribeOnTheLiveScreen(server);
        Tap.click(Tap.find(reminder(), "现在观看"));
        assertTrue(Tap.started(DialogDelegateActivity.class).isFinishing());
        assertEquals(live, AppHost.follow(live));
        // the live screen plays the programme's channel, and is named after it
        assertEquals("新闻频道", ((LiveDetailDataFactory) live.getListDataFactory()).getDetailData().contentname);
    }
}
