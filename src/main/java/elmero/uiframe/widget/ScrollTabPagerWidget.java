/*
 * Implements a scrollable tab strip on top of TabWidget that behaves differently when its nearest
 * TabHost ancestor is a TabPagerHost. In that case each added tab is wrapped together with a bar
 * image, every tab is sized so that maxVisibleTab tabs fit on one screen, and a drawable indicator
 * is painted that follows the ViewPager's scrolling. On attach, the widget looks up the host,
 * registers a PageScrollListener with it and moves itself into a HorizontalScrollView. The
 * listener writes selectedPage and positionOffset and scrolls the container, and dispatchDraw
 * reads those two fields to place the indicator. When the host reports a dummy tab, every tab
 * index used here is shifted by one.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import elmero.uiframe.R;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * 可滚动的分页导航条。
 * <ol>
 * <li>如果关联到一个 TabPagerHost， 每个 Tab 下方附加一条底图， 并绘制跟随页面滑动的指示条。
 * </ol>
 */
public class ScrollTabPagerWidget  extends TabWidget {

    /**
     * The tag is taken from TabPagerWidget's simple name, so log lines from this class appear
     * under that name.
     */
    private static final String logTag = TabPagerWidget.class.getSimpleName();
    /**
     * Cached nearest TabHost ancestor; whether it is a TabPagerHost decides if tabs are wrapped,
     * the indicator is drawn and the strip follows page scrolling.
     */
    private TabHost        tabHost;
    private Drawable indicatorDrawable;
    private boolean          inSetShowDividers;
    private Drawable          normalTabDrawable;

    /**
     * Fraction of a tab width by which the indicator is shifted right of selectedPage; set from
     * the pager's scroll offset and reset to 0 by scrollTo(int).
     */
    private float            positionOffset;

    /**
     * Stays -1 until onPageScrolled or scrollTo(int) sets it; while it is -1, dispatchDraw uses
     * the host's current page instead.
     */
    private int              selectedPage = -1;
    private int             barHeight;
    private int              indicatorHeight;
    /**
     * Makes the initial scroll to the current page happen only once, on the first layout that sees
     * at least one page.
     */
    private boolean          scrolledOnLayout = false;
    private int              maxVisibleTab = 4;
    private float            rightVisibleFactor = 0.5f;

    public ScrollTabPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public ScrollTabPagerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    public ScrollTabPagerWidget(Context context) {
        super(context);

        readAttributes(null);
    }

