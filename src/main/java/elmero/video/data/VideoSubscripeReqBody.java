/*
 * Subscription request body for a content, node and product; isAutoExtend defaults to "1" and
 * supportPoints to "00", and the other declared values are "0" and "02".
 */
package elmero.video.data;

public class VideoSubscripeReqBody extends AuthReqBody{
	
	public static final String isAutoExtend_true="1";
	public static final String isAutoExtend_false="0";
	
	public static final String supportPoints_fee="00";
	public static final String supportPoints_mm="02";
	
	public String contentId;
	public String nodeId;
	public String productId;
	public String isAutoExtend=isAutoExtend_true;
	public String supportPoints=supportPoints_fee;
}
