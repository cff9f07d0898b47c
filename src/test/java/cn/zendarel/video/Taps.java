package cn.zendarel.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;

import elmero.uiframe.activity.ListBrowserActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A user's taps on the screens that the video, live, comic and cartoon tests open from home. */
public final class Taps {
    private Taps() {
    }

    /**
     * Runs the main looper, its clock going on as a screen's does (frames are drawn, lists lay out
     * their rows), until done holds, 15 s at most.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** The first visible view under root that shows exactly the text; null when none. */
    public static View shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view as a finger does: the first clickable view that holds it takes the tap, else the
     * list row that holds it; answers the screen that stays once what it started has started.
     */
    public static <T extends Activity> T tap(Activity screen, View view) throws Exception {
        View v = view;
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        return AppHost.follow(screen);
    }

    /** Taps the text on the screen, once the screen shows it (15 s at most). */
    public static <T extends Activity> T tap(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        until(() -> shown(root, text) != null);
        View view = shown(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getName());
        }
        return tap(screen, view);
    }

    /**
     * What a tap that checks the order first opened: the order screen, while it stays, is waited
     * for until it finishes, with what it started.
     */
    public static <T extends Activity> T ordered(Activity shown, Class<T> opened) throws Exception {
        if (!opened.isInstance(shown)) {
            until(shown::isFinishing);
            shown = AppHost.follow(shown);
        }
        return opened.cast(shown);
    }

    /** Scrolls the list screen a little at a time, as a user looks for the text, until it shows it. */
    public static void scrollTo(ListBrowserActivity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        for (int i = 0; i < 50 && shown(root, text) == null; i++) {
            screen.getAbsListView().scrollListBy(100);
            until(() -> true);
        }
    }

    /** Taps home's nav tab of that name; answers the screen that home embeds for it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T navTab(HomeActivity home, String name) throws Exception {
        tap(home, name);
        return (T) home.getLocalActivityManager().getCurrentActivity();
    }
}
