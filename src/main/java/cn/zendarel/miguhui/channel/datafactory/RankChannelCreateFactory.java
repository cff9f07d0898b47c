/*
 * Builds rank channel rows from rank JSON. It adds one index row per rank item, then a single row
 * for all recommended items. The parsed data is kept so getPageInfo can return its page info.
 */
package cn.zendarel.miguhui.channel.datafactory;

import android.app.Activity;

import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.rank.datamodule.NewRankData;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.rank.itemdata.NewRankListOrderItemData;
import cn.zendarel.miguhui.rank.itemdata.RankListIndexItemData;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;

public class RankChannelCreateFactory extends AbstractJsonListDataFactory {

    /**
     * Replaced on each readItems call with a non-null reader and read by getPageInfo.
     */
    private NewRankData mNewRankData;

    /**
     * Created in both constructors, so it is in place before readItems uses it.
     */
    IViewDrawableLoader drawableLoader = null;
    private PageInfo mPageInfo;

    public RankChannelCreateFactory(Activity callerActivity, Collection objects) {
        super(callerActivity, objects);
        initData(callerActivity);
    }

    public RankChannelCreateFactory(Activity callerActivity) {
        super(callerActivity);
        initData(callerActivity);
    }

    private void initData(Activity callerActivity) {
        drawableLoader = new ViewDrawableLoader(callerActivity);
    }

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
        List<AbstractListItemData> data = new ArrayList<AbstractListItemData>();
        // A null reader yields an empty list and leaves the previous parsed data in place.
        if (reader != null) {
            mNewRankData = new NewRankData();
            reader.readObject(mNewRankData);
            // For example, five items and three recommended items give six rows: five index rows,
            // then one order row.
            if (mNewRankData.items != null) {
                for (NewRankItem item : mNewRankData.items) {
                    data.add(new RankListIndexItemData(mCallerActivity,
                            drawableLoader, item));
                }
            }
            if (mNewRankData.recommenditems != null
                    && mNewRankData.recommenditems.length > 0) {
                data.add(new NewRankListOrderItemData(mCallerActivity,
                        drawableLoader, mNewRankData.recommenditems));
            }
            if (mNewRankData.recommenditems != null
                    && mNewRankData.recommenditems.length > 0) {
                // Logs the recommended count and the first title; the length check keeps index 0
                // in range.
                AspLog.d("LOG", "size:" + mNewRankData.recommenditems.length
                        + ",title" + mNewRankData.recommenditems[0].ranktitle);
            }
        }
        return data;
    }

    @Override
    public PageInfo getPageInfo() {
        // Null until a response has been parsed.
        return mNewRankData != null ? mNewRankData.pageInfo : null;
    }

}
