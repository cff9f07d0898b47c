package elmero.uiframe.widget;

/**
 * Marks a horizontally paging view: the lists around it (ListViewExt, TabPagerHost) leave it the
 * touches that land on it.
 */
public interface ViewPagerDecor {
}
