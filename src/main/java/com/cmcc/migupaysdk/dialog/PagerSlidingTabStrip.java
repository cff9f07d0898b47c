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
 * Callers set the fields, then call notifyDataSetChanged() to rebuild the tabs or updateTabStyles() to restyle them.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /** Listener to set on the pager: moves the indicator and forwards to delegatePageListener. */
    public final ViewPager.OnPageChangeListener pageListener = new PageListener();
    /** Listener told of the pager's page changes. */
    public ViewPager.OnPageChangeListener delegatePageListener;
    /** The pager whose pages are shown as tabs. */
    public ViewPager pager;
    /** Indicator colour. */
    public int indicatorColor = 0xFF666666;
    /** Underline colour (under the whole strip). */
    public int underlineColor = 0x1A000000;
    /** Whether the tabs share the strip's width. */
    public boolean shouldExpand;
    /** Indicator height, px. */
    public int indicatorHeight = 8;
    /** Underline height, px. */
    public int underlineHeight = 2;
    /** Tab text size, px. */
    public int tabTextSize = 24;
    /** Tab text colour. */
    public int tabTextColor = 0xFF666666;
    /** Current tab's text colour. */
    public int selectedTabTextColor = 0xFF666666;
    /** Tab typeface style. */
    public int tabTypefaceStyle;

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
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        for (int pos = 0; pos < count; pos++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(pos));
            tab.setGravity(Gravity.CENTER);
            tab.setFocusable(true);
            final int page = pos;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(pad, 0, pad, 0);
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /** Applies the text size, colours and typeface to the tabs. */
    public void updateTabStyles() {
        for (int pos = 0; pos < tabsContainer.getChildCount(); pos++) {
            TextView tab = (TextView) tabsContainer.getChildAt(pos);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTypeface(tab.getTypeface(), tabTypefaceStyle);
            tab.setTextColor(pos == currentPosition ? selectedTabTextColor : tabTextColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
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
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            currentOffset = 0f;
            updateTabStyles();
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                smoothScrollTo(tab.getLeft(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
