/*
 * One subscription record in which every field is a string, covering status, times, product and
 * platform. It has both contentId and Content_Id, two separate fields.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class SubScriptionInfo implements IProguard.ProtectMembers{
	public String contentId;
	public String objectId;
	public String status;
	public String cancelTime;
	public String isAutoExtend;
	public String subTime;
	public String nextChargeTime;
	public String startTime;
	public String endTime;
	public String productId;
	public String productType;
	public String accessPlatformType;
	public String Content_Id;
}
