/*
 * Response model whose resultCode starts at 100 until set, alongside an error description.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class MyComboResponse extends UniformErrorResponse {
	
	public int resultCode = 100;
	
	public String errorDescription;

}
