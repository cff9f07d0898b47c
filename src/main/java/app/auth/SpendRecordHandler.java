/*
 * Handles replies to spend record queries on the fragment's handler, updating recordList,
 * pageIndex and the pull-to-refresh list. msg.obj holds the reply text, which is parsed as JSON
 * into the fragment's response field. A what of 1 rebuilds recordList, 2 appends to it, and 9998
 * or 9999 only end both refresh indicators. Whenever the list changes, each record's month-header
 * tag is recomputed before notifyDataSetChanged, so the adapter reads current tags.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class SpendRecordHandler extends Handler {
    private SpendRecordFragment fragment;
    /**
     * Holds the UTF-8 bytes of the latest reply for JsonUtil.parse and is replaced on each parsed
     * message.
     */
    private InputStream stream;

    SpendRecordHandler(SpendRecordFragment context) {
        this.fragment = context;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The progress bar is hidden first for every message kind.
        this.fragment.progressBar.setVisibility(View.GONE);
        switch (msg.what) {
            // Append path for a load-more reply: new records follow the ones already listed.
            case 2:
                SdkLog.debugTagged("spent_record", msg.obj.toString());
                try {
                    this.stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
                this.fragment.response = (RechargeRecordFilter) JsonUtil.parse(this.stream, RechargeRecordFilter.class);
                // Any other code leaves the list as it is and steps pageIndex back, undoing the
                // increment made in loadPage so the next pull-up asks for that page again.
                if ("200".equals(this.fragment.response.code)) {
                    SdkLog.debugTagged("", this.fragment.response.message);
                    this.fragment.accountDetailList = this.fragment.response.AccountDetail;
                    if (this.fragment.accountDetailList != null) {
                        for (int i = 0; i < this.fragment.accountDetailList.size(); i++) {
                            this.fragment.recordList.add(this.fragment.accountDetailList.get(i));
                        }
                    }
                    // Mark the first record of each month so the month header is shown
                    for (int i = 0; i < this.fragment.recordList.size(); i++) {
                        // The whole list is rescanned. An appended first record with the same
                        // yyyyMM (characters 0–5) as the previous last record gets no second
                        // header.
                        if (i == 0 || !this.fragment.recordList.get(i).createTime.substring(0, 6).equals(this.fragment.recordList.get(i - 1).createTime.substring(0, 6))) {
                            this.fragment.recordList.get(i).tag = true;
                        } else {
                            this.fragment.recordList.get(i).tag = false;
                        }
                    }
                    this.fragment.adapter.notifyDataSetChanged();
                    this.fragment.pullRefreshListView.onPullUpRefreshComplete();
                    // Load-more is turned off only when has_next_page equals the constant compared
                    // here.
                    if ("".equals(this.fragment.response.has_next_page)) {
                        this.fragment.pullRefreshListView.setHasMoreData(false);
                        return;
                    }
                    return;
                }
                if (this.fragment.pageIndex > 0) {
                    this.fragment.pageIndex--;
                }
                this.fragment.pullRefreshListView.onPullUpRefreshComplete();
                return;
            // Refresh path: recordList is rebuilt from this reply alone.
            case 1:
                SdkLog.debugTagged("spent_record", msg.obj.toString());
                try {
                    this.stream = new ByteArrayInputStream(msg.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }
                this.fragment.response = (RechargeRecordFilter) JsonUtil.parse(this.stream, RechargeRecordFilter.class);
                switch (this.fragment.response.code) {
                    case "200":
                        SdkLog.debugTagged("", this.fragment.response.message);
                        this.fragment.accountDetailList = this.fragment.response.AccountDetail;
                        // Cleared first so that a refresh never keeps records from the earlier
                        // page set.
                        this.fragment.recordList.clear();
                        if (this.fragment.accountDetailList != null) {
                            this.fragment.noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < this.fragment.accountDetailList.size(); i++) {
                                this.fragment.recordList.add(this.fragment.accountDetailList.get(i));
                            }
                        } else {
                            this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                            this.fragment.recordList.clear();
                        }
                        // Mark the first record of each month so the month header is shown
                        for (int i = 0; i < this.fragment.recordList.size(); i++) {
                            if (i == 0 || !this.fragment.recordList.get(i).createTime.substring(0, 6).equals(this.fragment.recordList.get(i - 1).createTime.substring(0, 6))) {
                                this.fragment.recordList.get(i).tag = true;
                            } else {
                                this.fragment.recordList.get(i).tag = false;
                            }
                        }
                        break;
                    // 9108 toasts the code and message together, 9110 clears without a toast, and
                    // other codes toast only the message.
                    case "9108":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.recordList.clear();
                        Toast.makeText(this.fragment.context, "message" + this.fragment.response.code + "____message=" + this.fragment.response.message, Toast.LENGTH_SHORT).show();
                        break;
                    case "9110":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.recordList.clear();
                        break;
                    default:
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.recordList.clear();
                        Toast.makeText(this.fragment.context, this.fragment.response.message, Toast.LENGTH_SHORT).show();
                        break;
                }
                // Every refresh reply resets pageIndex to 1 and re-enables load-more, even if the
                // earlier list had reached its end.
                this.fragment.pageIndex = 1;
                this.fragment.progressBar.setVisibility(View.GONE);
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.pullRefreshListView.onPullDownRefreshComplete();
                this.fragment.pullRefreshListView.onPullUpRefreshComplete();
                this.fragment.pullRefreshListView.setHasMoreData(true);
                return;
            case 9998:
                // pageIndex is stepped back only when the request was a load-more (refreshMode 2),
                // matching the increment in loadPage.
                if (this.fragment.refreshMode == 2 && this.fragment.pageIndex > 0) {
                    this.fragment.pageIndex--;
                }
                this.fragment.pullRefreshListView.onPullDownRefreshComplete();
                this.fragment.pullRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(this.fragment.context, "", Toast.LENGTH_SHORT).show();
                return;
            case 9999:
                if (this.fragment.refreshMode == 2 && this.fragment.pageIndex > 0) {
                    this.fragment.pageIndex--;
                }
                this.fragment.pullRefreshListView.onPullDownRefreshComplete();
                this.fragment.pullRefreshListView.onPullUpRefreshComplete();
                Toast.makeText(this.fragment.context, "", Toast.LENGTH_SHORT).show();
                return;
            // Unknown what: the list is cleared, and response.message is the one from the previous
            // parsed reply.
            default:
                this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                this.fragment.recordList.clear();
                Toast.makeText(this.fragment.context, this.fragment.response.message, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
