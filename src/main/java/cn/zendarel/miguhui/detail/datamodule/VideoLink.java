/*
 * One video on the detail page: its type, picture URL and video URL.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.proguard.IProguard;

/**
 * app详情视频集合
 */
public class VideoLink implements IProguard.ProtectMembers {

    public String videotype;
    public String picurl;
    public String videourl;

}
