package com.cmcc.migupaysdk.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs over a ViewPager, one per page title, with an indicator line under the current tab.
 * Callers set the fields, then call a() to rebuild the tabs or b() to restyle them.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /** Listener to set on the pager: moves the indicator and forwards to b. */
    public final ViewPager.OnPageChangeListener a_3 = new PageListener();
    /** Listener told of the pager's page changes. */
    public ViewPager.OnPageChangeListener b;
    /** The pager whose pages are shown as tabs. */
    public ViewPager c;
    /** Indicator colour. */
    public int d = 0xFF666666;
    /** Underline colour (under the whole strip). */
    public int e = 0x1A000000;
    /** Whether the tabs share the strip's width. */
    public boolean f;
    /** Indicator height, px. */
    public int g = 8;
    /** Underline height, px. */
    public int h = 2;
    /** Tab text size, px. */
    public int i = 24;
    /** Tab text colour. */
    public int j = 0xFF666666;
    /** Current tab's text colour. */
    public int k = 0xFF666666;
    /** Tab typeface style. */
    public int l;

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private int currentPosition;
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Rebuilds the tabs from the pager's page titles. */
    public void a() {
        tabsContainer.removeAllViews();
        if (c == null || c.getAdapter() == null) {
            return;
        }
        int count = c.getAdapter().getCount();
        for (int pos = 0; pos < count; pos++) {
            TextView tab = new TextView(getContext());
            tab.setText(c.getAdapter().getPageTitle(pos));
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            final int page = pos;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.setCurrentItem(page);
                }
            });
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(pad, 0, pad, 0);
            LinearLayout.LayoutParams params = f
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        currentPosition = c.getCurrentItem();
        b();
    }

    /** Applies the text size, colours and typeface to the tabs. */
    public void b() {
        for (int pos = 0; pos < tabsContainer.getChildCount(); pos++) {
            TextView tab = (TextView) tabsContainer.getChildAt(pos);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
            tab.setTypeface(tab.getTypeface(), l);
            tab.setTextColor(pos == currentPosition ? k : j);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(e);
        canvas.drawRect(0, height - h, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        paint.setColor(d);
        canvas.drawRect(left, height - g, right, height, paint);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (b != null) {
                b.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            b();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
            if (b != null) {
                b.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (b != null) {
                b.onPageScrollStateChanged(state);
            }
        }
    }
}
