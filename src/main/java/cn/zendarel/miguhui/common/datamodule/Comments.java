/*
 * A paged comment response with grade details, the comment entries and page info, plus the uniform
 * error fields.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class Comments extends UniformErrorResponse {
    public String gradedetail;
    public CommentData items[];
    public PageInfo pageInfo;
}
