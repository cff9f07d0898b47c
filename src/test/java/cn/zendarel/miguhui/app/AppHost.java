package cn.zendarel.miguhui.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TabHost;

import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.splash.SplashActivity;
import cn.zendarel.miguhui.util.MittUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import elmero.uiframe.util.LaunchUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ContentServer;

/**
 * What Android and the phone give the app in a test: the content stand-in server on a free port, named in
 * the app's channel.xml, the start through home, the screens' lifecycle, the app's services, alarms and
 * the platform's own activity groups and tabs.
 */
public final class AppHost {
    /**
     * The screens started since home and not yet destroyed, in the order they started, with what runs their
     * lifecycle; the last one shows, the others are stopped below it.
     */
    static final Map<Activity, ActivityController<? extends Activity>> STARTED =
            new LinkedHashMap<Activity, ActivityController<? extends Activity>>();
    /** The app that STARTED's screens belong to. */
    private static Application app;
    /** The screen that each one started for a result answers to. */
    private static final Map<Activity, Activity> ANSWERS_TO = new HashMap<Activity, Activity>();
    /** When each alarm seen is due, on the looper's clock. */
    private static final Map<ShadowAlarmManager.ScheduledAlarm, Long> DUE =
            new WeakHashMap<ShadowAlarmManager.ScheduledAlarm, Long>();

    private AppHost() {
    }

    /** Starts the stand-in server (stop it in @After) and points the app at it. */
    public static ContentServer start() throws IOException {
        ContentServer server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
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

    /**
     * Starts the app as a user does: the launcher SplashActivity, then the home screen it opens, which
     * stays; answers home once it lists the stand-in's index.
     */
    public static HomeActivity home() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = follow(Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get());
        until(() -> ((HomeActivity) home).getItemCount() > 0);
        return (HomeActivity) home;
    }

    /** On a first start the splash asks for the user's agreement (MiitAgreeDialog); the user agrees. */
    static void agree(Activity screen) {
        Dialog asked = ShadowDialog.getLatestDialog();
        if (screen instanceof SplashActivity && !MittUtil.isContractSigned(screen) && asked != null
                && asked.isShowing()) {
            Tap.click(Tap.find(asked.getWindow().getDecorView(), "开始使用", true));
        }
    }