    /**
     * Default heights come from density: at density 2 the bar is 16px and the indicator 32px. When
     * attrs is present, a missing bar attribute yields a ColorDrawable of color 0, so the built-in
     * drawables at the end are used only when attrs or the typed array is null.
     */
    private void readAttributes(AttributeSet attrs) {
        try {
            final Resources res = getResources();
			final float density = res.getDisplayMetrics().density;
			barHeight = (int) (8 * density);
            indicatorHeight = barHeight << 1;

            if (attrs != null) {
                TypedArray a = res.obtainAttributes(attrs, R.styleable.TabPagerWidget);
                if (a != null) {
                    maxVisibleTab = a.getInt(R.styleable.TabPagerWidget_visibletabnum, 4);
                    // Values from XML below 3 are raised to 3, and setMaxVisibleTab then caps them
                    // at 6, so the XML range is 3 to 6.
                    if (maxVisibleTab < 3) {
                        maxVisibleTab = 3;
                    }

                    barHeight = a.getDimensionPixelSize(R.styleable.TabPagerWidget_barheight, barHeight);
                    indicatorHeight = a.getDimensionPixelSize(R.styleable.TabPagerWidget_selectedbarheight, barHeight << 1);

                    // getResourceId returns 0 when the attribute holds a plain color rather than a
                    // reference, which selects the getColor branch.
                    int indicatorRid = a.getResourceId(R.styleable.TabPagerWidget_selectedbar, 0);
                    if (indicatorRid != 0) {
                        this.indicatorDrawable = res.getDrawable(indicatorRid);
                    } else {
                        int indicatorColor = a.getColor(R.styleable.TabPagerWidget_selectedbar, 0);
                        this.indicatorDrawable = new ColorDrawable(indicatorColor);
                    }

                    int tabRid = a.getResourceId(R.styleable.TabPagerWidget_unselectedbar, 0);
                    if (tabRid != 0) {
                        this.normalTabDrawable = res.getDrawable(tabRid);
                    } else {
                        int tabColor = a.getColor(R.styleable.TabPagerWidget_unselectedbar, 0);
                        this.normalTabDrawable = new ColorDrawable(tabColor);
                    }

                    a.recycle();
                }
            }

            if (this.indicatorDrawable == null) {
                this.indicatorDrawable = res.getDrawable(R.drawable.uif_tab_bg_on);
            }
            if (this.normalTabDrawable == null) {
    			this.normalTabDrawable = res.getDrawable(R.drawable.uif_top_tab_normal);
            }

            setMaxVisibleTab(maxVisibleTab);
            positionOffset = 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the indicator and redraws at once, because dispatchDraw reads the drawable on every
     * pass.
     */
    public void setIndicatorDrawable(int resid) {
        this.indicatorDrawable = getResources().getDrawable(resid);
        invalidate();
    }

    /**
     * The argument is ignored: the value passed on is SHOW_DIVIDER_NONE, or 0 if that field cannot
     * be read. Nothing happens when the platform LinearLayout lacks the method, and the flag stops
     * this body from running again while the reflective call is in progress.
     */
    @Override
    public void setShowDividers(int showDividers) {
        // 通过反射调用 LinearLayout.setShowDividers, 始终不显示分隔线
        if (!inSetShowDividers && ReflectHelper.methodSupported(LinearLayout.class.getName(), "setShowDividers",
                        new Class[] {int.class})) {
            Integer none = (Integer) ReflectHelper.getStaticFieldValue(LinearLayout.class, "SHOW_DIVIDER_NONE");
            if (none == null) {
                none = 0;
            }
            inSetShowDividers = true;
            ReflectHelper.callDeclaredMethod(this, LinearLayout.class.getName(), "setShowDividers",
                            new Class[] {int.class}, new Object[] {none.intValue()});
            inSetShowDividers = false;
        }
    }

    /**
     * For a non-pager host the child is added as is. Otherwise the child is placed above a bar
     * image inside a vertical LinearLayout, and that wrapper becomes the actual tab.
     */
    @Override
    public void addView(View child) {

    	findTabHost();

    	if (tabHost == null || !(tabHost instanceof TabPagerHost)) {
    		super.addView(child);
    		return;
    	}

        LinearLayout.LayoutParams  originLP = (LinearLayout.LayoutParams)child.getLayoutParams();
        LinearLayout.LayoutParams    lastLP = null;

        if (originLP != null) {
            // The copy is taken before originLP is changed below, so the wrapper keeps the child's
            // original height, margins, weight and gravity.
            lastLP = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) originLP);
            lastLP.weight = originLP.weight;
            lastLP.gravity = originLP.gravity;
            // 外部强制高度为填充
            originLP.height = LinearLayout.LayoutParams.FILL_PARENT;
            originLP.weight = 1;
        } else {
            LinearLayout.LayoutParams childLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            childLP.weight = 1;
            child.setLayoutParams(childLP);
            lastLP = null;
        }


        LinearLayout ly = new LinearLayout(getContext());
        ly.setOrientation(LinearLayout.VERTICAL);
        ly.addView(child);

        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(normalTabDrawable);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        LayoutParams ivlp = new LayoutParams(LayoutParams.FILL_PARENT, barHeight);
        ly.addView(iv, ivlp);


        if (lastLP == null) {
            lastLP = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }

        // Until onMeasure assigns fixed widths, the wrapper's width is driven by its weight.
        lastLP.width = 0;   // 使用 weight 控制
        ly.setLayoutParams(lastLP);

        super.addView(ly);
    }

    /**
     * 设置一屏内 Tab 的个数， 将使用 (宽度 / maxVisibleCount) 作为 Tab 的宽度
     */
    public void setMaxVisibleTab(int maxVisibleCount) {
        if (maxVisibleCount < 2) {
            maxVisibleCount = 2;
        } else if (maxVisibleCount > 6) {
            maxVisibleCount = 6;
        }
        this.maxVisibleTab = maxVisibleCount;
    }

    /**
     * 设置右边界露出一部分 tab 的长度的系数， 露出长度为 (rightVisibleFactor * Tab 宽度)
     */
    public void setRightVisibleFactor(float rightVisibleFactor) {
        this.rightVisibleFactor = rightVisibleFactor;
    }

