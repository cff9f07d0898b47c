package cn.zendarel.book.datamodule;

import elmero.proguard.IProguard;

/**
 * 书籍作者
 *
 */
public class BookAuthor implements IProguard.ProtectMembers {
    /**
     * 作者ID
     */
   public String id;
    /**
     * 作者名字
     */
   public String name;
}
