/*
 * Pull-to-refresh handler whose background refresh goes to a supplied listener, falling back to
 * the superclass behaviour when none was given.
 */
package cn.zendarel.miguhui.util;

import elmero.uiframe.activity.ListBrowserActivity;

public class IncrementalModeListViewPullRefreshHandler extends MyListViewPullRefreshHandler {

    public IncrementalModeListViewPullRefreshHandler(ListBrowserActivity activity, IHandleIncrementalModeRefreshListener listener) {
        super(activity);

        mListener = listener;
    }

    @Override
    protected void doRefreshBackground() {
        if (mListener != null) {
            mListener.handleRefresh();
        } else {
            super.doRefreshBackground();
        }
    }

    /**
     * Null means the inherited refresh runs.
     */
    private IHandleIncrementalModeRefreshListener mListener = null;
}
