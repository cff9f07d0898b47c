/*
 * Same shape as VolumnData: a volume name, plus its chapters in a Vector that starts empty and in
 * an array that stays null until assigned.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

/**
 * 
 * 卷信息，以卷名，下面章列表的集合体现
 */
public class VolumnInfo implements IProguard.ProtectMembers {
    
    /**
     * 卷名
     */
    public String volumnName = "";
    
    public Vector<ChapterInfo> mChapterInfoList = new Vector<ChapterInfo>();
    
    /**
     * 章列表集合
     */
    public ChapterInfo chapterInfoList[];
    
}
