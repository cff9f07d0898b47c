package elmero.uiframe.datafactory;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

/**
 * Builds the items of a recycler list from the JSON the URL answers.
 */
public abstract class AbstractJsonRecyclerDataFactory extends AbstractMemRecyclerDataFactory {

    public AbstractJsonRecyclerDataFactory(Activity activity, Collection collection) {
        super(activity, collection);
    }

    public AbstractJsonRecyclerDataFactory(Activity activity) {
        super(activity, null);
    }

    public abstract List<AbstractListItemData> readItems(JsonObjectReader json) throws Exception;

    /** The cache flag is dropped and the one-argument readItems answers. */
    public List<AbstractListItemData> readItems(JsonObjectReader json, boolean dataIsFromCache) throws Exception {
        return readItems(json);
    }

    public boolean canReplaceCache() {
        return false;
    }

    public JumpRule getNextJumpRuleIfNoData() {
        return null;
    }

    @Override
    public List<AbstractListItemData> readItems() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }
}
