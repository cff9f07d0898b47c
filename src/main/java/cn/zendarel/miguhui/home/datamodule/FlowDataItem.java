/*
 * Plain model for one feed entry: text, image URLs, link, labels, duration text and a type code
 * matching one of the three constants.
 */
package cn.zendarel.miguhui.home.datamodule;

public class FlowDataItem {
    public String title;
    public String slogan;
    public String[] iconurls;
    public String detailurl;
    public int type;
    public String totaltime;
    public String[] labels;

    public final static int Type_Video = 1;
    public final static int Type_BigPictureSubject = 2;
    public final static int Type_ThreePictureSubject = 3;
}
