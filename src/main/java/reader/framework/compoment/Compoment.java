/*
 * Serves as the base element of a drawable layout tree, where each component keeps a position
 * relative to its parent, a size, padding and margins indexed by the DIRECTION constants, and an
 * optional background. Absolute coordinates come from walking the parent chain, and drawing, the
 * doClick hit test and isCommonLine all use them. Containers set mParent when children are added,
 * and subclasses override calSize to measure their content.
 */
package reader.framework.compoment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class Compoment {
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_TOP = 1;
	public static final int DIRECTION_RIGHT = 2;
	public static final int DIRECTION_BOTTOM = 3;
	/**
	 * Holds the size worked out by a layout pass, kept apart from mWidth and mHeight; Container
	 * copies it into the real size after measuring.
	 */
	protected float mCalSizeWidth;
	protected float mCalSizeHeight;
	protected float mPositionX;
	protected float mPositionY;
	protected float mWidth;
	protected float mHeight;
	protected boolean mIsClick;
	protected boolean mIsSelectMode;
	/**
	 * Indexed by DIRECTION_LEFT, TOP, RIGHT and BOTTOM (0 to 3), and mMargins is indexed the same
	 * way.
	 */
	protected float[] mPaddings = new float[4];// 内部填充
	protected float[] mMargins = new float[4];// 外部

	protected float mMaxWidth;
	protected Bitmap mBgBitmap;
	protected int mBgColor = 0;
	protected float mMaxHeight;

	/**
	 * Translates to the absolute origin and fills the full width and height with mBgColor, which
	 * defaults to 0 (fully transparent), unless a background bitmap is set, which is drawn
	 * unscaled at the top-left corner. save and restore keep the translation from reaching
	 * components drawn later.
	 */
	public void doDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(getAbsolutePositionX(), getAbsolutePositionY());
		if (mBgBitmap == null) {
			Paint p = new Paint();
			p.setColor(mBgColor);
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), p);
		} else {
			canvas.drawBitmap(mBgBitmap, 0, 0, null);
		}
		canvas.restore();
	}

	public void calSize(float fixedWidth, float fixedHeight) {
		// -1 means the dimension is not fixed, so it keeps its current value.
		if (fixedWidth != -1) {
			setWidth(fixedWidth);
		}
		if (fixedHeight != -1) {
			setHeight(fixedHeight);
		}
	}

	/**
	 * 获取绝对坐标x
	 */
	public float getAbsolutePositionX() {
		Compoment tmp = this;
		float res = mPositionX;
		// Sums positions up to the root; for example, a child at x 10 inside a parent at 20, whose
		// own parent is at 5, returns 35.
		while (tmp.mParent != null) {
			res += tmp.mParent.mPositionX;
			tmp = tmp.mParent;
		}
		return res;
	}

	/**
	 * 获取绝对坐标Y
	 */
	public float getAbsolutePositionY() {
		Compoment tmp = this;
		float res = mPositionY;
		while (tmp.mParent != null) {
			res += tmp.mParent.mPositionY;
			tmp = tmp.mParent;
		}
		return res;
	}

	public void setPosition(float x, float y) {
		mPositionX = x;
		mPositionY = y;
	}

	/**
	 * 设置默认计算宽度
	 */
	public void setCalSizeWidth(float calSizeWidth) {
		this.mCalSizeWidth = calSizeWidth;
	}

	/**
	 * 设置默认计算高度
	 */
	public void setCalSizeHeight(float calSizeHeight) {
		this.mCalSizeHeight = calSizeHeight;
	}

	/**
	 * 获取默认计算宽度
	 */
	public float getCalSizeWidth() {
		return this.mCalSizeWidth;
	}

	/**
	 * 获取默认计算高度
	 */
	public float getCalSizeHeight() {
		return this.mCalSizeHeight;
	}

	protected Compoment mParent;

	public void setParent(Compoment parentContainer) {
		mParent = parentContainer;
	}

	public float getX() {
		return mPositionX;
	}

	public float getY() {
		return mPositionY;
	}

	public void setX(float x) {
		mPositionX = x;
	}

	public void setY(float y) {
		mPositionY = y;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getMaxWidth() {
		return mMaxWidth;
	}

	public float getMaxHeight() {
		return mMaxHeight;
	}

	public float getHeight() {
		return mHeight;
	}

	public boolean getIsClick() {
		return mIsClick;
	}

	/**
	 * Also resets mMaxWidth, which subclasses such as ImageCompoment use as the cap when
	 * measuring.
	 */
	public void setWidth(float width) {
		this.mWidth = width;
		mMaxWidth = width;
	}

	public void setHeight(float height) {
		this.mHeight = height;
		mMaxHeight = height;
	}

	public boolean doClickEvent(MotionEvent event) {
		return false;
	}
	
	public boolean doLongClickEvent(MotionEvent event) {
		return false;
	}

	/**
	 * Runs a hit test in absolute coordinates using RectF.contains, where the left and top edges
	 * are inside and the right and bottom edges are not, and a zero-size component is never hit.
	 * The result is also stored in mIsClick.
	 */
	public boolean doClick(float x, float y) {
		float leftX = getAbsolutePositionX();
		float topY = getAbsolutePositionY();
		RectF rec = new RectF(leftX, topY, leftX + mWidth, topY + mHeight);

		mIsClick = rec.contains(x, y);
		return mIsClick;
	}

	public void setIsSelectMode(boolean isSelectMode) {
		mIsSelectMode = isSelectMode;
	}

	public boolean getIsSelectMode() {
		return mIsSelectMode;
	}

	/**
	 * 该Y坐标是否和本控件的Y坐标一致
	 * 
	 * @param y
	 */
	public boolean isCommonLine(float y) {
		float absY = getAbsolutePositionY();
		// Both bounds are inclusive, unlike doClick, so a y exactly on the bottom edge still
		// matches.
		return y >= absY && y <= absY + mHeight;
	}

	public void setMaxSize(float w, float h) {
		mMaxWidth = w;
		mMaxHeight = h;
	}

	public void release() {

	}

	public String getSelectedText() {
		return null;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddings[0] = left;
		mPaddings[1] = top;
		mPaddings[2] = right;
		mPaddings[3] = bottom;
	}

	public void setPadding(int direction, float value) {
		// direction must be from 0 to 3, or the array access throws.
		mPaddings[direction] = value;
	}

	public float getHorizonPadding() {
		return mPaddings[0] + mPaddings[2];
	}

	public float getVerticalPadding() {
		return mPaddings[1] + mPaddings[3];
	}

	public float getHorizonMargin() {
		return mMargins[0] + mMargins[2];
	}

	public float getVerticalMargin() {
		return mMargins[1] + mMargins[3];
	}

	public float getPadding(int direction) {
		return mPaddings[direction];
	}

	public void setMargins(float left, float top, float right, float bottom) {
		mMargins[0] = left;
		mMargins[1] = top;
		mMargins[2] = right;
		mMargins[3] = bottom;
	}

	public float getMargin(int direction) {
		return mMargins[direction];
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		mBgBitmap = bgBitmap;
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}

	public Compoment getParent() {
		return mParent;
	}
}
