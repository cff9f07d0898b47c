/*
 * Turns a SeekBar on its side by swapping width and height in measuring and sizing, then rotating
 * the canvas before the base class draws. It replaces the base touch handling with its own mapping
 * from touch Y to progress, and notifies the stored listener of start and stop tracking itself.
 */
package elmero.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	private SeekBar.OnSeekBarChangeListener seekBarListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class sees swapped dimensions, so its track is laid out along the view's
		// height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so a bar measured 200x20 in
		// base terms reports as 20 wide and 200 high.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		try {
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} catch (Exception e) {
		}
	}

	protected void onDraw(Canvas c) {
		try {
			// Rotating by -90 degrees and shifting by the height maps the base class's horizontal
			// drawing onto the vertical view.
			c.rotate(-90);
			c.translate(-getHeight(), 0);
		} catch (Exception e) {
		}

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// The top is the maximum and the bottom is 0. Example: max 100, height 200, touch y 50
			// gives 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			if (seekBarListener != null
					&& event.getAction() == MotionEvent.ACTION_UP) {
				seekBarListener.onStopTrackingTouch(this);
			}
			if (seekBarListener != null
					&& event.getAction() == MotionEvent.ACTION_DOWN) {
				seekBarListener.onStartTrackingTouch(this);
			}
			// Down, up and move are all consumed, since the method returns true for every event,
			// including ones with other actions.
			Log.i("Progress", getProgress() + "");
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Routes the current size back through the swapping override so the base class lays the
		// bar out again at the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public void setOnSeekBarChangeListener(
			SeekBar.OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(l);
		// Kept because onTouchEvent does not call the base touch code and must raise the tracking
		// callbacks itself.
		this.seekBarListener = l;
	}

}
