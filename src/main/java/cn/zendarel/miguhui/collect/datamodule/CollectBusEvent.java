/*
 * Carries a collect action's state code, error message and content id.
 */
package cn.zendarel.miguhui.collect.datamodule;

public class CollectBusEvent {
    
    /**
     * 是否收藏成功
     */
    public int collectstate;
    
    /**
     * 失败原因
     */
    public String errormessage;
    
    public String contentid;
    
}
