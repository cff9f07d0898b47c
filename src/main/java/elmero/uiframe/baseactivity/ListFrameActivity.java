package elmero.uiframe.baseactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A browser activity around one list (id android.R.id.list), as ListActivity is: the list may be
 * any AbsListView (a GridView too). Without a layout of its own a bare ListView is the content.
 */
public class ListFrameActivity extends AbstractBrowserActivity {
    protected AbsListView mList;
    protected ListAdapter mAdapter;
    /** True once the subclass has set a content view of its own. */
    protected boolean mViewOverrided;

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mViewOverrided = true;
        super.setContentView(view, params);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (mViewOverrided) {
            View list = findViewById(android.R.id.list);
            if (list instanceof AbsListView) {
                mList = (AbsListView) list;
                if (mAdapter != null) {
                    mList.setAdapter(mAdapter);
                }
            }
        }
    }

    private void ensureList() {
        if (mList == null) {
            ListView listView = new ListView(this);
            listView.setId(android.R.id.list);
            setContentView(listView);
        }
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
