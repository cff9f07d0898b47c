package com.android.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.comic.tools.ComicTools;

/**
 * Draws the current comic page. The screen sizes and the canvas being drawn are kept in static
 * fields that the drawing helpers (ComicTools) read.
 */
public class CartoonView extends View {
	public static int SCREENWIDTH;
	public static int SCREENHEIGHT;
	public static int NeScreenWidth;
	public static int BITMAPWIDTH;
	public static int BITMAPHEIGHT;
	public static Canvas c;
	public static Paint mPaint = new Paint();

	private Bitmap mPage;

	public CartoonView(Context context) {
		super(context);
	}

	public CartoonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPage(Bitmap page) {
		mPage = page;
		// A new page is shown whole, fitted to the screen.
		Move_Unit.scale = -2;
		ComicTools.zoomStep2 = 0;
		invalidate();
	}

	public Bitmap getPage() {
		return mPage;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		SCREENWIDTH = w;
		SCREENHEIGHT = h;
		NeScreenWidth = w;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		c = canvas;
		if (mPage != null && SCREENWIDTH > 0 && SCREENHEIGHT > 0) {
			ComicTools.drawImage(canvas, mPage, 0, 0, 0, 0, Move_Unit.scale);
		}
	}
}
