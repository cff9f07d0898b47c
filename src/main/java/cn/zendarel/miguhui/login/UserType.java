/*
 * Constants naming user categories: one anonymous-user string and three integer user types.
 */
package cn.zendarel.miguhui.login;

public class UserType {
	public static final String USER_ANONYMOUS = "anonymous";
	public static final int USER_ANY = 0;
	public static final int USER_CMCC = 1;
	public static final int USER_NOT_CMCC = 2;
}
