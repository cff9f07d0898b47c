package app.auth;

import java.util.List;

/**
 * Reply of /query/queryRecord.do: spend or recharge records of a page.
 */
public final class RechargeRecordFilter {
    public String code;
    public String message;
    public String has_next_page;
    public List<RechargeRecord> AccountDetail;
}
