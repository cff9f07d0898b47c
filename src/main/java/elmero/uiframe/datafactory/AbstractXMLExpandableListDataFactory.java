package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.Collection;
import java.util.List;

import elmero.uiframe.item.AbstractExpandableListItemData;

/**
 * Builds the groups of an expandable list from the XML the URL answers.
 */
public abstract class AbstractXMLExpandableListDataFactory extends AbstractMemExpandableListDataFactory {

    public AbstractXMLExpandableListDataFactory(Activity activity, Collection collection) {
        super(activity, collection);
    }

    public AbstractXMLExpandableListDataFactory(Activity activity) {
        super(activity, null);
    }

    public abstract List<AbstractExpandableListItemData> readItems(String xml) throws Exception;

    public boolean canReplaceCache() {
        return false;
    }
}
