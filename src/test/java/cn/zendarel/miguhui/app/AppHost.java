package cn.zendarel.miguhui.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.splash.SplashActivity;

import elmero.music.core.PlayService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import elmero.uiframe.util.LaunchUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ContentServer;

/**
 * What Android and the phone give the app in a test: the content stand-in server on a free port, named in
 * the app's channel.xml, the binding of the music service that the host makes, the start through home and
 * the platform's own activity groups and tabs.
 */
public final class AppHost {
    /** The screens that follow started since home, with what runs their lifecycle (Tap.back ends one). */
    static final Map<Activity, ActivityController<? extends Activity>> STARTED =
            new LinkedHashMap<Activity, ActivityController<? extends Activity>>();

    private AppHost() {
    }

    /** Starts the stand-in server (stop it in @After), points the app at it and binds the music service. */
    public static ContentServer start() throws IOException {
        ContentServer server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        Files.write(new File(Environment.getExternalStorageDirectory(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
        bindMusicService();
        return server;
    }

    /** The user logged in, as the sign-in leaves the app's token; answers the app. */
    public static MiguApplication logIn() {
        MiguApplication app = (MiguApplication) RuntimeEnvironment.getApplication();
        TokenInfo token = MiguApplication.getTokenInfo(app);
        token.mLoginState = TokenInfo.LoggedSucc;
        token.msisdn = "13800138000";
        token.passid = "p1";
        token.mToken = "t1";
        // a password log-in: the account has a password of its own and no nickname yet
        token.implicit = 0;
        token.nickname = "";
        return app;
    }

    /** Android binds the app's music service; Robolectric, the host here, is told which binder. */
    public static void bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(new Intent()));
    }

    /**
     * Starts the app as a user does: the launcher SplashActivity, then the home screen it opens, which
     * stays; answers home once it lists the stand-in's index.
     */
    public static HomeActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        STARTED.clear();
        Activity home = follow(Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get());
        until(() -> ((HomeActivity) home).getItemCount() > 0);
        return (HomeActivity) home;
    }

    /** Opens the link from the screen as a tap on an item with that link does; answers the screen that stays. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, String link) throws Exception {
        new LaunchUtil(from).launchBrowser("", link, null, false);
        return (T) follow(from);
    }

    /**
     * Starts, as Android does, each screen that the last one started, until one starts none; answers the
     * last that isn't finishing, from if none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Activity shown = from;
        for (int i = 0; i < 10; i++) {
            Activity started = startNext();
            if (started == null) {
                break;
            }
            if (!started.isFinishing()) {
                shown = started;
            }
        }
        return (T) shown;
    }

    /**
     * Starts, as Android does, the next screen that the app started, the top one holding the window focus as on
     * a phone; answers it, or null when it started none.
     */
    static Activity startNext() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            Activity screen = started.setup().windowFocusChanged(true).get();
            STARTED.put(screen, started);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, its clock going on as a phone's does (delayed posts come due, frames are drawn,
     * lists lay out their rows), until done holds, 15 s at most.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /*
     * Robolectric, the host here, replaces Android's own code where home hosts its screens; these shadows,
     * registered for every test and the start in robolectric.properties, let the platform's code run.
     */

    /** An embedded screen's parent is the one LocalActivityManager gave (Activity.mParent), as on a phone. */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(real, "mParent");
        }
    }

    /** ActivityGroup as Android has it. */
    @Implements(ActivityGroup.class)
    public static class RealGroup extends RealParent {
    }

    /** TabActivity as Android has it. */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealGroup {
    }

    /** TabHost as Android has it: indicators on its TabWidget, each tab's screen started in it. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** TabHost.TabSpec as Android has it. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * LocalActivityManager asks this with ActivityThread's system context, which Robolectric never sets; a
     * phone without SDK sandbox activities answers false.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
