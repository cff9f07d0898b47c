package cn.zendarel.miguhui.wimo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.upnp.MediaRendererStandIn;
import wimo.tx.upnp.impl.ControlPoint;
import wimo.tx.upnp.util.datamodel.UpnpDevice;

/**
 * Screen casting: the control point finds the renderer on this machine and the renderer gets the
 * item to play, then plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpnpCastTest {
    private MediaRendererStandIn tv;
    private UpnpSDKControler controler;

    @Before
    public void start() throws Exception {
        tv = new MediaRendererStandIn("Living room TV", "uuid:tv-1");
        System.setProperty(ControlPoint.SSDP_SETTING, "127.0.0.1:" + tv.start(0));
    }

    @After
    public void stop() {
        if (controler != null) {
            controler.Destroy();
        }
        tv.stop();
        System.clearProperty(ControlPoint.SSDP_SETTING);
    }

    @Test
    public void findsRendererAndCastsTheItem() throws Exception {
        final List<UpnpDevice> found = new CopyOnWriteArrayList<UpnpDevice>();
        controler = UpnpSDKControler.getInstance(RuntimeEnvironment.getApplication());
        controler.initControlPoint();
        controler.RegisterUpnpControlerListener(new Recorder(found));
        controler.initUpnpServer();
        waitFor(found, null);
        assertEquals(1, found.size());
        assertEquals("Living room TV", found.get(0).getProperty("friendlyName"));

        String item = "http://127.0.0.1:18080/video/ep1.mp4";
        controler.setCurrentUDN((String) found.get(0).getProperty("UDN"));
        controler.setCurrentURL(item);
        controler.PlayMedia();
        waitFor(null, "PLAYING");
        assertEquals(item, tv.getCurrentUri());
        assertEquals(UpnpSDKControler.EPlayingState.eStatePlaying, controler.mPlayingState);
    }

    @Test
    public void aRendererThatStopsAnsweringLeavesTheList() throws Exception {
        final List<UpnpDevice> found = new CopyOnWriteArrayList<UpnpDevice>();
        final List<UpnpDevice> gone = new CopyOnWriteArrayList<UpnpDevice>();
        controler = UpnpSDKControler.getInstance(RuntimeEnvironment.getApplication());
        controler.initControlPoint();
        controler.RegisterUpnpControlerListener(new Recorder(found) {
            @Override
            public void deleteDevice(UpnpDevice device) {
                gone.add(device);
            }
        });
        controler.initUpnpServer();
        waitFor(found, null);
        controler.setCurrentUDN((String) found.get(0).getProperty("UDN"));
        controler.setCurrentURL("http://127.0.0.1:18080/video/ep1.mp4");

        tv.stop();
        controler.PlayMedia();
        for (int i = 0; i < 100 && gone.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(1, gone.size());
        assertTrue(found.isEmpty());
    }

    private void waitFor(List<UpnpDevice> devices, String state) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            boolean done = devices != null ? !devices.isEmpty()
                    : state.equals(tv.getTransportState()) && controler.mPlayingState == UpnpSDKControler.EPlayingState.eStatePlaying;
            if (done) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", false);
    }

    private static class Recorder implements UpnpSDKControler.UpnpSDKConrolerListener {
        private final List<UpnpDevice> found;

        Recorder(List<UpnpDevice> found) {
            this.found = found;
        }

        public void setDeviceList(List<UpnpDevice> devicelist) {
            found.clear();
            found.addAll(devicelist);
        }

        public void stopMedia() {
        }

        public void setCurrentVolumn(int value) {
        }

        public void deleteDevice(UpnpDevice device) {
        }

        public void setCurrentTime(String time) {
        }

        public void setDuratonTime(String time) {
        }

        public void setSeekBarProgress(int progress) {
        }

        public void deviceExit() {
        }
    }
}
