/*
 * Callback pair that reports whether a login check succeeded or failed, plus constants that choose
 * how a not-logged-in error is shown.
 */
package cn.zendarel.miguhui.login;

public interface LoginResultHandler {
	/**
	 * 默认,未登录时不会显示任何信息
	 * 
	 */
	public static final int ERR_SHOW_NONE = 0;

	/**
	 * 会弹出Toast来进行提示信息
	 */
	public static final int ERR_SHOW_TOAST = 1;

	/**
	 * 会弹出对话框来进行提示信息(提供提示信息的接口,Activity来提供Layout)
	 */
	public static final int ERR_SHOW_LAYOUT = 2;

	/**
	 * 返回登录处理的结果
	 */
	void onLoggedSuccess();

	void onLoggedFail();
}
