/*
 * One activity link on the detail page: icon URL, mark text, title and target URL.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class ActivityEntry extends UniformErrorResponse {
    public String iconurl;
    public String marktext;
    public String title;
    public String url;
}
