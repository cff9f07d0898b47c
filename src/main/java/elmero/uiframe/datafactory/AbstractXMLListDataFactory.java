package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.PageInfo;

/**
 * @brief the basic data adapter of the adapter
 */
public abstract class AbstractXMLListDataFactory extends AbstractMemListDataFactory {    
    /**
     * @param caller        the caller of this adapter
     * @param newListItems  the initial list items
     */
    public AbstractXMLListDataFactory(Activity caller, Collection newListItems) {
        // The initial items are passed through to AbstractMemListDataFactory unchanged.
        super(caller, newListItems);
    }

    /**
     * Starts with no initial items; passes null.
     */
    public AbstractXMLListDataFactory(Activity caller) {
        super(caller, null);
    }
    
    @Override
    public abstract PageInfo getPageInfo();
    
    public abstract List<AbstractListItemData> readItems(String uri) throws Exception;
    
    /**
     * Returns null unless overridden, so paged reading only works in subclasses that implement it.
     */
    public List<AbstractListItemData> readItems(String uri, int curPage) throws Exception {
        return null;
    }

    /**
     * By default the cache is not replaced by freshly read items.
     */
    public boolean canReplaceCache() {
        return false;
    }
}
