/*
 * Serializable description of one chapter, its download source and its download and selection
 * state, with equality decided by chapter id.
 */
package elmero.cartoon.db;

import java.io.Serializable;

public class ChapterData implements Serializable{
	public String charpterId;
	public String charpterName;
	public String pluginName;
	public String xmlData;
	public String downloadOrderUrl;
	public int resourceType;
	public int subResourceType;
	public String downloadTag;
	public String downurl;
	public long size;
	public int type;
	public boolean isNew;
	public boolean isSelect;
	public String contentId;
	public int percent;
	public int downloadState;
	public boolean downloading;
	
	@Override
	public String toString() {
		// Leaves out downloadTag, downurl, contentId, percent, downloadState and downloading.
		return "CharpterData [charpterId=" + charpterId + ", charpterName="
				+ charpterName + ", pluginName=" + pluginName + ", xmlData="
				+ xmlData + ", downloadOrderUrl=" + downloadOrderUrl
				+ ", resourceType=" + resourceType + ", subResourceType="
				+ subResourceType + ", size=" + size + ", type=" + type
				+ ", isNew=" + isNew + ", isSelect=" + isSelect + "]";
	}
	
	@Override
	public boolean equals(Object o) {
	    boolean equal = false;
	    if (o instanceof ChapterData) {
	        ChapterData target = (ChapterData) o;
	        // Equal when it is the same instance or both chapter ids match; a null charpterId here
	        // makes every other instance unequal, even one whose id is also null.
	        equal = (o == this) || (charpterId != null && charpterId.equals(target.charpterId));
	    }
	    
	    return equal;
	};
	
}
