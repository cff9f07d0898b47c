/*
 * Plain holder for a page's order, count and offset, each a long.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class PageInformation implements IProguard.ProtectMembers {
    
    public long order;
    
    public long count;
    
    public long offset;
}
