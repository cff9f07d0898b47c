/*
 * Reply of a comment post. Because code starts at STATUS_FAIL, a reply that sets no code counts as
 * a failure.
 */
package cn.zendarel.miguhui.common.business;

import elmero.uiframe.proto.UniformErrorResponse;

public class PublisCommentResult extends UniformErrorResponse {
    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public int code = STATUS_FAIL;
    public String errormsg = "";
}
