package elmero.uiframe.item;

public abstract class PreloadListItemData extends AbstractListItemData {
}
