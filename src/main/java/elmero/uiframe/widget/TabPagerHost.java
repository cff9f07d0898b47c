/*
 * A TabHost that shows each tab's content as a page of an inner ViewPager, so tabs can be switched
 * by clicking or by swiping. Each added TabSpec is wrapped in a TabInfo that keeps the spec's own
 * content strategy and replaces its content with an empty view, so the base class's content frame
 * holds little besides the pager; the adapter later asks the strategy for the real view when a
 * page becomes primary. Tab clicks reach the pager through onTabChanged, and swipes reach the tabs
 * through onPageSelected, with ignoreTabChange stopping the echo between them. When tab 0's
 * indicator is a DummyView, that tab has no page and every page index is the tab index minus one.
 * InnerViewPager routes touches between nested pagers in the current page, itself, and its
 * ancestors.
 */
package elmero.uiframe.widget;

import android.app.LocalActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elmero.uiframe.R;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;

/**
 * Registers itself with the base class and the pager as the only listener of each; callers'
 * listeners are stored in fields and invoked from these callbacks.
 */
public class TabPagerHost extends TabHost implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{

    
    final static String TAG = TabPagerHost.class.getSimpleName();

    /**
     * Lives in the tab content frame; clearAllTabs adds it back after the base class empties that
     * frame.
     */
    ViewPager viewPager;
    /**
     * Content view most recently attached as the primary page; setPrimaryItem skips work when it
     * is unchanged, and InnerViewPager hit-tests touches against it.
     */
    View currentView = null;
    /**
     * Fetched lazily the first time setPrimaryItem switches pages.
     */
    InputMethodManager inputMethodManager;
    /**
     * Paging touch slop in pixels; a horizontal drag must exceed it before a drag past the first
     * or last page is left to outer views.
     */
    int touchSlop;
    
    private TabPagerAdapter pagerAdapter;
    private OnTabChangeListener outerTabChangeListener;
    private ViewPager.OnPageChangeListener outerPageChangeListener;
    /**
     * One entry per page, in tab order; the entry for a lone dummy tab is removed, so page 0 is
     * the first real tab.
     */
    private List<TabInfo> tabInfos = new ArrayList<TabInfo>(2);
    /**
     * Created on first setTabWidth; maps a spec to the fraction of the pager width its page takes,
     * and specs without an entry use the default width.
     */
    private Map<TabSpec, Float> tabWidths = null;
    /**
     * True only while onPageSelected runs, so the setCurrentTab it makes does not move the pager
     * back through onTabChanged.
     */
    private boolean ignoreTabChange = false;
    /** 存在假标签时，是否已切换过真实标签 **/
    boolean addTabFinished = false;
    
    
    public TabPagerHost(Context context) {
        this(context, null);
    }

