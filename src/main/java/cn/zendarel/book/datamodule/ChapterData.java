package cn.zendarel.book.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * 章节列表页面数据结构
 * 
 */
public class ChapterData extends UniformErrorResponse {
    /** 分页信息以备使用 */
    public PageInfo pageInfo;
    /** 包含的分卷列表 */
    public cn.zendarel.reader.datamodule.VolumnData[] volumnInfoList;

}
