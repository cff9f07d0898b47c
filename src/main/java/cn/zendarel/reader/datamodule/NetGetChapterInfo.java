/*
 * Plain holder for the getchapterinfo reply: the chapter's identity and order, its previous and
 * next chapters, its text and parsed links, audio details and paging data, plus int constants for
 * charge modes and the last-chapter flag.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

/**
 * 业务接口中接口getchapterinfo 的返回结构，详细参考接口文档
 */
public class NetGetChapterInfo implements IProguard.ProtectMembers {
    
    /**
     * 书籍计费模式
     */
    public static final int sBookChargeModel = 1;
    
    /**
     * 章节计费模式
     */
    public static final int sChapterChargeModel = 2;
    
    /**
     * 字数计费模型
     */
    public static final int sFontChargeModel = 3;
    
    /**
     * 免费计费模式
     */
    public static final int sFreeChargeModel = 0;
    
    /**
     * 最后一章的标志
     */
    public static final int sFinalModel = 1;
    
    /**
     * 非最后一章的标志
     */
    public static final int sNoFinalModel = 0;
    
    public String fascicleID;
    
    public int orderNum = 0;
    
    public String chapterID = "";
    
    public String chapterName = "";
    
    public int type = 0;
    
    /**
     * Null until the reply supplies a neighbouring chapter.
     */
    public NChapterInfo PrevChapter = null;
    
    public NChapterInfo NextChapter = null;
    
    public String content = null;
    
    public Vector<ListLink> parseLink;
    
    /**
     * 有声图书描述信息
     */
    public String audioBookDescription = null;
    
    /**
     * 书籍的总共时间
     */
    public int chapterTotalTime = 0;
    
    public String description = null;
    
    public String isMixed = null;
    
    public int isFinished = 0;
    
    public int contentChargeMode = 0;
    
    /**
     * Starts as an empty, non-null list, unlike parseLink, which stays null until it is assigned.
     */
    public Vector<PageInformation> PageList = new Vector<PageInformation>();
    
    public String parseContent = null;
    
    public String parseimgsrc = null;
    
    public int chapterOrder;
    
    public int totalCount;
    
    public int pageOrder;
    
    public int totalPage;
    
}
