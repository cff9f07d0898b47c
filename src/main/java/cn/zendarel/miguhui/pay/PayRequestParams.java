package cn.zendarel.miguhui.pay;

import java.io.Serializable;

/**
 * What the app asks the pay SDK to charge: written out as the pay XML by
 * Pay3rdHelper.CreateSendParameter (SsoUtils.beanToMap/toXmlRequest read these fields). The pay
 * SDK reads the same XML back into one (SsoUtils.populateFromMap) and hands it to its screens;
 * fields the app leaves null are not written out.
 */
public class PayRequestParams implements Serializable {
    private String token;
    private String bizEXT;
    private String companyID;
    private String couponActivityId;
    private String couponNum;
    private String isMarketing;
    private String isPhonePayNeeded;
    private String productID;
    private String realPrice;
    private String returnUrl;
    private String idEXT;
    private String transactionId;
    private String channelExt;
    private String totalPrice;
    private String producatInfo;
    private String priceInfo;
    private String notifyUrl;
    private String sign;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdEXT() {
        return idEXT;
    }

    public void setIdEXT(String idEXT) {
        this.idEXT = idEXT;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChannelExt() {
        return channelExt;
    }

    public void setChannelExt(String channelExt) {
        this.channelExt = channelExt;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProducatInfo() {
        return producatInfo;
    }

    public void setProducatInfo(String producatInfo) {
        this.producatInfo = producatInfo;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBizEXT() {
        return bizEXT;
    }

    public void setBizEXT(String bizEXT) {
        this.bizEXT = bizEXT;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCouponActivityId() {
        return couponActivityId;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public String getIsMarketing() {
        return isMarketing;
    }

    public void setIsMarketing(String isMarketing) {
        this.isMarketing = isMarketing;
    }

    public String getIsPhonePayNeeded() {
        return isPhonePayNeeded;
    }

    public void setIsPhonePayNeeded(String isPhonePayNeeded) {
        this.isPhonePayNeeded = isPhonePayNeeded;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