    /**
     * Returns the bar image, which is the wrapper's second child, for a raw wrapper index that
     * includes any dummy tab; returns null for non-pager hosts or wrappers without a second child.
     */
    public View getChildTabIndViewAt(int index) {

        View tab = null;
    	if (tabHost != null && tabHost instanceof TabPagerHost) {
            View ly = super.getChildTabViewAt(index);
            if (ly instanceof LinearLayout) {
                LinearLayout li = (LinearLayout) ly;
                if (li.getChildCount() > 1) {
                    tab = li.getChildAt(1);
                }
            }

    	} else {
    		tab = null;
    	}

    	return tab;
    }

    /**
     * Unwraps the wrapper, so callers get back the view originally passed to addView rather than
     * the LinearLayout around it.
     */
    @Override
    public View getChildTabViewAt(int index) {

    	View tab = null;

    	if (tabHost != null && tabHost instanceof TabPagerHost) {
    		tab = super.getChildTabViewAt(index);
    		if (tab instanceof LinearLayout) {
                LinearLayout li = (LinearLayout) tab;
                if (li.getChildCount() > 0) {
                    tab = li.getChildAt(0);
                }
    		}

    	} else {
    		tab = super.getChildTabViewAt(index);
    	}

    	return tab;
    }


    /**
     * Walks up the parents only while no host is cached, so the first TabHost found is kept;
     * before the widget has a parent it finds nothing.
     */
    private void findTabHost() {
    	if (tabHost == null) {
            ViewParent vp = this.getParent();
            while (vp != null) {
                if (vp instanceof TabHost) {
                    tabHost = (TabHost)vp;
                    break;
                }
                vp = vp.getParent();
            }
    	}
    }

    /**
     * Keeps the surrounding scroll view's visibility in step, so hiding the widget also hides its
     * scroll container.
     */
    @Override
    public void setVisibility(int visibility) {
        ViewGroup hscroll = (ViewGroup) getParent();
        if (hscroll instanceof HorizontalScrollView) {
            hscroll.setVisibility(visibility);
        }

        super.setVisibility(visibility);
    }

