package app.auth;

/**
 * One spend or recharge record of a RechargeRecordFilter reply; tag marks the first of its month.
 */
public final class RechargeRecord {
    public String createTime;
    public String miguPrice;
    public String totalPrice;
    public String producatInfo;
    public String orderResult;
    public String payType;
    public String otherType;
    public boolean tag;
}
