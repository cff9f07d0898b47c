/*
 * A single label, holding its id and its name.
 */
package cn.zendarel.miguhui.customization.datamodule;

public class LabelItem 
{
    public String  labelid;   //上传的标签id
    public String  labelname;   //上传的标签名称

}
