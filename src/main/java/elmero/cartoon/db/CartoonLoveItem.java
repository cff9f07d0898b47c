/*
 * Minimal item record that converts into a CartoonData.
 */
package elmero.cartoon.db;

public class CartoonLoveItem {

	public String contentId; //单位id
	public String contentName;//单位名称
	public String iconUrl;	//logo 地址
	public String detailUrl; //详情地址
	
	/**
	 * Copies id and name, iconUrl into logoUrl and detailUrl into url; every other field keeps its
	 * CartoonData default, such as type 0.
	 */
	public CartoonData toCartoonData() {
		CartoonData cd = new CartoonData();
		cd.contentId = this.contentId;
		cd.contentName = this.contentName;
		cd.logoUrl = this.iconUrl;
		cd.url = this.detailUrl;
		return cd;
	}

}
