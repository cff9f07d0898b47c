/*
 * Base SurfaceView for page-turn views: it holds the current and next page bitmaps, the view size
 * and a Scroller, and redraws by locking the surface canvas and calling doDraw. Auto-scrolling is
 * delegated to an AutoPlayer, a ScollerPlayer by default, which takes over drawing while
 * isAutoPlay is set. The touch and corner hooks do nothing here and are overridden by subclasses
 * such as PushView. onMeasure passes size changes on to the hosting ReadActivity.
 */
package reader.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import cn.zendarel.reader.ReadActivity;

import elmero.proguard.IProguard;

import reader.framework.control.AutoPlayer;
import reader.framework.control.BookPageFactory1;
import reader.framework.control.ScollerPlayer;

public class ContentPlayView extends SurfaceView implements
		SurfaceHolder.Callback, IProguard.ProtectClassAndMembers {

	protected int mWidth;
	protected int mHeight;// 屏幕的宽度和高度
	protected BookPageFactory1 mBookPageFactory;
	protected SurfaceHolder mSurfaceHolder;// 声明一个SurfaceHolder对象

	protected boolean isAutoPlay = false;
	protected boolean isLeftToRight = false;
	protected boolean isRightCenter = false;
	public boolean istouch;

	protected Bitmap mCurPageBitmap = null;// 当前页
	protected Bitmap mNextPageBitmap = null;

	/**
	 * True while no page-turn animation runs; subclasses clear it when they start a scroll.
	 */
	protected boolean mIsStop = true;

	protected Scroller mScroller;

	private AutoPlayer mAutoPlayer;

	public ContentPlayView(Context context) {
		super(context);
		mSurfaceHolder = getHolder();// 获得SurfaceHolder对象
		mSurfaceHolder.addCallback(this);
		mScroller = new Scroller(context);
		mAutoPlayer = new ScollerPlayer(context, this);
	}

	/** 创建surfaceview时调用此方法 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		doDrawing();
		return;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;
		doDrawing();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * 控制自动滚屏速度
	 * 
	 * @param speed
	 */
	public void speedController(float speed) {
		mAutoPlayer.speedController(speed);
	}

	/**
	 * 设置自动播放类型
	 * 
	 * @param autoPlayer
	 */
	public void setAutoPlayer(AutoPlayer autoPlayer) {
		// Later speed, start, stop and draw calls all go to this player.
		this.mAutoPlayer = autoPlayer;
	}

	/**
	 * 设置自动播放
	 * 
	 * @param auto
	 */
	public void setAutoPlay(boolean auto) {
		this.isAutoPlay = auto;
		if (auto) {
			// The position is reset before starting, so each start begins from the player's
			// initial position.
			mAutoPlayer.initPosition();
			mAutoPlayer.startAutoPlay();
		} else {
			mAutoPlayer.setStop();
		}
	}

	public boolean getAutoPlay() {
		return isAutoPlay;

	}

	public void calcCornerXY(boolean flag, float x, float y) {
	}

	public void calcDix(float dix) {
	}

	public boolean getIsLeftToRight() {
		return isLeftToRight;
	}

	public boolean doTouchEvent(MotionEvent event) {
		return false;
	};

	/**
	 * 设置当前页和下一页
	 * 
	 * @param curBitmap
	 * @param nextBitmap
	 */
	public void setBitmaps(Bitmap curBitmap, Bitmap nextBitmap) {
		this.mCurPageBitmap = curBitmap;
		this.mNextPageBitmap = nextBitmap;
	}

	/**
	 * 获得当前页
	 * 
	 * @return
	 */
	public Bitmap getCurPageBitmap() {
		return mCurPageBitmap;
	}

	/**
	 * 获得下一页
	 * 
	 * @return
	 */
	public Bitmap getNextPageBitmap() {
		return mNextPageBitmap;
	}

	/**
	 * 初始化参数
	 * 
	 * @param w
	 * @param h
	 */
	public void initSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	/**
	 * 停止翻页动画
	 */
	public void abortAnimation() {
		mIsStop = true;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/**
	 * 判断动画是否结束
	 * 
	 * @return
	 */
	public boolean isAnimationStop() {
		return mIsStop;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/** 当前界面作图方法 */
	public void doDrawing() {
		// The locked region uses mWidth and mHeight, so it stays empty until initSize has run.
		Rect rect = new Rect(0, 0, mWidth, mHeight);
		Canvas canvas = mSurfaceHolder.lockCanvas(rect);
		// lockCanvas returns null when the surface is unavailable, and drawing is then skipped.
		if (canvas != null) {
			doDraw(canvas);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}

		return;
	}

	/**
	 * 如果是自动滚屏则调用自动滚屏方法
	 * 
	 * 子类去重写它，去实现背景交换等效果实现
	 * 
	 * @param canvas
	 */
	protected void doDraw(Canvas canvas) {
		// Clears to white first; in auto-play the player draws and returns, and otherwise
		// subclasses draw the pages after calling this.
		canvas.drawColor(Color.WHITE);
		if (isAutoPlay) {
			mAutoPlayer.drawAnimation(canvas);
			return;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Only a size change is forwarded, which avoids repeated setSize calls on the activity
		// during relayout.
		if (mWidth != width || mHeight != height) {
			setMeasuredDimension(width, height);
			try {
				// Outside a ReadActivity mWidth and mHeight never update, so this branch runs
				// again on every measure.
				if (getContext() instanceof ReadActivity) {
					initSize(width, height);
					((ReadActivity) getContext()).setSize(width, height);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// super.onMeasure sets the measured dimension again, replacing the values set above with
		// the default measurement.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置书页工厂
	 * 
	 * @param bpf
	 */
	public void setBookPageFactory1(BookPageFactory1 bpf) {
		this.mBookPageFactory = bpf;
	}

	/**
	 * 获得书页工厂
	 * 
	 * @return
	 */
	public BookPageFactory1 getBookPageFactory1() {
		return mBookPageFactory;
	}

	/**
	 *初始化变量
	 */
	public void initialTouchPoint() {
	}

	public void initialCorner() {
	}

	/**
	 * Subclasses notify this listener when a released drag returns the page to where it started.
	 */
	protected scrollBackListener mSbl;

	public void setScrollBackListener(scrollBackListener sbl) {
		this.mSbl = sbl;
	}

	public interface scrollBackListener {
		public void scrollBackToPrepage();// 回滚到上一页

		public void scrollBackToNextpage();// 回滚到下一页
	}
}
