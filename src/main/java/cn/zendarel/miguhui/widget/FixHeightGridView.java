/*
 * Lays out adapter items as pages of a grid with mWidthUnit columns, each column holding
 * mHeightUnit row units, where each item takes a whole number of units. setAdapter packs items in
 * adapter order into mViewLayouts: a map from page index to a list of columns, each column a list
 * of item unit heights. It then adds the current page's views. onMeasure sizes each child from its
 * unit height, and onLayout stacks children down each column before moving right. setWidthUnit and
 * setHeightUnit must be called before setAdapter, since the packing and column width use them.
 * pagePre and pageNext move between pages and rebuild the children.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datamodule.HotItem;
import cn.zendarel.miguhui.search.itemdata.HotWordListItem;
import cn.zendarel.miguhui.search.itemdata.TextHotWordItemData;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;

/*
 * 横向布滿
 * 遵循原则从顶向下，从左向右
 * 最终效果图
 * □ □ □ □
 * □ □ □ □
 * □ □ □ □
 * mWidthUnit 表示横向有几列
 */
public class FixHeightGridView extends ViewGroup {

    /**
     * Number of columns per page.
     */
    private int mWidthUnit;
    /**
     * Number of row units one column can hold.
     */
    private int mHeightUnit;
    /**
     * Height in pixels of one row unit; 32 dp unless setRowHeight changes it.
     */
    private float mRowHeight;
    private float mColumnWidth;
    private AbstractListItemBaseAdapter mAdapter;
    /**
     * Page index to columns to unit heights. Item order across pages follows adapter order, and
     * the index helpers depend on that.
     */
    private HashMap<Integer, List<List<Integer>>> mViewLayouts;
    private int mCurrentPage;
    /**
     * mRow mirrors mWidthUnit and mColumn mirrors mHeightUnit; setLayoutSet reads them.
     */
    private int mRow;
    private int mColumn;
    private int mTotalPage;
    /**
     * Items of the current adapter in order; pageNext rotates them.
     */
    private List<AbstractListItemData> mDatas;//原始数据
    /**
     * Gap from list_header_left_margin, used between stacked items and between columns, and added
     * three times to the measured width spacing and height.
     */
    private int horizonOffestX = 0;

    public FixHeightGridView(Context context) {
        super(context);
        initData();
        horizonOffestX = (int) context.getResources().getDimension(R.dimen.list_header_left_margin);
    }

