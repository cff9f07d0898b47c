/*
 * Shows a horizontally flipping strip of cards, one per AbstractListItemData, in a ViewPager that
 * fills this RelativeLayout. updateItems rebuilds the cards list that CardPagerAdapter serves. In
 * loop mode that list is wrapped with a copy of the last item in front and a copy of the first at
 * the end, and onPageSelected jumps from those copies to the real cards without animation. A
 * main-looper Handler advances the page every pollInterval milliseconds, started and stopped by
 * updates, window visibility and touches. An optional IndicatorListener hears about layout,
 * scrolling and page changes.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elmero.uiframe.R;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.AspLog;
import elmero.util.UIUtil;

public class HorizFlipView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnTouchListener {
    /**
     * ViewPager
     */
    private ViewPager pager;

    /**
     * Built by the IndicatorListener; replaced each time a listener is set.
     */
    private View indicatorView;

    /**
     * Card items
     */
    private List<AbstractListItemData> items;

    /**
     * Pages served to the pager, one CardHolder per page; in loop mode there are two more cards
     * than items.
     */
    private List<CardHolder> cards;

    /**
     * Height as a fraction of the width, used by onMeasure; zero or less switches to measuring by
     * content.
     */
    private double heightWidthRatio = 0.31896552443504333;

    /**
     * Subtracted from the width and added to the height in onMeasure; init leaves all four
     * paddings at zero.
     */
    private int paddingLeft;

    private int paddingRight;

    private int paddingTop;

    private int paddingBottom;

    /**
     * indicator接口，界面展示，及交互事件的监听
     */
    public interface IndicatorListener {
        public void updateLayout(final HorizFlipView host, View indicatorView, View current,
                int position, int size);

        public View createIndicatorLayout(final RelativeLayout parent);

        public void onPageScrolled(final HorizFlipView host, int pos, float posOffset,
                int posOffsetPixels);

        public void onPageChanged(final HorizFlipView host, View indicatorView, View current, int pos);
    };

    private IndicatorListener indicatorListener = null;

    private PagerAdapter adapter;

    private Handler autoScrollHandler;

    private boolean autoScroll = false;

    private boolean loop = true;

    /**
     * Set while updateItems repositions the pager, so that onPageSelected does not report those
     * intermediate pages to the indicator listener.
     */
    private boolean suppressCallback = false;

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private int pollInterval = 4000;
    
    public HorizFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HorizFlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public HorizFlipView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * 设置滚动条高度和宽度比值
     * <p/>
     * 注意：如果heightWidthRatio为0，则由内容决定，也就是ListItemData返回的View的布局大小
     *
     * @param ratio
     */
    public void setHeightWidthRatio(float ratio) {
        // Only a changed ratio triggers a new layout; the float is widened to double for the
        // comparison.
        if (this.heightWidthRatio != ratio) {
            this.heightWidthRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 设置自动轮播的间隔
     * <p/>
     * 只对自动切换有效
     *
     * @param interval
     */
    public void setPollTimerInterval(int interval) {
        // A message already queued keeps its old delay; the new interval applies from the next
        // scheduling.
        this.pollInterval = interval;
    }

    public void setAutoScroll(boolean doit) {
        // Only stores the flag; scrolling begins at the next updateItems, visibility change or
        // touch release.
        this.autoScroll = doit;
    }

    public void setLoop(boolean b) {
        // Read by updateItems when it builds the cards, so it must be set before items are given.
        this.loop = b;
    }

    /**
     * Removes the previous indicator from its parent without a layout pass, then lets the new
     * listener build a fresh indicator with this view as parent.
     */
    public void setIndicatorListener(IndicatorListener listener) {
        this.indicatorListener = listener;
        if (indicatorView != null) {
            ViewGroup parent = (ViewGroup) indicatorView.getParent();
            if (parent != null) {
                parent.removeViewInLayout(indicatorView);
            }
        }
        if (this.indicatorListener != null) {
            indicatorView = this.indicatorListener.createIndicatorLayout(this);
        }
    }

    public void setCurrentPosition(int index) {
        setCurrentPosition(index, false);
    }

    public void setCurrentPosition(int index, boolean smooth) {
        PagerAdapter adapter = pager.getAdapter();
        int itemCount = (null != adapter) ? adapter.getCount() : 0;
        // Out-of-range indices are ignored, as is any index when the pager has no adapter. The
        // index is a pager position, which in loop mode is one more than the item index.
        if (index >= 0 && index < itemCount) {
            pager.setCurrentItem(index, smooth);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        final Resources res = getResources();
        // Ratio of the screen width to 480 pixels; the padding dimensions are multiplied by it.
        float scale = res.getDisplayMetrics().widthPixels / 480.0f;

        // Bound to the main looper, so auto-scroll messages are handled on the UI thread.
        this.autoScrollHandler = new AutoScrollHandler(this.getContext().getMainLooper());

        paddingLeft = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingleft) * scale);
        paddingRight = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingRight) * scale);
        paddingTop = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingTop) * scale);
        paddingBottom = (int) (res.getDimensionPixelOffset(R.dimen.advert_paddingBottom) * scale);

        double ratio = 0.31896552443504333;
        if (null != attrs) {
            final TypedArray array = res.obtainAttributes(attrs, R.styleable.HorizFlipView);
            if (array != null) {
                ratio = (double) array.getFloat(R.styleable.HorizFlipView_heightwidthratio, 0.31896552f);
                array.recycle();
            }
        }
        // Only a positive attribute value replaces the field; a value equal to the default also
        // clears the horizontal padding.
        if (ratio > 0) {
            this.heightWidthRatio = ratio;
            if (Double.compare(ratio, 0.31896552443504333) == 0) {
                paddingLeft = paddingRight = 0;
            }
        }

        // All four paddings end at zero here, whatever the resources and the attribute gave above.
        paddingBottom = paddingLeft = paddingRight = paddingTop = 0;
        
        this.cards = new ArrayList<CardHolder>();
        // The pager receives the same attributes, and its touch and page events are routed back to
        // this view.
        this.pager = new ViewPager(context, attrs);
        this.pager.setOnTouchListener(this);
        this.pager.setAdapter(this.adapter = new CardPagerAdapter());
        this.pager.setPadding(0, 0, 0, 0);
        this.pager.setFadingEdgeLength(0);
        this.pager.setOnPageChangeListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // For a RelativeLayout rule, -1 means true.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        this.addView(this.pager, params);

    }

    public AbstractListItemData getItem(int index) {
        if (items == null || items.size() == 0) {
            return null;
        }
        // Wraps the index onto the items, so with 3 items index 4 returns item 1.
        int realIndex = index % items.size();
        return items.get(realIndex);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    /**
     * Maps index onto the item count and returns the pager child at that child index. It returns
     * null when the pager has no children, when there are no items, or when the wrapped index is
     * past the children.
     */
    public View getCardView(int index) {
        View current = null;
        int count = pager.getChildCount();

        if (count == 0 || items == null || items.size() == 0) {
            return current;
        }

        int realIndex = index % items.size();
        if (realIndex < 0 || realIndex >= count) {
            return current;
        }

        current = pager.getChildAt(realIndex);
        return current;
    }

    public void updateItems(List<AbstractListItemData> items) {
        boolean dataEquals = false;

        // Lists count as equal when their sizes match and every old item is contained in the new
        // list. A reordered list of the same items therefore keeps the existing cards and only
        // refreshes the current one.
        if (this.items != null && items != null && this.items.size() == items.size()) {
            dataEquals = true;
            for (AbstractListItemData item : this.items) {
                if (!items.contains(item)) {
                    dataEquals = false;
                    break;
                }
            }
        }

        if (!dataEquals) {
            // A copy is kept, so later changes to the caller's list do not reach this view.
            this.items = (items != null) ? new CopyOnWriteArrayList<AbstractListItemData>(items) : null;
            int size = (items != null) ? items.size() : 0;

            int currentIndex = pager.getCurrentItem();

            // Each old card's view is detached from its parent before the holders are dropped.
            for (CardHolder holder : cards) {
                holder.releaseView();
            }
            cards.clear();

            if (indicatorListener != null) {
                // The indicator is laid out for the new item count before the pages are rebuilt.
                indicatorListener.updateLayout(this, indicatorView, getCardView(0), 0, items != null ? items.size() : 0);
            }

            // A null or empty list leaves no cards; returning here also skips starting
            // auto-scroll.
            if (null == items || items.size() == 0) {
                adapter.notifyDataSetChanged();

                return;
            }

            CardHolder firstCard = new CardHolder(items.get(0));

            // 特殊处理，只有一张卡片的情况
            if (size == 1) {
                // A single card gets no loop copies. The pager keeps one offscreen page, and the
                // previous position is restored. Returning here skips auto-scroll.
                adapter.notifyDataSetChanged();
                pager.setOffscreenPageLimit(1);
                cards.add(firstCard);
                adapter.notifyDataSetChanged();

                pager.setCurrentItem(currentIndex);
                return;
            }

            // For items A, B, C with loop on, the cards become C, A, B, C, A: a copy of the last
            // item, the real items, then a copy of the first.
            if (loop) {
                CardHolder lastCard = new CardHolder(items.get(size - 1));
                cards.add(lastCard);
            }

            for (int i = 0; i < size; i++) {
                CardHolder card = new CardHolder(items.get(i));
                cards.add(card);
            }

            if (loop) {
                // 实现头尾相连
                cards.add(firstCard);
            }

            adapter.notifyDataSetChanged();

            // First and last real card positions: with 5 looped cards they are 1 and 3; without
            // loop and 3 cards they are 0 and 2.
            int lastItem = cards.size();
            if (loop) {
                lastItem -= 2;
            } else {
                lastItem -= 1;
            }

            int firstItem = 0;
            if (loop) {
                firstItem = 1;
            }

            suppressCallback = true; // suppress callback when position changed
            // Steps the pager, without animation, from the last real card back down to the one
            // after the first, while suppressCallback hides these selections from the listener.
            for (int i = lastItem; i >= firstItem +1; i--) {
                pager.setCurrentItem(i, false);
            }
            // The previous position is clamped into the real range, so a first update from
            // position 0 in loop mode lands on 1, the first item.
            if (currentIndex > lastItem ) {
                currentIndex = lastItem;
            } else if (currentIndex < firstItem) {
                currentIndex = firstItem;
            }

            suppressCallback = false;

            // Runs after suppressCallback is cleared, so this final selection can reach the
            // listener.
            pager.setCurrentItem(currentIndex);
        } else {
            int realIndex = this.getCurrentItem();
            if (realIndex >= 0 && realIndex < cards.size()) {

                // Same items: only the current card's view is refreshed from its item data.
                realIndex %= cards.size();

                CardHolder card = cards.get(realIndex);
                if (card.view != null) {
                    card.item.updateView(card.view, realIndex, pager);
                }
            }
        }
        // Unlike shouldAutoScroll, this check does not require loop mode or look at the host
        // list's position.
        boolean shouldAutoScroll = autoScroll && cards != null && cards.size() > 0;
        if (shouldAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending message keeps the handler from flipping pages after the view leaves
        // the window.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (shouldAutoScroll()) {
                startAutoScroll();
            }
        } else {
            stopAutoScroll();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left after horizontal padding. A zero or negative result, as from a spec with no
        // size, falls back to the display width.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - paddingRight - paddingLeft;
        if (widthSize <= 0) {
            widthSize = UIUtil.getDisplayMetric(this.getContext()).widthPixels - paddingRight - paddingLeft;
        }

        // Content mode: the height is the larger of the current measured height and every pager
        // child's height, each child measured without limits.
        if (heightWidthRatio <= 0) {
            int height = getMeasuredHeight();
            int count = pager.getChildCount();

            for (int i = 0; i < count; ++i) {
                View v = pager.getChildAt(i);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                int sw = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
                int sh = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
                v.measure(sw, sh);

                if (height < v.getMeasuredHeight()) {
                    height = v.getMeasuredHeight();
                }
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Ratio mode: the height follows the width, so width 600 and ratio 0.5 give 300 plus
            // the vertical padding.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (heightWidthRatio * widthSize) + paddingTop + paddingBottom, MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Once, at the first measure, the adapter is notified so the pager re-reads its pages
        // after this view has a size.
        if (!adapterNotified) {
            adapterNotified = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by the first onMeasure, so the notification there happens only once.
     */
    private boolean adapterNotified;

    /**
     * Auto-scroll needs the flag, loop mode and at least one card. When the context is a
     * ListBrowserActivity or an ExpandableListBrowserActivity, that activity's list must also show
     * its first position, so auto-scroll stays off while that list is scrolled down.
     */
    private boolean shouldAutoScroll() {
        boolean shouldAutoScroll = autoScroll && cards != null && cards.size() > 0 &&  loop;
        if (shouldAutoScroll) {
            Context ctx = getContext();
            if (ctx != null) {
                if (ctx instanceof ListBrowserActivity) {
                    ListBrowserActivity activity = (ListBrowserActivity) ctx;
                    AbsListView listView = activity.getAbsListView();
                    int firstPos = 0;
                    if (listView != null) {
                        firstPos = listView.getFirstVisiblePosition();
                    }
                    if (firstPos > 0) {
                        return false;
                    }
                } else if (ctx instanceof ExpandableListBrowserActivity) {
                    ExpandableListBrowserActivity activity = (ExpandableListBrowserActivity) ctx;
                    ExpandableListView listView = activity.getExpandableListView();
                    int firstPos = 0;
                    if (listView != null) {
                        firstPos = listView.getFirstVisiblePosition();
                    }
                    if (firstPos > 0) {
                        return false;
                    }
                }
            }
        }
        return shouldAutoScroll;
    }

    private void startAutoScroll() {
        // Any pending message is removed first, so at most one auto-scroll is queued and the delay
        // restarts from now.
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
        autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, pollInterval);
    }

    private void stopAutoScroll() {
        autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        // scroll state changes need no handling
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Wraps the pager position onto the cards list before passing it to the listener.
        if (cards.size() > 1) {
            position = position % cards.size();
        }

        if (indicatorListener != null) {
            indicatorListener.onPageScrolled(this, position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        int itemCount = adapter.getCount();
        // Landing on a copy jumps to the real card without animation: with cards C, A, B, C, A,
        // position 0 goes to 3 and position 4 goes to 1. The listener gets target - 1, the item
        // index, so position 3 reports item 2.
        if (this.loop) {
            int target = position;
            if (position == 0) { // right to end
                target = itemCount - 2;
            } else if (position == itemCount - 1) { // left to begin
                target = 1;
            }
            if (position != target) {
                pager.setCurrentItem(target, false);
            }

            // The pager is read again because the jump above may have changed its current item;
            // the selected card's view is then refreshed from its item data.
            int realIndex = pager.getCurrentItem();
            if (realIndex >= 0 && realIndex < cards.size()) {
                realIndex %= cards.size();

                CardHolder card = cards.get(realIndex);
                if (card.view != null) {
                    card.item.updateView(card.view, realIndex, pager);
                }
            }

            if (indicatorListener != null && !suppressCallback) {
                indicatorListener.onPageChanged(this, indicatorView, getCardView(realIndex),
                        target - 1);
            }
        } else {
            int realIndex = pager.getCurrentItem() ;
            if (realIndex >= 0 && realIndex < cards.size()) {
                realIndex %= cards.size();

                CardHolder card = cards.get(realIndex);
                if (card.view != null) {
                    card.item.updateView(card.view, realIndex, pager);
                }
            }

            // Without loop, pager positions equal item indices and are passed through unchanged.
            if (indicatorListener != null && !suppressCallback) {
                indicatorListener.onPageChanged(this, indicatorView, getCardView(realIndex), position );
            }
        }
    }

    /**
     * Message code of the auto-scroll tick; removing it by this code cancels a pending tick.
     */
    private static final int MSG_AUTO_SCROLL = 1 << 12;

    @Override
    public boolean onTouch(View v, MotionEvent motion) {
        int action = motion.getAction();
        switch(action) {
            case MotionEvent.ACTION_MOVE:
                if (cards != null && cards.size() > 0) {
                    break;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (shouldAutoScroll()) {
                    startAutoScroll();
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                if (shouldAutoScroll()) {
                    startAutoScroll();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                break;
        }
        return false;
    }

    /**
     * Uses CardHolders as page keys. instantiateItem looks up the holder for a position and adds
     * its view through setPrimaryItem, destroyItem detaches and drops that view, and
     * isViewFromObject matches a page view to the holder that owns it.
     */
    final class CardPagerAdapter extends PagerAdapter {
        private HorizFlipView owner;

        CardPagerAdapter() {
            this.owner = HorizFlipView.this;
        }

        @Override
        public final int getCount() {
            // Reads the shared cards list, so updateItems calls notifyDataSetChanged after
            // changing it.
            return owner.cards.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            CardHolder holder = (CardHolder) object;
            return (holder != null && holder.view == view);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            if (owner.cards.size() > 0) {
                position = position % owner.cards.size();
            }

            CardHolder current = owner.cards.get(position);
            this.setPrimaryItem(container, position, current);
            return current;
        }

        @Override
        public final float getPageWidth(int position) {
            if (owner.cards.size() > 0) {
                position = position % owner.cards.size();
            }
            return super.getPageWidth(position);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            if (owner.cards.size() > 0) {
                position = position % owner.cards.size();
            }

            CardHolder viewHolder = (CardHolder) object;
            if (viewHolder != null) {
                viewHolder.releaseView();
            }
        }

        @Override
        public final int getItemPosition(Object object) {
            CardHolder holder = (CardHolder) object;
            // A holder whose view was released reports POSITION_NONE, so the pager instantiates it
            // again after notifyDataSetChanged; holders that still have a view keep their place.
            return holder.view != null ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (owner.cards.size() > 0) {
                position = position % owner.cards.size();
            }
            if (owner.cards.size() != 0 && position < owner.cards.size()) {
                CardHolder holder = owner.cards.get(position);
                // The view is created on first use and then kept in the holder.
                View current = holder.obtainView(position, container);
                if (null == current) {
                    AspLog.e("HorizFlipView", "setPrimaryItem fatal, current=null");
                } else {
                    final ViewParent VP = current.getParent();
                    boolean found = false;
                    // A view under another parent is detached and then added to the pager. A view
                    // already in the pager is moved to the end of its children unless it is
                    // already last.
                    if (VP != null) {
                        if (VP != owner.pager) {
                            ViewGroup vg = (ViewGroup) VP;
                            vg.removeView(current);
                        } else {
                            found = true;
                        }
                    }
                    if (found) { // exists
                        ViewGroup vg = (ViewGroup) VP;
                        if (vg.indexOfChild(current) != vg.getChildCount() - 1) {
                            current.bringToFront();
                            current.requestLayout();
                        }
                    } else {
                        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                        owner.pager.addView(current, params);
                    }
                }
            }
        }
    }

    final class AutoScrollHandler extends Handler {
        private HorizFlipView owner;

        AutoScrollHandler(Looper looper) {
            super(looper);
            this.owner = HorizFlipView.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_SCROLL:
                    if (owner.cards.size() == 0) {
                        break;
                    }
                    int currentItem = owner.pager.getCurrentItem();
                    int nextItem = currentItem + 1;
                    if (nextItem >= owner.cards.size()) {
                        if (owner.loop) {
                            nextItem = 0;
                        } else {
                            nextItem = owner.cards.size() - 1;
                        }
                    }
                    owner.pager.setCurrentItem(nextItem, nextItem > 0);
                    // continue to scroll
                    owner.startAutoScroll();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }


    /**
     * Pairs one item with its lazily created page view; releaseView detaches that view and clears
     * it, so the next obtainView asks the item for a new one.
     */
    static final class CardHolder {

        private AbstractListItemData item;

        View view;

        CardHolder(AbstractListItemData itemData) {
            this.item = itemData;
            this.view = null;
        }

        final View obtainView(int pos, ViewGroup container) {
            if (this.view == null) {
                this.view = this.item.getView(pos, container);
            }
            return this.view;
        }

        final void releaseView() {
            if (this.view != null) {
                ViewParent VP = this.view.getParent();
                if (VP != null) {
                    ViewGroup vg = (ViewGroup) VP;
                    vg.removeView(this.view);
                }
                this.view = null;
            }
        }
    }
}
