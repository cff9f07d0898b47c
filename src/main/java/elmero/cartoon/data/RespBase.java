/*
 * Base for the responses, holding a result code and description; success() is true for "000000",
 * and nodata() is true for the default code.
 */
package elmero.cartoon.data;

import elmero.uiframe.proto.UniformErrorResponse;

public class RespBase extends UniformErrorResponse {

	public static final String SUCCESS = "000000";	
	public static final String NODATA = "nodata";
	
	/**
	 * Starts as NODATA, so nodata() stays true until a result code is set.
	 */
	public String resultCode = NODATA;
	public String resultDesc;
	
	public boolean success() {
		return SUCCESS.equals(resultCode);
	}
	
	public boolean nodata() {
		return NODATA.equals(resultCode);
	}
}
