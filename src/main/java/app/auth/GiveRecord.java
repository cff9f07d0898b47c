package app.auth;

/**
 * One present record of a GiveRecordResponse; tag marks the first of its month, isExpireItem one
 * shown among the expiring ones.
 */
public final class GiveRecord {
    public String presentTime;
    public String endTime;
    public String count;
    public String companyID;
    public String otherType;
    public String isExpire;
    public String orderResult;
    public boolean isExpireItem;
    public boolean tag;
}
