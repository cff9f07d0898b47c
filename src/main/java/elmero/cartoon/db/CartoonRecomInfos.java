package elmero.cartoon.db;

import cn.zendarel.miguhui.common.datamodule.Item;
import elmero.uiframe.proto.UniformErrorResponse;

/**
 * Response model holding recommendation blocks, themes, an app item and a link to more themes;
 * advposition stays -1 unless set.
 */
public class CartoonRecomInfos extends UniformErrorResponse {

    public int advposition = -1;

    public Item appitem;

    public CartoonBlock[] blocks;

    public CartoonTheme[] themes;

    public String moreThemeUrl;
}
