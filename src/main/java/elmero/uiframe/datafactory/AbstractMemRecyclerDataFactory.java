package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

/**
 * A recycler factory whose first page can come from the collection passed at launch.
 */
public abstract class AbstractMemRecyclerDataFactory extends AbstractRecyclerDataFactory {
    protected Collection mCollection;

    public AbstractMemRecyclerDataFactory(Activity caller, Collection collection) {
        super(caller);
        mCollection = collection;
    }

    /** The list items held in the collection, in its order; null without a collection. */
    public List<AbstractListItemData> readItems() {
        return AbstractMemListDataFactory.itemsOf(mCollection, AbstractListItemData.class);
    }
}
