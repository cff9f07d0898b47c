package cn.zendarel.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ixvevik.player.view.MGVRVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.video.widget.IVideoView;
import elmero.video.widget.VrVideoView;
import stubs.server.ContentServer;

/** The player screen (video_play) and the VR mode of a VR video's detail. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        // the stand-in server, channel.xml pointing at it, and the music service bound as the host does
        server = AppHost.start();
        // Robolectric's MediaPlayer plays what it is told of: each definition's file is a minute
        for (String video : new String[] {"vi001", "vi004"}) {
            for (String rate : new String[] {"2", "3", "4"}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.ppsBaseAddress().replace("/t.do", "")
                        + "/video/" + video + ".wav?ratelevel=" + rate), new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The play button of 长街 on the video channel (home's video tab), as the channel's items carry it. */
    private static PlayVideoActivity play(Activity channel, String pps) throws Exception {
        Item item = new Item();
        item.contentid = "vi001";
        item.name = "长街";
        item.type = 6;
        item.orderurl = pps + "?requestid=queryorder_v1&contentid=vi001&type=4&optype=0";
        PlayUtils.doPlayAction(channel, null, item, null);
        return AppHost.follow(channel);
    }

    private static void waitFor(IVideoView player, boolean playing, int position) throws Exception {
        AppHost.until(() -> player.isPlaying() == playing && player.getCurrentPosition() >= position);
    }

    @Test
    public void theItemPlaysPausesSeeksSwitchesDefinitionAndResumesWhereItStopped() throws Exception {
        Activity channel = Tap.channel(AppHost.home(), "视频");
        PlayVideoActivity activity = play(channel, server.ppsBaseAddress());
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
        AppHost.until(() -> "超清".equals(definition.getText().toString()));
        waitFor(player, true, 15000);
        assertTrue(player.isPlaying());
        assertTrue("same place", player.getCurrentPosition() >= 15000);
        assertEquals("超清", definition.getText().toString());

        // the user leaves the player with its back button
        Tap.tap(activity, activity.findViewById(R.id.playBack));

        // opened again, it starts where it stopped
        IVideoView player2 = (IVideoView) play(channel, server.ppsBaseAddress()).findViewById(R.id.mmPlayerSurface);
        waitFor(player2, true, 15000);
        assertTrue(player2.isPlaying());
        assertTrue("resumed", player2.getCurrentPosition() >= 15000);
    }

    @Test
    public void aVrVideosDetailPlaysItInVrAndSwitchesItsDisplayAndItsDefinition() throws Exception {
        // over WLAN the detail plays at once
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 深海, a VR video, from home's video tab
        ListBrowserActivity page = Tap.tap(Tap.channel(AppHost.home(), "视频"), "深海");
        VrVideoView vr = (VrVideoView) page.findViewById(R.id.mmVrPlayerSurface);
        waitFor(vr, true, 0);
        assertEquals(View.VISIBLE, vr.getVisibility());
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_NORMAL, vr.getDisplayMode());

        page.findViewById(R.id.btnVrMode).performClick();
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_GLASS, vr.getDisplayMode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.vrpannel).getVisibility());
        // without a rotation sensor the motion modes are refused and touch stays
        assertEquals(MGVRVideoView.MGVRInteractiveMode.MGVR_TOUCH, vr.getInteractiveMode());

        page.findViewById(R.id.btnVrMode1).performClick();
        assertEquals(MGVRVideoView.MGVRDisplayMode.MGVR_NORMAL, vr.getDisplayMode());

        // a VR video's other definition is ordered straight (videostraight) and plays
        page.findViewById(R.id.high_definition_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        TextView definition = (TextView) page.findViewById(R.id.high_definition_btn);
        AppHost.until(() -> "超清".equals(definition.getText().toString()));
        waitFor(vr, true, 0);
        assertEquals("超清", definition.getText().toString());
        assertTrue(vr.isPlaying());
    }
}
