/*
 * Holds a content entry's link URL, name and icon id from the constructor, plus a separately set
 * Tag.
 */
package cn.zendarel.miguhui.usercenter.datamode;

public class ContentItem 
{
	public ContentItem(int iconId,String LinkUrl,String Name){
		this.IconId = iconId;
		this.LinkUrl = LinkUrl;
		this.Name = Name;
	}
	public String LinkUrl;
	public String Name;
	public int IconId;
	public String Tag;
}
