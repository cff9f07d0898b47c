/*
 * Fields read from the user info update reply. retcode defaults to 1, so a reply that never sets
 * it is handled as a failure; only 0 counts as success.
 */
package cn.zendarel.miguhui.common.business.result;

public class UpdateUserInfoResult extends Result {
    public static final int STATUS_SUC = 0;
    public static final int STATUS_FAILURE_SEVER_ERROR = 1;
    public static final int STATUS_FAILURE_EXIST = 2;
    public static final int STATUS_FAILURE_LONG_LENGTH = 3;
    public static final int STATUS_FAILURE_ERROR_FORMAT = 4;
    public int retcode = STATUS_FAILURE_SEVER_ERROR;
    public String errormsg;
    public String headimageurl;
}
