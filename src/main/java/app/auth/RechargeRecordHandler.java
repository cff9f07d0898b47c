/*
 * Receives the result of a recharge record query and updates the pager's shared list state and
 * pull-to-refresh widget. The response text in msg.obj is parsed as JSON into the pager's filter
 * field. A what of 1 replaces filteredRecords, a what of 2 appends to it, and 9998 or 9999 only
 * end the refresh indicators. Whenever the list changes, the month-header flags are recomputed
 * over the whole list before the adapter is notified, so getView reads current tags.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class RechargeRecordHandler extends Handler {
    private RechargeRecordPager fragment;
    /**
     * Holds the UTF-8 bytes of the latest response for JsonUtil.parse and is replaced on each
     * parsed message.
     */
    private InputStream stream;

    RechargeRecordHandler(RechargeRecordPager context) {
        this.fragment = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress bar is hidden first, whatever kind of message arrives.
        this.fragment.progressBar.setVisibility(View.GONE);
        switch (msg.what) {
            // Append path: records from this reply are added after the ones already listed.
            case 2:
                SdkLog.debugTagged("spent_record", msg.obj.toString());
                try {
                    this.stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
                this.fragment.filter = (RechargeRecordFilter) JsonUtil.parse(this.stream, RechargeRecordFilter.class);
                // A code other than 200 leaves the list untouched, and only the page number is
                // stepped back below.
                if ("200".equals(this.fragment.filter.code)) {
                    SdkLog.debugTagged("", this.fragment.filter.message);
                    this.fragment.records = this.fragment.filter.AccountDetail;
                    if (this.fragment.records != null) {
                        for (int i = 0; i < this.fragment.records.size(); i++) {
                            this.fragment.filteredRecords.add(this.fragment.records.get(i));
                        }
                    }
                    // Mark the first record of each month so the month header is shown
                    for (int i = 0; i < this.fragment.filteredRecords.size(); i++) {
                        // The whole list is rescanned. If the first appended record shares the
                        // yyyyMM prefix (characters 0–5) of the last old record, it gets no
                        // header, so the month never appears twice.
                        if (i == 0 || !this.fragment.filteredRecords.get(i).createTime.substring(0, 6).equals(this.fragment.filteredRecords.get(i - 1).createTime.substring(0, 6))) {
                            this.fragment.filteredRecords.get(i).tag = true;
                        } else {
                            this.fragment.filteredRecords.get(i).tag = false;
                        }
                    }
                    this.fragment.adapter.notifyDataSetChanged();
                    this.fragment.pullListView.onPullUpRefreshComplete();
                    // The footer switches to its no-more-data state only when has_next_page equals
                    // the constant compared here. Any other value leaves load-more enabled.
                    if ("".equals(this.fragment.filter.has_next_page)) {
                        this.fragment.pullListView.setHasMoreData(false);
                        return;
                    }
                    return;
                }
                // Steps the page number back by one, never below zero, when a load-more reply is
                // not a success.
                if (this.fragment.pageNumber > 0) {
                    this.fragment.pageNumber--;
                }
                this.fragment.pullListView.onPullUpRefreshComplete();
                return;
            // Refresh path: the list is rebuilt from this reply alone.
            case 1:
                SdkLog.debugTagged("spent_record", msg.obj.toString());
                try {
                    this.stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
                this.fragment.filter = (RechargeRecordFilter) JsonUtil.parse(this.stream, RechargeRecordFilter.class);
                switch (this.fragment.filter.code) {
                    case "200":
                        SdkLog.debugTagged("", this.fragment.filter.message);
                        this.fragment.records = this.fragment.filter.AccountDetail;
                        // Cleared before copying so that a refresh never mixes old and new
                        // records.
                        this.fragment.filteredRecords.clear();
                        if (this.fragment.records != null) {
                            this.fragment.noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < this.fragment.records.size(); i++) {
                                this.fragment.filteredRecords.add(this.fragment.records.get(i));
                            }
                        } else {
                            // A null AccountDetail in a 200 reply still shows the empty-state
                            // layout.
                            this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                            this.fragment.filteredRecords.clear();
                        }
                        // Mark the first record of each month so the month header is shown
                        for (int i = 0; i < this.fragment.filteredRecords.size(); i++) {
                            if (i == 0 || !this.fragment.filteredRecords.get(i).createTime.substring(0, 6).equals(this.fragment.filteredRecords.get(i - 1).createTime.substring(0, 6))) {
                                this.fragment.filteredRecords.get(i).tag = true;
                            } else {
                                this.fragment.filteredRecords.get(i).tag = false;
                            }
                        }
                        break;
                    // Codes 9108 and the default case toast the server message, and 9110 clears
                    // the list without a toast.
                    case "9108":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        Toast.makeText(this.fragment.context, this.fragment.filter.message, Toast.LENGTH_SHORT).show();
                        break;
                    case "9110":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        break;
                    default:
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        Toast.makeText(this.fragment.context, this.fragment.filter.message, Toast.LENGTH_SHORT).show();
                        break;
                }
                // After any refresh reply the page number restarts at 1 and load-more is
                // re-enabled, so a list that had reached its end can page again.
                this.fragment.pageNumber = 1;
                this.fragment.progressBar.setVisibility(View.GONE);
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.pullListView.onPullDownRefreshComplete();
                this.fragment.pullListView.onPullUpRefreshComplete();
                this.fragment.pullListView.setHasMoreData(true);
                return;
            case 9998:
                // The page number is stepped back only when the request was a load-more (loadMode
                // 2). Both refresh indicators are completed because either one could be running.
                if (this.fragment.loadMode == 2 && this.fragment.pageNumber > 0) {
                    this.fragment.pageNumber--;
                }
                this.fragment.pullListView.onPullDownRefreshComplete();
                this.fragment.pullListView.onPullUpRefreshComplete();
                Toast.makeText(this.fragment.context, "", Toast.LENGTH_SHORT).show();
                return;
            case 9999:
                if (this.fragment.loadMode == 2 && this.fragment.pageNumber > 0) {
                    this.fragment.pageNumber--;
                }
                this.fragment.pullListView.onPullDownRefreshComplete();
                this.fragment.pullListView.onPullUpRefreshComplete();
                Toast.makeText(this.fragment.context, "", Toast.LENGTH_SHORT).show();
                return;
            // Any other what clears the list. No reply is parsed here, so filter.message is the
            // one from the last parsed reply.
            default:
                this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                this.fragment.filteredRecords.clear();
                Toast.makeText(this.fragment.context, this.fragment.filter.message, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
