package cn.zendarel.miguhui.common.business.result;

/**
 * result of query flow.<br>
 * Description: This result data is returned from Server.
 */
public class QueryFlowResult extends Result {
    /**
     * Defaults to 0 here, unlike UpdateUserInfoResult, whose default is a failure code.
     */
    public int retcode;
    public float coins;
    public String errormessage;
}
