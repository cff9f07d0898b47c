/*
 * Order-auth response carrying a product list and a dedicated not-authorized result code.
 */
package elmero.cartoon.data;

public class RespOrderAuth extends RespBase {
	public static final String NOT_AUTH = "500021";
	
	public ProductInfoList productInfoList;
	
	/**
	 * True only for result code "500021"; success() stays false in that case.
	 */
	public boolean isNotAuth() {
		return NOT_AUTH.equals(resultCode);
	}
}
