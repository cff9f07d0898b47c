/*
 * A grid whose height gives each cell a square: the column width, after padding and spacing, also
 * serves as each row's height.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareGridView extends EmbededGridView{

	public SquareGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridView(Context context) {
		super(context);
	}
	
	/**
	 * The square total is worked out only while measuredHeight is zero and reused on later passes.
	 * The height set is the larger of the given spec size and that total.
	 */
	protected void measueMe(int width, int height)
	{
		int measureWidth = View.MeasureSpec.getSize(width);
		if (measuredHeight == 0)
		{
			int childcount = getCount();
			int rowcount = childcount / getColumnCount();
			// Rounds up: 7 items in 3 columns make 3 rows.
			rowcount = childcount % getColumnCount() == 0 ? rowcount : rowcount + 1;
			columnWidth = getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight() - 
					(getColumnCount() - 1) * horizontalSpacing;
			columnWidth = columnWidth / getColumnCount();
			// Starts at zero, so the height is one square per row. Example: width 330,
			// spacing 15, 3 columns and 3 rows give 100 per square and 300 in total.
			measuredHeight = 0;
			for (int i = 0; i < rowcount; i++)
			{
				measuredHeight += columnWidth;
			}
		}
		
		setMeasuredDimension(measureWidth, Math.max(View.MeasureSpec.getSize(height), measuredHeight));
	}
}
