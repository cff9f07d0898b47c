package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.List;

import elmero.uiframe.item.AbstractExpandableListItemData;

/**
 * Fills an ExpandableListBrowserActivity from its own source (a database, a file, ...) instead of a URL: the
 * activity calls startLoader, and the loader hands its groups to the listener, on any thread.
 * Otherwise it is a list factory, with its lifecycle, keys and scroll calls.
 */
public abstract class AsyncExpandableListDataLoader extends AbstractExpandableListDataFactory {

    public interface ExpandableListItemListener {
        void onListItemReady(List<AbstractExpandableListItemData> items, String reason);

        void onEmptyListItem();
    }

    protected ExpandableListItemListener mListener;

    public AsyncExpandableListDataLoader(Activity caller, ExpandableListItemListener listener) {
        super(caller);
        mListener = listener;
    }

    public abstract void startLoader();

    public abstract void cancel();
}
