package elmero.uiframe.item;

public abstract class AbstractExpandableListItemData extends AbstractListItemData {
}
