package cn.zendarel.miguhui.pay;

/**
 * What the app asks the pay SDK to charge: written out as the pay XML by
 * Pay3rdHelper.CreateSendParameter (SsoUtils.beanToMap/toXmlRequest read these fields).
 */
public class PayRequestParams {
    private String token;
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
}
