/*
 * Draws plain text wrapped to the view's width with TextPaint.breakText, and collapses it to
 * mLinesCollapse lines with a trailing "more" marker when it runs longer. onMeasure counts the
 * wrapped lines and sets needShowMore and the height. onDraw repeats the same line breaking using
 * the lineWidth and needShowMore left by the latest measure. A click toggles isExpand and requests
 * layout, so the next measure recomputes the height.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.zendarel.miguhui.R;

/**
 * 自动折叠超出某高度的文字。超出折叠高度的文字尾部显示"更多"提示，点击后展开文字
 */
public class ExpandableTextView extends View implements View.OnClickListener {
	private int lineWidth;
	private TextPaint textPaint;
	private String moreText;
	private TextPaint moreTextPaint;
	private String more;
	/**
	 * Line pitch: the font's bottom minus top. The baseline of line n, counting from zero, sits at
	 * (n + 1) * fontHeight.
	 */
	private float fontHeight;
	private String content;
	private float moreTextWidth;// 点击展开文字的长度
	private float moreWidth;
	/**
	 * Space reserved on the last collapsed line for both strings.
	 */
	private float totalMoreWidth;
	private boolean isExpand = false;// 用于标识是否展开文字
	private boolean needShowMore = false;// 用于标识是否显示"更多"提示
	private int mLinesCollapse = 4;

	public ExpandableTextView(Context context) {
		this(context, null);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Makes sure onDraw is called, since this view paints its own text.
		setWillNotDraw(false);
		init();
	}

	private void init() {
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(
				R.dimen.sp_12));
		textPaint.setColor(Color.parseColor("#999999"));
		moreTextPaint = new TextPaint(textPaint);
		moreTextPaint.setColor(Color.parseColor("#999999"));
		moreText = getContext().getText(R.string.more_text).toString();
		more = getContext().getText(R.string.more).toString();
		moreTextWidth = moreTextPaint.measureText(moreText);
		moreWidth = textPaint.measureText(more);
		totalMoreWidth = moreWidth + moreTextWidth;
		fontHeight = textPaint.getFontMetrics().bottom
				- textPaint.getFontMetrics().top;
		setOnClickListener(this);
	}

	public void setContent(String text) {
		this.content = text;
		requestLayout();
	}

	public int getLinesCollapse() {
		return mLinesCollapse;
	}

	/**
	 * Does not request layout; the new count applies at the next measure.
	 */
	public void setLinesCollapse(int linesCollapse) {
		this.mLinesCollapse = linesCollapse;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec size is taken as the line width whatever the spec mode is.
		lineWidth = MeasureSpec.getSize(widthMeasureSpec);
		double contentHeight = 0;
		if (!TextUtils.isEmpty(content)) {
			int end = 0;
			int start = 0;
			int lines = 0;
			// Each pass breaks one line off from start. The loop stops when the text is used up,
			// or when no character fits (end == start), which prevents an endless loop on a very
			// narrow width.
			while (true) {
				end = textPaint.breakText(content.substring(start), true,
						lineWidth, null)
						+ start;
				if (end == content.length() || end == start) {
					needShowMore = false;
					contentHeight = (lines + 1) * fontHeight;
					// With mLinesCollapse 4, text wrapping to 6 lines ends with lines = 5 > 3, so
					// it collapses to 4 line heights with the marker. Exactly 4 lines ends with
					// lines = 3, so the full height is kept.
					if (!isExpand && lines > mLinesCollapse - 1) {
						needShowMore = true;
						contentHeight = fontHeight * mLinesCollapse;
					}
					break;
				}
				lines++;
				start = end;
			}
		} else {
			// The empty case ends up with a content height of 0, so the final height is just the
			// 10 px pad.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		// The height is the content height rounded to the nearest pixel plus 10 px.
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(lineWidth,
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
				(int) (contentHeight + 0.5) + 10, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		int end = 0;
		int start = 0;
		int lines = 0;
		while (true) {
			// On the last collapsed line, the text is broken shorter so the "more" strings fit
			// within lineWidth.
			if (lines == mLinesCollapse - 1 && !isExpand && needShowMore) {
				// textPaint.breakText返回指定长度的文字。可以和canvas.drawText
				// (String text,float x, float y, Paint paint)绘制一样长度的文字
				// 当需要展示...或者更多文字时要重新计算最后一行的文字长度，使文字不超过限定长度
				end = textPaint.breakText(content.substring(start), true,
						lineWidth - totalMoreWidth, null)
						+ start;
				canvas.drawText(content.substring(start, end) + more, 0,
						(lines + 1) * fontHeight, textPaint);
			} else {
				end = textPaint.breakText(content.substring(start), true,
						lineWidth, null)
						+ start;
				canvas.drawText(content.substring(start, end), 0,
						(lines + 1) * fontHeight, textPaint);
			}
			if (lines == mLinesCollapse - 1 && !isExpand && needShowMore) {
				// The expand hint is right-aligned to the end of the line, and drawing stops after
				// it.
				canvas.drawText(moreText, lineWidth - moreTextWidth,
						(lines + 1) * fontHeight, moreTextPaint);
				break;
			}
			if (end == content.length()) {
				break;
			}
			lines++;
			start = end;
		}
	}

	/**
	 * 展开或折叠文字
	 */
	@Override
	public void onClick(View v) {
		// Switches between expanded and collapsed.
		isExpand = !isExpand;
		requestLayout();
	}
}
