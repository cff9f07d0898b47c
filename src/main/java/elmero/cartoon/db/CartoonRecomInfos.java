package elmero.cartoon.db;

import android.content.ClipData;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonRecomInfos extends UniformErrorResponse {

    public int advposition = -1;

    public ClipData.Item appitem;

    public CartoonBlock[] blocks;

    public CartoonTheme[] themes;

    public String moreThemeUrl;
}
