package cn.zendarel.miguhui.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.zendarel.miguhui.app.AppHost;

/**
 * A user's taps in the shell's tests: on a view that shows a text (its row in a list) or on home's tabs,
 * and the screen that the tap leaves.
 */
public final class Taps {
    private Taps() {
    }

    /** Runs the main looper, laying the screen out as a tall phone would, until it shows text; answers that view. */
    public static View shown(Activity screen, String text) throws Exception {
        View[] found = new View[1];
        AppHost.until(() -> {
            View decor = screen.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 5000);
            return (found[0] = find(decor, text)) != null;
        });
        if (found[0] == null) {
            java.util.List<String> texts = new java.util.ArrayList<String>();
            texts(screen.getWindow().getDecorView(), texts);
            throw new AssertionError(screen.getClass().getName() + " shows no " + text + " but " + texts);
        }
        return found[0];
    }

    private static void texts(View v, java.util.List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the view that shows text as a user does; answers the screen that stays (see {@link #tap(Activity, View)}). */
    public static <T extends Activity> T tap(Activity screen, String text) throws Exception {
        return tap(screen, shown(screen, text));
    }

    /**
     * Taps v, or the row of its list, or the first of its parents that takes a tap; starts what the tap
     * starts and answers the screen that stays, screen if none.
     */
    public static <T extends Activity> T tap(Activity screen, View v) throws Exception {
        View c = v;
        while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) {
            c = (View) c.getParent();
        }
        if (!c.isClickable() && c.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) c.getParent();
            int position = list.getPositionForView(c);
            list.performItemClick(c, position, list.getItemIdAtPosition(position));
        } else {
            c.performClick();
        }
        return AppHost.follow(screen);
    }

    /** Taps home's tab titled title (its tab bar or nav bar); answers the screen that opens inside home. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(HomeActivity home, String title) throws Exception {
        tap(home, title);
        return (T) home.getLocalActivityManager().getCurrentActivity();
    }
}
