/*
 * Declares a single no-argument handleRefresh callback for implementers to supply.
 */
package cn.zendarel.miguhui.util;

public interface IHandleIncrementalModeRefreshListener {
	public void handleRefresh();
}
