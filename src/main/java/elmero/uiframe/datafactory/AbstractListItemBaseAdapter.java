package elmero.uiframe.datafactory;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

/**
 * The plain adapter item views use for the lists inside them (a SimpleListAdapter of any items).
 */
public class AbstractListItemBaseAdapter extends SimpleListAdapter<AbstractListItemData> {

    public AbstractListItemBaseAdapter(List<AbstractListItemData> dataList) {
        super(dataList);
    }
}
