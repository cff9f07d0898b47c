/*
 * Plain data holder for one cartoon entry. Its public fields default to empty strings and a fresh
 * CharpterData, so most of them are non-null on creation. equals requires the exact same class and
 * then compares fields one by one: strings through CompareUtil.compareString, lastupdate through
 * CompareUtil.compareObject, and primitives directly.
 */
package cn.zendarel.cartoon.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;
import elmero.video.db.VideoDbMarker;

public class CartoonData implements VideoDbMarker,IProguard.ProtectMembers{
    public String contentid="";              /*节目id*/
    public String contentname="";            /*节目名称*/
    public int type;                     /*节目类型 0-动漫 1-漫画 2-彩漫*/
    public String logourl="";                /*节目海报*/
    public String url="";
    public String authorid="";               /*作者id*/
    public String authorname="";             /*作者名称*/
    public int categoryid;               /*内容分类id*/
    public String categoryname="";           /*内容分类名称*/
    public int sourceid;                 /*动漫来源id*/
    public String sourcename="";             /*动漫来源名称*/
    public boolean finished;
    public String popular="";
    public boolean favorite=false;           /*是否收藏*/
    public boolean recom=false;              /*是否推荐*/
    public String provider="";
    public long pushcount;
    public String pushurl="";
    public String description="";            /*简介*/
    public CharpterData lastupdate=new CharpterData();      /*最后更新*/
    public String morelasturl="";            /*更新url*/    
    public String lastplaychapterid="";      /*最近播放到的章节id*/
    public String shareinfo="";              /*分享信息*/
    public String chapterid="";              /*章节id*/
    /**
     * xmldata, callclienturl and orderurl start null, unlike the other string fields.
     */
    public String xmldata; 
    public String callclienturl;
    public boolean isselect; //标示是否被选中
    public String orderurl; //订购链接
    
    @Override
    public boolean equals(Object o){
    	if (this==o) {
    		return true;
		}
    	// The getClass test means an instance of a subclass never equals a plain CartoonData.
    	if (o==null || (getClass()!=o.getClass())) {
			return false;
		}
    	CartoonData tempdata = (CartoonData) o;

    	if (!CompareUtil.compareString(contentid, tempdata.contentid)) {
			return false;
		}
    	if (!CompareUtil.compareString(contentname, tempdata.contentname)) {
			return false;
		}
    	if (type != tempdata.type) {
			return false;
		}
    	if (!CompareUtil.compareString(logourl, tempdata.logourl)) {
			return false;
		}
    	if (!CompareUtil.compareString(url, tempdata.url)) {
			return false;
		}
    	if (!CompareUtil.compareString(authorid, tempdata.authorid)) {
			return false;
		}
    	if (!CompareUtil.compareString(authorname, tempdata.authorname)) {
			return false;
		}
    	if (categoryid != tempdata.categoryid) {
			return false;
		}
    	if (!CompareUtil.compareString(categoryname, tempdata.categoryname)) {
			return false;
		}
    	if (sourceid != tempdata.sourceid) {
			return false;
		}
    	if (!CompareUtil.compareString(sourcename, tempdata.sourcename)) {
			return false;
		}
    	if (finished != tempdata.finished) {
			return false;
		}
    	if (!CompareUtil.compareString(popular, tempdata.popular)) {
			return false;
		}
    	if (favorite != tempdata.favorite) {
			return false;
		}
    	if (recom != tempdata.recom) {
			return false;
		}
    	if (!CompareUtil.compareString(provider, tempdata.provider)) {
			return false;
		}
    	if (pushcount != tempdata.pushcount) {
			return false;
		}
    	if (!CompareUtil.compareString(pushurl, tempdata.pushurl)) {
			return false;
		}
    	if (!CompareUtil.compareString(description, tempdata.description)) {
			return false;
		}
    	if (!CompareUtil.compareObject(lastupdate, tempdata.lastupdate)) {
			return false;
		}
    	if (!CompareUtil.compareString(morelasturl, tempdata.morelasturl)) {
			return false;
		}
    	if (!CompareUtil.compareString(shareinfo, tempdata.shareinfo)) {
			return false;
		}
    	if (!CompareUtil.compareString(lastplaychapterid, tempdata.lastplaychapterid)) {
			return false;
		}
    	// Selection state counts, so the same entry selected and unselected compare unequal.
    	if (isselect != tempdata.isselect) {
    		return false;
		}
    	if (!CompareUtil.compareString(chapterid, tempdata.chapterid)) {
			return false;
		}
    	return true;
    }
        
}
