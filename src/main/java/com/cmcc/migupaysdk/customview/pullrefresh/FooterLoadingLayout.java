package com.cmcc.migupaysdk.customview.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer of a PullToRefreshListView: shows the loading text while more is asked for, and the
 * no-more-data text once the list has all its data.
 */
public class FooterLoadingLayout extends TextView {
    private CharSequence loadingText = "…";
    private CharSequence noMoreDataText = "";

    public FooterLoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setNoMoreDataText(CharSequence text) {
        noMoreDataText = text;
    }

    void showLoading() {
        setText(loadingText);
    }

    void showNoMoreData() {
        setText(noMoreDataText);
    }
}
