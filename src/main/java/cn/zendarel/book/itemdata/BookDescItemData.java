/*
 * Shows a book's description inside a SelfAdaptionControlViewContainer labelled with the
 * introduction tag. All binding happens in getView: it inflates a new layout, adds a fresh
 * TextView as the container's second stretch view, sets the tag and description texts, then
 * refreshes the tag view. updateView is empty, so a view passed back for rebinding keeps what it
 * last showed.
 */
package cn.zendarel.book.itemdata;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zendarel.book.datamodule.BookInfo;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.widget.SelfAdaptionControlViewContainer;

import elmero.uiframe.item.AbstractListItemData;

public class BookDescItemData extends AbstractListItemData {
    Activity mActivity;
    LayoutInflater inflater;
    BookInfo bookInfo = null;
    public BookDescItemData(Activity activity, BookInfo book) {
        mActivity = activity;
        inflater = mActivity.getLayoutInflater();
        bookInfo = book;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        
        // The layout is inflated with no parent, so the root's XML layout params are not resolved
        // against the list.
        View view = inflater.inflate(R.layout.widget_selfadaption_control_layout, null);
        SelfAdaptionControlViewContainer layout = (SelfAdaptionControlViewContainer) view.findViewById(R.id.self_adaption_view);
            TextView textView = new TextView(mActivity);
            layout.setTagText("简介");
            layout.addSecondStrecthView(textView, true);
            layout.setDescriptionText(bookInfo.description);
            layout.updateTagView();
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
    }

}
