/*
 * A GridView that sets its own height to show every row, or at most a configured number of rows,
 * with each row as tall as a column is wide, and that swallows move events. On older API levels
 * the compat getters supply column count, column width and vertical spacing from the first child's
 * measured width or by reading a GridView field reflectively. onMeasure combines these values into
 * an exact height.
 */
package cn.zendarel.miguhui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import cn.zendarel.miguhui.R;

import java.lang.reflect.Field;

public class SquareWrapGridView extends GridView
{
    /**
     * -1 means no row cap; otherwise it holds the value of the first attribute in the gridview
     * styleable.
     */
    private int mMaxRow = -1;

    public SquareWrapGridView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        mMaxRow = getMaxRow(context, attributeSet);
    }

    public SquareWrapGridView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        mMaxRow = getMaxRow(context, attributeSet);
    }

    /**
     * From API 11 it asks GridView directly. Before that it divides the grid width by the first
     * child's measured width, so 720 / 240 gives 3, and it returns AUTO_FIT when there is no child
     * or no width.
     */
    public int getNumColumnsCompat()
    {
        int numColumns = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            numColumns = getNumColumnsCompat11();
        } else
        {
            if (getChildCount() > 0)
            {
                int width = getChildAt(0).getMeasuredWidth();
                if (width > 0)
                {
                    numColumns = getWidth() / width;
                }
            }
            if (numColumns <= 0)
            {
                numColumns = AUTO_FIT;
            }
        }
        return numColumns;
    }

    @TargetApi(value = 11)
    private int getNumColumnsCompat11()
    {
        return getNumColumns();
    }

    /**
     * From API 16 it asks GridView directly; before that it uses the first child's measured width,
     * or 0 when there are no children.
     */
    public int getColumnWidthCompat()
    {
        int columnWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            columnWidth = getColumnWidthCompat16();
        } else if (getChildCount() > 0)
        {
            columnWidth = getChildAt(0).getMeasuredWidth();
        }
        return columnWidth;
    }

    @TargetApi(value = 16)
    private int getColumnWidthCompat16()
    {
        return getColumnWidth();
    }

    /**
     * Height is columnWidth * rows + spacing * (rows - 1), forced EXACTLY. With 3 rows capped by
     * mMaxRow 2, columnWidth 240 and spacing 10, the height is 480 + 10 = 490. Non-positive
     * columns, such as AUTO_FIT, or an empty adapter give height 0.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int expandHeight = 0;
        int count = getCount();
        int columns = getNumColumnsCompat();
        int columnWidth = getColumnWidthCompat();
        int rows = 0;
        if (columns > 0)
        {
            // Ceiling division: 7 items over 3 columns gives 2 + 1 = 3 rows.
            rows = (count % columns == 0 )? count / columns : count / columns + 1;
        }
        if ((mMaxRow > -1) && (mMaxRow < rows))
        {
            rows = mMaxRow;
        }
        if (rows > 0)
        {
            expandHeight = columnWidth * rows + getVerticalSpacingCompat() * (rows - 1);
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(expandHeight, View.MeasureSpec.EXACTLY));
    }

    /**
     * Before API 16 it reads GridView's private mVerticalSpacing through the superclass of the
     * runtime class. Any failure leaves 0, including a runtime class whose direct superclass is
     * not GridView.
     */
    public int getVerticalSpacingCompat()
    {
        int spacingV = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            spacingV = getmVerticalSpacingCompat16();
        } else
        {
            Field v;
            try
            {
                v = getClass().getSuperclass().getDeclaredField("mVerticalSpacing");
                v.setAccessible(true);
                spacingV = v.getInt(this);
            } catch (Exception e)
            {
            }
        }
        return spacingV;
    }

    @TargetApi(value = 16)
    private int getmVerticalSpacingCompat16()
    {
        return getVerticalSpacing();
    }

    /**
     * Returns -1 when no attributes are given or index 0 is unset.
     */
    private int getMaxRow(Context context, AttributeSet attributeSet)
    {
        int maxRow = -1;
        if (attributeSet != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.gridview);
            if (typedArray != null)
            {
                maxRow = typedArray.getInt(0, -1);
                typedArray.recycle();
            }
        }
        return maxRow;
    }

    /**
     * Every ACTION_MOVE is consumed without reaching the grid or its children, so dragging does
     * not scroll it; down, up and other actions are dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

}
