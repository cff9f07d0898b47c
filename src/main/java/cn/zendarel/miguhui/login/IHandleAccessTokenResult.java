/*
 * Callback contract that receives an access token string together with an integer time value.
 */
package cn.zendarel.miguhui.login;

public interface IHandleAccessTokenResult {
	void handle(String accessToken, int curTime);
}
