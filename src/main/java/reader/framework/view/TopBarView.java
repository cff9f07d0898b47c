/*
 * Draws the reading screen's top strip with only the chapter name, left-aligned, and cut short
 * with an ellipsis when it would run into the room kept for the time label. Layout units come from
 * onMeasure, and the time text is used only to work out that reserved width. The setters do not
 * invalidate the view, and setPowerRate ignores its argument.
 */
package reader.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.reader.ReadActivity;

import elmero.util.AspLog;
import elmero.util.UIUtil;

public class TopBarView extends View {
	protected float mVisibleWidth;
	private int unitWidth = 20;
	private int segmentGap = 2;
	private String timeText = "时间:loading";// loading
	private String chapterName = "章节名称";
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

	public TopBarView(Context context, AttributeSet attrs) {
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
		// The height is fixed at 38dp whatever the measure mode.
		viewHeight = UIUtil.dip2px(getContext(), 38);
		mVisibleWidth = viewWidth - horizontalPadding * 2;
		unitWidth = (int) (mVisibleWidth / 15);
		segmentGap = unitWidth / 9;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		ReadActivity layout = (ReadActivity) getContext();
		// The result is discarded, but the cast still requires a ReadActivity host.
		layout.getPageProgressText();

		// draw chapterName
		float startX = horizontalPadding;
		float texty = (viewHeight - textSize) >> 1;
		texty += -textPaint.getFontMetrics().ascent - 2;
		// Example: visible 440, unitWidth 29, gap 3 and a 60px time text leave 440-46-60-29 =
		// 305px for the name.
		float maxChapterWidth = mVisibleWidth - (unitWidth + segmentGap + (unitWidth / 2))
				- textPaint.measureText(timeText) - unitWidth;
		String chapterNameStr = chapterName;
		float titlelen = textPaint.measureText(chapterNameStr);
		if (titlelen > maxChapterWidth) {
			chapterNameStr = chapterName;
			// Drops one trailing character at a time from the full name until the name plus "..."
			// fits; if nothing fits, the loop stops at the empty string.
			while (textPaint.measureText(chapterNameStr + "...") > maxChapterWidth) {
				int length = chapterNameStr.length() - 1;
				if (length < 0)
					break;
				try {
					chapterNameStr = chapterName.substring(0, length);
				} catch (Exception e) {
					AspLog.v("BottomBarView", e.toString());
					break;
				}
			}
			// The ellipsis is appended only when truncation was needed.
			chapterNameStr = chapterNameStr + "...";
		}
		canvas.drawText(chapterNameStr, startX, texty, textPaint);
	}

	/**
	 * The red paints are left unchanged by this colour setter.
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

	public void setChapterName(String chapterName) {
		// Null becomes an empty name so text measuring and drawing always get a string.
		if (null == chapterName) {
			chapterName = "";
		}
		this.chapterName = chapterName;
	}

	public void setPowerRate(float powerRate) {
	}
}
