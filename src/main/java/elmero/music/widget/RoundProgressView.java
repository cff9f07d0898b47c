/*
 * A progress ring: an arc starting at twelve o'clock and sweeping clockwise in proportion to
 * progress over max. Colour, stroke width and max come from layout attributes with defaults.
 * Progress is clamped to max, and postInvalidate schedules the redraw, so synchronized setProgress
 * may be called from any thread.
 */
package elmero.music.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import elmero.music.R;

public class RoundProgressView extends View {

	private int color; // 圆环的颜色
	private float roundWidth; // 圆环的宽度
	private int progress; // 当前进度
	private Paint paint = new Paint();

	private int max;
	public static final int STROKE = 0;
	public static final int FILL = 1;

	public RoundProgressView(Context context) {
		this(context, null);
	}

	public RoundProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by index: 1 is the colour (default opaque green), 2 the stroke width
		// (default 5) and 4 the max (default 100).
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		//获取自定义属性和默认值
		typedArray.getColor(0, android.R.color.black);
		color = typedArray.getColor(
				1, 0xff00FF00);
		roundWidth = typedArray.getDimension(
				2, 5);
		max = typedArray.getInteger(4, 100);
		typedArray.getInt(6, 0);
		
		typedArray.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int center = getWidth() / 2; // 获取圆心的x坐标
		// The radius is inset by half the stroke so the stroke stays inside the view. Half the
		// width serves as both centre coordinates, so the ring fills a square anchored at the top.
		int radius = (int) (center - roundWidth / 2); // 圆环的半径
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(color); // 设置圆环的颜色
		paint.setAntiAlias(true); // 消除锯齿

		RectF oval = new RectF(center - radius, center - radius, center + radius,
				center + radius); // 用于定义的圆弧的形状和大小的界限
		// The sweep uses integer division: progress 25 of max 100 gives 90 degrees, and a max of 0
		// draws nothing.
		paint.setStyle(Paint.Style.STROKE);
		
		// 根据进度画圆弧  
        canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint);
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped to max, and negative values throw.
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	/**
	 * Neither this setter nor the colour setter redraws; the change appears on the next draw.
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setCricleProgressColor(int color) {
		this.color = color;
	}
}
