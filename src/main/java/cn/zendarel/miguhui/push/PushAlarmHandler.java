/*
 * Base type for one kind of scheduled push. It holds the push type given at construction, plus the
 * PushService and IPushCallBack supplied through init or onPushCreate(service, callback), which
 * then runs the no-argument onPushCreate hook. Subclasses supply onPush and getPushAlarmName; the
 * other methods are defaults, such as calculatePushTime returning null and getWillPushTime
 * returning -1.
 */
package cn.zendarel.miguhui.push;

import java.util.Calendar;

import elmero.util.AspLog;

public abstract class PushAlarmHandler {
	private int mPushType;
	private PushService mPushService;
	private IPushCallBack mIPushCallBack;
	
	static final Calendar CALENDAR_EMPTY = Calendar.getInstance();
	static {
		CALENDAR_EMPTY.set(1970, 1, 1, 1, 1, 1);
	}

	PushAlarmHandler(int pushType) {
		mPushType = pushType;
	}

	int getPushType() {
		return mPushType;
	}

	PushService getPushService() {
		return mPushService;
	}

	IPushCallBack getPushCallBack() {
		return mIPushCallBack;
	}

	void init(PushService service, IPushCallBack callBack) {
		AspLog.d(getClass().getSimpleName(), "init");
		mPushService = service;
		mIPushCallBack = callBack;
	}

	void onPushCreate(PushService service, IPushCallBack callBack) {
		mPushService = service;
		mIPushCallBack = callBack;
		onPushCreate();
	}

	void onPushCreate() {
		AspLog.d(getClass().getSimpleName(), "onPushCreate");
	}

	void onPushDestory() {
		AspLog.d(getClass().getSimpleName(), "onPushDestory");
	}

	Calendar calculatePushTime(boolean recalculate) {
		return null;
	}

	abstract void onPush();

	void onRegPush(Calendar nextTime) {
		AspLog.d(getClass().getSimpleName(), "onRegPush");
	}

	boolean unavailablePush() {
		return false;
	}

	void onPushTimeout() {
		AspLog.d(getClass().getSimpleName(), "onPushTimeout");
	}

	abstract String getPushAlarmName();

	long getWillPushTime() {
		return -1;
	}

	/**
	 * Delegates to calculatePushTime(false), so subclasses change its result by overriding that
	 * method.
	 */
	Calendar recalculatePushTime() {
		return calculatePushTime(false);
	}
}
