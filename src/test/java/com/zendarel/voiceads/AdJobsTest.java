package com.zendarel.voiceads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendarel.voiceads.core.ApiConfig;
import com.zendarel.voiceads.utils.monitor.AdDownloadManager;

import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zendarel.miguhui.app.AppHost;

import stubs.server.ContentServer;
import stubs.server.PushRequests;

/** Ads job: boot-screen, native and html (banner) ads load from the ad stand-in and report exposure and clicks. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private ContentServer server;
    private Activity activity;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ApiConfig.API_URL = server.ppsBaseAddress() + "?requestid=voiceads";
        ApiConfig.REQ_URL = ApiConfig.API_URL;
        PushRequests.clearReceived();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new ImageView(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T await(Callable<T> c) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = c.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private int reports(final String ev, final String ad) throws Exception {
        Integer n = await(new Callable<Integer>() {
            @Override
            public Integer call() {
                int k = 0;
                for (PushRequests.Received r : PushRequests.received("adreport")) {
                    if (ev.equals(r.fields.get("ev")) && ad.equals(r.fields.get("ad"))) {
                        k++;
                    }
                }
                return k > 0 ? k : null;
            }
        });
        return n == null ? 0 : n;
    }

    static class BootListener implements MIGUBootScreenAdListener {
        MIGUBootScreenAdDataRef data;
        MIGUAdError error;

        @Override
        public void onAdLoaded(MIGUBootScreenAdDataRef adData) {
            data = adData;
        }

        @Override
        public void onAdFailed(MIGUAdError e) {
            error = e;
        }
    }

    @Test
    public void bootScreenAdShowsReportsAndOpensItsPage() throws Exception {
        final BootListener l = new BootListener();
        new MIGUBootScreenAd(activity, "boot_screen", l).loadAd(1);
        await(new Callable<Object>() {
            @Override
            public Object call() {
                return l.data != null ? l.data : l.error;
            }
        });
        assertNull(l.error);
        List<MIGUBootScreenAdDataItemRef> items = l.data.getBootScreenAdDataItems();
        assertEquals(1, items.size());
        MIGUBootScreenAdDataItemRef ad = items.get(0);
        assertEquals("咪咕开屏", ad.getTitle());
        assertTrue(ad.getImage().endsWith("/pic/boot1.png"));

        ad.onExposured(view);
        assertEquals(1, reports("impr", "boot1"));
        ad.onClick(view);
        assertEquals(1, reports("click", "boot1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(opened.getDataString().contains("requestid=miguhui_index_v5"));
    }

    @Test
    public void bootScreenAdIsSkippedWhenTheStandInHasNone() throws Exception {
        final BootListener l = new BootListener();
        new MIGUBootScreenAd(activity, "no_such_unit", l).loadAd(1);
        await(new Callable<Object>() {
            @Override
            public Object call() {
                return l.data != null ? l.data : l.error;
            }
        });
        assertNull(l.data);
        assertEquals(70204, l.error.getErrorCode());
    }

    @Test
    public void nativeAndBannerAdsShowAndReportExposureAndClicks() throws Exception {
        final Object[] got = new Object[2];
        new MIGUNativeAd(activity, "home_native", new MIGUNativeAdListener() {
            @Override
            public void onADLoaded(List<MIGUNativeAdDataRef> ads) {
                got[0] = ads;
            }

            @Override
            public void onAdFailed(MIGUAdError error) {
                got[0] = error;
            }
        }).loadAd(5);
        new MIGUHtmlAd(activity, "home_banner", new MIGUHtmlAdListener() {
            @Override
            public void onAdReceive(MIGUHtmlAdDataRef ad) {
                got[1] = ad;
            }

            @Override
            public void onAdFailed(MIGUAdError error) {
                got[1] = error;
            }
        }).loadAd();
        await(new Callable<Object>() {
            @Override
            public Object call() {
                return got[0] != null && got[1] != null ? got : null;
            }
        });
        @SuppressWarnings("unchecked")
        List<MIGUNativeAdDataRef> natives = (List<MIGUNativeAdDataRef>) got[0];
        assertEquals(2, natives.size());
        MIGUNativeAdDataRef nat = natives.get(1);
        assertEquals("新书上架", nat.getTitle());
        // a click before the ad was seen is not counted
        nat.onClicked(-999, -999, -999, -999, view);
        nat.onExposured(view);
        assertEquals(1, reports("impr", "nat2"));
        nat.onClicked(-999, -999, -999, -999, view);
        assertEquals(1, reports("click", "nat2"));

        MIGUHtmlAdDataRef banner = (MIGUHtmlAdDataRef) got[1];
        assertEquals("home_banner", banner.getAdUnitId());
        banner.reportExposure();
        assertEquals(1, reports("impr", "ban1"));
        banner.reportClick();
        assertEquals(1, reports("click", "ban1"));
    }

    /** The download address of a catalog app, as its info gives it. */
    private String appUrl(String contentid) throws Exception {
        String json = new String(new URL(server.ppsBaseAddress() + "?requestid=game_info&contentid=" + contentid)
                .openStream().readAllBytes(), "UTF-8");
        Matcher m = Pattern.compile("\"downurl\":\"([^\"]+)\"").matcher(json);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void anAdsAppDownloadedAgainReportsItsSuccessAgain() throws Exception {
        String monitor = "{\"url\":\"" + appUrl("ga001") + "\",\"url_download_success\":[\""
                + server.ppsBaseAddress() + "?requestid=adreport&ev=dlok&ad=app1\"]}";
        AdDownloadManager manager = AdDownloadManager.getInstance();
        manager.init(activity);

        manager.startMonitor(monitor);
        final int first = reports("dlok", "app1");
        assertTrue(first > 0);
        // the user clicks the ad again: the finished file is still there from the first time
        manager.startMonitor(monitor);
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                int k = 0;
                for (PushRequests.Received r : PushRequests.received("adreport")) {
                    if ("dlok".equals(r.fields.get("ev"))) {
                        k++;
                    }
                }
                return k > first ? k : null;
            }
        }));
    }

    @Test
    public void anAdsFinishedAppOpensTheInstallerWithAUriItMayRead() throws Exception {
        // Android 7 and later refuse a file URI handed to another app: the installer gets a content URI
        AdDownloadManager manager = AdDownloadManager.getInstance();
        manager.init(activity);
        manager.startMonitor("{\"url\":\"" + appUrl("ga001") + "\"}");
        Intent install = await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity.getApplication()).getNextStartedActivity();
            }
        });
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app's provider knows the downloaded file behind it
        try (Cursor c = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getLong(c.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }
}
