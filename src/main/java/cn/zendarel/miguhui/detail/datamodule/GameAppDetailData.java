/*
 * Holds the detail response for one app: basic item info, provider and editor fields, description
 * text, screenshots and previews, share info, activity entries, video links and labels. Any field
 * the response did not fill stays null.
 */
package cn.zendarel.miguhui.detail.datamodule;

import cn.zendarel.miguhui.common.datamodule.Item;

import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * app详情
 */

public class GameAppDetailData extends UniformErrorResponse {
    public long updatetime;
    public String providerid;
    public String editorname;
    public String editorlogo;
    public Item basicinfo;
    public String editorialreviews;
    public String description;
    public String amount;
    public ActivityEntry[] activityentry;
    public String[] thumbnails;
    public String[] previews;
    public ShareInfo shareinfo;
    public VideoLink[] videolinks;
    public LabelData[] labeldata;
}
