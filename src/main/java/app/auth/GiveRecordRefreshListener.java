/*
 * Connects the two pull gestures of the gift record list to AccountDetailPager.queryRecords.
 * Pull-down reloads page 1 with the stored keyword, and pull-up asks for the next page. Each
 * gesture records its mode in loadMode first, so GiveRecordHandler can tell on an error whether to
 * roll back the page.
 */
package app.auth;

import android.view.View;
import android.widget.ListView;

import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.Date;

// 刷新监听器
final class GiveRecordRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    private AccountDetailPager fragment;

    GiveRecordRefreshListener(AccountDetailPager fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 赠送记录的头部下拉刷新
        this.fragment.noDataLayout.setVisibility(View.GONE);
        // 记录加载模式
        this.fragment.loadMode = 1;
        // 获取当前日期
        new SimpleDateFormat("").format(new Date(System.currentTimeMillis()));
        // Clearing loaded makes queryRecords skip the progress bar; it stays false until loadData
        // runs again, so later refreshes skip it too.
        this.fragment.loaded = false;
        this.fragment.queryRecords(this.fragment.keyword, this.fragment.loadMode);
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 赠送记录的尾部上拉加载更多
        this.fragment.loadMode = 2;
        // loadMode 2 is stored before the call so that a 9998 or 9999 reply decrements the
        // pageNumber this call increments.
        this.fragment.queryRecords(this.fragment.keyword, this.fragment.loadMode);
    }
}
