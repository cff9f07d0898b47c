/*
 * Describes one chapter of a content item, with its order, charge flag and the pricing data needed
 * to buy it. The constructor only resets values the field initializers already set; chapterorder
 * is not touched there and starts at 0.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class NChapterInfo  implements IProguard.ProtectMembers {
	public String chapterID = null;
	public int chapterorder;
	public String chapterName = null;
	public int type = 0; // 0：免费 1：收费
	public String chapterSize = null;

	public String chargeMode = null;
	public String productId = null;
	public String price = null;
	public String orderurl = null;
	
	public NChapterInfo() {
		chapterID = null;
		chapterName = null;
		type = 0;
		chapterSize = null;
		
		chargeMode = null;
		productId = null;
		price = null;
		orderurl = null;
	}
}
