/*
 * A comic summary item with string fields that start out empty, numeric category and source ids,
 * and flags for favorite, recommended and selected. Equality compares field by field.
 */
package cn.zendarel.comic.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;

public class ComicData  implements IProguard.ProtectMembers
{
    public String contentid = "";    
    public String contentname = "";    
    public int type;                       
    public String logourl = "";             
    public String url = "";                 
    public String authorid = "";            
    public String authorname = "";          
    public int categoryid;                 
    public String categoryname = "";        
    public int sourceid;                   
    public String sourcename = "";          
    public boolean finished;               
    public String popular = "";             
    public String orderurl;                 
    public String callclienturl;            
    public boolean favorite = false;        
    public String chapterid = "";           
    public boolean recom = false;           

    public String provider = "";
    public long pushcount;
    public String pushurl = "";
    public String description = "";
    public String lastupdate = "";
    public String morelasturl = "";
    public String lastplaychapterid ="";
    public String shareinfo = "";
    
    public boolean isselect;//是否选择
    
    /**
     * Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
     * ComicData. Nearly every field takes part, but orderurl and callclienturl do not. Because
     * isselect is included, toggling the selection flag makes two otherwise identical items
     * unequal. String fields go through CompareUtil.compareString, and primitive fields are
     * compared with ==. The chain stops at the first field that differs.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        
        // 如果你需要写一个derived class，只需要在这里拿到
        // getClass()这个class的其它实现
        if (o == null || getClass() != o.getClass())
            return false;
        
        ComicData other = (ComicData)o;
        
        return CompareUtil.compareString(contentid,other.contentid) &&
                CompareUtil.compareString(contentname,other.contentname) &&
                type == other.type &&                
                CompareUtil.compareString(logourl,other.logourl) &&
                CompareUtil.compareString(url,other.url) &&                
                CompareUtil.compareString(authorid,other.authorid) &&  
                CompareUtil.compareString(authorname,other.authorname) &&              
                categoryid == other.categoryid &&                   
                CompareUtil.compareString(categoryname,other.categoryname) &&
                
                sourceid == other.sourceid &&                   
                CompareUtil.compareString(sourcename,other.sourcename) &&
                finished == other.finished &&                  
                CompareUtil.compareString(popular,other.popular) &&                 
                favorite == other.favorite &&              
                recom == other.recom &&        
                CompareUtil.compareString(provider,other.provider) && 
                pushcount == other.pushcount &&                
                CompareUtil.compareString(pushurl,other.pushurl) &&
                CompareUtil.compareString(description,other.description) &&
                CompareUtil.compareString(lastupdate,other.lastupdate) &&
                CompareUtil.compareString(morelasturl,other.morelasturl) &&
                CompareUtil.compareString(shareinfo,other.shareinfo) &&
                CompareUtil.compareString(lastplaychapterid,other.lastplaychapterid) &&
                isselect == other.isselect &&                 
                CompareUtil.compareString(chapterid,other.chapterid);                
               
    }
    
}
