package elmero.uiframe.datafactory;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractExpandableListItemData;
import elmero.uiframe.proto.PageInfo;

/**
 * Builds the groups of an expandable list from the JSON the URL answers.
 */
public abstract class AbstractJsonExpandableListDataFactory extends AbstractMemExpandableListDataFactory {

    public AbstractJsonExpandableListDataFactory(Activity activity, Collection collection) {
        super(activity, collection);
    }

    public AbstractJsonExpandableListDataFactory(Activity activity) {
        super(activity, null);
    }

    public abstract List<AbstractExpandableListItemData> readItems(JsonObjectReader json) throws Exception;

    /** Whether items shown from the cache are replaced by a fresh load. */
    public boolean canReplaceCache() {
        return false;
    }

    /** Where to go when the answer holds no groups; null stays on the empty list. */
    public JumpRule getNextJumpRuleIfNoData() {
        return null;
    }

    @Override
    public List<AbstractExpandableListItemData> readItems() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }
}
