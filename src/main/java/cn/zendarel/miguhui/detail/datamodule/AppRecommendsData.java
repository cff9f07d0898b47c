/*
 * Wraps the recommended items of a response and dumps them one per line for logging.
 */
package cn.zendarel.miguhui.detail.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.UniformErrorResponse;

public class AppRecommendsData extends UniformErrorResponse{
    public Item[] items;

    @Override
    public String toString() {
        StringBuffer bufferString = new StringBuffer();
        bufferString.append("AppRecommendsData:");
        // A null array prints as null; otherwise each Item's own toString follows a leading
        // newline, so every element must be non-null.
        if (items == null) {
            bufferString.append("null");
        } else {
            bufferString.append('\n');
            for (Item temp : items) {
                bufferString.append(temp.toString()).append('\n');
            }
        }
        return bufferString.toString();
    }
}
