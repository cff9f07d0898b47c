/*
 * Plain holder for one content item in an interaction row: identifiers, logo, name, play count,
 * like count and flags choosing which action icons to show.
 */
package cn.zendarel.miguhui.widget;

public class UniversalInteractionItemBean{
	
	public String aiid; // 内容id
	/**
	 * type and downmode stay at -1 until set.
	 */
	public int type = -1;      //内容类型 
	public int downmode = -1;
	
	public String contentId;
	
	public String collectType;
	
	public String programId;
	
	public String logourl;  //图标url
	
	public String contentName;
	
	public String orderUrl;
	
	public String amount;//播放量
	
	public long upCount;
	
	
	public boolean isNeedDispalyPraiseIcon;//点赞
	
	public boolean isNeedDisplayDownloadIcon;//下载
	
	public boolean isNeedDisplayCollectIcon;//收藏
	
	public int itemType;
}
