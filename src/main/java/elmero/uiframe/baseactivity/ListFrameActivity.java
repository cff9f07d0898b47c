package elmero.uiframe.baseactivity;

import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A browser activity around one list (id android.R.id.list), as ListActivity is: the list may be
 * any AbsListView (a GridView too). Without a layout of its own a bare ListView is the content.
 */
public class ListFrameActivity extends OneListFrameActivity<AbsListView> {
    protected ListAdapter mAdapter;

    public ListFrameActivity() {
        super(AbsListView.class);
    }

    @Override
    protected void onListFound(AbsListView list) {
        if (mAdapter != null) {
            list.setAdapter(mAdapter);
        }
    }

    @Override
    protected AbsListView newList() {
        return new ListView(this);
    }

    public AbsListView getAbsListView() {
        ensureList();
        return mList;
    }

    /** The list when it is a ListView, else null. */
    public ListView getListView() {
        ensureList();
        return mList instanceof ListView ? (ListView) mList : null;
    }

    public void setListAdapter(ListAdapter adapter) {
        ensureList();
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }
}
