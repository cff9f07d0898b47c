/*
 * Row placed at the end of a list that reacts to clicks. A listener set by the caller handles the
 * click. Without one, the row scrolls its hosting activity back to the top when that activity is
 * one of the two list browser types.
 */
package elmero.uiframe.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.R;
import elmero.uiframe.activity.ExpandableListBrowserActivity;
import elmero.uiframe.activity.ListBrowserActivity;

public class ListDownToBottomHintItem extends AbstractListItemData implements View.OnClickListener {

    protected LayoutInflater mInflater;
    protected Activity mActivity;
    private View.OnClickListener itemClickListener;

    public ListDownToBottomHintItem(Activity activity) {
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public ListDownToBottomHintItem setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.uif_list_down_to_bottom_layout, parent, false);
        updateView(view, position, parent);

        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        // The listener is chosen at each bind, so a listener set later takes effect on the next
        // updateView.
        if (null != itemClickListener) {
            convertView.setOnClickListener(itemClickListener);
        } else {
            convertView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        // For any other activity type the click does nothing.
        if (mActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mActivity).scrollToTop();
        } else if (mActivity instanceof ExpandableListBrowserActivity) {
            ((ExpandableListBrowserActivity) mActivity).scrollToTop();
        }

    }

}
