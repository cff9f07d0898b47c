/*
 * Drives the header views of a PullRefreshLayout through a refresh cycle. While dragging, it hides
 * the spinner and shows the hint and the time since the last successful refresh. onRefresh spins
 * the icon and starts the subclass's background work, and onRefreshComplete stops the spinner and
 * tells the layout to finish. The header views are looked up by id on every call, and any that are
 * missing are skipped. mLastRefreshTime links the calls: onRefreshComplete sets it and the drag
 * methods read it.
 */
package elmero.uiframe.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.uiframe.widget.PullRefreshLayout;

/**
 * Pull-to-refresh listener that updates the progress icon, hint and last refresh time.
 */
public abstract class AbstractPullRefreshHandler implements PullRefreshLayout.RefreshListener {
    
    /**
     * Wall-clock millis of the last successful refresh. 0 means none yet, and then the drag
     * methods show no elapsed time.
     */
    protected long mLastRefreshTime;

    /**
     * Called at the end of onRefresh, after the header shows its busy state. onRefreshComplete is
     * what later stops the spinner and calls finishRefresh.
     */
    protected abstract void doRefreshBackground();
    /**
     * May return null; the view updates are then skipped, though onRefresh still runs
     * doRefreshBackground.
     */
    protected abstract PullRefreshLayout getPullRefreshLayout();
    
    @Override
    public void dragDown(int progress) {        
        PullRefreshLayout pullRefreshLayout = getPullRefreshLayout();
        if (pullRefreshLayout == null) {
            return;
        }

        View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
        View refreshHint = pullRefreshLayout.findViewById(R.id.refresh_hint);
        View refreshTime = pullRefreshLayout.findViewById(R.id.refresh_time);

        if (progressIcon != null) {
            // Clearing the animation first stops any spin left from a previous refresh before the
            // icon is hidden.
            progressIcon.clearAnimation();
            progressIcon.setVisibility(View.GONE);
        }
        
        if (refreshHint != null) {
            refreshHint.setVisibility(View.VISIBLE);
            if (refreshHint instanceof TextView) {
                ((TextView) refreshHint).setText("");
            }
        }
        
        if (refreshTime != null && refreshTime instanceof TextView) {
            refreshTime.setVisibility(View.VISIBLE);
            if (mLastRefreshTime == 0) {
                ((TextView) refreshTime).setText("");
            } else {
                long deltaTime = System.currentTimeMillis() - mLastRefreshTime;
                String time = null;
                // less than 60 seconds.
                if ((deltaTime /= 1000) < 60) {
                    time = "";
                }
                // less than 60 minutes.
                else if (deltaTime < 3600) {
                    time = String.format("", deltaTime / 60);
                }
                // less than 24 hours.
                else if (deltaTime < 86400) {
                    time = String.format("", deltaTime / 3600);
                }
                // more than 1 day.
                else {
                    time = String.format("", deltaTime / 86400);
                }
                ((TextView) refreshTime).setText(time);
            }
        }
    }

    /**
     * Same as dragDown except for the hint text, which asks the user to release to refresh.
     */
    @Override
    public void dragUp(int progress) {
        PullRefreshLayout pullRefreshLayout = getPullRefreshLayout();
        if (pullRefreshLayout == null) {
            return;
        }

        View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
        View refreshHint = pullRefreshLayout.findViewById(R.id.refresh_hint);
        View refreshTime = pullRefreshLayout.findViewById(R.id.refresh_time);

        if (progressIcon != null) {
            progressIcon.clearAnimation();
            progressIcon.setVisibility(View.GONE);
        }
        
        if (refreshHint != null) {
            refreshHint.setVisibility(View.VISIBLE);
            if (refreshHint instanceof TextView) {
                ((TextView) refreshHint).setText("松开立即刷新");
            }
        }
        
        if (refreshTime != null && refreshTime instanceof TextView) {
            refreshTime.setVisibility(View.VISIBLE);
            if (mLastRefreshTime == 0) {
                ((TextView) refreshTime).setText("");
            } else {
                long deltaTime = System.currentTimeMillis() - mLastRefreshTime;
                String time = null;
                // less than 60 seconds.
                if ((deltaTime /= 1000) < 60) {
                    time = "";
                }
                // less than 60 minutes.
                else if (deltaTime < 3600) {
                    time = String.format("", deltaTime / 60);
                }
                // less than 24 hours.
                else if (deltaTime < 86400) {
                    time = String.format("", deltaTime / 3600);
                }
                // more than 1 day.
                else {
                    time = String.format("", deltaTime / 86400);
                }
                ((TextView) refreshTime).setText(time);
            }
        }
    }

    @Override
    public void onRefresh(PullRefreshLayout pullRefreshLayout) {        
        // The parameter is replaced by getPullRefreshLayout(), so the subclass's layout is the one
        // updated.
        pullRefreshLayout = getPullRefreshLayout();
        if (pullRefreshLayout != null) {
            View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
            View refreshHint = pullRefreshLayout.findViewById(R.id.refresh_hint);
            View refreshTime = pullRefreshLayout.findViewById(R.id.refresh_time);

            if (progressIcon != null) {
                Animation animation = progressIcon.getAnimation();
                // An animation already attached is restarted rather than reloaded from
                // R.anim.uif_scan_rotate.
                if (animation == null) {
                    animation = AnimationUtils
                            .loadAnimation(pullRefreshLayout.getContext(), R.anim.uif_scan_rotate);
                    progressIcon.setAnimation(animation);
                }
                animation.start();
                progressIcon.setVisibility(View.VISIBLE);
            }

            if (refreshHint != null) {
                refreshHint.setVisibility(View.GONE);
            }

            if (refreshTime != null && refreshTime instanceof TextView) {
                ((TextView) refreshTime).setText("正在刷新,请稍候...");
            }
        }
        
        doRefreshBackground();
    }

    @Override
    public void onRefreshComplete(boolean success) {
        // Only a successful refresh updates the time, so after a failure the drag hint still
        // measures from the last success.
        if (success) {
            mLastRefreshTime = System.currentTimeMillis();
        }

        PullRefreshLayout pullRefreshLayout = getPullRefreshLayout();
        if (pullRefreshLayout == null) {
            return;
        }

        View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
        if (progressIcon != null) {
            progressIcon.clearAnimation();
            progressIcon.setVisibility(View.GONE);
        }
        
        // finishRefresh runs on success and failure alike, after the spinner is hidden.
        pullRefreshLayout.finishRefresh(null);
    }
}
