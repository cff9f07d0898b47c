/*
 * Named numeric codes: one for a failed client-side automatic login, and one for a wrong password
 * reported by the server.
 */
package cn.zendarel.miguhui.login;

public class MiguUniConstants {

	// --------------客户端错误码-----------------
	/** 客户端自动登录失败 */
	public static final int CLIENT_CODE_AUTOLOGIN_FAILED = 102201;
	
	// --------------服务器错误码-----------------
	/** 密码错误错误 */
	public static final int SERVER_CODE_ERROR_PASSWORD = 103105; // 密码错误错误
}
