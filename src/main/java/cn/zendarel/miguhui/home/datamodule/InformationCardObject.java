package cn.zendarel.miguhui.home.datamodule;

/**
 * Holds exactly two entries as suffixed fields, not as an array.
 */
public class InformationCardObject {
    // item: 0
    public String markcolor; //标签颜色
    public String marktext;//标签文字
    public String title; //标题

    //item:1
    public String markcolor1; //标签颜色
    public String marktext1;//标签文字
    public String title1; //标题
}
