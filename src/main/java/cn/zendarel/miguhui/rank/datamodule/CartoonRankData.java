/*
 * Holds one cartoon entry of a ranking list as public mutable fields, most strings starting empty.
 * equals compares the content, author, category, source, status, push, description and chapter
 * fields plus isselect one by one, and stops at the first difference.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;
import elmero.video.db.VideoDbMarker;

public class CartoonRankData implements VideoDbMarker, IProguard.ProtectMembers {
	/**
	 * Most strings start as "" rather than null; orderurl, tracks and callclienturl have no
	 * initializer and start null.
	 */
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
	
	public boolean favorite = false;
	public String chapterid = "";
	
	public boolean recom = false;
	
	public String provider = "";
	public long pushcount;
	public String pushurl = "";
	
	public String description = "";
	public String lastupdate = "";
	public String morelasturl = "";
	public String lastplaychapterid = "";
	public String shareinfo = "";
	
	public int downloadcount;
	
    public String orderurl;
    public String tracks;
    public String callclienturl;
    
    /**
     * Counted in equals, so toggling it makes an otherwise identical item unequal.
     */
    public boolean isselect;
    
    /**
     * Strings go through CompareUtil.compareString, primitives through !=. downloadcount,
     * orderurl, tracks and callclienturl are not compared, so items differing only there are
     * equal. getClass must match exactly, so a subclass instance never equals a plain
     * CartoonRankData.
     */
    @Override
	public boolean equals(Object o) {
		if ((this == o)) {
			return true;
		}
		
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		CartoonRankData other = (CartoonRankData) o;
		if (!CompareUtil.compareString(this.contentid, other.contentid)) {
			return false;
		}

		if (!CompareUtil.compareString(this.contentname, other.contentname)) {
			return false;
		}

		if (this.type != other.type) {
			return false;
		}

		if (!CompareUtil.compareString(this.logourl, other.logourl)) {
			return false;
		}

		if (!CompareUtil.compareString(this.url, other.url)) {
			return false;
		}

		if (!CompareUtil.compareString(this.authorid, other.authorid)) {
			return false;
		}

		if (!CompareUtil.compareString(this.authorname, other.authorname)) {
			return false;
		}

		if (this.categoryid != other.categoryid) {
			return false;
		}

		if (!CompareUtil.compareString(this.categoryname, other.categoryname)) {
			return false;
		}

		if (this.sourceid != other.sourceid) {
			return false;
		}

		if (!CompareUtil.compareString(this.sourcename, other.sourcename)) {
			return false;
		}

		if (this.finished != other.finished) {
			return false;
		}

		if (!CompareUtil.compareString(this.popular, other.popular)) {
			return false;
		}

		if (this.favorite != other.favorite) {
			return false;
		}

		if (this.recom != other.recom) {
			return false;
		}

		if (!CompareUtil.compareString(this.provider, other.provider)) {
			return false;
		}

		if (this.pushcount != other.pushcount) {
			return false;
		}

		if (!CompareUtil.compareString(this.pushurl, other.pushurl)) {
			return false;
		}

		if (!CompareUtil.compareString(this.description, other.description)) {
			return false;
		}

		if (!CompareUtil.compareString(this.lastupdate, other.lastupdate)) {
			return false;
		}

		if (!CompareUtil.compareString(this.morelasturl, other.morelasturl)) {
			return false;
		}
		
		if (!CompareUtil.compareString(this.shareinfo, other.shareinfo)) {
			return false;
		}

		if (!CompareUtil.compareString(this.lastplaychapterid, other.lastplaychapterid)) {
			return false;
		}
		
		if (this.isselect != other.isselect) 
		{
			return false;
		}
		
		if (!CompareUtil.compareString(this.chapterid, other.chapterid)) {
			return false;
		}
		
		return true;
	}
}
