package elmero.uiframe.datafactory;

public class AbstractListItemBaseAdapter extends android.widget.BaseAdapter {
}
