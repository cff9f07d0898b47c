/*
 * Plain data holder for one subscription: ids, time window and display fields.
 */
package cn.zendarel.miguhui.push;

public class SubscribeData {
    public String programid;
    public String contentid;
    public long starttime;
    public long endtime;
    public String iconurl;
    public String programname;
    public String jumpurl;
    public String description;
}
