/*
 * Plain data for one information feed item, read by the list row classes to choose layout, text
 * and link.
 */
package cn.zendarel.miguhui.information.datamodule;

import elmero.proguard.IProguard;

public class InfoItem implements IProguard.ProtectMembers {

    public String infoid = null;

    public String title = null;

    public String infofrom = null;

    /**
     * Millisecond timestamp; InfoNewsAndPicItem shows a time label only when this is non-null and
     * above zero.
     */
    public Long createtime = 0L;

    public String iconurl = null;

    public String detailurl = null;

    public int infotype = 0;// 1 纯文字 2 图文 4 图视频

    public int category = 0;

    public String videourl = null;
    
    public Long totaltime=0L;

}
