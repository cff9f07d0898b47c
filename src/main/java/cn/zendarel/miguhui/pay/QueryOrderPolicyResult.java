package cn.zendarel.miguhui.pay;

/**
 * Answer of MiguPayHelper's policy query: retcode 1 with the policy the SDK gave, and the params
 * asked with (whose ext the query filled).
 */
public class QueryOrderPolicyResult {
    public int retcode;
    public String policy;
    public MiguPayPolicyParams params;
}
