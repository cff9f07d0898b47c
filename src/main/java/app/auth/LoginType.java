/*
 * Login kinds, each carrying a numeric code; toString returns that code, which EventReporter
 * records as "login_type".
 */
package app.auth;

/**
 * 登录类型基础枚举
 */
public enum LoginType {
	ACCOUNTLOGIN(10000), AUTOLOGIN(10001), 
    SMSLOGIN(10002), THIRDLOGIN(10003);
	
    private int code;

    private LoginType(int code) {
      this.code = code;
    }
    @Override
    public final String toString() {
      return String.valueOf(code);
    }
}
