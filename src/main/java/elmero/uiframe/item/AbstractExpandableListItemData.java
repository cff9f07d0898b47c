package elmero.uiframe.item;

import java.util.List;

/**
 * A group of an expandable list: its own view plus the child items it holds.
 */
public abstract class AbstractExpandableListItemData extends AbstractListItemData {

    public AbstractExpandableListItemData() {
        super();
    }

    public abstract List<AbstractListItemData> getDataList();

    /** Whether the list expands this group by itself once it is bound. */
    public boolean needExpandMe() {
        return false;
    }

    /**
     * Takes over the children of newData when it stands for the same group; true when merged,
     * and the adapter then drops newData. By default no two groups merge.
     */
    public boolean mergeFrom(AbstractExpandableListItemData newData) {
        return false;
    }
}
