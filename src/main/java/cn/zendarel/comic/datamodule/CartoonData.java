/*
 * Holds one comic entry's descriptive strings, counters and flags, and defines value equality over
 * them. Every String field starts as an empty string rather than null, and equals compares the
 * fields pairwise, the strings through CompareUtil and the primitives with ==.
 */
package cn.zendarel.comic.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;

public class CartoonData implements IProguard.ProtectMembers {
	 public  String contentId = "";
	 public  String contentName = "";
	 public String logoUrl = "";
	 public String url = "";
	 public String authorId = "";
	 public String authorName = "";
	 public String categoryName = "";
	 public String sourceName = "";
	public String popular = "";
	public String provider = "";//服务商
	public String pushUrl = "";//推荐资源
	public String description = "";//资源说明
	public String lastUpdate = "";//最新更新
	public String moreLastUrl = "";//详情地址
	public String lastPlayChapterId = "";
	public String shareInfo = "";
	public long pushcount;//推荐资源数目
	public  int categoryId;
	public  int sourceId;
	public boolean finished;
	public int type;
	public boolean isSelect;
	public boolean favorite = false;
	public String chapterId = "";
	public boolean recom = false;
	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Requires the exact same runtime class, so a subclass instance never equals a base
		// instance even when all fields match.
		if(o==null || !this.getClass().equals(o.getClass()))
		{
			return false;
		}
		CartoonData ctd = (CartoonData)o;
		// Every field declared in this class takes part, including isSelect, favorite and recom.
		// Two entries with the same content therefore differ when only one of them has isSelect
		// set.
		return CompareUtil.compareString(this.contentId,ctd.contentId) 
				&& CompareUtil.compareString(this.contentName,ctd.contentName)
				&& this.type == ctd.type
				&& CompareUtil.compareString(this.logoUrl,ctd.logoUrl) 
				&& CompareUtil.compareString(this.url,ctd.url)
				&& CompareUtil.compareString(this.authorId,ctd.authorId) 
				&& CompareUtil.compareString(this.authorName,ctd.authorName)
				&& this.categoryId == ctd.categoryId 
				&& CompareUtil.compareString(this.categoryName,ctd.categoryName)
				&& this.sourceId == ctd.sourceId 
				&& CompareUtil.compareString(this.sourceName,ctd.sourceName)
				&& this.finished == ctd.finished 
				&& CompareUtil.compareString(this.popular,ctd.popular)
				&& this.favorite == ctd.favorite
				&& this.recom == ctd.recom
				&& CompareUtil.compareString(this.provider,ctd.provider)
				&& this.pushcount == ctd.pushcount
				&& CompareUtil.compareString(this.pushUrl,ctd.pushUrl)
				&& CompareUtil.compareString(this.description,ctd.description)
				&& CompareUtil.compareString(this.lastUpdate,ctd.lastUpdate)
				&& CompareUtil.compareString(this.moreLastUrl,ctd.moreLastUrl)
				&& CompareUtil.compareString(this.shareInfo, ctd.shareInfo)
				&& CompareUtil.compareString(this.lastPlayChapterId,ctd.lastPlayChapterId)
				&& this.isSelect == ctd.isSelect
				&& CompareUtil.compareString(this.chapterId, ctd.chapterId);
	}
	
}
