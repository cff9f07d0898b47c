/*
 * Response describing one category and the themes it contains.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class ComicThemeCategory extends UniformErrorResponse {

	public String categoryId;
	public String categoryName;
	public ComicTheme[] themes;
	
}
