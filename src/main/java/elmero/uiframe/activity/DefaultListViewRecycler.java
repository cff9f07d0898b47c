package elmero.uiframe.activity;

public class DefaultListViewRecycler extends elmero.uiframe.datafactory.AbstractListViewRecycler {
}
