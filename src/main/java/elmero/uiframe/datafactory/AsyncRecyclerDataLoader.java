package elmero.uiframe.datafactory;

import android.app.Activity;

import java.util.List;

import elmero.uiframe.item.AbstractListItemData;

/**
 * Fills a RecyclerBrowserActivity from its own source (a database, a file, ...) instead of a URL: the
 * activity calls startLoader, and the loader hands its items to the listener, on any thread.
 * Otherwise it is a list factory, with its lifecycle, keys and scroll calls.
 */
public abstract class AsyncRecyclerDataLoader extends AbstractRecyclerDataFactory {

    public interface ListItemListener {
        void onListItemReady(List<AbstractListItemData> items, String reason);

        void onEmptyListItem();
    }

    protected ListItemListener mListener;

    public AsyncRecyclerDataLoader(Activity caller, ListItemListener listener) {
        super(caller);
        mListener = listener;
    }

    public abstract void startLoader();

    public abstract void cancel();
}
