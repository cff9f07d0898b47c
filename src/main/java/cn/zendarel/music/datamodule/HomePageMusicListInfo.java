/*
 * Music home page content: paging info plus arrays of adverts, entries and cards. Each field is
 * null until it is filled.
 */
package cn.zendarel.music.datamodule;

import cn.zendarel.miguhui.common.datamodule.AdvData;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.EntryData;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

public class HomePageMusicListInfo implements IProguard.ProtectMembers
{
    public PageInfo pageInfo = null;
    public AdvData[] advs = null;
    public EntryData[] entrys = null;
    public CardData[] cards = null;
}
