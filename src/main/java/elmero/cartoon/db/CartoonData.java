/*
 * Flat record for one title. It is the element type of the item arrays in CartoonBlock,
 * CartoonCatory and CartoonInfos, and the target of CartoonLoveItem.toCartoonData. Most string
 * fields start as empty strings, so reads of them need no null check.
 */
package elmero.cartoon.db;

import elmero.util.CompareUtil;
import elmero.video.db.VideoDbMarker;

public class CartoonData implements VideoDbMarker {
	public String contentId = "";//(4) 节目编号
	public String contentName = "";//(5) 节目名称
	public int type;//(6) 图书等类型
	public String logoUrl = ""; //(7) 图标url
	public String url = "";//(8) 详细信息url
	
	public String authorId = "";//(9) 作者ID
	public String authorName = ""; //(10) 作者名称
	public int categoryId;//(11) 分类：动作、修真、历史、言情
	public String categoryName = "";
	public int sourceId;//(12) 来源: 日漫
	public String sourceName = ""; //(13) 来源名称
	public boolean finished;//(14) 是否完结
	public String popular = ""; //(15) 人气
	public String provider = "";
	
	public long pushcount;//(16)
	public String pushUrl = "";//(17) 剧集更新推送的url
	public String description = "";//(18) 描述
	public String lastUpdate = "";//(19) 最后更新
	
	public String moreLastUrl = "";//(20)
	public String lastPlayChapterId = ""; //(21)最后访问的章节
	public String shareInfo = ""; //(22)用于分享的文本
	public boolean favorite = false; //(23)是否收藏
	
	public String chapterId = ""; //章节id 首次查看
	/**
	 * Has no initializer, so unlike the other strings it is null by default; equals never compares
	 * it.
	 */
	public String callclientUrl;
	
	public boolean recom = false;//推荐标志
	/**
	 * Included in equals, so toggling it makes an otherwise identical item unequal to its copy.
	 */
	public boolean isSelect ;
	
	/**
	 * Compares fields one at a time and returns false at the first difference: strings go through
	 * CompareUtil.compareString and primitives through !=. callclientUrl is the only field not
	 * checked. The runtime class must match exactly, so a subclass instance never equals a plain
	 * CartoonData.
	 */
	public boolean equals(Object o) {
    	if(this == o) {
     	   return true;
    	}
    	
		if(o == null || !o.getClass().equals(this.getClass())) {
			return  false;
		}
    	
		CartoonData cb = (CartoonData)o;
		if (!CompareUtil.compareString(contentId,cb.contentId)) {
			return false;
		}
		if(!CompareUtil.compareString(contentName,cb.contentName)) {
			return false;
		}
		if(type != cb.type) {
			return false;
		}
		
		if(!CompareUtil.compareString(logoUrl,cb.logoUrl)) {
			return false;
		}
		if(!CompareUtil.compareString(url,cb.url)) {
			return false;
		}
		if(!CompareUtil.compareString(authorId,cb.authorId)) {
			return false;
		}
		
		if(!CompareUtil.compareString(authorName,cb.authorName)) {
			return false;
		}
		if(categoryId != cb.categoryId) {
			return false;
		}
		if(!CompareUtil.compareString(categoryName,cb.categoryName)) {
			return false;
		}
		if(sourceId != cb.sourceId) {
			return false;
		}
		
		if(!CompareUtil.compareString(sourceName,cb.sourceName)) {
			return false;
		}
		if(finished != cb.finished) {
			return false;
		}
		if(!CompareUtil.compareString(popular,cb.popular)) {
			return false;
		}
		if(favorite != cb.favorite) {
			return false;
		}
		if(recom != cb.recom) {
			return false;
		}
		if(!CompareUtil.compareString(provider,cb.provider)) {
			return false;
		}
		if(pushcount != cb.pushcount) {
			return false;
		}
		if(!CompareUtil.compareString(pushUrl,cb.pushUrl)) {
			return false;
		}
		if(!CompareUtil.compareString(description,cb.description)) {
			return false;
		}
		if(!CompareUtil.compareString(lastUpdate,cb.lastUpdate)) {
			return false;
		}
		if(!CompareUtil.compareString(moreLastUrl,cb.moreLastUrl)) {
			return false;
		}
		
		if(!CompareUtil.compareString(shareInfo,cb.shareInfo)) {
			return false;
		}
		if(!CompareUtil.compareString(lastPlayChapterId,cb.lastPlayChapterId)) {
			return false;
		}
		if(isSelect != cb.isSelect){
			return false;
		}
		return CompareUtil.compareString(chapterId,cb.chapterId);
	}
}
