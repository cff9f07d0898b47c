/*
 * One subscription operation: the operation, subscription and charge mode kinds as ints, plus
 * operator, product, sp, content and time strings.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class SubscriptionRecordInfo implements IProguard.ProtectMembers{
	public int operType;
	public int subType;
	public int chargeMode;
	public String operator;
	public String productName;
	public String productId;
	public String spId;
	public String spname;
	public String content_id;
	public String operateTime;
}
