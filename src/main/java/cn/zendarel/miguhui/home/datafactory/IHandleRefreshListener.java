/*
 * Declares one no-argument callback that implementers run to handle a refresh.
 */
package cn.zendarel.miguhui.home.datafactory;

public interface IHandleRefreshListener {
    void handleRefresh();
}
