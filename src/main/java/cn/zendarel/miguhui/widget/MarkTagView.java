/*
 * Draws slanted text over an inflated tag image. setContent stores the text and tints the image
 * with a hex colour. dispatchDraw then paints the text along a diagonal path from the bottom-left
 * to the top-right of the bg_tag_mark bitmap's size.
 */
package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

public class MarkTagView extends FrameLayout {

	private Path path;
	private String content;
	private TextPaint mTextPaint;
	/**
	 * Static, so the bitmap is decoded only by the first instance and every later instance reuses
	 * its size for its path.
	 */
	private static int height = 0;
	private static int width = 0;

	public MarkTagView(Context context) {
		this(context, null);
	}

	public MarkTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarkTagView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		LayoutInflater.from(context)
				.inflate(R.layout.migu_home_tag_mark2, this);
		init();
	}

	private void init() {
		mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(android.graphics.Color.WHITE);
		mTextPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.sp_12));
		mTextPaint.setTextAlign(Paint.Align.CENTER);

		if (height == 0 && width == 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_tag_mark);
			height = bitmap.getHeight();
			width = bitmap.getWidth();
		}
		path = new Path();
		path.moveTo(0, height);
		path.lineTo(width, 0);
	}

	public void setContent(String content, String tintColor) {
		this.content = content;
		try {
			// tintColor is expected without the leading '#'. A value that cannot be parsed leaves
			// the tint as it was, but the text is still updated.
			Utils.tintImageColor((ImageView) findViewById(R.id.mark_image),
					Color.parseColor("#" + tintColor));
		} catch (Exception e) {
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Text is drawn after the children so it sits on top of the image. The -12 vertical offset
		// lifts it above the diagonal, and Align.CENTER centres it along the path.
		if (!TextUtils.isEmpty(content)) {
			// 利用canvas的drawTextOnPath方法实现文字与背景同时显示,同时文字也会跟背景倾斜
			canvas.drawTextOnPath(content, path, 0, -12.f, mTextPaint);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

}
