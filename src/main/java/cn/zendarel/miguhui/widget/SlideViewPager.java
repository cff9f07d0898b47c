/*
 * A ViewPager that also takes over a touch gesture once a pointer moves more than 25 px
 * horizontally from the last recorded x, on top of its own interception.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SlideViewPager extends ViewPager
{

    public SlideViewPager(Context context)
    {
        super(context);
    }

    public SlideViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    float preX = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean consumed = false;
        try
        {
            consumed = super.onInterceptTouchEvent(ev);
            // super runs first so the pager's own drag tracking sees every event, including DOWN,
            // before the threshold test.
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                preX = ev.getX();
                return consumed;
            }
            // preX is overwritten by each pointer that stays within the threshold. A DOWN at 100
            // followed by a move to 130 gives 30 > 25 and intercepts, but steps of 20 px at a time
            // never trigger this check.
            for (int index = 0; index < ev.getPointerCount(); ++index)
            {
                if (Math.abs((ev.getX(index) - preX)) > 25)
                {
                    return true;
                }
                preX = ev.getX(index);
            }
        } catch (IllegalArgumentException e)
        {
            // A bad pointer index is swallowed; the pager's answer, if any, stands.
            return consumed;
        }
        return consumed;
    }

}
