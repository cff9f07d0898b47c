/*
 * Response wrapping an array of theme categories.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class ComicThemeCatagorys extends UniformErrorResponse{
	
	public ComicThemeCategory[] items;
	
}
