/*
 * Holds one process-wide set of login UI settings and hooks, reached through getInstance(): theme
 * colour, logo and user-protocol resource ids, appid/appkey, an AuthnHelper, several callbacks, a
 * token process and per-event third-party handlers. Other code reads these values back through the
 * getters; BaseDialog, for one, reads the appid and theme colour here to colour its dialogs.
 * unregisterCallBacks drops the helper, callbacks and handler map but keeps the appid, appkey and
 * resource settings.
 */
package com.cmcc.migusso.sdk.common;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.ui.BaseActivity;
import com.cmcc.migusso.sdk.ui.MiguActivityManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MiguUI {
	
	// 主题颜色
	private int themeColor;
	
	// logo的resourceId
	private int logoResId;
	
	// 找回密码回调
	private BoolCallBack findPwdCallBack;
	
	// 升级回调
	private BoolCallBack upgradeCallBack;
	
	private String appid;
	
	private String appkey;
	
	/**
	 * Resource id read back by getUserProtocol; like every int field here, it stays 0 until its
	 * setter is called.
	 */
	private int userProtocolResId;
	
	// 游客登录回调
	private JSONCallBack visitorCallBack;
	
	// 密保回调
	private ICallBack pwdSafeCallBack;
	
	/**
	 * Created on the first getInstance call and never reset, so settings stored on it last until
	 * they are overwritten or cleared.
	 */
	private static MiguUI instance;

	private AuthnHelper miguUIAuthnHelper = null;

	/** 获取主题色 */
	public int getThemeColor() {
		return themeColor;
	}

	/**
	 * @description 设置主题色
	 * @param themeColor
	 *            ,主题色
	 */
	public void setThemeColor(int themeColor) {
		this.themeColor = themeColor;
	}

	/** 获取logo图标 */
	public int getLogo() {
		return logoResId;
	}

	/**
	 * @description 设置logo图标
	 * @param logoResId
	 *            ,logo图标的资源id
	 */
	public void setLogo(int logoResId) {
		this.logoResId = logoResId;
	}

	public BoolCallBack getFindPwdCallBack() {
		return findPwdCallBack;
	}

	public void setFindPwdCallBack(BoolCallBack findPwdCallBack) {
		this.findPwdCallBack = findPwdCallBack;
	}

	public BoolCallBack getUpgradeCallBack() {
		return upgradeCallBack;
	}

	public void setUpgradeCallBack(BoolCallBack upgradeCallBack) {
		this.upgradeCallBack = upgradeCallBack;
	}

	/**
	 * The first call creates the shared object and every later call returns that same object.
	 */
	public static MiguUI getInstance() {
		if (instance == null) {
			instance = new MiguUI();
		}
		return instance;
	}
	
	public AuthnHelper getAuthnHelper() {
		return miguUIAuthnHelper;
	}

	/**
	 * A non-null helper is told setDefaultUI(false) as soon as it is stored; passing null only
	 * clears the reference and makes no call.
	 */
	public void setAuthnHelper(AuthnHelper authnHelper) {
		this.miguUIAuthnHelper = authnHelper;
		if(miguUIAuthnHelper != null) {
			miguUIAuthnHelper.setDefaultUI(false);
		}
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public int getUserProtocol() {
		return userProtocolResId;
	}

	public void setUserProtocol(int userProtocolResId) {
		this.userProtocolResId = userProtocolResId;
	}
	
	/**
	 * Keyed by event id; it is null until the first setThirdAuthn call and again after
	 * unregisterCallBacks, so callers of getThirdEventProcessesMap must handle null.
	 */
	private Map<Integer, ThirdEventProcess> thirdEventProcessesMap;
	
	public Map<Integer, ThirdEventProcess> getThirdEventProcessesMap() {
		return thirdEventProcessesMap;
	}
	
	private TokenProcess tokenProcess;

	public TokenProcess getTokenProcess() {
		return tokenProcess;
	}

	public void setTokenProcess(TokenProcess mTokenProcess) {
		this.tokenProcess = mTokenProcess;
	}

	/**
	 * The map is created on first use; registering the same eventId again replaces the earlier
	 * handler, so each id holds at most one.
	 */
	public void setThirdAuthn(int eventId, ThirdEventListener listener) {
		if (thirdEventProcessesMap == null) {
			thirdEventProcessesMap = new HashMap<Integer, ThirdEventProcess>();
		}
		ThirdEventProcess eventProcess = new ThirdEventProcess(eventId,
				listener);
		thirdEventProcessesMap.put(eventId, eventProcess);
	}

	/**
	 * Sends the JSON to the activity MiguActivityManager reports as current; that activity must be
	 * a BaseActivity for the cast to succeed, and with no current activity the object is dropped.
	 */
	public void notifyCurrentActivity(JSONObject jObject) {
		BaseActivity currentActivity = (BaseActivity) MiguActivityManager
				.getInstance().currentActivity();
		if (currentActivity != null) {
			currentActivity.callbackAsyncResult(jObject);
		}
	}

	public JSONCallBack getVisitorCallBack() {
		return visitorCallBack;
	}

	public void setVisitorCallBack(JSONCallBack visitorCallBack) {
		this.visitorCallBack = visitorCallBack;
	}

	public ICallBack getPwdSafeCallBack() {
		return pwdSafeCallBack;
	}

	public void setPwdSafeCallBack(ICallBack pwdSafeCallBack) {
		this.pwdSafeCallBack = pwdSafeCallBack;
	}
	
	/**
	 * Clears the helper, all callbacks, the token process and the third-party map, but keeps
	 * appid, appkey, theme colour, logo and protocol id, so dialogs built afterwards are still
	 * themed.
	 */
	public void unregisterCallBacks() {
		setAuthnHelper(null);
		setFindPwdCallBack(null);
		setTokenProcess(null);
		setPwdSafeCallBack(null);
		setVisitorCallBack(null);
		setUpgradeCallBack(null);
		setTokenProcess(null);
		setCancelBack(null);
		thirdEventProcessesMap = null;
	}

	private ICallBack cancelBack;

	public ICallBack getCancelBack() {
		return cancelBack;
	}

	public void setCancelBack(ICallBack cancelBack) {
		this.cancelBack = cancelBack;
	}

}
