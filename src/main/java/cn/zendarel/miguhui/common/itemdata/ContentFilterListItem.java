/*
 * A list row that holds filter groups and shows them in a ContentFilterWidget. setData stores the
 * groups, flags them as needing to be pushed and asks a ListBrowserActivity host to redraw.
 * updateView then either pushes the groups with widget.setData or, when nothing new arrived and
 * the widget already holds the same array, only refreshes it. Tab clicks from the widget are
 * forwarded to the listener set through setIHandleTabClickListener.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.common.datamodule.FilterGroup;
import cn.zendarel.miguhui.widget.ContentFilterWidget;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.PreloadListItemData;

/**
 * @brief 筛选数据条目
 * @details 完成对筛选数据的抽象
 */
public class ContentFilterListItem extends PreloadListItemData {
    private Activity mCallActivity;
    private FilterGroup[] Filters;
    private ContentFilterWidget.IHandleTabClickListener mListener;
    private ContentFilterWidget mContentFilterWidget;
    // 是否需要重新给widget设置数据
    private boolean needSetData;

    public ContentFilterListItem(Activity CallActivity) {
        mCallActivity = CallActivity;
    }

    /**
     * @brief 设置内容过滤条目的数据
     * @param filters 需要设置到这个条目的数据
     */
    public void setData(FilterGroup[] filters) {
        // A null argument is ignored and the previous groups are kept. An empty array is stored,
        // but updateView then draws nothing.
        if (filters == null) {
            return;
        }
        Filters = filters;
        needSetData = true;

        if (mCallActivity instanceof ListBrowserActivity) {
            ListBrowserActivity mTabActivity = (ListBrowserActivity) mCallActivity;
            mTabActivity.notifyDataChanged(this);
        }

    }

    @Override
    public View getView(int position, ViewGroup parent) {

        // Each getView builds a new widget. updateView works on the view passed to it.
        mContentFilterWidget = new ContentFilterWidget(mCallActivity);

        updateView(mContentFilterWidget, position, parent);

        // mListener is read when a tab is clicked, not when the widget is built, so a listener set
        // later still receives clicks.
        mContentFilterWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {

            @Override
            public void HandleTabClick(View v, ContentFilterWidget.FilterData[] data) {
                if (mListener != null) {
                    mListener.HandleTabClick(v, data);
                }
            }
        });
        return mContentFilterWidget;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // With no groups, the widget is left as constructed.
        if (Filters == null || Filters.length <= 0) {
            return;
        }

        ContentFilterWidget widget = (ContentFilterWidget) view;
        if (!needSetData) {
            // This is a reference comparison. A widget built by a later getView holds a different
            // array, so it still gets setData even after needSetData has been cleared.
            if (Filters == widget.getFilterGroupArray()) {
                widget.UpdateContentFilterView(false);
                return;
            }
        }
        widget.setData(Filters);

        // The flag is cleared after the push, so the next bind of the same widget only refreshes
        // it.
        needSetData = false;
    }

    /**
     * @brief 获取筛选过滤条目的FilterGroupArray对象
     * @return 返回这个条目的FilterGroupArray对象。
     */
    public FilterGroup[] getFilterGroupArray() {
        return Filters;
    }

    public void setIHandleTabClickListener(ContentFilterWidget.IHandleTabClickListener listener) {
        mListener = listener;
    }
}
