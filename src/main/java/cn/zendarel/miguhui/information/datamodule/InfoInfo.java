/*
 * Holds one page of information feed data: items, a title, entry links, the current type and
 * paging info.
 */
package cn.zendarel.miguhui.information.datamodule;

import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.uiframe.proto.PageInfo;

public class InfoInfo {
    public InfoItem[] infoitems;
    public String title;
    public EntryData[] entrys;
    public int curtype;
    public PageInfo pageInfo;
}
