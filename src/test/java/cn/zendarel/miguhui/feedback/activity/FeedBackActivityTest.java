package cn.zendarel.miguhui.feedback.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.app.MiguApplication;
import elmero.uiframe.activity.ListBrowserActivity;
import stubs.server.ContentServer;
import stubs.server.Request;

/**
 * Feedback (我的 -> 意见反馈 on home): the questionnaire comes from the feedback server; an empty form can't be sent; a filled
 * one is sent, acknowledged and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private ContentServer server;
    private String nps;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
        nps = "http://127.0.0.1:" + server.port() + "/gamecms/?requestid=npsfeedback&api=";
        MiguApplication.getConfig(RuntimeEnvironment.getApplication()).setNps_base_url(nps);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void emptyFormIsRefusedFilledFormIsAcknowledged() throws Exception {
        // 我的 -> 意见反馈 on home
        ListBrowserActivity minePage = Tap.channel(AppHost.home(), "我的");
        BrowseStandIn.scrollToEnd(minePage.getAbsListView());
        FeedBackActivity a = Tap.tap(minePage, "意见反馈");
        RelativeLayout options = (RelativeLayout) a.findViewById(R.id.rl_first);
        AppHost.until(() -> options.getChildCount() > 0);
        assertTrue("questionnaire not shown", options.getChildCount() > 0);

        TextView submit = (TextView) a.findViewById(R.id.im_submit);
        assertFalse(submit.isClickable());
        ((EditText) a.findViewById(R.id.tv_phone_number)).setText("13800138000");
        assertFalse(submit.isClickable());
        ((EditText) a.findViewById(R.id.tv_opinion)).setText("播放时偶尔卡顿");
        assertTrue(submit.isClickable());

        Tap.click(submit);
        AppHost.until(a::isFinishing);
        assertTrue("not acknowledged", a.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("提交成功，感谢您的反馈！",
                ((TextView) toast.getView().findViewById(R.id.toasttext)).getText().toString());
    }

    @Test
    public void twoTickedOptionsAreSentOneAfterTheOther() throws Exception {
        // the stand-in's questionnaire as it is, and the options of each form sent kept
        String questionnaire = new String(new URL(nps + "questionnaire/queryForApp").openStream().readAllBytes(), "UTF-8");
        List<String> sent = new CopyOnWriteArrayList<String>();
        server.register("npsfeedback", (Request r) -> {
            if (r.param("api", "").equals("questionnaireresult/resultsForApp")) {
                sent.add(r.param("options", ""));
                return "{\"response\":{\"status\":\"0\"}}";
            }
            return questionnaire;
        });
        ListBrowserActivity minePage = Tap.channel(AppHost.home(), "我的");
        BrowseStandIn.scrollToEnd(minePage.getAbsListView());
        FeedBackActivity a = Tap.tap(minePage, "意见反馈");
        Tap.tap(a, "闪退");
        Tap.tap(a, "卡顿");
        ((EditText) a.findViewById(R.id.tv_phone_number)).setText("13800138000");
        Tap.click(a.findViewById(R.id.im_submit));
        AppHost.until(a::isFinishing);
        assertEquals("[1   闪退;2   卡顿;]", sent.toString());
    }
}
