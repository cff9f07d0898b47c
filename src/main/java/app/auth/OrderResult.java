package app.auth;

import java.io.Serializable;

/**
 * Outcome of a payment for the host app: order, transaction, result ("1" paid, "0" not, "2"
 * in process), code and message, and the prices.
 */
public final class OrderResult implements Serializable {
    private String orderId;
    private String transactionID;
    private String orderResult;
    private String code;
    private String statusCode;
    private String message;
    private String bizEXT;
    private String totalPrice;
    private String otherPrice;
    private String otherType;

    public OrderResult() {
    }

    public OrderResult(String orderId, String transactionID, String orderResult, String code, String statusCode, String message, String bizEXT, String totalPrice, String otherPrice, String otherType) {
        this.orderId = orderId;
        this.transactionID = transactionID;
        this.orderResult = orderResult;
        this.code = code;
        this.statusCode = statusCode;
        this.message = message;
        this.bizEXT = bizEXT;
        this.totalPrice = totalPrice;
        this.otherPrice = otherPrice;
        this.otherType = otherType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(String orderResult) {
        this.orderResult = orderResult;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBizEXT() {
        return bizEXT;
    }

    public void setBizEXT(String bizEXT) {
        this.bizEXT = bizEXT;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public String getOtherType() {
        return otherType;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }
}
