/*
 * Groups the filter options that share one filter key.
 */
package cn.zendarel.miguhui.common.datamodule;

public class FilterGroup {
    public String filterkey;
    public FilterItem fitems[];
}
