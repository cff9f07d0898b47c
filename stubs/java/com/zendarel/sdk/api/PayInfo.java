package com.zendarel.sdk.api;

/** Stand-in for the pay SDK's description of what is bought (see MiguSdk). */
public class PayInfo {
    private String channelId;
    private String cpId;
    private String contentId;
    private String productId;
    private String channelClass;
    private String price;
    private String vasType;
    private String servType;
    private String orderId;
    private String text;
    private Object payBean;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setChannelClass(String channelClass) {
        this.channelClass = channelClass;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setVasType(String vasType) {
        this.vasType = vasType;
    }

    public void setServType(String servType) {
        this.servType = servType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The special kind of purchase (e.g. a ReadingContinuousBean); the stand-in has none. */
    public Object getPayBean() {
        return payBean;
    }
}
