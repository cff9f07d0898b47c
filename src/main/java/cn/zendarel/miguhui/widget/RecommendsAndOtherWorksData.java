/*
 * Holds a list of items and a string field on top of the shared error-response fields, and renders
 * the items one per line.
 */
package cn.zendarel.miguhui.widget;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.UniformErrorResponse;

public class RecommendsAndOtherWorksData extends UniformErrorResponse {
    public Item[] items;
    public String moreurl;

    /**
     * Prints "null" when items is null; otherwise prints a newline and then each item's own string
     * on its own line. The moreurl field is left out.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("RecommendsAndOtherWorksData:");
        if (items == null) {
            sb.append("null");
        } else {
            sb.append('\n');
            for (Item item:items) {
                sb.append(item.toString()).append('\n');
            }
        }
        return sb.toString();
    }
}
