/*
 * Holds one bookshelf entry. Each entry has its content identity and cover, reading progress
 * (chapter, page, position and time) and flags for how the book is held, plus type codes used by
 * shelf filters.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class BookShelfItem implements IProguard.ProtectMembers {
    /**
     * Content type codes: 0 stands for all types. Codes 1, 2, 4, 5, 6 and 7 use the same numbers
     * as the string codes in NContentInfo.
     */
    public static final int ContentType_Cartoon = 2;
    public static final int ContentType_CollectBook = 10;
    public static final int ContentType_DownLoadBook = 9;
    public static final int ContentType_ListenBook = 5;
    public static final int ContentType_LocalBook = 6;
    public static final int ContentType_Magazine = 4;
    public static final int ContentType_OnLineBook = 1;
    public static final int ContentType_OrderBook = 8;
    public static final int ContentType_OutLineBook = 7;
    public static final int ContentType_All = 0;
    public String contentID;
    public String contentName;
    public String smallLogo;
    public String chapterID;
    public int chapterOrder;
    public int pageOrder;
    public int position;
    public long time;
    public boolean isread;
    public boolean isCollect;
    public boolean isDownLoad;
    public boolean isLocal;
    public boolean isOrder;
    public float bookzie;
    public String path;
    
    public BookShelfItem(){
        contentID = null;
        contentName = null;
        smallLogo = null;
        chapterID = null;
        position = 0;
    }
}
