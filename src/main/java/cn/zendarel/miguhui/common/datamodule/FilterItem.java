/*
 * One filter option: its display name, its value, and an isdefault flag held as an int.
 */
package cn.zendarel.miguhui.common.datamodule;

public class FilterItem {
    public String itemname;
    public String itemvalue;
    public int isdefault;
}
