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
        return itemsOf(mCollection, AbstractListItemData.class);
    }

    /** The items of the given type held in the collection, in its order; null without a collection. */
    static <T> List<T> itemsOf(Collection collection, Class<T> type) {
        if (collection == null) {
            return null;
        }
        List<T> items = new ArrayList<T>();
        for (Object obj : collection) {
            if (type.isInstance(obj)) {
                items.add(type.cast(obj));
            }
        }
        return items;
    }
}
