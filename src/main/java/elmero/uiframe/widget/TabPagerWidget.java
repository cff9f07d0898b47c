/*
 * Tab strip that, inside a TabPagerHost, wraps each added tab in a vertical LinearLayout with a
 * stretched bar under it, gives tabs equal widths so at most mMaxVisibleTab fit across, and draws
 * a selection indicator over the current tab. The host is found by walking up the parents. When
 * the widget is attached, a PageListener is registered with the host, and its onPageScrolled calls
 * store the page and fractional offset that dispatchDraw uses to slide the indicator and that
 * drive horizontal scrolling of the strip. With no host or a plain TabHost, most overrides fall
 * back to TabWidget behaviour. When the host reports a dummy tab, every page index is shifted up
 * by one to get a child index.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import elmero.uiframe.R;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

public class TabPagerWidget extends TabWidget {
	
	private static final String logTag = TabPagerWidget.class.getSimpleName();
	
    private TabHost mTabHost;
    private int mIndicatorInset;
    private Drawable mSelectedIndicatorDrawable;
    private Drawable mUnselectedDrawable;
    private int mIndicatorHeight;
    private int mSeparatorHeight;
    /**
     * Guards against re-entry while setShowDividers calls LinearLayout's version by reflection.
     */
    private boolean mSettingDividers;
    /**
     * -1 means no page recorded yet, so dispatchDraw asks the host instead; set by scrollTo and by
     * onPageScrolled.
     */
    private int mPendingScrollPage = -1;
    /**
     * Fraction of the selected tab's width by which the indicator is shifted right; scrollTo
     * resets it to 0.
     */
    private float mPageOffset;
    /**
     * Ensures the first layout that has pages scrolls to the current page only once.
     */
    private boolean mScrolledToCurrent = false;
    /**
     * Kept within 2..6 by setMaxVisibleTab; a value from XML below 4 is first raised to 4.
     */
    private int mMaxVisibleTab = 4;
    
    public void setSelectedIndicatorDrawable(int id)
    {
    	// A failed resource load is swallowed and leaves the previous drawable in place.
    	try
    	{
    		mSelectedIndicatorDrawable = getResources().getDrawable(id);
    	}
    	catch (Exception e)
    	{}
    }

    public TabPagerWidget(Context context) {
        super(context);
        initAttributes(null);
    }

    public TabPagerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TabPagerWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Defaults are an 8dp bar, an indicator twice as tall and a zero inset; at density 2.0 that is
     * a 16px bar and a 32px indicator. XML attributes override these defaults.
     */
    private void initAttributes(AttributeSet attrs) {
        Resources res = getResources();
        float density = res.getDisplayMetrics().density;
        mSeparatorHeight = (int) (density * 8.f);
        mIndicatorHeight = mSeparatorHeight << 1;
        mIndicatorInset = (int) (density * 0f);

        if (attrs != null) {
            TypedArray a = res.obtainAttributes(attrs, R.styleable.TabPagerWidget);
            if (a != null) {
	            mMaxVisibleTab = a.getInt(R.styleable.TabPagerWidget_visibletabnum, 4); 
	            if (mMaxVisibleTab < 4 ) {
	            	mMaxVisibleTab = 4;
	            }
	            mSeparatorHeight = a.getDimensionPixelSize(R.styleable.TabPagerWidget_barheight, mSeparatorHeight);
	            mIndicatorHeight = a.getDimensionPixelSize(R.styleable.TabPagerWidget_selectedbarheight, mSeparatorHeight << 1);
	            mIndicatorInset = a.getDimensionPixelSize(R.styleable.TabPagerWidget_selectedbaroffset, mIndicatorInset);
	
	            try {
		            // The selectedbar attribute may be a drawable reference or a color; a resource
		            // id of 0 falls through to getColor, and an absent attribute yields a
		            // transparent ColorDrawable, so the library drawables below are used only
		            // without attributes or after an exception.
		            final int indicatorId = a.getResourceId(R.styleable.TabPagerWidget_selectedbar, 0);
		            if (indicatorId != 0) {
		                mSelectedIndicatorDrawable = res.getDrawable(indicatorId);
		            } else {
		                final int indicatorColor = a.getColor(R.styleable.TabPagerWidget_selectedbar, 0);
		                mSelectedIndicatorDrawable = new ColorDrawable(indicatorColor);
		            }

		            final int unselectedId = a.getResourceId(R.styleable.TabPagerWidget_unselectedbar, 0);
		            if (unselectedId != 0) {
		            	mUnselectedDrawable = res.getDrawable(unselectedId);
		            } else {
		                final int unselectedColor = a.getColor(R.styleable.TabPagerWidget_unselectedbar, 0);
		                mUnselectedDrawable = new ColorDrawable(unselectedColor);
		            }
	            } catch ( Exception e ) {
	            	e.printStackTrace();
	            }
	            a.recycle();
            }
        }
        if ( mSelectedIndicatorDrawable == null ) {
        	mSelectedIndicatorDrawable = res.getDrawable(R.drawable.uif_tab_selected);
        }
        if ( mUnselectedDrawable == null ) {
        	mUnselectedDrawable = res.getDrawable(R.drawable.uif_tab_unselect);
        }
        
        // Applies the 2..6 clamp to the value read from XML.
        setMaxVisibleTab(mMaxVisibleTab);
        mPageOffset = 0;
    }
    @Override
    public void setShowDividers(int showDividers)
    {
        // Whatever value is passed is replaced by LinearLayout.SHOW_DIVIDER_NONE when that field
        // can be read, so tabs get no dividers; when ReflectHelper reports the method unsupported,
        // nothing happens.
        if (!mSettingDividers && ReflectHelper.methodSupported(LinearLayout.class.getName(), "setShowDividers", new Class[] { int.class }))
        {
            Integer none = (Integer) ReflectHelper.getStaticFieldValue(LinearLayout.class, "SHOW_DIVIDER_NONE");
            if (none == null)
            {
                none = showDividers;
            }
            mSettingDividers = true;
            ReflectHelper.callDeclaredMethod(this, LinearLayout.class.getName(), "setShowDividers", new Class[] { int.class }, new Object[] { none.intValue() });
            mSettingDividers = false;
        }
    }
    @Override
    public void addView(View tab) {
    	// Without a TabPagerHost (for example before attachment) the tab is added unwrapped, so
    	// the index lookups below must handle both shapes.
    	findTabHost();
        if (mTabHost == null || !(mTabHost instanceof TabPagerHost))
        {
        	super.addView(tab);
        	return;
        }

        // Adjust the {@code LayoutParams} of the tab so the tab fills the TabWidget
        // vertically and equally shares the available horizontal space.
		LayoutParams lp = (LayoutParams) tab.getLayoutParams();
		if (lp != null) {
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.weight = 1;
		} else {
	        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
	        tab.setLayoutParams(lp);
		}
        
        // Child 0 of the wrapper is the tab and child 1 the bar; getChildTabViewAt and
        // getChildTabIndViewAt rely on this order.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(tab);
        
        final ImageView separator = new ImageView(getContext());
        separator.setImageDrawable(mUnselectedDrawable);
        separator.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(separator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mSeparatorHeight));

        super.addView(layout);        
    }

    /**
     * Clamps into 2..6, e.g. 1 becomes 2 and 9 becomes 6; widths change only at the next measure.
     */
    public void setMaxVisibleTab(int count)
    {
    	if (count < 2 ) {
    		count = 2;
    	} else if (count > 6) {
    		count = 6;
    	}
    	mMaxVisibleTab = count;
    }
    
    /**
     * Returns the bar under the tab at a child index, or null without a TabPagerHost or when the
     * child is not a wrapper.
     */
    public View getChildTabIndViewAt(int index) {
    	View indView = null;
    	if (mTabHost != null && mTabHost instanceof TabPagerHost) {
	    	View view = super.getChildTabViewAt(index);
	    	if (view instanceof LinearLayout) {
	    		LinearLayout layout = (LinearLayout)view;
	    		if (layout.getChildCount() > 1) {
	    			indView = layout.getChildAt(1);
	    		}
	    	}
    	}
    	return indView;
    }

    /**
     * Hands back the caller's own tab rather than the wrapper; code in this class calls
     * super.getChildTabViewAt when it needs the wrapper.
     */
    @Override
    public View getChildTabViewAt(int index) {
    	View indView = null;
    	if (mTabHost != null && mTabHost instanceof TabPagerHost) {
	    	View view = super.getChildTabViewAt(index);
	    	indView = view;
	    	if (view instanceof LinearLayout) {
	    		LinearLayout layout = (LinearLayout)view;
	    		if (layout.getChildCount() > 0) {
	    			indView = layout.getChildAt(0);
	    		}
	    	}
    	} else {
    		indView = super.getChildTabViewAt(index);
    	}
    	return indView;
    }

    @SuppressWarnings("deprecation")
	private void findTabHost() {
    	if (mTabHost != null) {
    		return ;
    	}
    	
    	ViewParent parent = getParent();
    	while (parent != null) {
    		if (parent instanceof TabHost) {
    			break;
    		}
    		parent = parent.getParent();
    	}
    	mTabHost = (TabHost)parent;
    }
    
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		findTabHost();
		if (mTabHost == null || !(mTabHost instanceof TabPagerHost)) {
			return ;
		}
		
		((TabPagerHost)mTabHost).setOuterPageChangeListener(new PageListener());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabHost == null || !(mTabHost instanceof TabPagerHost)) {
			return ;
		}
		((TabPagerHost)mTabHost).setOuterPageChangeListener(null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Waits for a layout with at least one page, since scrollTo reads child positions.
		if (!mScrolledToCurrent && getPageCount() > 0) {
			mScrolledToCurrent = true;
			scrollTo(getCurrentPage());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixes each tab width to an equal share: 1000px wide with 20px total padding, 6 pages and
        // a maximum of 4 gives 245px per tab, and the rest are reached by scrolling. Clearing the
        // weight stops LinearLayout from redistributing space, and a dummy first tab gets width 0.
        if ( mTabHost != null && mTabHost instanceof TabPagerHost ) {
        	if (getPageCount() > 0) {
        		int itemCount = Math.min(getPageCount(), mMaxVisibleTab);
        		int tabWidth = (MeasureSpec.getSize(widthMeasureSpec) -
        				getPaddingLeft() - getPaddingRight()) / itemCount;
        		boolean addDummyTab = hasDummyTab();
        		for (int i = 0; i < getTabCount(); ++i ) {
        			View tab = super.getChildTabViewAt(i);
        			LayoutParams lp = (LayoutParams) tab.getLayoutParams();
        			if (addDummyTab && i == 0) {
        				lp.width = 0;
        			} else  {
        				lp.width = tabWidth;
        			}
        			lp.weight = 0;
        		}
        	}
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// During a swipe, the page stored by onPageScrolled wins over the host's current page.
		int currentPage = mPendingScrollPage;
		if (currentPage == -1) {
			currentPage = getCurrentPage();
		}
		if ( hasDummyTab() ) {
			currentPage += 1;
		}

		final View indView = getChildTabIndViewAt(currentPage);
		final View selectedChild = super.getChildTabViewAt(currentPage);
		
		if (indView != null) {
			// Draw the selection indicator to the clipping bounds of the Rect object.
			final Rect clipRect = new Rect();
			// Calculate the left/right display offset of the current tab indicator.
			clipRect.left = selectedChild.getLeft();
			// A 200px tab at left 400 with offset 0.25 gives an indicator spanning 450 to 650,
			// moving toward the next tab.
			clipRect.left += selectedChild.getWidth() * mPageOffset;
			clipRect.right = clipRect.left + selectedChild.getWidth();
			clipRect.top = selectedChild.getBottom() - mIndicatorHeight;
			clipRect.bottom = selectedChild.getBottom();
			// The inset trims both ends only when the indicator is wider than the inset.
			if (clipRect.right - clipRect.left > mIndicatorInset) {
				clipRect.left += mIndicatorInset;
				clipRect.right -= mIndicatorInset;
			}
			
			mSelectedIndicatorDrawable.setBounds(clipRect);
			// Clipping keeps the drawable inside the indicator bounds.
			canvas.save();
			canvas.clipRect(clipRect);
			mSelectedIndicatorDrawable.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Prefers the pager's page, then the TabHost's tab, else 0.
	 */
	protected int getCurrentPage() {
		if (mTabHost != null && mTabHost instanceof TabPagerHost) {
			return ((TabPagerHost)mTabHost).getCurrentPage();
		} else if (mTabHost != null) {
			return mTabHost.getCurrentTab();
		} else {
			return 0;
		}
	}
	
	protected int getPageCount() {
		if (mTabHost != null && mTabHost instanceof TabPagerHost) {
			return ((TabPagerHost)mTabHost).getPageCount();
		} else {
			return super.getTabCount();
		}
	}
	
	protected boolean hasDummyTab() {
		if (mTabHost != null && mTabHost instanceof TabPagerHost) {
			return ((TabPagerHost)mTabHost).hasDummyTab();
		} else {
			return false;
		}		
	}

    /**
     * Scrolls so that the group of mMaxVisibleTab tabs containing position starts at the left
     * edge; a page in a short last group aligns the last full window with the end instead. With 10
     * pages and a maximum of 4, position 5 gives destPage 4, while position 9 gives range 2, and
     * since 9 > 7 destPage becomes 6, showing pages 6..9.
     */
    public void scrollTo(int position) 
    {
    	int pageCount = getPageCount();
    	mPendingScrollPage = position;
    	mPageOffset = 0;
    	int destPage = position / mMaxVisibleTab * mMaxVisibleTab;
    	int range = (pageCount % mMaxVisibleTab);
    	if (range != 0 && pageCount > mMaxVisibleTab && position > pageCount - range - 1) {
    		destPage = pageCount - mMaxVisibleTab;
    	}
    	if (destPage < 0) {
    		destPage = 0;
    	}
		if ( hasDummyTab() ) {
			destPage += 1;
		}

    	// Skips scrolling when no child exists at destPage.
    	View view = super.getChildTabViewAt(destPage);
    	if (view != null ) {
	        scrollTo(view.getLeft() - getPaddingLeft(), 0);
	        invalidate();
    	}
    }
    
    /**
     * Returns the x where child index would start: the left of child 0 plus the widths of the
     * children before index, so index 0 gives 0.
     */
    private int getTabLeft(int index) {
    	int left = 0;
    	int mTabCount = getTabCount();
    	for ( int i = 0; i <  index && i < mTabCount; ++i) {
    		View view = super.getChildTabViewAt(i);
			if (i == 0) {
				left = view.getLeft();
			}
			left += view.getWidth();
		}
		return left;
    }
    
    final class PageListener implements ViewPager.OnPageChangeListener {
    	
    	private TabPagerWidget widget = TabPagerWidget.this;
    	
		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (widget.mTabHost == null || !(widget.mTabHost instanceof TabPagerHost)) {
				return ;
			}
			widget.mPendingScrollPage = position;
			widget.mPageOffset = positionOffset;
			
			int newLeft = 0;
			boolean scroll = false;
			if (position == 0) {
				View child = TabPagerWidget.super.getChildTabViewAt(widget.hasDummyTab()?(position + 1):position);
				child.getWidth();
				newLeft = child.getLeft();
				scroll = true;
			} else if ( widget.getPageCount() > widget.mMaxVisibleTab && position >= widget.mMaxVisibleTab - 2) {
            	int tabCount = widget.getPageCount();
            	if (position + 2 < tabCount) {
            		newLeft = widget.getTabLeft(position - (widget.mMaxVisibleTab - 2) + (widget.hasDummyTab()?1:0));
            		newLeft += 0 * positionOffset;
            		scroll = true;
            	}
            	if (!scroll && position + 1 < tabCount) {
            		newLeft = widget.getTabLeft((position - (widget.mMaxVisibleTab - 2)) + (widget.hasDummyTab()?1:0));
            		newLeft += 0 * positionOffset;
            		scroll = true;
            	}
			}
			if (scroll) {
				widget.scrollTo(newLeft - widget.getPaddingLeft(), 0);
			}
			widget.invalidate();
        }

		@Override
		public final void onPageSelected(int position) {
			// Only logs; selection state comes from onPageScrolled and the host.
			AspLog.i(logTag, "onPageScrolled selected position=" + position);
		}
    }
}
