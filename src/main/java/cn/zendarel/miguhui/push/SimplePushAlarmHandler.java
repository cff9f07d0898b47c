/*
 * Base class for push alarms whose schedule comes from PushTimeUtils, keyed by the push service,
 * the device IMEI and the push type. calculatePushTime and recalculatePushTime differ only in the
 * last flag passed to getNextRefreshTime. Both return CALENDAR_EMPTY when no positive time comes
 * back. Subclasses also get a main-thread Handler, made on onPushCreate or on first use, a helper
 * that runs work on the main thread, and a connectivity check.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

import elmero.util.AspLog;
import elmero.util.NetworkManager;

public abstract class SimplePushAlarmHandler extends PushAlarmHandler {

	/**
	 * Static, so the IMEI is shared by all handlers and fetched again only while it is still null
	 * or empty.
	 */
	protected static String	mImei;
	protected Handler mHandler;
	SimplePushAlarmHandler(int pushType) {
		super(pushType);
	}

	@Override
	void onPushCreate() {
		super.onPushCreate();
		getHandler();
	}

	@Override
	Calendar calculatePushTime(boolean futureWith) {
		Calendar calendar = null;
		// futureWith is not used here; the last argument is false, where recalculatePushTime
		// passes true.
		long mill = PushTimeUtils.getNextRefreshTime(getPushService(), getImei(), getPushType(), false);
		if(mill < 1){
			AspLog.d(getClass().getSimpleName(), "calculatePushTime--mill=" + mill);
			calendar =  CALENDAR_EMPTY;
		} else{
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mill);
		}
		return calendar;
	}
	
	@Override
	Calendar recalculatePushTime() {
		Calendar calendar = null;
		long mill = PushTimeUtils.getNextRefreshTime(getPushService(), getImei(), getPushType(), true);
		if(mill < 1){
			AspLog.d(getClass().getSimpleName(), "recalculatePushTime--mill=" + mill);
			calendar =  CALENDAR_EMPTY;
		} else{
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(mill);
		}
		return calendar;
	}
	
	protected String getImei(){
		if(mImei == null || mImei.length() < 1 ){
			mImei = NetworkManager.getIMEI(getPushService());
		}
		return mImei;
	}

	protected Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}

	/**
	 * On the main thread the runnable runs at once and true is returned. From any other thread it
	 * is posted with no delay, and the Handler's post result is returned.
	 */
	protected final boolean handlerPost(Runnable r) {
		Looper looper = Looper.getMainLooper();
		Thread currentThread = Thread.currentThread();
		boolean result = false;
		if (currentThread.equals(looper.getThread())) {
			r.run();
			result = true;
		} else {
			result = handlerPostDelayed(r, 0);
		}
		return result;
	}

	protected final boolean handlerPostDelayed(Runnable r, long delay) {
		return this.getHandler().postDelayed(r, delay);
	}

	protected final boolean checkNetworkConnected(){
		return checkNetworkConnected(getPushService());
	}
	
	/**
	 * Starts as true, so if looking up the network throws, the device is reported as connected. A
	 * missing, unavailable or unconnected active network gives false.
	 */
	protected final boolean checkNetworkConnected(Context pContext){
		boolean result = true;
		try {
			NetworkInfo activeNetworkInfo = NetworkManager.getActiveNetworkInfo(pContext);
			if (activeNetworkInfo == null
					|| !activeNetworkInfo.isAvailable()
					|| !activeNetworkInfo.isConnected()) {
				result = false;
			}
		} catch (Exception e) {
			AspLog.w(this.getClass().getSimpleName(), "checkNetworkConnected",
					e);
		}
		return result;
	}
}
