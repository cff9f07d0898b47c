/*
 * Response model wrapping the array of combo offers.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class ComboDataList extends UniformErrorResponse {

	public ComboData[] items;
}
