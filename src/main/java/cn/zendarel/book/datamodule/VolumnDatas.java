/*
 * A paged list of volumes with the book's price and charging mode.
 */
package cn.zendarel.book.datamodule;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.PageInfo;

/**
 * 章卷集合
 * 
 */
public class VolumnDatas implements IProguard.ProtectMembers {
    /**
     * 分页信息
     */
    public PageInfo pageInfo;
    public float price = -1.0f;
    /**
     * 计费方式 0免费 1包月 2包年 3部 ...(与服务器同步)
     */
    public int pricemode;
    
    /**
     * Uses the reader package's VolumnData, not this package's class of the same name.
     */
    public cn.zendarel.reader.datamodule.VolumnData[] volumninfolist;
    
}
