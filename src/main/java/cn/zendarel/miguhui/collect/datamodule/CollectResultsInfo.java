/*
 * Holds one page of favorite entries together with the paging information for that page.
 */
package cn.zendarel.miguhui.collect.datamodule;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

public class CollectResultsInfo implements IProguard.ProtectMembers{
    
    public FavorItem[] items;
    public PageInfo pageInfo;
}
