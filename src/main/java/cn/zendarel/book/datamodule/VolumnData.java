package cn.zendarel.book.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

/**
 * 章卷
 * 
 */
public class VolumnData implements IProguard.ProtectMembers{
    /**
     * 卷名,卷名大部分时候用不上
     */
    public String volumnname = "";
    /**
     * 用来显示当前章卷的包含的章节
     */
    public Vector<CharpterInfo> mChapterInfoList = new Vector<CharpterInfo>();
    /**
     * 用来作为数据中转站
     */
    public CharpterInfo[] chapterinfolist;
}
