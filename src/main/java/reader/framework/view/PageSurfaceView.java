package reader.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;

import cn.zendarel.reader.ReadActivity;

import elmero.util.UIUtil;

/**
 * The "real" page turn: the moving page folds over along a vertical line. Its free edge follows
 * the finger; between the edge and the fold the back of the page shows, and the page below is
 * seen past the fold. As in PushView, mCurPageBitmap is the page that moves (leaving on a forward
 * turn, arriving on a backward one) and mNextPageBitmap lies below; at rest the next bitmap shows.
 */
public class PageSurfaceView extends ContentPlayView {

	private static final int ANIM_DURATION = 500;

	/** x of the moving page's free edge: mWidth when flat, -mWidth when fully turned away. */
	private float mEdgeX;

	private float mTouchPointX;

	private boolean mMoving = false;

	private boolean isClick = false;

	private final Paint mBackPaint = new Paint();

	private GradientDrawable mFoldShadow;

	private GradientDrawable mBackShadow;

	public PageSurfaceView(Context context) {
		super(context);
		mFoldShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x66111111, 0x00111111 });
		mBackShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x44111111, 0x00111111 });
		// The back of the page shows its print faintly.
		mBackPaint.setAlpha(60);
	}

	@Override
	public void initSize(int w, int h) {
		super.initSize(w, h);
		initialTouchPoint();
	}

	@Override
	protected void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		if (isAutoPlay || mCurPageBitmap == null || mNextPageBitmap == null) {
			return;
		}
		if (!mMoving && !isClick) {
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			return;
		}
		float fold = (mEdgeX + mWidth) / 2;
		canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
		if (fold <= 0) {
			return;
		}
		// Front of the moving page, up to the fold.
		canvas.save();
		canvas.clipRect(0, 0, fold, mHeight);
		canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
		canvas.restore();
		// The page below darkens just past the fold.
		int shadow = (int) Math.min(40, mWidth - fold);
		mFoldShadow.setBounds((int) fold, 0, (int) fold + shadow, mHeight);
		mFoldShadow.draw(canvas);
		// Back of the page between the free edge and the fold: the page mirrored about the fold.
		int left = (int) Math.max(0, mEdgeX);
		if (left < fold) {
			canvas.save();
			canvas.clipRect(left, 0, fold, mHeight);
			canvas.drawColor(0xFFF4F0E6);
			canvas.scale(-1, 1, fold, 0);
			canvas.drawBitmap(mCurPageBitmap, 0, 0, mBackPaint);
			canvas.restore();
			mBackShadow.setBounds(left, 0, (int) fold, mHeight);
			mBackShadow.draw(canvas);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset() && !mIsStop) {
			mEdgeX = mScroller.getCurrX();
			doDrawing();
			postInvalidate();
		} else {
			mIsStop = true;
		}
	}

	@Override
	public boolean doTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		if (action == MotionEvent.ACTION_MOVE) {
			float dix = x - mTouchPointX;
			if (Math.abs(dix) > UIUtil.dip2px(getContext(), 5)) {
				isClick = false;
				mMoving = true;
				if (isLeftToRight) {
					// The previous page comes in from the left, its edge following the finger.
					mEdgeX = -mWidth + dix * 2;
				} else {
					mEdgeX = mWidth + dix * 2;
				}
				mEdgeX = Math.max(-mWidth, Math.min(mWidth, mEdgeX));
				doDrawing();
				postInvalidate();
			} else {
				return false;
			}
		} else if (action == MotionEvent.ACTION_DOWN) {
			istouch = true;
			isClick = true;
			mTouchPointX = x;
		} else if (action == MotionEvent.ACTION_UP) {
			istouch = false;
			boolean isMenuClick = ((ReadActivity) getContext()).isMenuAreaClick();
			if (!isMenuClick) {
				if (isClick || mMoving) {
					doScrollPage();
				}
				doDrawing();
				postInvalidate();
			} else {
				isClick = false;
			}
		}
		return true;
	}

	private void doScrollPage() {
		mIsStop = false;
		if (isClick) {
			if (isLeftToRight) {
				mEdgeX = -mWidth;
				mScroller.startScroll(-mWidth, 0, 2 * mWidth, 0, ANIM_DURATION);
			} else {
				mEdgeX = mWidth;
				mScroller.startScroll(mWidth, 0, -2 * mWidth, 0, ANIM_DURATION);
			}
		} else if (isLeftToRight) {
			// A drag whose fold passes a sixth of the width lays the previous page down; a shorter
			// one springs back and the listener is told.
			if (mEdgeX > -mWidth * 2 / 3) {
				mScroller.startScroll((int) mEdgeX, 0, (int) (mWidth - mEdgeX), 0, ANIM_DURATION);
			} else {
				mScroller.startScroll((int) mEdgeX, 0, (int) (-mWidth - mEdgeX), 0, ANIM_DURATION);
				if (mSbl != null) {
					mSbl.scrollBackToNextpage();
				}
			}
		} else {
			if (mEdgeX < mWidth * 2 / 3) {
				mScroller.startScroll((int) mEdgeX, 0, (int) (-mWidth - mEdgeX), 0, ANIM_DURATION);
			} else {
				mScroller.startScroll((int) mEdgeX, 0, (int) (mWidth - mEdgeX), 0, ANIM_DURATION);
				if (mSbl != null) {
					mSbl.scrollBackToPrepage();
				}
			}
		}
	}

	@Override
	public void setBitmaps(Bitmap curBitmap, Bitmap nextBitmap) {
		super.setBitmaps(curBitmap, nextBitmap);
		initialTouchPoint();
	}

	@Override
	public void calcCornerXY(boolean leftToRight, float x, float y) {
		isLeftToRight = x < mWidth / 2;
		initialTouchPoint();
	}

	@Override
	public void calcDix(float dix) {
		isLeftToRight = dix > 0;
	}

	@Override
	public void initialCorner() {
		isLeftToRight = false;
		isClick = false;
		mMoving = false;
	}

	@Override
	public void initialTouchPoint() {
		mEdgeX = isLeftToRight ? -mWidth : mWidth;
	}
}
