/*
 * Builds a vertical strip of 27 index labels, "#" then A to Z, each an inflated TextView whose id
 * is its index into letters. onMeasure splits the height evenly among the labels. A touch or drag
 * hit-tests the labels and reports the one under the finger to the listener only when it differs
 * from the last one.
 */
package elmero.uiframe.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmero.uiframe.R;

public class ListIndexView extends LinearLayout {
	private OnIndexChangeListener ocl;
	/**
	 * per holds the previous selected index and current the latest one; both start at 0, so a
	 * first touch on "#" does not notify.
	 */
	private int per = 0, current = 0;
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	private LayoutInflater inflater;

	public interface OnIndexChangeListener {
		void OnIndexChange(String label);
	}

	public ListIndexView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		buildIndexViews();
	}

	public ListIndexView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		inflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		buildIndexViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Each label gets an exact share of the height: 540px across 27 labels gives 20px
			// each.
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(heightSize / childCount,
							MeasureSpec.EXACTLY));
		}
	}

	private void buildIndexViews() {
		int length = letters.length;
		for (int i = 0; i < length; i++) {
			TextView tv = (TextView) inflater.inflate(R.layout.uif_listindexview, null);
			tv.setText(letters[i]);
			tv.setId(i);
			this.addView(tv);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();

		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		// Touch down falls through to move, so a press and a drag select the same way.
		case MotionEvent.ACTION_DOWN:

		case MotionEvent.ACTION_MOVE:
			selectIndexAt((int) x, (int) y);
			break;

		case MotionEvent.ACTION_UP:

		default:
			break;
		}

		// Returns true for every event so that the later move events keep arriving.
		return true;
	}

	private void selectIndexAt(int x, int y) {
		int child_count = this.getChildCount();
		int id = -1;

		for (int i = 0; i < child_count; i++) {
			View child = this.getChildAt(i);
			Rect rect = new Rect(child.getLeft(), child.getTop(),
					child.getRight(), child.getBottom());

			// Only the first label whose bounds contain the point counts; a point outside all
			// labels leaves the selection unchanged.
			if (rect.contains(x, y)) {
				id = child.getId();
				break;
			}
		}

		if (id != -1) {
			per = current;
			current = id;
			if (ocl != null && per != current) {
				ocl.OnIndexChange(letters[id]);
			}
		}
	}

	public void setOcl(OnIndexChangeListener m) {
		ocl = m;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
