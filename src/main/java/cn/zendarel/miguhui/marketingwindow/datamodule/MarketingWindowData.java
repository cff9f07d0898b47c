/*
 * Plain serializable data holder for one marketing window: its id, rule type, jump and picture
 * URLs, an Integer jump parameter that may be null, and a title.
 */
package cn.zendarel.miguhui.marketingwindow.datamodule;

import java.io.Serializable;

import elmero.uiframe.proto.UniformErrorResponse;

public class MarketingWindowData extends UniformErrorResponse implements Serializable {
    private static final long serialVersionUID = -7060210544600464481L;
    /**窗口ID*/
    public int windowid;
    public String ruletype;
    /**跳转URL地址*/
    public String jumpurl;
    /**图片URL链接*/
    public String picurl;
    /**跳转参数*/
    public Integer paramter;
    public String title;
}
