/*
 * Holds one page of comments from a response: the page info, a grade detail string and the comment
 * items. Its toString produces a multi-line dump for logging.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class AppCommentsData extends UniformErrorResponse {
    public PageInfo pageInfo;

    public String gradeDetail;

    public AppCommentData[] items;

    @Override
    public String toString() {
        StringBuffer bufferString = new StringBuffer();
        bufferString.append("AppCommentsData:");
        // A null pageInfo, a null items array and null entries each print as null instead of
        // throwing.
        bufferString.append("pageInfo=").append(pageInfo == null ? null : pageInfo.toString());
        bufferString.append('\n');
        bufferString.append("gradeDetail=").append(gradeDetail);
        bufferString.append('\n');
        bufferString.append("items:");
        if (items == null) {
            bufferString.append("null").append(";");
        } else {
            for (AppCommentData temp : items) {
                bufferString.append(temp == null ? null : temp.toString()).append("\n");
            }
        }
        return bufferString.toString();
    }
}
