/*
 * Holds an error as either a numeric code with a reason or a prebuilt list item for showing the
 * error. Negative codes stand for client-side network conditions, and the positive ones match HTTP
 * statuses.
 */
package elmero.uiframe.proto;

import elmero.uiframe.item.AbstractListItemData;

public class ErrorInfo {

    public static final int ERR_HTTP_503 = 503;
    public static final int ERR_HTTP_404 = 404;
    public static final int ERR_NETWORK_POOR          = -100; //客户端网络链接异常
    public static final int ERR_NETWORK_TIMEOUT       = -101; //服务端无返回数据

    private int errorCode;
    private String reason;
    private AbstractListItemData errorListItemData;

    /**
     * This form leaves errorCode at 0 and reason null; the other form leaves the list item null.
     */
    public ErrorInfo(AbstractListItemData errorListItemData) {
        this.errorListItemData = errorListItemData;

    }

    public ErrorInfo(int errorCode, String reason) {
        setErrorCode(errorCode);
        setReason(reason);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }

    public AbstractListItemData getErrorListItemData() {
        return errorListItemData;
    }

}
