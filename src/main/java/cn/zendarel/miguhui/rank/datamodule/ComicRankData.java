/*
 * Holds one comic entry of a ranking list as public mutable fields, with the same equality rules
 * as the cartoon entry. It adds a readable download count that scales the raw number into Chinese
 * units of ten thousand, a million or ten million.
 */
package cn.zendarel.miguhui.rank.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;
import elmero.video.db.VideoDbMarker;

public class ComicRankData implements VideoDbMarker, IProguard.ProtectMembers {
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
	
	/**
	 * Raw count fed to getDownloadCountStr; not part of equals, and neither are orderurl and
	 * callclienturl.
	 */
	public int downloadcount = 0;
	
	public String orderurl;
	
	public String callclienturl;
	
    public boolean isselect;
    
    /**
     * Picks the largest unit the count reaches and formats one decimal with String.format in the
     * default locale. Examples: 12,345,678 gives "1.2千万", 2,500,000 gives "2.5百万", 45,000 gives
     * "4.5万", and 9,999 or any negative value gives plain digits. Rounding can show 10.0 in the
     * lower unit: 9,999,999 gives "10.0百万".
     */
    public String getDownloadCountStr() {
    	String countstr = "";
    	if (downloadcount >= 10000000) {
    		countstr = String.format("%.1f千万", downloadcount / 10000000.0f);
    	}else if (downloadcount >= 1000000 && downloadcount < 10000000) {
    		countstr = String.format("%.1f百万", downloadcount / 1000000.0f);
    	}else if (downloadcount >= 10000 && downloadcount < 1000000) {
    		countstr = String.format("%.1f万", downloadcount / 10000.0f);
    	}else {
    		countstr = "" + downloadcount;
    	}
    	return countstr;
    }
    
    /**
     * Field-by-field value equality that stops at the first mismatch; the exact getClass check
     * keeps subclasses unequal.
     */
    @Override
	public boolean equals(Object o) {
		if ((this == o)) {
			return true;
		}
		
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		ComicRankData other = (ComicRankData) o;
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
