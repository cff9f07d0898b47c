/*
 * Response model wrapping an array of theme categories.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonThemeCatagorys extends UniformErrorResponse {

    public CartoonThemeCategory[] items;
}
