/*
 * Base for list rows: a subclass builds a row with getView and rebinds a reused row with
 * updateView, and may carry a parent item and statistics info. Clicks go through a chain.
 * setToggleOnClickListener tags the given view with this item and puts a ToggleClickListener on
 * the holder. That listener calls toggleMe, which hands the item and view to the registered
 * OnToggleListener. DefaultOnToggleListener remembers the last toggled item, so each click first
 * toggles the previous item and then the new one.
 */
package elmero.uiframe.item;

import android.view.View;
import android.view.ViewGroup;

import elmero.uiframe.R;
import elmero.uiframe.proto.UniComponentInfo;

public abstract class AbstractListItemData {
    public boolean canReplace = false;

    protected UniComponentInfo __uni_component_info = new UniComponentInfo();//统一统计数据

    public abstract View getView(int position, ViewGroup parent);

    public abstract void updateView(View view, int position, ViewGroup parent);

    /**
     * Stays null until a constructor or setToggleListener supplies one; while null, toggleMe does
     * nothing.
     */
    private OnToggleListener toggleListener = null;

    protected AbstractListItemData mParent = null;

    public AbstractListItemData() {
    }

    public AbstractListItemData(OnToggleListener listener) {
        toggleListener = listener;
    }

    public AbstractListItemData(AbstractListItemData parent) {
        mParent = parent;
    }

    public void setParent(AbstractListItemData parent) {
        mParent = parent;
    }

    public AbstractListItemData getParent() {
        return mParent;
    }

    public boolean isEnabled() {
        return false;//默认所有item都是不可用的
    }

    public int getItemViewType() {
        return 0;
    } //默认是属于0类型的

    public boolean isSelected() {
        return false;//默认是不可被选中的.
    }

    public static interface OnToggleListener {
        public void onToggle(AbstractListItemData itemData, View view);
    }

    public void setToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * 为holder设置点击监听，点击时以view为参数触发toggleMe；view可能为空
     *
     * @param holder 接收点击的View
     * @param view   点击时传给toggleMe的View，非空时会用R.id.viewobj标记为此Item
     */
    public void setToggleOnClickListener(View holder, View view) {
        // The tag lets DefaultOnToggleListener check later that this view still belongs to this
        // item, because an adapter view can be rebound to another row.
        if (view != null) {
            view.setTag(R.id.viewobj, this);
        }

        holder.setOnClickListener(new ToggleClickListener(this, view));
    }

    public void toggleMe(View view) {
        if (toggleListener != null) {
            toggleListener.onToggle(this, view);
        }
    }

    public void onToggle(View view) {
        //do nothing
    }

    /**
     * Ignores the clicked view it receives and passes on the view captured at setup, which may be
     * null.
     */
    static final class ToggleClickListener implements View.OnClickListener {
        ToggleClickListener(AbstractListItemData what, View which) {
            item = what;
            view = which;
        }

        @Override
        public final void onClick(View view) {
            item.toggleMe(this.view);
        }

        private AbstractListItemData item;
        private View view;
    }

    public static OnToggleListener getDefaultOnToggleListener() {
        return new DefaultOnToggleListener();
    }


    public void setUniComponentInfo(UniComponentInfo uni_component) {
        this.__uni_component_info = uni_component;
    }

    public UniComponentInfo getUniComponentInfo() {
        return __uni_component_info;
    }

    /**
     * 使用Selector的在同一个时间只会有一个AbstractListItemData被选中，
     * 那么在onToggle函数默认实现了屏蔽先前那个AbstractListItemData。
     */
    public static class DefaultOnToggleListener implements OnToggleListener {

        /**
         * Last toggled item and its view; both are null again after the same item is toggled
         * twice.
         */
        public AbstractListItemData mPrevItemData;
        public View mPrevWhichView;

        @Override
        public void onToggle(AbstractListItemData newItemData, View newWhichView) {
            // The previous item always reacts before the new one: with A selected and B clicked,
            // A.onToggle runs, then B.onToggle.
            if (mPrevItemData != null) {//如果有上一次点击的ItemData

                //找到上一次点击的ITEM的点击View
                View prevWhichView = null;
                // If the old view's tag now points at another item, the previous item gets null
                // instead, so it won't change a row it no longer owns.
                if (mPrevWhichView != null) {
                    Object toggleItemData = mPrevWhichView.getTag(R.id.viewobj);
                    if (toggleItemData == mPrevItemData) {
                        prevWhichView = mPrevWhichView;
                    }
                }

                mPrevItemData.onToggle(prevWhichView);
            }

            // Clicking A twice toggles A once for the old state and then clears the state, so a
            // third click toggles A as new again; a null new item also clears it.
            if (newItemData != null &&
                    mPrevItemData != newItemData) {//当下一次点击的Item不是上一次点击的Item时.
                newItemData.onToggle(newWhichView);
                mPrevItemData = newItemData;
                mPrevWhichView = newWhichView;
            } else {
                mPrevItemData = null;
                mPrevWhichView = null;
            }
        }
    }


}
