/*
 * A paged list response that holds comic items, paging information and an ad image.
 */
package cn.zendarel.comic.datamodule;

import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorResponse;

public class ComicInfos extends UniformErrorResponse
{

    public ComicData[] items;
    public PageInfo pageInfo;
    public String adImage;
}
