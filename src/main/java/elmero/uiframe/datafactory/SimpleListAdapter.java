package elmero.uiframe.datafactory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import elmero.uiframe.R;
import elmero.uiframe.item.AbstractListItemData;
import elmero.util.AspLog;

/**
 * The adapter of the browser lists: each item builds and updates its own view, views are reused
 * only for items of the same class (tagged under R.id.viewtype), and a footer view, when visible,
 * is the last row.
 */
public class SimpleListAdapter<T extends AbstractListItemData> extends BaseAdapter {
    public static final int MAX_SUPPORT_VIEWTYPE = 20;

    final String tag = SimpleListAdapter.class.getSimpleName();
    private List<T> dataList;
    private final List<String> viewTypeNames = new ArrayList<String>();
    private int maxViewTypeCount = MAX_SUPPORT_VIEWTYPE;
    private AbstractListViewRecycler listViewRecycler;
    private View footerView;

    /**
     * Nulls are removed from the caller's list, which the adapter then keeps by reference.
     */
    public SimpleListAdapter(List<T> dataList) {
        if (dataList != null) {
            List<T> clonedList = new CopyOnWriteArrayList<T>(dataList);
            dataList.clear();
            for (T data : clonedList) {
                if (data != null) {
                    dataList.add(data);
                }
            }
        }
        this.dataList = dataList;
    }

    public void setListViewRecycler(AbstractListViewRecycler listViewRecycler) {
        this.listViewRecycler = listViewRecycler;
    }

    public AbstractListViewRecycler getListViewRecycler() {
        return listViewRecycler;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        boolean notify = this.footerView != footerView;
        this.footerView = footerView;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setFooterViewVisible(int visibility) {
        if (footerView != null && footerView.getVisibility() != visibility) {
            footerView.setVisibility(visibility);
            notifyDataSetChanged();
        }
    }

    private boolean isFooterVisible() {
        return footerView != null && footerView.getVisibility() == View.VISIBLE;
    }

    private int getDataCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /** Appends newDataList, or with isReset puts it in place of the items held. */
    public void addDataList(List<T> newDataList, boolean isReset) {
        if (dataList == null) {
            dataList = newDataList;
        } else if (newDataList != dataList) {
            if (isReset) {
                dataList.clear();
            }
            if (newDataList != null) {
                for (T data : newDataList) {
                    if (data != null) {
                        dataList.add(data);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearDataList() {
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range index appends. The list is not notified, so call notifyDataSetChanged
     * afterwards.
     */
    public void addItem(T item, int index) {
        if (dataList == null) {
            dataList = new ArrayList<T>();
        }
        if (index >= 0 && index < dataList.size()) {
            dataList.add(index, item);
        } else {
            dataList.add(item);
        }
    }

    public void removeItem(T item) {
        if (dataList != null) {
            dataList.remove(item);
        }
    }

    /**
     * Removes the old items and puts the new ones where the first old item stood (at the front
     * when none of them is held).
     */
    public void replaceWith(List<T> oldDataList, List<T> newDataList) {
        if (oldDataList == null || newDataList == null || dataList == null) {
            return;
        }
        int index = -1;
        for (T oldData : new ArrayList<T>(oldDataList)) {
            int pos = dataList.indexOf(oldData);
            if (pos >= 0) {
                if (index < 0 || pos < index) {
                    index = pos;
                }
                dataList.remove(pos);
            }
        }
        dataList.addAll(index < 0 ? 0 : index, newDataList);
        notifyDataSetChanged();
    }

    public void setViewTypeCount(int maxSupportedViewType) {
        maxViewTypeCount = maxSupportedViewType < 3 ? 3 : maxSupportedViewType;
    }

    @Override
    public int getCount() {
        return getDataCount() + (isFooterVisible() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < getDataCount()) {
            return dataList.get(position);
        }
        return position == getDataCount() && isFooterVisible() ? footerView : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = getItem(position);
        return item instanceof AbstractListItemData && ((AbstractListItemData) item).isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        return maxViewTypeCount;
    }

    /**
     * Types are numbered in the order classes are first seen; an item whose getItemViewType() is
     * negative, the footer, or a class past the supported count is not recycled by type.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (listViewRecycler != null || !(item instanceof AbstractListItemData)) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        AbstractListItemData data = (AbstractListItemData) item;
        if (data.getItemViewType() < 0) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        int key = viewTypeNames.indexOf(data.getClass().getName());
        if (key < 0) {
            viewTypeNames.add(data.getClass().getName());
            key = viewTypeNames.size() - 1;
        }
        if (key >= maxViewTypeCount) {
            AspLog.e(tag, "Warning! Please override getSupportedViewTypeCount() (maxtypecount="
                    + maxViewTypeCount + ",index=" + key + ")");
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        return key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= getDataCount()) {
            return footerView;
        }
        T item = dataList.get(position);
        String typeName = item.getClass().getName();
        View view = null;
        boolean fromRecycler = false;
        if (listViewRecycler != null) {
            view = listViewRecycler.getScrapView(item, position);
            fromRecycler = view != null;
        } else if (convertView != null && convertView.getParent() == null
                && typeName.equals(convertView.getTag(R.id.viewtype))) {
            view = convertView;
        }
        if (view == null) {
            view = item.getView(position, parent);
            if (view == null) {
                return new View(parent.getContext());
            }
            view.setTag(R.id.viewtype, typeName);
            if (listViewRecycler != null) {
                listViewRecycler.addScrapView(item, view, position);
            }
        } else if (fromRecycler) {
            listViewRecycler.postInvalidate(item, view, parent, position);
        } else {
            item.updateView(view, position, parent);
        }
        return view;
    }
}
