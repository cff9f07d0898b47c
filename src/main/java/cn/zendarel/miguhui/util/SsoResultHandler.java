/*
 * Callback receiving a fetched sign-on token, or a failure with no data.
 */
package cn.zendarel.miguhui.util;

public interface SsoResultHandler {
	void onSuccess(String utoken);
	void onFailed();
}
