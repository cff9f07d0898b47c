/*
 * Measures a GridView to the full height of all its rows, so the grid reports its whole content
 * height instead of a single viewport. After the normal GridView measure, the row count comes from
 * the adapter count and the column count. Each row is measured by asking the adapter for its item
 * views, and the total, plus padding and spacing, is cached in measuredHeight. Changing the
 * adapter, or any data-set notification, resets that cache to zero, which makes the next measure
 * pass recompute it.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

import elmero.util.ReflectHelper;

public class EmbededGridView extends GridView {
    
    /**
     * Copy kept by setVerticalSpacing for the height sum; horizontalSpacing below is kept the same
     * way by its setter.
     */
    private int verticalSpacing;

    /**
     * One reusable view per adapter view type, passed back to getView as the convert view, so
     * measuring many items does not need a new view for each.
     */
    private Map<Integer, View> viewCache;
    int horizontalSpacing = 0;

    /**
     * Cached content height; zero means "recompute", so a computed height of zero is recomputed on
     * every pass.
     */
    int measuredHeight = 0;

    /**
     * Width of one column; used only for the layout params given to items that have none.
     */
    int columnWidth = 0;

    private int numColumns = 0;

    private DataSetObserver dataObserver;

    public EmbededGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmbededGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmbededGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure must run first, because the column width below is derived from
        // getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measueMe(widthMeasureSpec, heightMeasureSpec);
    }

    protected void measueMe(int widthMeasureSpec, int heightMeasureSpec) {
        int myHeightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int myWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Rows are rounded up: 7 items in 3 columns give 7 / 3 = 2 full rows plus one partial row,
        // so 3 rows.
        if (0 == measuredHeight) {
            int itemCount = this.getCount();
            int columns = getColumnCount();
            int itemRows = itemCount / columns;
            if (itemCount % columns != 0) {
                itemRows++;
            }
            // Width left after list padding and the gaps between columns, split evenly: 320 wide,
            // no padding, 3 columns and spacing 10 give (320 - 20) / 3 = 100.
            columnWidth = getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight()
                    - ((columns - 1) * horizontalSpacing);
            columnWidth /= columns;

            // Padding plus one vertical gap between each pair of rows; the loop below adds each
            // row's tallest item.
            measuredHeight += getListPaddingTop() + getListPaddingBottom() + (itemRows - 1)
                    * verticalSpacing;
            for (int j = 0; j < itemRows; j++) {
                int thisRowMaxHeight = 0;

                int someIndex = measuredHeight;
                int rowItemCount = getColumnCount();
                thisRowMaxHeight = getRowHeight(j, rowItemCount);
                measuredHeight = someIndex + thisRowMaxHeight;
            }
        }
        // With an UNSPECIFIED height the content height is used; otherwise the larger of the given
        // size and the content is used, so a limit of 500 with content 800 yields 800.
        setMeasuredDimension(myWidthSize, myHeightSpec == MeasureSpec.UNSPECIFIED ? measuredHeight
                : Math.max(MeasureSpec.getSize(heightMeasureSpec), measuredHeight));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter oldAdapter = getAdapter();
        // Only a different adapter resets state; setting the same adapter again keeps the cached
        // height and views.
        if (oldAdapter != adapter) {
            measuredHeight = 0; // invalidate measured height
            if (oldAdapter != null && dataObserver != null) {
                oldAdapter.unregisterDataSetObserver(dataObserver);
            }
            if (adapter != null) {
                // Cached views came from the old adapter and would otherwise be handed to the new
                // one as convert views.
                if (viewCache != null) {
                    viewCache.clear();
                }
                if (dataObserver == null) {
                    dataObserver = new ChangeObserver();
                }
                adapter.registerDataSetObserver(dataObserver);
            }
        }
        super.setAdapter(adapter);
    }

    /**
     * Resets the cached height whenever the adapter reports changed or invalidated data, so the
     * next measure recomputes it.
     */
    final class ChangeObserver extends DataSetObserver {
        private EmbededGridView owner;

        ChangeObserver() {
            owner = EmbededGridView.this;
        }

        @Override
        public final void onChanged() {
            owner.measuredHeight = 0; // invalidate measured height
            super.onChanged();
        }

        @Override
        public final void onInvalidated() {
            owner.measuredHeight = 0; // invalidate measured height
            super.onInvalidated();
        }
    }

    @Override
    public void setVerticalSpacing(int spacing) {
        super.setVerticalSpacing(spacing);
        verticalSpacing = spacing;
    }

    @Override
    public void setHorizontalSpacing(int spacing) {
        super.setHorizontalSpacing(spacing);
        horizontalSpacing = spacing;
    }

    @Override
    public void setNumColumns(int column) {
        numColumns = column;
        super.setNumColumns(column);
    }

    /**
     * Reads the column count by reflection: GridView's getNumColumns when present, else its
     * mNumColumns field, else the value last passed to setNumColumns. Any result of zero or less
     * becomes 1, which keeps the division in measueMe defined.
     */
    protected int getColumnCount() {
        if (ReflectHelper.methodSupported("android.widget.GridView", "getNumColumns", null)) {
            Object result = ReflectHelper.callMethod(this, "getNumColumns", null, null);
            if (null != result) {
                Integer ret = (Integer) result;
                if (ret <= 0) {
                    ret = 1;
                }
                return ret;
            }
        }

        Object number = ReflectHelper.getDeclaredFieldValue(this, "android.widget.GridView",
                "mNumColumns");
        if (null == number) {
            return (this.numColumns > 0 ? this.numColumns : 1);
        }
        Integer integer = (Integer) number;
        int count = integer;
        if (count <= 0) {
            count = 1;
        }
        return count;
    }

    /**
     * Measures items index * rowItemCount onward and returns the tallest height. It stops at the
     * adapter's end, so row 2 of 7 items in 3 columns measures only item 6. Without an adapter, or
     * for a negative row, it returns 0.
     */
    private int getRowHeight(int index, int rowItemCount) {
        int maxHeight = 0;

        ListAdapter adapter = getAdapter();
        if (null == adapter || index < 0) {
            return maxHeight;
        }

        for (int h = 0; h < rowItemCount; h++) {
            int itemIndex = index * rowItemCount + h;
            if (itemIndex >= adapter.getCount()) {
                return maxHeight;
            }
            int hh = 0;
            if (adapter == null || itemIndex < 0 || itemIndex > adapter.getCount() - 1) {
                continue;
            }

            if (null == viewCache) {
                viewCache = new HashMap<Integer, View>();
            }
            int type = adapter.getItemViewType(itemIndex);
            View cachedView = viewCache.get(type);
            View view = adapter.getView(itemIndex, cachedView, null);
            if (view != null) {
                // Views of a negative type, such as the ignored view type, are never cached; a
                // newly created view replaces the cached one for its type.
                if (type >= 0 && view != cachedView) {
                    viewCache.put(type, view);
                }

                LayoutParams params = (LayoutParams) view.getLayoutParams();
                if (null == params) {
                    params = new LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT, 0);
                    view.setLayoutParams(params);
                }

                // The height is left unconstrained so the item reports its natural height; the
                // width is bounded by the grid's whole measured width.
                int calculatedSpec = this.getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.height);
                int cpw = this.getChildMeasureSpec(
                        MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        0, params.width);
                view.measure(cpw, calculatedSpec);

                hh = view.getMeasuredHeight();
            }

            if (hh > maxHeight) {
                maxHeight = hh;
            }
        }
        return maxHeight;
    }
}
