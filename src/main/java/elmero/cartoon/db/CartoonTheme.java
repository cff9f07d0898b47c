/*
 * Response model for one theme: its id, display name and URL.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonTheme extends UniformErrorResponse{
    public String url;

    public String themeId;

    public String themeName;
}
