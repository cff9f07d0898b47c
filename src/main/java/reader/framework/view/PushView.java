/*
 * Turns pages by pushing them horizontally: a drag or tap slides a page across the next one, with
 * a gradient shadow along its trailing edge. Touch events set mAction and the page offsets. On
 * release, doScrollPage starts a Scroller run, and computeScroll copies each Scroller x into the
 * active offset and redraws until the run ends. For a tap, isLeftToRight, set by calcCornerXY or
 * calcDix, chooses which offset moves. setBitmaps and initialTouchPoint reset the offsets so the
 * previous page sits one width to the left.
 */
package reader.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.Scroller;

import cn.zendarel.reader.ReadActivity;

import java.io.IOException;

import elmero.util.AspLog;
import elmero.util.UIUtil;

public class PushView extends ContentPlayView {

	/**
	 * Action codes: mNextAction is a forward turn, mPreAction a backward turn and mNonAction no
	 * turn in progress.
	 */
	private static int mNextAction = 0, mPreAction = 1, mNonAction = 2;

	private float mCurPagePox;

	private float mPrePagePoX;

	private int mNextPagePox; // 下一页的坐标

	private float mLastMotionX;

	private int mAction = mNonAction;

	private boolean isClick = false;

	public boolean mHaveMotion = true;
	private static String TAG = "PUSHVIEW";

	/**
	 * Hides the inherited mScroller; every page-turn scroll here uses this one, while
	 * super.abortAnimation acts on the inherited one.
	 */
	private Scroller mScroller;

