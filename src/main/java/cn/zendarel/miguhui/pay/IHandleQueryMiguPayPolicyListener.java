/*
 * Receives the outcome of queryPolicy: a result object on success, otherwise a message.
 */
package cn.zendarel.miguhui.pay;

public interface IHandleQueryMiguPayPolicyListener
{	
	public void onQueryPolicySuccess(QueryOrderPolicyResult result);
	public void onQueryPolicyFailure(String msg);
}
