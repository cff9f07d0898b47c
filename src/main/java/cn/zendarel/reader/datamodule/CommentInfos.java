/*
 * One page of comments, with paging info, a grade breakdown text and the shared error fields of
 * UniformErrorResponse.
 */
package cn.zendarel.reader.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CommentInfos  extends UniformErrorResponse  {
    public CommentInfo[] items ;
    public PageInfo pageInfo ;
    public String gradeDetail;
}
