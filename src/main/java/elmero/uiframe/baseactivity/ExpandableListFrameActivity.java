package elmero.uiframe.baseactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * A browser activity around one ExpandableListView (id android.R.id.list), as
 * ExpandableListActivity is: it listens to the list's group expansion and child clicks. Without a
 * layout of its own a bare list is the content.
 */
public class ExpandableListFrameActivity extends AbstractBrowserActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {
    private ExpandableListView mList;
    private ExpandableListAdapter mAdapter;
    private boolean mViewOverrided;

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
            if (list instanceof ExpandableListView) {
                mList = (ExpandableListView) list;
                mList.setOnChildClickListener(this);
                mList.setOnGroupExpandListener(this);
                mList.setOnGroupCollapseListener(this);
                if (mAdapter != null) {
                    mList.setAdapter(mAdapter);
                }
            }
        }
    }

    private void ensureList() {
        if (mList == null) {
            ExpandableListView listView = new ExpandableListView(this);
            listView.setId(android.R.id.list);
            setContentView(listView);
        }
    }

    public ExpandableListView getExpandableListView() {
        ensureList();
        return mList;
    }

    public void setListAdapter(ExpandableListAdapter adapter) {
        ensureList();
        mAdapter = adapter;
        mList.setAdapter(adapter);
    }

    public ExpandableListAdapter getExpandableListAdapter() {
        return mAdapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }
}
