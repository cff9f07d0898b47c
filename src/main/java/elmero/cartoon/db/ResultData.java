/*
 * Response model for a result carrying an msisdn, a preview URL and error text, plus order status
 * and result code constants.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class ResultData extends UniformErrorResponse{
	
	public static final int STATUS_ORDER = 0;
	public static final int STATUS_UNORDER = 1;
	
	public static final int sSuccessCode = 0;
	public static final int sFailCode = 100;
	
	/**
	 * Starts as sFailCode, so a response that never sets it stays unequal to sSuccessCode.
	 */
	public int resultCode = sFailCode;
	
	public String msisdn;
	
	public String previewUrl;
	
	public String errorDescription;

}