    /** Opens the link from the screen as a tap on an item with that link does; answers the screen that stays. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from, String link) throws Exception {
        new LaunchUtil(from).launchBrowser("", link, null, false);
        return (T) follow(from);
    }

    /**
     * Starts, as Android does, each screen that the last one started, until one starts none; answers the
     * last that isn't finishing, from if none. The user agrees to the splash's agreement on a first start.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Activity shown = from;
        agree(from);
        for (int i = 0; i < 10; i++) {
            Activity started = startNext();
            if (started == null) {
                break;
            }
            agree(started);
            if (!started.isFinishing()) {
                shown = started;
            }
        }
        return (T) shown;
    }

    /**
     * Starts, as Android does, the next screen that the app started, the top one holding the window focus as on
     * a phone: the one it covers pauses, and stops once it shows; answers it, or null when it started none.
     * Screens that finished are destroyed first, the one below them showing again.
     */
    static Activity startNext() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            STARTED.clear();
            ANSWERS_TO.clear();
        }
        shadowOf(Looper.getMainLooper()).idle();
        closeFinished();
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        ActivityController<? extends Activity> below = top();
        ShadowActivity.IntentForResult forResult = null;
        if (below != null) {
            below.pause().windowFocusChanged(false);
            forResult = shadowOf(below.get()).peekNextStartedActivityForResult();
        }
        try {
            ActivityController<? extends Activity> started = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            Activity screen = started.setup().windowFocusChanged(true).get();
            STARTED.put(screen, started);
            if (forResult != null && forResult.intent.filterEquals(next)) {
                shadowOf(below.get()).getNextStartedActivityForResult();
                ANSWERS_TO.put(screen, below.get());
            }
            listTask();
            if (below != null && screen.isFinishing()) {
                below.resume().windowFocusChanged(true);
            } else if (below != null) {
                below.stop();
            }
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that shows, of those started since home, or null. */
    private static ActivityController<? extends Activity> top() {
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> screen : STARTED.values()) {
            top = screen;
        }
        return top;
    }

    /**
     * Destroys, as Android does, the screens that finished: the one that shows pauses and stops first, and the one
     * below it then shows again; one started for a result hands it to the screen that started it.
     */
    static void closeFinished() {
        ActivityController<? extends Activity> shown = top();
        Map<Activity, Activity> answers = new LinkedHashMap<Activity, Activity>();
        for (Activity screen : new ArrayList<Activity>(STARTED.keySet())) {
            if (screen.isFinishing()) {
                ActivityController<? extends Activity> finished = STARTED.remove(screen);
                (finished == shown ? finished.pause().stop() : finished).destroy();
                Activity to = ANSWERS_TO.remove(screen);
                if (to != null && !to.isFinishing()) {
                    answers.put(screen, to);
                }
            }
        }
        listTask();
        boolean showsAgain = shown != null && shown != top() && top() != null;
        if (showsAgain) {
            top().restart();
        }
        // a screen started for a result hands it to the one that started it before that one resumes
        for (Map.Entry<Activity, Activity> answer : answers.entrySet()) {
            shadowOf(answer.getValue()).receiveResult(answer.getKey().getIntent(),
                    shadowOf(answer.getKey()).getResultCode(), shadowOf(answer.getKey()).getResultIntent());
        }
        if (showsAgain) {
            top().resume().windowFocusChanged(true);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android lists the app's task while its screens run: the first since home at its base (the task's root), the
     * top one showing.
     */
    private static void listTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
        Activity root = STARTED.isEmpty() ? null : STARTED.keySet().iterator().next();
        for (Activity screen : STARTED.keySet()) {
            shadowOf(screen).setIsTaskRoot(screen == root);
        }
        if (root != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = root.getComponentName();
            task.topActivity = top().get().getComponentName();
            task.numActivities = STARTED.size();
            task.numRunning = STARTED.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /**
     * Runs the main looper, its clock going on as a phone's does (delayed posts come due, frames are drawn,
     * lists lay out their rows, alarms whose time has come are delivered), until done holds, 15 s at most.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            deliverAlarms();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the phone's clock on by the time, a minute at a time, the main looper with it, delivering the alarms
     * that come due.
     */
    public static void later(Duration time) {
        for (long left = time.toMillis(); left > 0; left -= 60000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 60000)));
            deliverAlarms();
        }
    }

    /**
     * Delivers, as Android's alarm manager does, each alarm whose time the clock has reached. The looper's clock
     * runs ahead of the wall clock that the app reads, so an alarm set for a wall time is due once the looper's
     * clock has run, from when the alarm is first seen here, as long as the wall clock had still to go.
     */
    private static void deliverAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long due = DUE.computeIfAbsent(alarm, set -> wall ? SystemClock.elapsedRealtime()
                    + set.getTriggerAtMs() - System.currentTimeMillis() : set.getTriggerAtMs());
            if (due <= SystemClock.elapsedRealtime()) {
                alarms.fireAlarm(alarm);
            }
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
     * The app's own services as Android runs them: one of each, created at its first start or bind, each start
     * given to onStartCommand and each bind answered with its binder, on the main thread. Robolectric, the host
     * here, records the starts too; other services' binds it answers as it is told.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class RealServices extends ShadowContextImpl {
        static {
            // Android gives a process its platform's handler of uncaught exceptions before the app starts, and the
            // app's own (DefUncaughtExceptionHandler) hands a crash on to it. The host's prints the crash and ends
            // that thread alone, so the app's work that outlives a test doesn't end the test run with it.
            if (Thread.getDefaultUncaughtExceptionHandler() == null) {
                Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                    System.err.println("FATAL EXCEPTION: " + thread.getName());
                    e.printStackTrace();
                });
            }
        }

        private static Application app;
        private static final Map<String, ServiceController<? extends Service>> RUNNING =
                new HashMap<String, ServiceController<? extends Service>>();
        private static final Map<String, Integer> STARTS = new HashMap<String, Integer>();
        private static final Map<String, IBinder> BINDERS = new HashMap<String, IBinder>();

        @Implementation
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            ComponentName own = own(service);
            if (own != null) {
                Intent start = new Intent(service);
                new Handler(Looper.getMainLooper()).post(() -> {
                    int id = STARTS.merge(own.getClassName(), 1, Integer::sum);
                    running(own).withIntent(start).startCommand(0, id);
                });
            }
            return name;
        }

        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            ComponentName own = own(service);
            if (own == null) {
                return super.bindService(service, connection, flags);
            }
            Intent bind = new Intent(service);
            new Handler(Looper.getMainLooper()).post(() -> {
                Service running = running(own).get();
                IBinder binder = BINDERS.get(own.getClassName());
                if (binder == null) {
                    binder = running.onBind(bind);
                    BINDERS.put(own.getClassName(), binder);
                }
                connection.onServiceConnected(own, binder);
            });
            return true;
        }

        /** The app's service that the intent names, or null for another app's. */
        private static ComponentName own(Intent service) {
            Application context = RuntimeEnvironment.getApplication();
            ResolveInfo found = context.getPackageManager().resolveService(service, 0);
            return found == null || !context.getPackageName().equals(found.serviceInfo.packageName) ? null
                    : new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        }

        /** The service running in this app, created now if it isn't. */
        private static ServiceController<? extends Service> running(ComponentName name) {
            if (app != RuntimeEnvironment.getApplication()) {
                app = RuntimeEnvironment.getApplication();
                RUNNING.clear();
                STARTS.clear();
                BINDERS.clear();
            }
            ServiceController<? extends Service> running = RUNNING.get(name.getClassName());
            if (running == null) {
                try {
                    running = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                // kept before it is created: its creation runs the main thread's queue, which may start it again
                RUNNING.put(name.getClassName(), running);
                running.create();
            }
            return running;
        }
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
