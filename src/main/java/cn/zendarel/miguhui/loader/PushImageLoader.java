/*
 * Loads one picture from cache or server, sized to the screen width, and tells a listener about
 * success or final failure. loadpic starts a load, and the shared event listener receives the
 * result of every attempt. Each failure calls retry, which blocks the thread that delivered the
 * failure for a minute and then calls loadpic again. The retry count is set to zero only in the
 * constructor, so one instance gets three retries for its whole life.
 */
package cn.zendarel.miguhui.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import elmero.imageloader.BitmapLoader;
import elmero.util.AspLog;

public class PushImageLoader {
	// 小图
	public static final int IMAGE_SIZE_TYPE_LOGO = 0;
	// 普通图
	public static final int IMAGE_SIZE_TYPE_NORMAL = 1;
	// 大图
	public static final int IMAGE_SIZE_TYPE_LARGE = 2;

	private final static String TAG = "PushImageLoader";
	private final static int MAX_RETRY_COUNTS = 3;
	private final static int DELAY_RETRY_TIME = 60 * 1000;
	private final static double WIDTH_HEIGHT_RATIO_NORMAL = 0.31896552443504333;
	private final static double WIDTH_HEIGHT_RATIO_LARGE = 1;
	
	private String mPicUrl;
	private Context mContext;
	private BitmapLoader mBitmaploader;
	private BitmapLoader.Size mDesiredSize;
	private LoadPicListener mListener;
	private int mRetryCount;
	private Handler mHandler;
	/**
	 * Holds the size type passed to the constructor; only a comparison with IMAGE_SIZE_TYPE_LARGE
	 * reads it.
	 */
	private double mImageSizeType = WIDTH_HEIGHT_RATIO_NORMAL;

	
	public interface LoadPicListener{
		void onloadPicSuccess();
		void onloadPicFail();
	}
	
	public PushImageLoader(Context context, String picUrl, int imageSizeType, LoadPicListener listener) {
		mContext = context;
		mPicUrl = picUrl;
		mImageSizeType = imageSizeType;
		mBitmaploader = BitmapLoader.getInstance(mContext.getApplicationContext());
		Resources res = mContext.getResources();
		// Only IMAGE_SIZE_TYPE_LARGE gives a square target; LOGO and NORMAL share the normal
		// ratio. On a screen 1080 pixels wide, large gives 1080x1080, and otherwise the height is
		// (int)(1080 * 0.31896552443504333) = 344.
		if (mImageSizeType == IMAGE_SIZE_TYPE_LARGE) {
			mDesiredSize = new BitmapLoader.Size(res.getDisplayMetrics().widthPixels, (int) (res.getDisplayMetrics().widthPixels * WIDTH_HEIGHT_RATIO_LARGE));
		} else {
			mDesiredSize = new BitmapLoader.Size(res.getDisplayMetrics().widthPixels, (int) (res.getDisplayMetrics().widthPixels * WIDTH_HEIGHT_RATIO_NORMAL));
		}
		mListener = listener;
		mRetryCount = 0;
		mHandler = new Handler(mContext.getMainLooper());
	}
	
	public void loadpic(){
		mBitmaploader.startLoaderFromCacheOrServer(null, mPicUrl, mBitmapEventListener, mDesiredSize, true);
	}
	
	private BitmapLoader.BitmapEventListener mBitmapEventListener = new BitmapLoader.BitmapEventListener() {
		
		@Override
		public void onBitmapLoadSuccess(String url, Bitmap bmp, Drawable drawable) {
			AspLog.d(TAG, "onBitmapLoadSuccess... url = " + url);
			// With no listener, a success is only logged.
			if (mListener != null) {
				mListener.onloadPicSuccess();
			}
		}
		
		@Override
		public void onBitmapLoadFail(String url, String reason) {
			AspLog.d(TAG, "onBitmapLoadFail... url = " + url + ", reason = " + reason);
			retry();
		}
		
		@Override
		public void onBitmapLoadBegin(String url) {
			AspLog.d(TAG, "onBitmapLoadBegin... url = " + url);
		}
	};

	private void retry(){
		// The count tracks retries, not attempts, so with MAX_RETRY_COUNTS at 3 there are up to
		// four loads before onloadPicFail fires.
		if(mRetryCount < MAX_RETRY_COUNTS){
			mRetryCount++;
			try {
				// Waits 60 000 ms. An interrupt ends the wait early, and the retry still goes
				// ahead.
				Thread.sleep(DELAY_RETRY_TIME);
			} catch (InterruptedException e) {
			}
			loadpic();
		}else{
			if(null != mListener){
				mListener.onloadPicFail();
			}
		}
	}
}
