/*
 * Draws the reading screen's bottom strip: a battery-shaped gauge filled in proportion to
 * powerRate, the time label beside it, and the page progress text right-aligned. The progress text
 * is fetched from the hosting ReadActivity on every draw. onMeasure derives all layout units from
 * the width, so onDraw depends on a prior measure pass. The setters only store values; the view is
 * redrawn only when something else invalidates it.
 */
package reader.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.reader.ReadActivity;

import elmero.util.UIUtil;

public class BottomBarView extends View {
	protected float mVisibleWidth;
	private int unitWidth = 20;
	private int segmentGap = 2;
	private int barHeight = 13;
	
	private String progressText; //进度
	private String timeText = "时间:loading";//loading
	private float powerRate;
	
	private int horizontalPadding = 15;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int textSize;
	private int viewWidth;
	private int viewHeight;
	private Paint fillStrokePaint;
	private Paint strokePaint;
	private Paint redStrokePaint;
	private Paint blackFillPaint;
	private Paint redFillPaint;

	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textSize = UIUtil.dip2px(context, 13);
		horizontalPadding = UIUtil.dip2px(getContext(), 20);
		textPaint.setTextSize(textSize);
		fillStrokePaint = new Paint();
		fillStrokePaint.setColor(Color.BLACK);
		fillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint = new Paint();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		redStrokePaint = new Paint();
		redStrokePaint.setColor(Color.RED);
		redStrokePaint.setStyle(Paint.Style.STROKE);
		blackFillPaint = new Paint();
		blackFillPaint.setColor(Color.BLACK);
		blackFillPaint.setStyle(Paint.Style.FILL);
		redFillPaint = new Paint();
		redFillPaint.setColor(Color.RED);
		redFillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			viewWidth = sizeWidth;
		} else {
			viewWidth = 480;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			viewHeight = sizeHeight;
		} else {
			viewHeight = 350;
		}
		// The height is replaced by a fixed 36dp whatever the measure mode, so the value chosen
		// above is discarded.
		viewHeight = UIUtil.dip2px(getContext(), 36);
		mVisibleWidth = viewWidth - horizontalPadding*2;
		// Example: a 480px width with 20px padding gives mVisibleWidth 440, unitWidth 29,
		// segmentGap 3 and barHeight 11.
		unitWidth = (int) (mVisibleWidth / 15);
		segmentGap = unitWidth / 9;
		barHeight = ((unitWidth * 2) / 5);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		// The cast needs the view to live in ReadActivity; any other host throws
		// ClassCastException.
		ReadActivity layout = (ReadActivity) getContext();
		progressText = layout.getPageProgressText();

		// draw the power value
		float powerbarStartX = horizontalPadding;
		// Keeps the gauge inside the strip if the width-derived bar would be taller than the view.
		if (barHeight > viewHeight) {
			barHeight = viewHeight;
		}
		float startY = 0;
		// Centres the gauge vertically: with height 36 and bar 11 the top sits at 12.
		startY = startY + ((viewHeight - barHeight) >> 1);
		RectF rectF = new RectF();
		rectF.left = powerbarStartX;
		rectF.top = startY;
		rectF.right = unitWidth + powerbarStartX;
		rectF.bottom = barHeight + startY;
		RectF rectFill = new RectF();
		rectFill.left = powerbarStartX + UIUtil.dip2px(getContext(), 1);
		rectFill.top = startY + UIUtil.dip2px(getContext(), 1);
		// The fill width scales with powerRate and is inset by 1dp; powerRate 0.5 with unitWidth
		// 29 ends 14.5px minus 1dp after the start.
		rectFill.right = unitWidth * powerRate + powerbarStartX
				- UIUtil.dip2px(getContext(), 1);
		rectFill.bottom = barHeight + startY - UIUtil.dip2px(getContext(), 1);
		// The terminal nub sits right of the body, spans its middle third in height and is
		// segmentGap wide.
		RectF nubRect = new RectF();
		nubRect.left = unitWidth + powerbarStartX;
		nubRect.top = startY + (barHeight / 3);
		nubRect.right = powerbarStartX + unitWidth + segmentGap;
		nubRect.bottom = startY + ((barHeight << 1) / 3);
		int powerRateFlag = 0;
		canvas.drawRect(nubRect, blackFillPaint);
		// At or below 10% the outline and fill are drawn with the red paints instead of the black
		// ones.
		if (powerRate <= 0.1f) {
			canvas.drawRoundRect(rectF, UIUtil.dip2px(getContext(), 1),
					UIUtil.dip2px(getContext(), 1), redStrokePaint);
			canvas.drawRect(rectFill, redFillPaint);
		} else {
			if (powerRate < 1)
				powerRateFlag = -1;
			else if (powerRate == 1)
				powerRateFlag = 0;
			else
				powerRateFlag = 1;

			canvas.drawRoundRect(rectF, UIUtil.dip2px(getContext(), 1),
					UIUtil.dip2px(getContext(), 1), strokePaint);
			canvas.drawRect(rectFill, blackFillPaint);
		}

		// draw time
		float textStartx = horizontalPadding + unitWidth + segmentGap
				+ (unitWidth / 2);
		// Centres a textSize-high box, then moves down by the font ascent to get a baseline, less
		// 2px.
		float texty = (viewHeight - textSize) >> 1;
		texty += -textPaint.getFontMetrics().ascent - 2;
		canvas.drawText(timeText, textStartx, texty, textPaint);
		// draw progress
		texty = (viewHeight - textSize) / 2;
		texty += -textPaint.getFontMetrics().ascent - 2;
        // Right-aligns the progress text so it ends at viewWidth minus horizontalPadding.
        textStartx = (horizontalPadding + mVisibleWidth) - (textPaint.measureText(progressText));
		canvas.drawText(progressText, textStartx, texty, textPaint);
	}

	/**
	 * The red paints keep their colour, so the low-battery state stays red under any theme colour.
	 */
	public void setBottomBarTextColor(int color) {
		textPaint.setColor(color);
		fillStrokePaint.setColor(color);
		strokePaint.setColor(color);
		blackFillPaint.setColor(color);
	}

	public void setTime(String time) {
		timeText = time;
	}

	/**
	 * The bottom bar shows no chapter name, so the argument is ignored.
	 */
	public void setChapterName(String chapterName) {
	}

	public void setPowerRate(float powerRate) {
		this.powerRate = powerRate;
	}
}
