/*
 * Top-level container holding an array of LiveCategory entries for live data.
 */
package cn.zendarel.live.datamodule;

public class LiveCategoriesData {

    public LiveCategory[] items;

}
