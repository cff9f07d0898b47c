/*
 * Response model for a cartoon's detail page, built on the framework's uniform error response and
 * made serializable. The three type constants are the values that type takes, and getUnitName maps
 * a type to the unit string used when counting its episodes or chapters.
 */
package cn.zendarel.cartoon.datamodule;

import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;

import java.io.Serializable;

import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonDetail extends UniformErrorResponse implements Serializable{


	/**
	 * Changing this value makes instances serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public static final int TYPE_CARTOON = 0;
    public static final int TYPE_COMIC = 1;
    public static final int TYPE_COLOR_COMIC = 2;
    /**
     * Comic and colour comic share one unit. Any other value, including TYPE_CARTOON or an unknown
     * number, falls to the default; e.g. getUnitName(2) returns "话" and getUnitName(5) returns
     * "集".
     */
    public static String getUnitName(int cartoonType){
        switch(cartoonType){
        case CartoonDetail.TYPE_COMIC:
        case CartoonDetail.TYPE_COLOR_COMIC:
            return "话";
        default:
            return "集";
        }
    }
    public String amount;
    public String authorid;
    public String authorname;
    public String categoryname;
    public int categoryid;
    public String contentid;
    public String contentname;
    public String description;
    public ChapterData lastupdate;
    public String logourl;
    public String markcolor;
    public String marktext;
    public String morelasturl;
    public String orderurl;
    public String popular;
    public String provider;
    public long pushcount;
    public String pushurl;
    public ShareInfo shareinfo;
    public int sourceid;
    public String sourcename;
    public int totalcount;
    public int type;
    public long upcount;
    public String url;
    public String xmldata;
    public boolean favorite;
    public boolean finished;
    public ActivityEntry[] activityentry;
}
