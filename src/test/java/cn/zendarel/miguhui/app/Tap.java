package cn.zendarel.miguhui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import elmero.uiframe.baseactivity.FrameActivityGroup;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/**
 * A user's taps in the tests: on the view of a screen that shows a text (scrolling its lists to find it), as a
 * finger does through the window, then on the screens that the app starts, which AppHost starts as Android does.
 */
public final class Tap {
    private Tap() {
    }

    /** Taps the view showing the text (once it shows); answers the screen that then stays, the screen if none starts. */
    public static <T extends Activity> T tap(Activity screen, String text) throws Exception {
        return tap(screen, find(screen, text));
    }

    /** Taps the view of the screen; answers the screen that then stays, the screen if none starts. */
    public static <T extends Activity> T tap(Activity screen, View view) {
        click(view);
        return AppHost.follow(screen);
    }

    /** Taps the view showing the text (once it shows) and answers the screen of the class that it starts. */
    public static <T extends Activity> T tap(Activity screen, String text, Class<T> wanted) throws Exception {
        click(find(screen, text));
        return until(wanted);
    }

    /** Taps home's nav bar tab and answers the screen that home then shows in itself. */
    public static <T extends Activity> T channel(Activity home, String tab) throws Exception {
        click(find(home, tab));
        AppHost.until(() -> shownIn(home) != null);
        return shownIn(home);
    }

    /** The screen that a screen hosting others (home's channels, a tab screen's tabs) shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T shownIn(Activity host) {
        return (T) ((FrameActivityGroup) host).getLocalActivityManager().getCurrentActivity();
    }

    /** The shown view of the screen with the text, the whole text before a part of it; waited for. */
    public static View find(Activity screen, String text) throws InterruptedException {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** As find(screen, text), in a window's view (a dialog's, say). */
    public static View find(View root, String text) throws InterruptedException {
        View[] found = new View[1];
        AppHost.until(() -> {
            found[0] = find(root, text, true);
            if (found[0] == null && (found[0] = find(root, text, false)) == null) {
                scroll(root);
            }
            return found[0] != null;
        });
        assertNotNull(text + " not shown", found[0]);
        return found[0];
    }

    /** Scrolls the shown lists half a page on, as a finger does to find a row, from the top again at the end. */
    private static void scroll(View view) {
        if (view.isShown() && view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.canScrollList(1)) {
                list.scrollListBy(list.getHeight() / 2);
            } else {
                for (int i = 0; list.canScrollList(-1) && i < list.getCount(); i++) {
                    list.scrollListBy(-list.getHeight());
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            scroll(((ViewGroup) view).getChildAt(i));
        }
    }

    static View find(View view, String text, boolean whole) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString().trim();
            if (whole ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the toast with the text (15 s at most). */
    public static void toast(String text) throws InterruptedException {
        AppHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** A finger's tap on a view that takes its touches itself (a touch listener). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * A finger's tap on the view: brought on screen, touched down and up at its centre through its window;
     * what the tap posts has run.
     */
    public static void click(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list's item click comes once its row has shown pressed for a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Runs the main looper, starting each screen the app starts, until one of the class has started; answers it. */
    public static <T extends Activity> T until(Class<T> wanted) throws InterruptedException {
        Set<Activity> before = new HashSet<Activity>(AppHost.STARTED.keySet());
        Activity[] found = new Activity[1];
        follow(() -> {
            for (Activity screen : AppHost.STARTED.keySet()) {
                found[0] = found[0] == null && wanted.isInstance(screen) && !before.contains(screen) ? screen : found[0];
            }
            return found[0] != null;
        });
        assertNotNull(wanted.getSimpleName() + " not started", found[0]);
        return wanted.cast(found[0]);
    }

    /** Runs the main looper, starting each screen the app starts, until done holds (15 s at most). */
    public static void follow(BooleanSupplier done) throws InterruptedException {
        AppHost.until(() -> {
            AppHost.startNext();
            return done.getAsBoolean();
        });
    }

    /** The screen of the class that started last since home, or null. */
    public static <T extends Activity> T started(Class<T> type) {
        T last = null;
        for (Activity screen : AppHost.STARTED.keySet()) {
            last = type.isInstance(screen) ? type.cast(screen) : last;
        }
        return last;
    }

    /** The back key on a screen that AppHost started: it finishes, is destroyed, and the one below shows again. */
    public static void back(Activity screen) {
        screen.onBackPressed();
        AppHost.follow(screen);
    }
}
