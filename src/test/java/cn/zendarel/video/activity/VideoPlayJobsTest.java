package cn.zendarel.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvevik.player.view.MGVRVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.launcher.VideoPlayLauncher;
import cn.zendarel.miguhui.order.OrderResult;
import cn.zendarel.miguhui.util.IntentUtil;
import elmero.video.widget.IVideoView;
import elmero.video.widget.VrVideoView;
import stubs.server.ContentServer;

/** Issue 10, job 3: the player screen (video_play) and its VR mode. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayJobsTest {
    private ContentServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // the stand-in server, channel.xml pointing at it, and the music service bound as the host does
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays what it is told of: each definition's file is a minute
        for (String rate : new String[] {"2", "3", "4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media(rate)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    private String media(String rate) {
        return server.ppsBaseAddress().replace("/t.do", "") + "/video/vi001.wav?ratelevel=" + rate;
    }

    private Intent playIntent(boolean withOrder) {
        Item item = new Item();
        item.contentid = "vi001";
        item.name = "长街";
        item.orderurl = server.ppsBaseAddress()
                + "?requestid=queryorder_v1&contentid=vi001&programid=vi001&type=4";
        Bundle params = new Bundle();
        IntentUtil.setGoodsItem(params, item);
        if (withOrder) {
            OrderResult order = new OrderResult();
            order.resurl = media("3");
            order.ratelevel = 3;
            order.allratelevels = "2;3;4";
            IntentUtil.setOrderResult(params, order, true);
        }
        return new VideoPlayLauncher(app).getLaunchIntent(null, null, params, false);
    }

    private static void waitFor(IVideoView player, boolean playing, int position) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while ((player.isPlaying() != playing || player.getCurrentPosition() < position)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(TextView view, String text) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!text.equals(view.getText().toString()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theItemPlaysPausesSeeksSwitchesDefinitionAndResumesWhereItStopped() throws Exception {
        ActivityController<PlayVideoActivity> screen =
                Robolectric.buildActivity(PlayVideoActivity.class, playIntent(true)).setup();
        PlayVideoActivity activity = screen.get();
        IVideoView player = (IVideoView) activity.findViewById(R.id.mmPlayerSurface);
        waitFor(player, true, 0);
        assertTrue("plays", player.isPlaying());

        activity.findViewById(R.id.mmPlayOrPause).performClick();
        assertFalse("paused", player.isPlaying());
        activity.findViewById(R.id.mmPlayOrPause).performClick();
        activity.findViewById(R.id.fastForwardideo).performClick();
        waitFor(player, true, 15000);
        assertTrue("seeked", player.getCurrentPosition() >= 15000);

        // another definition goes on from the same place
        activity.findViewById(R.id.high_definition_btn).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(2);
        TextView definition = (TextView) activity.findViewById(R.id.high_definition_btn);
        waitFor(definition, "超清");
        waitFor(player, true, 15000);
        assertTrue(player.isPlaying());
        assertTrue("same place", player.getCurrentPosition() >= 15000);
        assertEquals("超清", definition.getText().toString());

        screen.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // opened again, it starts where it stopped
        PlayVideoActivity again = Robolectric.buildActivity(PlayVideoActivity.class, playIntent(false))
                .setup().get();
        IVideoView player2 = (IVideoView) again.findViewById(R.id.mmPlayerSurface);
        waitFor(player2, true, 15000);
        assertTrue(player2.isPlaying());
        assertTrue("resumed", player2.getCurrentPosition() >= 15000);
    }

    @Test
    public void theVrModeSwitchesItsDisplayAndItsDefinition() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayLogicController controller = new VideoPlayLogicController(host);
        controller.setIsVrflag(1);
        View view = controller.createEmbededView(playIntent(true));
        host.setContentView(view);
        controller.start();
        VrVideoView vr = (VrVideoView) view.findViewById(R.id.mmVrPlayerSurface);
        waitFor(vr, true, 0);
        assertEquals(View.VISIBLE, vr.getVisibility());
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_NORMAL, vr.getDisplayMode());

        view.findViewById(R.id.btnVrMode).performClick();
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_GLASS, vr.getDisplayMode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.vrpannel).getVisibility());
        // without a rotation sensor the motion modes are refused and touch stays
        assertEquals(MGVRVideoView.MGVRInteractiveMode.MGVR_TOUCH, vr.getInteractiveMode());

        view.findViewById(R.id.btnVrMode1).performClick();
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_NORMAL, vr.getDisplayMode());

        // a VR video's other definition is ordered straight (videostraight) and plays
        view.findViewById(R.id.high_definition_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        TextView definition = (TextView) view.findViewById(R.id.high_definition_btn);
        waitFor(definition, "超清");
        waitFor(vr, true, 0);
        assertEquals("超清", definition.getText().toString());
        assertTrue(vr.isPlaying());
    }
}
