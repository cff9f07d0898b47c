/*
 * Response model for one theme category, with its name, id and the themes it contains.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonThemeCategory extends UniformErrorResponse{

	public String categoryName;
	
    public String categoryId;

    public CartoonTheme[] themes;

}
