/*
 * A volume name with its chapters, kept in a Vector that starts empty and in an array that starts
 * null.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

/**
 * 
 * 卷数据，卷名与章数据的管理者
 */
public class VolumnData implements IProguard.ProtectMembers {
    
    public String volumnname = "";
    
    public Vector<ChapterInfo> mChapterInfoList = new Vector<ChapterInfo>();
    
    public ChapterInfo chapterinfolist[];
}
