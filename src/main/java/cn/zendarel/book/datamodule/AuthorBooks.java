package cn.zendarel.book.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

/**
 * AuthorBooks
 *
 */
public class AuthorBooks implements IProguard.ProtectMembers {

    /**
     * pageinfo分页信息
     */
    public PageInfo pageInfo;
    /**
     * 作者对象信息
     */
    public AuthorData detail;

    /**
     * 条目
     */
    public Item[] items;

}
