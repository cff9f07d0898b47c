/*
 * Routes the list's pull gestures to the pager, and both query with the pager's stored keyword.
 * Pull-down hides the empty-state view, sets loadMode 1 and clears the loaded flag before
 * querying. Pull-up sets loadMode 2.
 */
package app.auth;

import android.view.View;
import android.widget.ListView;

import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;

final class RechargeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private RechargeRecordPager fragment;

    RechargeRefreshListener(RechargeRecordPager context) {
        this.fragment = context;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.fragment.noDataLayout.setVisibility(View.GONE);
        this.fragment.loadMode = 1;
        this.fragment.loaded = false;
        SpendRecordFragment.getCurrentDate();
        this.fragment.queryRecords(this.fragment.keyword, this.fragment.loadMode);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        this.fragment.loadMode = 2;
        this.fragment.queryRecords(this.fragment.keyword, this.fragment.loadMode);
    }
}