    /**
     * The host lookup and listener registration run before re-parenting. Removing and re-adding
     * this view triggers detach and attach again; on that second attach the parent is already the
     * scroll view, so the wrapping is skipped and the listener is registered once more.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 查找宿主 TabHost
    	findTabHost();

    	if (tabHost != null && tabHost instanceof TabPagerHost) {
    		TabPagerHost pagerHost = (TabPagerHost) tabHost;
    		pagerHost.setOuterPageChangeListener(new PageScrollListener());
    	}


        // 将 TabWidget 加入到可滚动的 HorizontalScrollView 中
        ViewGroup p = (ViewGroup) getParent();
        if (!(p instanceof HorizontalScrollView)) {
            int idx = p.indexOfChild(this);

            ViewGroup.LayoutParams lp = getLayoutParams();
            // The scroll view takes the widget's old index and layout params and gets the fixed id
            // hscrollid.
            HorizontalScrollView hscroll = new HorizontalScrollView(getContext());

            hscroll.setFillViewport(true);
            hscroll.setHorizontalScrollBarEnabled(false);

            // 重建父子关系
            p.removeViewInLayout(this);
            hscroll.addView(this, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            hscroll.setId(R.id.hscrollid);
            p.addView(hscroll, idx, lp);

            // In a RelativeLayout, sibling rules anchored to this widget's id are pointed at the
            // scroll view, because the widget is no longer a direct sibling.
            if (p instanceof RelativeLayout) {
                int cnt = p.getChildCount();
                for (int i = 0; i < cnt; i++) {
                    View v = p.getChildAt(i);
                    if (v == hscroll) {
                        continue;
                    }

                    ViewGroup.LayoutParams childLp = v.getLayoutParams();
                    if (childLp instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams rlLp = (RelativeLayout.LayoutParams) childLp;
                        int[] rules = rlLp.getRules();
                        if (rules != null) {
                            for (int j = 0; j < rules.length; j++) {
                                // The rule index j is the rule verb; an entry equal to this
                                // widget's id means that sibling is positioned relative to it.
                                if (rules[j] == this.getId()) {
                                    rlLp.addRule(j, R.id.hscrollid);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the host's listener so it no longer holds this widget after detach.
        if (tabHost != null && tabHost instanceof TabPagerHost) {
            TabPagerHost pagerHost = (TabPagerHost) tabHost;
            pagerHost.setOuterPageChangeListener(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        super.onLayout(changed, l, t, r, b);


        // Later layouts do not scroll again; subsequent scrolling comes from the page listener or
        // from explicit scrollTo(int) calls.
        if (!scrolledOnLayout && (getPageCount()) > 0) {
            scrolledOnLayout = true;
            int page = getCurrentPage();
            scrollTo(page);
        }
    }

    /**
     * After the normal measure, every wrapper gets a fixed width and zero weight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup p = (ViewGroup) getParent();

        // 重置标签的宽度
        int pageCount = getPageCount();
        if (pageCount > 0) {
            // Example with 6 pages, maxVisibleTab 4, factor 0.5 and a 720px bar without padding:
            // 720 / 4.5 gives 160px, so four tabs show fully plus half of the fifth. With 3 pages
            // each tab is 240px.
            float visibleTab = pageCount > maxVisibleTab ? (maxVisibleTab + rightVisibleFactor)
                                                         : Math.min(pageCount, maxVisibleTab);

            // The scroll view's width is used because the widget itself can be wider than the
            // visible viewport.
            int barWidth = p instanceof HorizontalScrollView ? p.getMeasuredWidth() : getMeasuredWidth();
            int tabWidth = (int) ((barWidth - getPaddingLeft() - getPaddingRight()) / visibleTab);
            boolean hasDummy = hasDummyTab();
            if (tabWidth > 0) {
                for (int i = 0; i < getTabCount(); i++) {
                    View tabView = super.getChildTabViewAt(i);
                    LayoutParams lp = (LayoutParams) tabView.getLayoutParams();
                    // A dummy tab at index 0 is collapsed to zero width.
                    if (hasDummy && i == 0) {
                        lp.width = 0;
                    } else {
                        lp.width = tabWidth;
                    }
                    lp.weight = 0;
                }
            }
        }
    }

    /**
     * The indicator is painted after the children, so it appears on top of the bar images.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        try {

            int page = selectedPage == -1 ? getCurrentPage() : selectedPage;

            if (hasDummyTab()) {
                ++page;
            }

            View indicator = getChildTabIndViewAt(page);
            View curr = super.getChildTabViewAt(page);

            if (indicator != null) {
                Rect r = new Rect();

                // Example: a tab at left 160 with width 160 and offset 0.25 gives an indicator
                // from 200 to 360.
                r.left = curr.getLeft();
                r.left += curr.getWidth() * positionOffset;
                r.right = r.left + curr.getWidth();

                // The indicator occupies a strip of indicatorHeight at the bottom, and clipping
                // keeps the drawable inside that rect.
                r.top = getBottom() - indicatorHeight;
                r.bottom = getBottom();

                indicatorDrawable.setBounds(r);
                canvas.save();
                canvas.clipRect(r);
                indicatorDrawable.draw(canvas);
                canvas.restore();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back from the pager host's page to the plain host's tab, then to 0 when no host is
     * found.
     */
    protected int getCurrentPage() {
    	return tabHost != null && tabHost instanceof TabPagerHost
    				? ((TabPagerHost)tabHost).getCurrentPage()
    				: (tabHost != null ? tabHost.getCurrentTab() : 0);
    }

    protected int getPageCount() {
    	return tabHost != null && tabHost instanceof TabPagerHost
    				? ((TabPagerHost)tabHost).getPageCount()
    				: super.getTabCount();
    }

    protected boolean hasDummyTab() {
    	return tabHost != null && tabHost instanceof TabPagerHost
    				? ((TabPagerHost)tabHost).hasDummyTab()
    				: false;
    }

    /**
     * Registered with the host only in onAttachedToWindow.
     */
    final class PageScrollListener implements ViewPager.OnPageChangeListener {

    	private ScrollTabPagerWidget owner = ScrollTabPagerWidget.this;

		@Override
		public final void onPageScrollStateChanged(int state) {
		    AspLog.i(logTag, "onPageScrollStateChanged state=" + state);
		}

		/**
		 * Stores the position and offset for dispatchDraw, then possibly scrolls the strip and
		 * always redraws.
		 */
		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		    AspLog.i(logTag, "onPageScrolled position=" + position);

			if (owner.tabHost == null || !(owner.tabHost instanceof TabPagerHost)) {
				return;
			}

			owner.selectedPage = position;
			owner.positionOffset = positionOffset;

