/*
 * Connects the list's pull gestures to the fragment, and both reuse the stored keyword. Pull-down
 * hides the empty-state view, sets refreshMode 1 and turns off showProgress so loadPage skips the
 * progress bar, then reloads page 1. Pull-up sets refreshMode 2 so that loadPage requests the next
 * page.
 */
package app.auth;

import android.view.View;
import android.widget.ListView;

import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;

final class SpendRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private SpendRecordFragment fragment;

    SpendRefreshListener(SpendRecordFragment context) {
        this.fragment = context;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.fragment.noDataLayout.setVisibility(View.GONE);
        this.fragment.refreshMode = 1;
        this.fragment.showProgress = false;
        SpendRecordFragment.getCurrentDate();
        this.fragment.loadPage(this.fragment.keyword, this.fragment.refreshMode);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        this.fragment.refreshMode = 2;
        this.fragment.loadPage(this.fragment.keyword, this.fragment.refreshMode);
    }
}
