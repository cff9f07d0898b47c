/*
 * Base for parsed responses; LOGIN_ERROR and SERVER_ERROR are shared empty instances that handlers
 * compare by identity.
 */
package cn.zendarel.miguhui.common.business.result;

import elmero.uiframe.proto.UniformErrorResponse;

public abstract class Result extends UniformErrorResponse {
    public static Result LOGIN_ERROR = new Result() {
    };
    public static Result SERVER_ERROR = new Result() {
    };
}