    public TabPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context);
        viewPager = new InnerViewPager(context, attrs);
        viewPager.setId(R.id.innerviewpager);
        pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        
        viewPager.setOnPageChangeListener(this);
        
        // The overridden setter only stores an outer listener, so the base method is called
        // directly to register this host.
        super.setOnTabChangedListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }
    
    public void setLoadingIndicator(int loading){
    	
    }
    
    /**
     * Stored rather than passed to the base class, so it is called from onTabChanged before the
     * pager moves.
     */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        AspLog.d(TAG, "setOnTabChangedListener=" + listener);
        this.outerTabChangeListener = listener;
    }
    
    /**
     * The content frame only exists after the base setup, so the pager is placed here; as with any
     * TabHost, setup must run before addTab.
     */
    @Override
    public void setup(LocalActivityManager activityGroup) {
        super.setup(activityGroup);
        getTabContentView().addView(viewPager, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
                ));
    }
    
    /**
     * The TabInfo is built before super.addTab so the base class sees the dummy content factory
     * instead of the spec's real content.
     */
    @Override
    public void addTab(TabSpec tabSpec) {
        TabInfo info = new TabInfo(tabSpec);
        
        tabInfos.add(info);
        pagerAdapter.notifyDataSetChanged();
        super.addTab(tabSpec);
        if (tabInfos.size() > 1) {
            // Keeps every page alive: with 3 pages the limit is 2, so no page is destroyed while
            // swiping.
            viewPager.setOffscreenPageLimit(tabInfos.size() - 1);
        }
        
        // True only right after adding a first tab whose indicator is a DummyView; its TabInfo is
        // dropped so it never becomes a page.
        if (hasDummyTab() && getTabWidget().getTabCount() == 1) {
            tabInfos.clear();
            pagerAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Records the first move from the dummy tab to a real tab; until then setPrimaryItem refuses
     * to load page 0.
     */
    public void setCurrentTab(int index) {
        if (hasDummyTab() && index > 0 && !addTabFinished) {
            addTabFinished = true;
        }
        super.setCurrentTab(index);
    }
    
    public void setOuterPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.outerPageChangeListener = listener;
    }
    
    /**
     * False when there are no tabs; otherwise true only if tab 0's indicator view is a DummyView.
     */
    public boolean hasDummyTab() {
        TabWidget tabWidget = getTabWidget();
        boolean result = false;
        
        if (tabWidget.getTabCount() != 0) {
            View childAt = tabWidget.getChildTabViewAt(0);
            result = (childAt instanceof DummyView);
        }
        return result;
    }
    
    /**
     * Local state is cleared first; after the base class removes tabs and content, the notify
     * makes getItemPosition return POSITION_NONE for every old page.
     */
    public void clearAllTabs() {
        tabInfos.clear();
        currentView = null;
        if (tabWidths != null) {
            tabWidths.clear();
        }
        super.clearAllTabs();
        getTabContentView().addView(viewPager, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
                ));
        pagerAdapter.notifyDataSetChanged();
    }
    
    /**
     * Uses the pager's current item, not the current tab, and falls back to the base result when
     * there are no pages or the page's content is not loaded yet.
     */
    public View getCurrentView() {
        View result = null;
        int currentItem = viewPager.getCurrentItem();
        
        if (tabInfos.size() <= 0) {
            result = super.getCurrentView();
        } else {
            TabInfo tabInfo = tabInfos.get(currentItem);
            if (tabInfo != null && tabInfo.contentView != null) {
                result = tabInfo.contentView;
            } else {
                result = super.getCurrentView();
            }
        }
        return result;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        AspLog.i(TAG, "onPageScrollStateChanged state=" + state);
        if (outerPageChangeListener != null) {
            outerPageChangeListener.onPageScrollStateChanged(state);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        AspLog.i(TAG, "onPageScrolled position=" + position + ",offset="
                + positionOffset + ",offsetpx=" + positionOffsetPixels);
        if (outerPageChangeListener != null) {
            outerPageChangeListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }
    
    /**
     * Converts the page index to a tab index, e.g. page 0 becomes tab 1 when a dummy tab exists,
     * and the outer listener receives that tab index.
     */
    @Override
    public void onPageSelected(int position) {
        AspLog.i(TAG, "onPageSelected position=" + position);
        ignoreTabChange = true;
        if (hasDummyTab()) {
            position++;
        }
        
        if (outerPageChangeListener != null) {
            outerPageChangeListener.onPageSelected(position);
        }
        
        TabWidget tabWidget = getTabWidget();
        // The tab widget's previous focusability is saved so it can be restored right after the
        // switch.
        int tabDescendantFoucsability = tabWidget.getDescendantFocusability();
        //将tabWidget这一分支在触屏模式下设置成不可触摸    
        tabWidget.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);        
        // Triggers onTabChanged through the base class, which sees ignoreTabChange set and leaves
        // the pager where the swipe put it.
        setCurrentTab(position);
        tabWidget.setDescendantFocusability(tabDescendantFoucsability);
        
        ignoreTabChange = false;
    }
    
    /**
     * The outer listener is told of every change, even to the dummy tab, which has no page and so
     * stops here; other tabs map to page index minus one, e.g. tab 2 to page 1.
     */
    @Override
    public void onTabChanged(String tabId) {
        AspLog.i(TAG, "onTabChanged tabId=" + tabId);
        int index = getCurrentTab();
        
        if (outerTabChangeListener != null) {
            outerTabChangeListener.onTabChanged(tabId);
        }
        
        if (hasDummyTab()) {
            if (index == 0) {
                return;
            } else {
                index--;
            }
        }
        
        if (!ignoreTabChange) {
            // Jumps without animation, since the tab was already selected by click.
            viewPager.setCurrentItem(index, false);
            
            TabWidget tabWidget = getTabWidget();
            
            Class<?>[] paramTypes = {
                    int.class
                };
            Object[] params = {
                    index
                };

            // A scrollTo taking one int is called with the page index only when ReflectHelper
            // reports the tab widget has one.
            if (ReflectHelper.methodSupported(tabWidget, "scrollTo", paramTypes)) {
                ReflectHelper.callMethod(tabWidget, "scrollTo", paramTypes, params);
            }
        }
    }

    /**
     * Page index, which is one less than getCurrentTab when a dummy tab exists.
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }
    
    public int getPageCount() {
        return viewPager.getAdapter().getCount();
    }
    
    /**
     * May be called before or after addTab, since getPageWidth looks the spec up each time; e.g.
     * 0.5 makes that page half the pager width.
     */
    public void setTabWidth(TabSpec tabSpec, float rate) {
        if (tabWidths == null) {
            tabWidths = new HashMap<TabSpec, Float>();
        }
        tabWidths.put(tabSpec, rate);
    }
    
    /**
     * 生产dummyview
     */
    public static class DummyTabFactory implements TabContentFactory {
        
        private final Context context;
        
        public DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }
    
    /**
     * Ties a spec to its saved content strategy and to the content view loaded from it, which
     * stays null until setPrimaryItem fetches it.
     */
    final class TabInfo {
        Object contentStrategy;
        TabSpec tabSpec;
        View contentView;

        TabInfo(TabSpec tabSpec) {
            this.tabSpec = tabSpec;
            // The private strategy is read before setContent replaces it, so the real view can
            // still be requested through getContentView and released through tabClosed.
            contentStrategy = ReflectHelper.getDeclaredFieldValue(tabSpec,
                    "android.widget.TabHost$TabSpec",
                    "mContentStrategy");
            
            tabSpec.setContent(new DummyTabFactory(getContext()));
        }
    }
    
    /**
     * TabContent的内部类的PagerAdapter,适配标签到TabView的映射
     */
    public class TabPagerAdapter extends PagerAdapter {
        private TabPagerHost host = TabPagerHost.this;
        private TabInfo currentInfo;
        
        
        @Override
        public int getCount() {
            return host.tabInfos.size();
        }
        
        @Override
        public float getPageWidth(int position) {
            float result;
            
            TabInfo tabInfo = host.tabInfos.get(position);
            if (tabInfo != null && host.tabWidths != null) {
                Float rateFloat = host.tabWidths.get(tabInfo.tabSpec);
                if (rateFloat == null) {
                    result = super.getPageWidth(position);
                } else {
                    result = rateFloat.floatValue();
                }
            } else {
                result = super.getPageWidth(position);
            }
            return result;
        }
        /**
         * Matches the info's loaded content view, or a null view; an info without a saved strategy
         * never matches.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            TabInfo tabInfo = (TabInfo) object;
            return tabInfo != null && tabInfo.contentStrategy != null &&
                    (tabInfo.contentView == view || view == null);
        }
        
        /**
         * Loads content at once only for SlidePagerHost instances; other hosts wait until the page
         * becomes primary.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabInfo result = host.tabInfos.get(position);
            if (result.contentView == null && host instanceof SlidePagerHost){
            	setPrimaryItem(container, position, result);
            }
            return result;
        }
        
        /**
         * The strategy is told the tab closed, the view is detached and contentView reset, so a
         * later setPrimaryItem fetches it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TabInfo tabInfo = (TabInfo) object;
            
            if (tabInfo != null && tabInfo.contentView != null) {
                if (tabInfo.contentStrategy != null) {
                    ReflectHelper.callMethod(tabInfo.contentStrategy, "tabClosed", null, null);
                }
                ViewParent parent = tabInfo.contentView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(tabInfo.contentView);
                }
                tabInfo.contentView = null;
            }
        }
        
        /**
         * Compares by identity: entries still in tabInfos keep their page, removed ones get
         * POSITION_NONE so the pager destroys them.
         */
        public int getItemPosition(Object object) {
            for (TabInfo tabInfo : host.tabInfos) {
                if (tabInfo == object) {
                    return POSITION_UNCHANGED;
                }
            }
            
            return POSITION_NONE;
        }
        
        /**
         * Reads the info by position and ignores the object argument; empty lists and out-of-range
         * positions return at once, and work is done only when the primary info changes.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (host.tabInfos.size() == 0) return;
            if (position >= host.tabInfos.size()) return;
            
            TabInfo tabInfo = host.tabInfos.get(position);
            if (currentInfo != tabInfo) {
                //判断是否为假的界面
                if (host.hasDummyTab() && position == 0 && !host.addTabFinished) {
                    AspLog.i(TAG, "setPrimaryItem mAddTabFinished="+host.addTabFinished+",position="+position);
                    return;
                }
                
                // Captured before the swap so the keyboard can later be hidden for the view that
                // had focus.
                View savedFocusedView = host.viewPager.findFocus();                
                            
                // Set before the view is loaded, so a page whose strategy returns null is not
                // retried until another page has been primary.
                currentInfo = tabInfo;
                View current = null;
                if (tabInfo.contentStrategy != null) {
                    tabInfo.contentView = (View) ReflectHelper.callMethod(tabInfo.contentStrategy, "getContentView", null, null);
                    current = tabInfo.contentView;
                }
                
                if (current == null) {
                    AspLog.e(TAG, "setPrimaryItem fatal, current=null");
                    return;
                }
                
                if (host.currentView == current) {
                    return;
                }
                
                boolean addItemNeeded = false;
                // A view with no parent, or one attached elsewhere, is added to the pager; a view
                // already in the pager is only brought forward and relaid out.
                ViewParent viewParent = current.getParent();
                if (viewParent == null) {
                    addItemNeeded = true;
                } else if (viewParent != host.viewPager){
                    ((ViewGroup) viewParent).removeView(current);
                    addItemNeeded = true;
                }
                
                if (addItemNeeded) {
                	host.viewPager.addView(current, new ViewPager.LayoutParams());
                } else {
                    // We need to trigger a re-layout of the view on its new position. Requesting
                    // during this method will usually result in a new layout pass happening
                    // after the end of the page change if it's occurring so we need to ask
                    // for layout to be done and for the new view to be brought to the front
                    current.bringToFront();   
                    current.requestLayout();
                }
                
                host.currentView = current;
                // Leaves focus on the tabs if they hold it, e.g. during key navigation.
                if (!host.getTabWidget().hasFocus()) {
                    current.requestFocus();
                }
                
                //消除没有焦点时的软键盘显示
                if (host.inputMethodManager == null) {
                    host.inputMethodManager = (InputMethodManager) host.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                // Hides with HIDE_NOT_ALWAYS using the window of the view focused before the
                // switch; nothing is hidden if no view had focus.
                if (host.inputMethodManager != null && savedFocusedView != null) {
                    host.inputMethodManager.hideSoftInputFromWindow(savedFocusedView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }
    
    /**
     * Implements ViewPagerDecor, which hitTestView treats as a target tested by its hit rect
     * instead of descending into it.
     */
    final class InnerViewPager extends ViewPager implements ViewPagerDecor {
        private TabPagerHost tabHost = TabPagerHost.this;
        private float downX;
        private float downY;
        /**
         * Once set, onInterceptTouchEvent claims every event for this pager until UP or CANCEL.
         */
        private boolean dispatchingToOuter = false;
        /**
         * Cleared while an event is offered to the content, so this pager's own interception is
         * skipped.
         */
        private boolean interceptEnabled = true;
        
        public InnerViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            boolean result = false;
            int action = ev.getAction();
            
            // hitTestView only succeeds over a visible ViewPagerDecor group inside the current
            // page, so this branch gives such nested pagers the first chance at the touch.
            if (tabHost.currentView != null) {                
                View current = tabHost.currentView;
                ViewParent viewParent = current.getParent();
                float scrollX = viewParent instanceof View ? ((View)viewParent).getScrollX() : 0;
                float scrollY = viewParent instanceof View ? ((View)viewParent).getScrollY() : 0;
                MotionEvent evCopy = MotionEvent.obtain(ev);                
                // Moves the point into the current view's space: with x 500, parent scrollX 1080
                // and left 1080 it stays 500.
                evCopy.offsetLocation(scrollX - current.getLeft(), scrollY - current.getTop());
                
                boolean hitted = hitTestView(current, evCopy);
                evCopy.recycle();
                
                if (hitted && !dispatchingToOuter) {
                    interceptEnabled = false;
                    evCopy = MotionEvent.obtain(ev);
                    result = dispatchTouchEventToSuper(evCopy);
                    
                    if (!result) {
                        AspLog.w(TAG, "dispatchTouchEventWrap diliver to outer ation="
                                + action);
                    }
                    // If the content refuses a DOWN, it is sent again with interception on so this
                    // pager may drag; a refused MOVE cancels the content's gesture and restarts it
                    // here as a DOWN.
                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            if (!result) {
                                interceptEnabled = true;
                                result = dispatchTouchEventToSuper(ev);
                                dispatchingToOuter = result;
                                if (!result) {
                                    AspLog.w(TAG, "dispatchTouchEventWrap diliver to outer2");
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!result ) {
                                evCopy.setAction(MotionEvent.ACTION_CANCEL);
                                dispatchTouchEventToSuper(evCopy);
                                // The event itself is rewritten, so onInterceptTouchEvent records
                                // this point as the new down position.
                                ev.setAction(MotionEvent.ACTION_DOWN);
                                
                                interceptEnabled = true;
                                result = dispatchTouchEventToSuper(ev);
                                
                                dispatchingToOuter = result;
                            }
                            break;
                    }
                    
                    if (!result) {
                        AspLog.w(TAG, "dispatchTouchEventWrap diliver to outer3 ation="
                                + action);
                    }
                    
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        dispatchingToOuter = false;
                    }

                    interceptEnabled = true;
                    evCopy.recycle();
                    return result;
                }
            }
            
            // Touches outside nested pagers, or while dispatching outward, go through the normal
            // ViewPager path.
            interceptEnabled = true;
            result = dispatchTouchEventToSuper(ev);
            
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                dispatchingToOuter = false;
            }
            
            boolean checkIfDragToOuter = false;
            int eventAction = ev.getAction();
            int currentPage = getCurrentItem();
            if (eventAction == MotionEvent.ACTION_MOVE) {
                int pageCount = getAdapter().getCount();
                int xDiff = (int) (ev.getX() - downX);
                int yDiff = (int) (ev.getY() - downY);
                int xDiffAbs = Math.abs(xDiff);
                int yDiffAbs = Math.abs(yDiff);
                boolean xMoveToLeft = xDiff < 0;
                boolean xMoveToRight = xDiff > 0;
                

                // Only a mainly horizontal drag beyond the slop counts; e.g. on page 0 with downX
                // 100, x 140 and slop 16 the drag goes right past the first page, so false is
                // returned and outer views may take it.
                if (xDiffAbs > touchSlop && xDiffAbs > yDiffAbs) {
                    if ((xMoveToLeft && currentPage == pageCount - 1)
                            || (xMoveToRight && currentPage == 0)) {
                        checkIfDragToOuter = true;
                    }
                }
            }
            
            // 拖到首页或末页之外时，不消费事件，交给外层处理
            if (checkIfDragToOuter) {
                AspLog.w(TAG, "checkIfDragToOuter=true");
                return false;
            }
            return result;
        }
        
        /**
         * Always intercepts while dispatchingToOuter, and with one page or none never lets
         * ViewPager intercept, so a single page cannot be dragged.
         */
        @Override
        public final boolean onInterceptTouchEvent(MotionEvent ev) {
            boolean result = false;
            int action = ev.getAction();
            
            if (dispatchingToOuter) {
                result = true;
            } else {
                if (interceptEnabled) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        // These are the reference points for the edge-drag check in
                        // dispatchTouchEvent.
                        downX = ev.getX();
                        downY = ev.getY();
                    }
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null && adapter.getCount() > 1) {
                        result = super.onInterceptTouchEvent(ev);
                    }
                }
            }
            
            return result;
        }
        
        /**
         * Any exception from the base dispatch is logged and reported as not handled.
         */
        private boolean dispatchTouchEventToSuper(MotionEvent ev) {
            boolean result = false;
            try {
                result = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                AspLog.e(TAG, "dispatchTouchEvent fatal e=" + e + ",ev=" + ev);
            }
            return result;
        }
        
        /**
         * Expects the event in the child's local space; visible groups are searched top-most child
         * first, and plain views and hidden groups count as misses, so true means the point lies
         * on a nested ViewPagerDecor.
         */
        private boolean hitTestView(View child, MotionEvent ev) {
            boolean result = false;
            ViewParent parent = child.getParent();
            
            float scrollX = 0, scrollY = 0;
            if (parent instanceof View) {
                scrollX = ((View) parent).getScrollX();
                scrollY = ((View) parent).getScrollY();
            }
            // Converts back to the parent's space, which getHitRect uses.
            float x = ev.getX() - scrollX + child.getLeft();
            float y = ev.getY() - scrollY + child.getTop();
            if (child != null && child instanceof ViewGroup
                    && child.getVisibility() == View.VISIBLE){
                if (!(child instanceof ViewPagerDecor)) {
                    for (int i = ((ViewGroup)child).getChildCount() - 1; i >= 0; i--) {
                        View childChild = ((ViewGroup)child).getChildAt(i);
                        
                        float offsetX = child.getScrollX() - childChild.getLeft();
                        float offsetY = child.getScrollY() - childChild.getTop();
                        // Each offset is undone after the test, so the caller's event is unchanged
                        // when this returns.
                        ev.offsetLocation(offsetX, offsetY);
                        if (hitTestView(childChild, ev)){
                            result = true;
                            ev.offsetLocation(-offsetX,  -offsetY);
                            break;
                        } else {
                            ev.offsetLocation(-offsetX, -offsetY);
                        }
                    }
                } else {
                    Rect rect = new Rect();
                    child.getHitRect(rect);
                    return rect.contains((int) x, (int) y);
                }
            }
            
            return result;
        }
        
    }
    
}