			boolean fixScroll = false;
			int xPosition = 0;
			View indTab = null;
			// On page 0 the strip scrolls to the first real tab's left edge, so the start of the
			// strip is fully visible.
			if (position == 0) {
			    indTab = ScrollTabPagerWidget.super.getChildTabViewAt(owner.hasDummyTab() ? position + 1 : position);
			    indTab.getWidth();
			    xPosition = indTab.getLeft();  // 保证 0 时全部可见
			    fixScroll = true;

			} else {
			    // Scrolls only when there are more pages than fit and the position is at least
			    // maxVisibleTab-2. It scrolls past the first position-(maxVisibleTab-2) tabs.
			    // Example with maxVisibleTab 4 and position 3: it moves past one tab, leaving the
			    // selected tab in screen slot 2.
			    if (owner.getPageCount() > owner.maxVisibleTab && position >= owner.maxVisibleTab - 2) {
			        int pageCount = owner.getPageCount();
			        // Both checks compute the same offset, so in effect any page except the last
			        // scrolls. With 6 pages, positions 2 to 4 scroll and position 5 leaves the
			        // strip where it was.
			        if (position + 2< pageCount ) {
			            // The offset term multiplied by 0 adds nothing, so the strip moves in
			            // whole-tab steps while only the indicator follows the fraction.
			            xPosition = (int) (owner.getPageOffset(owner.hasDummyTab()? position - (owner.maxVisibleTab - 2) + 1 : position - (owner.maxVisibleTab - 2)) + positionOffset * 0.0f);
			            fixScroll = true;
			        }

			        if (!fixScroll && position + 1 < pageCount) {
                        xPosition = (int) (owner.getPageOffset(owner.hasDummyTab()? position - (owner.maxVisibleTab - 2) + 1 : position - (owner.maxVisibleTab - 2)) + positionOffset * 0.0f);
                        fixScroll = true;
			        }
			    }
			}

			if (fixScroll) {
	            // 滚动到指定位置
			    ViewGroup p = (ViewGroup) owner.getParent();
			    if (p instanceof HorizontalScrollView) {
			        HorizontalScrollView hscroll = (HorizontalScrollView) p;
		            hscroll.scrollTo(xPosition, 0);
			    }else{
			    	owner.scrollTo(xPosition - owner.getPaddingLeft(), 0);
			    }
			}
			owner.invalidate();
		}

		@Override
		public final void onPageSelected(int selected) {
		    AspLog.i(logTag, "onPageSelected selected position=" + selected);
		}


	}

	/**
	 * 取得前 n 个 Tab 在 TabWidget 中的 Offset, 条件是每个 Tab 宽度一致。
	 */
    private int getPageOffset(int n) {
        // Sums the left edge of tab 0 and the widths of the first n tabs, capped at the tab count;
        // n of 0 or less gives 0. Example: with left 0 and 160px tabs, n = 2 gives 320.
        int x = 0;
        for (int i = 0, cnt = getTabCount(); i < n && i < cnt; i++) {
            View tab = super.getChildTabViewAt(i);
            if (i == 0) {
                x = tab.getLeft();
            }

            x += tab.getWidth();
        }

        return x;
    }

    public void scrollTo(int page) {
        int pageCount = getPageCount();
        selectedPage = page;
        positionOffset = 0;

        // Picks the first page of the screen-sized group containing the page: with maxVisibleTab
        // 4, page 5 maps to 4. When the last group is partial, the last full screen is used
        // instead: with 6 pages the remainder is 2, so pages above 3 map to 2.
        int pageIndexInFirstScreen = (page / maxVisibleTab) * maxVisibleTab;
        int reminder = pageCount % maxVisibleTab;
        if (reminder != 0 && pageCount > maxVisibleTab && page > (pageCount - reminder - 1)) {
            pageIndexInFirstScreen = pageCount - maxVisibleTab;
        }

        page = pageIndexInFirstScreen;

        if (page < 0) {
            page = 0;
        }

        page = hasDummyTab() ? page + 1 : page;

        // No scroll happens when there is no tab at the computed index.
        View w = super.getChildTabViewAt(page);
        if (w != null) {
            // Aligns that tab's left edge with the left padding.
            int xPosition = w.getLeft() - getPaddingLeft();
            ViewGroup p = (ViewGroup) getParent();
            if (p instanceof HorizontalScrollView) {
                HorizontalScrollView hscroll = (HorizontalScrollView) p;
                hscroll.scrollTo(xPosition, 0);
            } else {
                scrollTo(xPosition - getPaddingLeft(), 0);
            }
            invalidate();
        }
    }
}
