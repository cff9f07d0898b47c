/*
 * Holds one bookmark: chapter and bookmark ids, page, chapter number, position and chapter name.
 */
package cn.zendarel.book.datamodule;

import elmero.proguard.IProguard;

/**
 * 书签对象
 *
 */
public class BookMarkData implements IProguard.ProtectMembers {
    /**
     * 章节ID
     */
    public String charpterid;
    /**
     * 书签ID
     */
    public String bookmarkid;
    /**
     * 书签页
     */
    public String pageno;
    /**
     * 生成书签时对应的章节序号
     */
    public int chapterNo;
    /**
     * 生成书签时对应的位置
     */
    public int position;
    /**
     * 章节名
     */
    public String chapterName;
    
    /**
     * A separate field from chapterName that differs only in case; setting one leaves the other
     * unchanged.
     */
    public String chaptername;
}
