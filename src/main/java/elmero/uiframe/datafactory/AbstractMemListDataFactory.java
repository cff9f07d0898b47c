package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

/**
 * A list factory whose first page can come from memory: the collection passed at launch
 * (ListBrowserActivity.getLaunchMeIntent) is kept, and readItems gives its items.
 */
public abstract class AbstractMemListDataFactory extends AbstractListDataFactory {
    protected Collection mCollection;

    public AbstractMemListDataFactory(Activity caller, Collection collection) {
        super(caller);
        mCollection = collection;
    }

    /** The list items held in the collection, in its order; null without a collection. */
    public List<AbstractListItemData> readItems() {
        if (mCollection == null) {
            return null;
        }
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        for (Object obj : mCollection) {
            if (obj instanceof AbstractListItemData) {
                items.add((AbstractListItemData) obj);
            }
        }
        return items;
    }
}
