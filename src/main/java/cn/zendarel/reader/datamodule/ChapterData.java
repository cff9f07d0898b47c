/*
 * Response holding a list of volumes plus paging info, on top of the shared error fields of
 * UniformErrorResponse.
 */
package cn.zendarel.reader.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class ChapterData extends UniformErrorResponse {
    public VolumnData[] volumninfolist;
    public PageInfo pageInfo;
}