	public PushView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		createDrawable();
	}

	@Override
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			int x = mScroller.getCurrX();
			// && binds tighter than ||, so this reads mAction == mPreAction || (isClick &&
			// isLeftToRight).
			if (mAction == mPreAction || isClick && isLeftToRight) {
				mPrePagePoX = x;
			} else if (mAction == mNextAction || isClick && !isLeftToRight) {
				mCurPagePox = x;
			}
			doDrawing();
			postInvalidate();
		}
		super.abortAnimation();
	}

	private float mTouchPointX, mPosX;

	GradientDrawable mBackShadowDrawableLR;

	/**
	 * 创建阴影的GradientDrawable
	 */
	private void createDrawable() {
		// A shadow fading left to right from a translucent dark shade to fully transparent, drawn
		// 50px wide.
		int[] color = { 0x88111111, 0x00111111 };
		mBackShadowDrawableLR = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, color);
		mBackShadowDrawableLR
				.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// computeScrollOffset returns false once the run is over; mIsStop also halts updates after
		// abortAnimation.
		if (mScroller.computeScrollOffset() && !mIsStop) {// .computeScrollOffset()
															// 动画结束返回false
			int x = mScroller.getCurrX();
			if (mAction == mPreAction || isClick && isLeftToRight) {
				mPrePagePoX = x;
			} else if (mAction == mNextAction || isClick && !isLeftToRight) {
				mCurPagePox = x;
			}
			doDrawing();
			postInvalidate();
		} else {

			mIsStop = true;
		}

	}

	@Override
	protected void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		if (!isAutoPlay) {
			if (mCurPageBitmap != null && mNextPageBitmap != null) {
				// At rest only the next-page bitmap is drawn at mCurPagePox.
				if (mAction == mNonAction && !isClick) {
					canvas.drawBitmap(mNextPageBitmap, mCurPagePox, 0, null);
				} else if (mAction == mNextAction || isClick && !isLeftToRight) { // 向左边滑动，或左边点击右边
					// The next page stays fixed at mNextPagePox, 0, while the current page slides
					// over it.
					canvas.drawBitmap(mNextPageBitmap, mNextPagePox, 0, null);
					canvas.drawBitmap(mCurPageBitmap, mCurPagePox, 0, null);

					// 画阴影效果
					if (mHaveMotion) {
						mBackShadowDrawableLR
								.setBounds((int) (mWidth + mCurPagePox), 0,
										(int) (mWidth + mCurPagePox + 50), mHeight);
						mBackShadowDrawableLR.draw(canvas);
					}
				} else if (mAction == mPreAction || isClick && isLeftToRight) { // 向右边滑动，或右击点左边
					// Going back, mCurPageBitmap is drawn at mPrePagePoX, sliding in from -mWidth
					// over the other bitmap.
					canvas.drawBitmap(mNextPageBitmap, mCurPagePox, 0, null); // 之所以先画后面内容，是因为被遮盖
					canvas.drawBitmap(mCurPageBitmap, mPrePagePoX, 0, null);

					// 画阴影效果
					if (mHaveMotion) {
						mBackShadowDrawableLR.setBounds(
								(int) (mWidth + mPrePagePoX), 0,
								(int) (mWidth + mPrePagePoX + 50), mHeight);
						mBackShadowDrawableLR.draw(canvas);
					}
				}
			}
			AspLog.d(TAG, "action:" + mAction + ",mcurpagepox:" + mCurPagePox
					+ ",mprepagepox:" + mPrePagePoX);
			return;
		}

	}

	/**
	 * 处理touch
	 */
	@Override
	public boolean doTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		event.getY();

		if (action == MotionEvent.ACTION_MOVE) { // ACTION_MOVE 触摸移动事件
			float dix = x - mTouchPointX;
			float dis = Math.abs(x - mTouchPointX);
			// Moves within 5dp are ignored and return false, so the gesture still counts as a
			// click; without motion, drags never register.
			if (dis > UIUtil.dip2px(getContext(), 5) && mHaveMotion) {
				mLastMotionX = x;
				isClick = false;
				if (isLeftToRight || mAction == mPreAction) { // 图像向右边滑动了，进行前一页设置
					mAction = mPreAction;
					// Example: width 480, dragged 120px right, gives mPrePagePoX = -360.
					mPrePagePoX = -mWidth + (dix + 0); // 以前页的滑动距离
					doDrawing();
					postInvalidate();
				} else {
					if (!isLeftToRight || mAction == mNextAction) {
						mAction = mNextAction;
						// Example: dragged 100px left, giving mCurPagePox = -100.
						mCurPagePox = 0 + dix;
						doDrawing();
						postInvalidate();
					}
				}
				AspLog.d(TAG, "event : moveaction : " + mAction
						+ "islefttoright : " + isLeftToRight);
			} else {
				return false;
			}

		} else if (action == MotionEvent.ACTION_DOWN) { // ACTION_DOWN
														// 触摸落到屏幕的时候触发
			AspLog.d(TAG, "event : down");
			istouch = true;
			isClick = true;
			mLastMotionX = x;
			mTouchPointX = x;
		} else if (action == MotionEvent.ACTION_UP) { // ACTION_UP 触摸离开屏幕的时候触发
			AspLog.d(TAG, "event : up");
			istouch = false;
			// A release in the menu area turns no page and cancels the click.
			boolean isMenuClick = ((ReadActivity) getContext())
					.isMenuAreaClick();
			if (!isMenuClick) {
				if (isClick || mAction == mPreAction || mAction == mNextAction) {
					try {
						doScrollPage();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				doDrawing();
				postInvalidate();
			} else
				this.isClick = false;
		}
		return true;
	}

	private void doScrollPage() throws IOException {
		mIsStop = false;
		if (isClick) {
			if (isLeftToRight) {
				if (mHaveMotion) {
					// A backward tap scrolls from -mWidth to 0 over 500ms; with mHaveMotion false
					// the duration is 0, so the page jumps.
					mScroller.startScroll(-mWidth, 0, mWidth, 0, 500);
				} else
					mScroller.startScroll(-mWidth, 0, mWidth, 0, 0);
			} else {
				if (mHaveMotion) {
					// A forward tap ends at -mWidth-50 so the 50px shadow also leaves the screen.
					mScroller.startScroll(0, 0, -mWidth - 50, 0, 500);
				} else
					mScroller.startScroll(0, 0, -mWidth, 0, 0);
			}
		} else {
			if (mAction == mPreAction) {
				// A backward drag completes once more than a sixth of the width is revealed: with
				// width 480 the limit is -400, so -360 slides on to 0, while a smaller drag
				// returns to -530 and notifies the listener.
				if (mPrePagePoX > -mWidth * 5 / 6) {
					mScroller.startScroll((int) mPrePagePoX, 0,
							-(int) mPrePagePoX, 0, 500);
				} else if (mPrePagePoX <= -mWidth * 5 / 6) {
					mScroller.startScroll((int) (mPrePagePoX), 0,
							-(int) (mWidth + mPrePagePoX + 50), 0, 500);
					if (mSbl != null) {
						mSbl.scrollBackToNextpage();
					}
				}
			} else if (mAction == mNextAction) {
				// A forward drag completes past a sixth of the width: with width 480 the limit is
				// -80, so -100 scrolls by -430 to -530.
				if (mCurPagePox < -mWidth / 6) {
					// 滑动距离足够，完成翻页
					mScroller.startScroll((int) mCurPagePox, 0,
							-(int) (mWidth + mCurPagePox + 50), 0, 500);
				} else if (mCurPagePox >= -mWidth / 6) {
					// 滑动距离不足，回弹
					mScroller.startScroll((int) mCurPagePox, 0,
							-(int) mCurPagePox, 0, 500);
					if (mSbl != null) {
						mSbl.scrollBackToPrepage();
					}
				}
			}
		}
	}

	@Override
	public void setBitmaps(Bitmap curBitmap, Bitmap nextBitmap) {
		super.setBitmaps(curBitmap, nextBitmap);
		// New bitmaps reset the offsets, leaving the previous page hidden one width to the left.
		mPrePagePoX = -mWidth; // 将以前页横向的位置设置到左移屏幕宽度
		mCurPagePox = 0;
		mNextPagePox = 0;
	}

	@Override
	public void calcCornerXY(boolean leftToRight, float x, float y) {
		// 先横向移
		if (x < mWidth / 2) {// 左移 前一页
			isLeftToRight = true;
			mAction = mPreAction;
		} else { // 到左一页
			isLeftToRight = false;
			mAction = mNextAction;
		}
		initialTouchPoint();
	}

	@Override
	public void calcDix(float dix) {
		// A positive drag turns back; zero or negative turns forward.
		if (dix > 0) {// 左移 前一页
			isLeftToRight = true;
			mAction = mPreAction;
		} else { // 到左一页
			isLeftToRight = false;
			mAction = mNextAction;
		}
	}

	@Override
	public void initialCorner() {
		isLeftToRight = false;
		isClick = false;
		mAction = mNonAction;
	}

	@Override
	public void initialTouchPoint() {
		// 先横向移
		mPrePagePoX = -mWidth; // 将以前页横向的位置设置到左移屏幕宽度
		mCurPagePox = 0;
		mNextPagePox = 0;
	}

}
