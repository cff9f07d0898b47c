/*
 * Serializable record of one video item: content and program ids, display fields, fee and
 * subscription state, play window, detail fields and download data, many with matching
 * watched_video columns. Constants give fee types 0 and 1, subscribe codes 1 and 2, and video
 * types 0, 1 and 2.
 */
package elmero.video.db;

import java.io.Serializable;

import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class VideoData extends UniformErrorResponse implements Serializable {
    public static final int FEETYPE_FREE = 0;
    public static final int FEETYPE_CHARGE = 1;
    public static final int TYPE_SUB = 1;
    public static final int TYPE_UNSUB = 2;
    public static final int TYPE_SINGLE_VIDEO = 0;
    public static final int TYPE_LIVE_VIDEO = 1;
    public static final int TYPE_VIDEO_SET = 2;

    /**
     * Fixed version id checked by Java serialization when reading instances back; a non-null
     * shareinfo must also be serializable for writing to succeed.
     */
    private static final long serialVersionUID = 1L;

    public String contentid;
    public String programid;
    public String url;
    public String xmldata;
    public String contentname;
    public int categoryid;
    public int isfree;
    public int cornerflag;
    public String playcount;
    public String logourl;
    public String marktext;
    public String markcolor;
    public String[] attrs;
    public boolean subscribed;
    public String suburl;
    public int type;
    public long playbegintime;
    public long playendtime;
    
    public String slogan;
    public String program;
    public int    episodecount;
    public int    grade;
    public boolean   isfinished;
    public int year;
    public String actor;
    public String description;
    public ShareInfo shareinfo;
    public String downloadOrderUrl;
    public String pluginName;
    public int downmode ;
    public String categoryname;
    public long totaltime;
    public long size;
    public String orderurl;
}
