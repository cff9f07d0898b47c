/*
 * Response holding one page of cartoon items and its paging info.
 */
package elmero.cartoon.db;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class ComicCatory extends UniformErrorResponse {

    public CartoonData items[];
    public PageInfo pageInfo;


}
