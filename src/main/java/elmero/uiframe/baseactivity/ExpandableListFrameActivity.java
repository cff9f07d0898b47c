package elmero.uiframe.baseactivity;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * A browser activity around one ExpandableListView (id android.R.id.list), as
 * ExpandableListActivity is: it listens to the list's group expansion and child clicks. Without a
 * layout of its own a bare list is the content.
 */
public class ExpandableListFrameActivity extends OneListFrameActivity<ExpandableListView> implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {
    private ExpandableListAdapter mAdapter;

    public ExpandableListFrameActivity() {
        super(ExpandableListView.class);
    }

    @Override
    protected void onListFound(ExpandableListView list) {
        list.setOnChildClickListener(this);
        list.setOnGroupExpandListener(this);
        list.setOnGroupCollapseListener(this);
        if (mAdapter != null) {
            list.setAdapter(mAdapter);
        }
    }

    @Override
    protected ExpandableListView newList() {
        return new ExpandableListView(this);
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