    public FixHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
        horizonOffestX = (int) context.getResources().getDimension(R.dimen.list_header_left_margin);
    }

    private void initData() {
        mViewLayouts = new HashMap<Integer, List<List<Integer>>>();
        mRowHeight = Utils.dip2px(getContext(), 32.0F);
    }

    /**
     * Children are visited in the same column-by-column order that addViewByPage added them. Each
     * item sits below the previous one, overlapping by 1 dp and then shifted by the gap. Each new
     * column starts one column width minus 1 dp plus the gap to the right.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int decoration = Utils.dip2px(getContext(), 1.0F);
        List<List<Integer>> widths = mViewLayouts.get(mCurrentPage);
        // Before any layout exists for the page, nothing is placed.
        if (widths == null) {
            return;
        }
        int currentPos = 0;
        for (List<Integer> heights : widths) {
            for (int i = 0; i < heights.size(); i++) {
                View view = getChildAt(currentPos);
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                top = top + view.getMeasuredHeight() - decoration + horizonOffestX;
                currentPos++;
            }
            left = (int) (left + (mColumnWidth - decoration + horizonOffestX));
            top = getPaddingTop();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080, no padding and a 30 px gap give 90 px spacing; with 4 columns
        // each column is 247.5 px.
        int horizonSpacing = getPaddingLeft() + getPaddingRight() + horizonOffestX * 3;
        int decoration = Utils.dip2px(getContext(), 1.0F);
        mColumnWidth = (widthSize - horizonSpacing) / (mWidthUnit * 1.0f);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            int layout = getLayoutByPageAndIndex(mCurrentPage, i);
            int widthMeasureSpecExactly = MeasureSpec.makeMeasureSpec((int) mColumnWidth, MeasureSpec.EXACTLY);
            // The row height is cast to int before multiplying. With a 96 px row, a 3 px
            // decoration and a 2-unit item: 192 - 3 = 189 px. An index with no layout gets 0
            // units, which leaves just one decoration's height.
            int heightMeasureSpecExact = MeasureSpec.makeMeasureSpec((int) mRowHeight * layout - (layout - 1) * decoration, MeasureSpec.EXACTLY);
            // Adapter items must be TextHotWordItemData. Important items get extra height equal to
            // the gap.
            if (mAdapter != null && ((TextHotWordItemData) mAdapter.getItem(getStartIndexByPage(mCurrentPage) + i)).getHotItemData().type == HotItem.TYPE_IMPORTANT) {
                heightMeasureSpecExact += horizonOffestX;
            }
            getChildAt(i).measure(widthMeasureSpecExactly, heightMeasureSpecExact);
        }
        // Page height is mHeightUnit units minus the overlaps, plus padding and three gaps.
        int measuredHeight = (int) (mRowHeight * mHeightUnit + getPaddingTop() + getPaddingBottom() - (mHeightUnit - 1) * decoration) + horizonOffestX * 3;
        setMeasuredDimension(widthSize, measuredHeight);
    }

    /**
     * A running unit total tracks the current column, and an item joins it while the total still
     * fits. When a column is exactly full with more items to come, or when an item overflows it, a
     * new column opens. If the page already has mWidthUnit columns, a new page opens first. An
     * overflowing item moves into the new column. Example with mHeightUnit 3 and units 1, 2, 2
     * gives columns [1, 2] and [2].
     */
    public void setAdapter(AbstractListItemBaseAdapter adapter) {
        mCurrentPage = 0;
        mAdapter = adapter;
        if (mDatas != null) {
            mDatas.clear();
            mDatas = null;
        }
        mDatas = new ArrayList<AbstractListItemData>();
        mViewLayouts = new HashMap<Integer, List<List<Integer>>>();

        List<Integer> heights = new ArrayList<Integer>();
        List<List<Integer>> widths = new ArrayList<List<Integer>>();
        widths.add(heights);
        mViewLayouts.put(0, widths);
        int totalHeight = 0;
        int currentPos = 1;
        for (int i = 0; i < adapter.getCount(); i++) {

            // Each adapter item must be a HotWordListItem.
            HotWordListItem item = (HotWordListItem) adapter.getItem(i);
            int layout = item.getHeightUnit();
            totalHeight = totalHeight + layout;
            if (totalHeight <= mHeightUnit) {
                heights.add(layout);
            }
            // The i < count - 1 test stops an exactly full last column from opening an empty
            // trailing column.
            if ((totalHeight == mHeightUnit && i < adapter.getCount() - 1) || totalHeight > mHeightUnit) {
                if (widths.size() == mWidthUnit) {
                    widths = new ArrayList<List<Integer>>();
                    mViewLayouts.put(currentPos, widths);
                    currentPos++;
                }
                heights = new ArrayList<Integer>();
                widths.add(heights);
                if (totalHeight > mHeightUnit) {
                    heights.add(layout);
                    totalHeight = layout;
                } else {
                    totalHeight = 0;
                }
            }
            mDatas.add(item);
        }
        // The number of pages built; paging wraps around with it.
        mTotalPage = mViewLayouts.size();
        addViewByPage(mCurrentPage);
    }

    /**
     * Views are recreated from the adapter for every page change, with no convert view.
     */
    private void addViewByPage(int page) {
        removeAllViews();
        int startIndex = getStartIndexByPage(page);
        int endIndex = getEndIndexByPage(page);
        View view = null;
        for (int i = startIndex; i <= endIndex; i++) {
            view = mAdapter.getView(i, null, null);
            addView(view);
        }
    }

    private int getRowByPage(int page) {

        return mViewLayouts.get(page).size();
    }

    private int getColumnByPageAndRow(int page, int row) {
        return mViewLayouts.get(page).get(row).size();
    }


    /**
     * Sum of the units filled in one column of a page; pageNext checks the last column with it.
     */
    private int getUnitByPageAndColumn(int page, int column) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int current = 0;
        for (Integer layout : widths.get(column)) {
            current = current + layout;
        }
        return current;
    }

    public void setWidthUnit(int widthUnit) {
        mWidthUnit = widthUnit;
        mRow = widthUnit;
    }

    public void setHeightUnit(int heightUnit) {
        mHeightUnit = heightUnit;
        mColumn = heightUnit;
    }

    private int getLayoutByPage(int page) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int current = 0;
        for (Integer layout : widths.get(0)) {
            current = current + layout;
        }
        return current;
    }

    /**
     * Walks the page's columns in order and returns the unit height of the index-th item, or 0
     * when the index is past the end.
     */
    private int getLayoutByPageAndIndex(int page, int index) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int currentIndex = 0;
        for (List<Integer> layouts : widths) {
            for (int layout : layouts) {
                if (currentIndex == index) {
                    return layout;
                }
                currentIndex++;
            }
        }
        return 0;
    }

    /**
     * Replaces the map as given; the current page and children are left unchanged.
     */
    public void setViewLayout(HashMap<Integer, List<List<Integer>>> viewLayouts) {
        mViewLayouts = viewLayouts;
        mTotalPage = mViewLayouts.size();
    }

    private int getCountByPage(int page) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int currentCount = 0;
        for (List<Integer> heights : widths) {
            currentCount = currentCount + heights.size();
        }
        return currentCount;
    }

    /**
     * Sum of item counts on earlier pages. For pages of 5 and 4 items, page 1 starts at 5 and its
     * inclusive end from getEndIndexByPage is 8.
     */
    private int getStartIndexByPage(int page) {
        int startIndex = 0;
        for (int position = 0; position < page; position++) {
            startIndex = startIndex + getCountByPage(position);
        }
        return startIndex;
    }

    private int getStartIndexByPageAndColumn(int page, int column) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int startIndex = getStartIndexByPage(page);
        for (int currentColumn = 0; currentColumn < column; currentColumn++) {
            startIndex = startIndex + widths.get(currentColumn).size();
        }
        return startIndex;
    }

    private int getEndIndexByPageAndColumn(int page, int column) {
        List<List<Integer>> widths = mViewLayouts.get(page);
        int startIndex = getStartIndexByPage(page);
        return startIndex + widths.get(column).size() - 1;
    }

    private int getEndIndexByPage(int page) {
        int endIndex = 0;
        for (int position = 0; position <= page; position++) {
            endIndex = endIndex + getCountByPage(position);
        }
        return endIndex - 1;
    }

    /**
     * Appends one page keyed by the current map size. It opens a new column each time the running
     * total equals column exactly. Example: [1, 2, 1] with column 3 gives [1, 2], [1].
     */
    public void addLayoutSet(int[] layoutSet, int row, int column) {
        List<Integer> heights = new ArrayList<Integer>();
        List<List<Integer>> widths = new ArrayList<List<Integer>>();
        widths.add(heights);
        mViewLayouts.put(mViewLayouts.size(), widths);
        int totalHeight = 0;
        for (int i = 0; i < layoutSet.length; i++) {
            totalHeight = totalHeight + layoutSet[i];
            heights.add(layoutSet[i]);
            if (totalHeight == column && i < layoutSet.length - 1) {
                heights = new ArrayList<Integer>();
                widths.add(heights);
                totalHeight = 0;
            }
        }
        mTotalPage = mViewLayouts.size();
    }

    /**
     * Pages are keyed from 0 and overwrite entries with the same key. Any last, partly filled page
     * is stored if it is not empty.
     */
    public void setLayoutSet(int[] layoutSet) {
        List<Integer> heights = new ArrayList<Integer>();
        List<List<Integer>> widths = new ArrayList<List<Integer>>();
        widths.add(heights);
        int totalHeight = 0;
        int currentPos = 0;
        for (int i = 0; i < layoutSet.length; i++) {
            totalHeight = totalHeight + layoutSet[i];
            heights.add(layoutSet[i]);
            if (totalHeight == mColumn && i < layoutSet.length - 1) {
                heights = new ArrayList<Integer>();
                widths.add(heights);
                totalHeight = 0;
            }
            if (widths.size() == mRow) {
                if (!mViewLayouts.containsValue(widths)) {
                    mViewLayouts.put(currentPos, widths);
                    widths = new ArrayList<List<Integer>>();
                    currentPos++;
                }
            }
        }
        if (!widths.isEmpty()) {
            mViewLayouts.put(currentPos, widths);
        }
        mTotalPage = mViewLayouts.size();
    }

    /**
     * Moving back from the first page wraps to the last.
     */
    public void pagePre() {
        if (mCurrentPage > 0) {
            mCurrentPage--;
        } else {
            mCurrentPage = mTotalPage - 1;
        }

        addViewByPage(mCurrentPage);
        postInvalidate();
    }

    /**
     * A single page does nothing; moving past the last page wraps to page 0.
     */
    public void pageNext() {
        if (mTotalPage == 1) {
            return;
        }
        if (mCurrentPage < mTotalPage - 1) {
            mCurrentPage++;
        } else {
            mCurrentPage = 0;
        }
        if (mCurrentPage == mTotalPage - 1) {//是否是最后一页
            List<List<Integer>> widths = mViewLayouts.get(mCurrentPage);
            // The last page counts as not full when it has fewer columns than mWidthUnit, or its
            // last column has at least 2 free units. Its items are then moved to the front,
            // followed by all earlier items, and paging restarts from page 0. For pages of 8 and 3
            // items, the new order is items 8 to 10, then 0 to 7.
            if (widths.size() < mWidthUnit || mHeightUnit - getUnitByPageAndColumn(mCurrentPage, widths.size() - 1) >= 2) {//最后一页不满列时轮换
                int startIndex = getStartIndexByPage(mCurrentPage);
                int endIndex = getEndIndexByPage(mCurrentPage);
                List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();

                for (int i = startIndex; i <= endIndex; i++) {
                    datas.add(mDatas.get(i));
                }
                for (int i = 0; i < startIndex; i++) {
                    datas.add(mDatas.get(i));
                }

                // The rotated list is built before setAdapter clears mDatas. The new adapter
                // replaces the one passed in earlier, and the views now come from it.
                mAdapter = new AbstractListItemBaseAdapter(datas);
                setAdapter(mAdapter);
                postInvalidate();
                return;
            }
        }
        addViewByPage(mCurrentPage);
        postInvalidate();
    }

    /**
     * Applies from the next measure pass.
     */
    public void setRowHeight(float rowHeight) {
        mRowHeight = rowHeight;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

}
