package com.weldazo.cssdk.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The chat message list: pulled down past its top, it asks its listener for earlier messages
 * (onRefresh) and waits until onRefreshComplete before asking again.
 */
public class CSListView extends ListView {
    private static final int PULL_DISTANCE_DP = 48;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY = -1;

    public CSListView(Context context) {
        super(context);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY > pull && getFirstVisiblePosition() == 0
                        && !refreshing && refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
