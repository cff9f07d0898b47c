package cn.zendarel.miguhui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.miguhui.home.HomeActivity;
import elmero.music.core.PlayService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ContentServer;

/** Job 1: the start opens the index, listed from the content stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        Files.write(new File(Environment.getExternalStorageDirectory(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
        // Android binds the app's music service; Robolectric, the host here, is told which binder
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(new Intent()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsDownloadsAndOpensTheIndexListedFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        List<String> services = new ArrayList<String>();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains("elmero.download.DownloadService"));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < 100 && !texts.contains("精品书籍"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            texts.clear();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 720, 5000);
            collect(list, texts);
        }
        assertTrue(texts.toString(), texts.contains("精品书籍"));
        assertTrue(texts.toString(), texts.contains("山海旧事"));
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
