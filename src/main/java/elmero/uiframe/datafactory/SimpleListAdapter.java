package elmero.uiframe.datafactory;

public class SimpleListAdapter<T extends elmero.uiframe.item.AbstractListItemData> extends android.widget.BaseAdapter {
}
