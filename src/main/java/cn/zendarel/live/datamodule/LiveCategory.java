/*
 * A named live category that holds its LiveSubCategory entries as an array.
 */
package cn.zendarel.live.datamodule;

public class LiveCategory {

    public String catename;

    public LiveSubCategory[] subitems;

}
