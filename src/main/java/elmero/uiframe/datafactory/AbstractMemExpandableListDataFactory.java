package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractExpandableListItemData;

/**
 * An expandable list factory whose first page can come from the collection passed at launch.
 */
public abstract class AbstractMemExpandableListDataFactory extends AbstractExpandableListDataFactory {
    protected Collection mCollection;

    public AbstractMemExpandableListDataFactory(Activity activity, Collection collection) {
        super(activity);
        mCollection = collection;
    }

    /** The groups held in the collection, in its order; null without a collection. */
    public List<AbstractExpandableListItemData> readItems() {
        return AbstractMemListDataFactory.itemsOf(mCollection, AbstractExpandableListItemData.class);
    }
}
