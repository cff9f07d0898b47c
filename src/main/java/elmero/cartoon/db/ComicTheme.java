/*
 * Response carrying one theme's id, name and URL.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class ComicTheme extends UniformErrorResponse {

	public String themeId;
	public String themeName;
	public String url;
	
}
