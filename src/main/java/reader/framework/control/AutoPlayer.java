package reader.framework.control;

import android.content.Context;
import android.graphics.Canvas;
import android.os.ConditionVariable;
import android.os.Handler;

import cn.zendarel.reader.ReadActivity;

import reader.framework.view.ContentPlayView;

/**
 * 通过设置衡量的速度控制view的刷新频率
 *
 */
public abstract class AutoPlayer {
	protected ConditionVariable mcv = null;//条件变量，用来暂停和启动线程
	protected boolean mIsStop = false;//用来停止线程
	private volatile boolean running = false;//判断动画是否开始
	protected float mMaxSpeed=16;//翻页动画最大速度
	protected float mMinSpeed=1;//翻页动画最小速度
	protected float mSpeed=1.5f;//翻页动画速度
	protected ContentPlayView mContentView = null;
	protected Context mContext = null;

	public AutoPlayer(Context context, ContentPlayView contentView) {
		mContentView = contentView;
		mContext = context;
		mcv = new ConditionVariable();
	}

	/**
	 * 开始自动播放，若上一次播放线程仍在运行则延迟500毫秒后重试
	 */
	public void startAutoPlay() {
		// While an earlier loop still reports running, retry on the main looper every 500 ms until
		// it ends, so two loops never start together. A retry is dropped once auto play was
		// switched off meanwhile.
		if (running) {
			new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mContentView.getAutoPlay())
						startAutoPlay();
				}
			}, 500);
		} else {
			mIsStop = false;
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					running = true;
					while (!mIsStop) {
						doAutoPlay();
					}
					running = false;
				}

			}).start();
		}
	}
	
	/**
	 * 刷新view
	 */
	protected void invalidateView() {
		// doAutoPlay runs on the worker thread, so the redraw is posted to the main looper.
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mContentView.doDrawing();
				mContentView.postInvalidate();
			}
		});
	}
	
	protected abstract void doAutoPlay();
	public abstract void initPosition();
	public abstract void drawAnimation(Canvas canvas);
	protected void getNextPage() {
		// On the last page of the last chapter, auto play switches off instead of turning the
		// page.
		if (((ReadActivity) mContext).isLastChapter() && mContentView.getBookPageFactory1().isLastPage()) {
			mContentView.setAutoPlay(false);
			((ReadActivity) mContext).forceInvalidateSurfaceView();
		} else {
			((ReadActivity) mContext).donextpage();
		}
	}

	
	/**
	 * 调整播放速度，结果限制在最小速度和最大速度之间
	 * @param speed 速度增量，正数加速，负数减速
	 */
	public void speedController(float speed) {
		// The result stays within 1 to 16. For example, 15 + 2 clamps to 16 and 1.5 - 1 clamps to
		// 1. Zero changes nothing.
		if (speed > 0) {
			mSpeed += speed;
			mSpeed = mSpeed > mMaxSpeed ? mMaxSpeed : mSpeed;
		} else if (speed < 0) {
			mSpeed += speed;
			mSpeed = mSpeed < mMinSpeed ? mMinSpeed : mSpeed;
		}
	}

	/**
	 * 停止动画播放，同时清空些数据
	 */
	public void setStop() {
		mIsStop = true;
		// Opening mcv wakes a loop blocked on it, so it can see mIsStop and exit; the loop clears
		// running itself when it ends.
		mcv.open();
	}

}
