package app.auth;

/**
 * Request of the record pages (/query/queryRecord.do, /query/queryPresentRecordDevelop.do),
 * written out by SsoUtils.buildRequestXml; null fields are left out.
 */
public final class RecordQuery {
    private final String passid;
    private final String pageNo;
    private final String pageSize;
    private final String startTime;
    private final String endTime;
    private final String queryDate;
    private final String isExpire;
    private final String type;

    public RecordQuery(String passid, String pageNo, String pageSize, String startTime, String endTime,
                       String queryDate, String isExpire, String type) {
        this.passid = passid;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.queryDate = queryDate;
        this.isExpire = isExpire;
        this.type = type;
    }

    public String getPassid() {
        return passid;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public String getIsExpire() {
        return isExpire;
    }

    public String getType() {
        return type;
    }
}
