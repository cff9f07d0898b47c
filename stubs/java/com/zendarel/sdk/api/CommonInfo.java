package com.zendarel.sdk.api;

/** Stand-in for the pay SDK's order description (see MiguSdk). */
public class CommonInfo {
    private String orderId;
    private String desc;
    private String price;
    private String tel;
    private String cType;
    private boolean monthly;
    private String redUsrId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setcType(String cType) {
        this.cType = cType;
    }

    public void setMonthly(boolean monthly) {
        this.monthly = monthly;
    }

    /** The red-packet user id; the stand-in has no red packets, so none. */
    public String getRedUsrId() {
        return redUsrId;
    }
}
