/*
 * Extends SlidingMenu with a behind offset given as a fraction of screen width, and with a menu
 * built from an activity hosted in a LocalActivityManager; the toggle overrides only delegate to
 * the superclass.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import elmero.widget.slidingmenu.SlidingMenu;

public class SlideMenu extends SlidingMenu
{

    public SlideMenu(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SlideMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlideMenu(Context context)
    {
        super(context);
    }

    public SlideMenu(Activity activity, int slideStyle)
    {
        super(activity, slideStyle);
    }

    /**
     * The offset is (1 - f) times the display width in pixels, truncated: f 0.8 on a 1080 px wide
     * screen gives setBehindOffset(216).
     */
    public void setBehindOffset(float f)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        setBehindOffset((int) ((1.0f - f) * dm.widthPixels));
    }

    public void setMenu(Intent intent, LocalActivityManager lam)
    {
        // Starts the activity with this class's name as its id and uses that activity window's
        // decor view as the menu content.
        Window w = lam.startActivity(getClass().getName(), intent);
        setMenu(w.getDecorView());
    }

    @Override
    public void toggle()
    {
        super.toggle();
    }

    @Override
    public void toggle(boolean animate)
    {
        super.toggle(animate);
    }

}
