package cn.zendarel.miguhui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.zendarel.miguhui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (stubs/start.sh), outside the normal test run (its name matches no test
 * pattern; run with -Dtest=StartApp). Starts the content stand-in server, then the app as Android
 * would: MiguApplication, then the launcher SplashActivity with the link of START_LINK as its
 * "tagurl" extra; follows the activities that start until one stays (home), opens the link from
 * there as a tap on an item with it does and follows what starts; prints the visible texts of the
 * screen that stays and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String link = env("START_LINK", "");
        int port = Integer.parseInt(env("START_PORT", String.valueOf(ContentServer.DEFAULT_PORT)));
        ContentServer server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        port = server.start(port);
        try {
            Application app = RuntimeEnvironment.getApplication();
            if (port != ContentServer.DEFAULT_PORT) {
                // MiguApplication reads its service address from here before the bundled one
                File cfg = new File(app.getFilesDir(), "channel.xml");
                Files.write(cfg.toPath(), ("<config><ppsbaseaddr>" + server.ppsBaseAddress()
                        + "</ppsbaseaddr></config>").getBytes(StandardCharsets.UTF_8));
            }
            Intent intent = new Intent(app, SplashActivity.class);
            if (!link.isEmpty()) {
                intent.putExtra("tagurl", link);
            }
            Activity shown = AppHost.follow(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
            if (!link.isEmpty()) {
                // the app lands on home; the link opens from there, as a tap on an item with it does
                shown = AppHost.open(shown, link);
            }
            settle(shown, Long.parseLong(env("START_WAIT_MS", "8000")));

            List<String> texts = new ArrayList<String>();
            collectTexts(shown.getWindow().getDecorView(), texts);
            File out = new File(env("START_OUT", "target/start"));
            out.mkdirs();
            File shot = new File(out, "screen.png");
            saveShot(shown, shot);
            PrintWriter w = new PrintWriter(new File(out, "screen.txt"), "UTF-8");
            w.println("screen: " + shown.getClass().getName());
            for (String t : texts) {
                w.println(t);
            }
            w.println("picture: " + shot.getAbsolutePath());
            w.close();
            System.out.println(new String(Files.readAllBytes(new File(out, "screen.txt").toPath()),
                    StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        if (v == null) {
            v = System.getProperty(name);
        }
        return v == null ? def : v;
    }

    /** Lets the screen load from the server: runs the main looper until nothing changes or time is up. */
    private static void settle(Activity a, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        int lastCount = -1;
        int stable = 0;
        while (System.currentTimeMillis() < end && stable < 10) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<String>();
            collectTexts(a.getWindow().getDecorView(), texts);
            stable = texts.size() == lastCount && lastCount > 0 ? stable + 1 : 0;
            lastCount = texts.size();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectTexts(g.getChildAt(i), out);
            }
        }
    }

    private static void saveShot(Activity a, File file) throws Exception {
        View v = a.getWindow().getDecorView();
        int w = Math.max(1, v.getWidth());
        int h = Math.max(1, v.getHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        FileOutputStream o = new FileOutputStream(file);
        try {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        } finally {
            o.close();
        }
    }
}
