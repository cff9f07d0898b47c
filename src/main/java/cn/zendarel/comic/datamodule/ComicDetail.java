/*
 * Full details of one comic or cartoon as a serializable response with error fields, including
 * activity entries, share info and the latest chapter. It also offers a helper that picks the
 * counting unit for a content type.
 */
package cn.zendarel.comic.datamodule;

import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;

import java.io.Serializable;

import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class ComicDetail extends UniformErrorResponse implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Content type codes compared against the type field; getUnitName maps them to a unit word.
     */
    public static final int TYPE_CARTOON = 0;    
    public static final int TYPE_COMIC = 1;
    public static final int TYPE_COLOR_COMIC = 2;

    public String callclienturl;
    public String contentid;    
    public String contentname;    
    public int type;                       
    public String logourl;             
    public String url;                 
    public String authorid;            
    public String authorname;          
    public int categoryid;                 
    public String categoryname;        
    public int sourceid;                   
    public String sourcename;          
    public boolean finished;               
    public String popular;             
    public int totalcount;	
    public long upcount;	
    public String amount;    
    public String markcolor;    
    public String marktext;    
    public String orderurl;       
    public String provider;
    public long pushcount;
    public String pushurl;
    public String description;
    public boolean favorite;
    public ActivityEntry activityentry[];
    public String morelasturl;
    /**
     * Unlike the string lastupdate in ComicData, this holds the whole latest ChapterData.
     */
    public ChapterData lastupdate;
    public String xmldata;          
    public ShareInfo shareinfo;
    
    /**
     * The two comic types give "话", and the cartoon type, along with any unknown value, falls
     * through to "集". For example, getUnitName(2) returns "话", while getUnitName(7) reaches
     * default and returns "集".
     */
    public static String getUnitName(int type){
    	String unit;
    	switch(type){
    	case ComicDetail.TYPE_COMIC:
    	case ComicDetail.TYPE_COLOR_COMIC:
    		unit="话";
    		break;
    	case ComicDetail.TYPE_CARTOON:
    	default:
    		unit="集";
    		break;
    	}
    	return unit;
    }
    
    

}
