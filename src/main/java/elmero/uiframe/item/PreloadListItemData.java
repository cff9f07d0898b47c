package elmero.uiframe.item;

/**
 * An item the list shows before its data comes and keeps across refreshes, placed by its insert
 * position among the other preload items.
 */
public abstract class PreloadListItemData extends AbstractListItemData {
    private int mInsertPosition;

    public PreloadListItemData() {
        super();
    }

    public PreloadListItemData(int insertPosition) {
        super();
        mInsertPosition = insertPosition;
    }

    public int getInsertPosition() {
        return mInsertPosition;
    }

    public void setInsertPosition(int insertPosition) {
        mInsertPosition = insertPosition;
    }
}
