package elmero.uiframe.baseactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A browser activity around one list (id android.R.id.list), as ListActivity is: the list of the
 * subclass's own layout when it is of the class given, else a bare one (newList) as the content.
 * ListFrameActivity and ExpandableListFrameActivity share it.
 */
public abstract class OneListFrameActivity<L extends AbsListView> extends AbstractBrowserActivity {
    private final Class<L> mListClass;
    protected L mList;
    /** True once the subclass has set a content view of its own. */
    protected boolean mViewOverrided;

    protected OneListFrameActivity(Class<L> listClass) {
        mListClass = listClass;
    }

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
            if (mListClass.isInstance(list)) {
                mList = mListClass.cast(list);
                onListFound(mList);
            }
        }
    }

    /** Hooks up the list found in the content: listeners, the adapter already set. */
    protected abstract void onListFound(L list);

    /** A bare list, made the content while there is none. */
    protected abstract L newList();

    void ensureList() {
        if (mList == null) {
            L list = newList();
            list.setId(android.R.id.list);
            setContentView(list);
        }
    }
}
