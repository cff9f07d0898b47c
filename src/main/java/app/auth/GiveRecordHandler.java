/*
 * Applies a record-query reply to AccountDetailPager. message.what is the code queryRecords posted
 * with: 1 replaces the list from a JSON response, 2 appends the rows whose orderResult is "0", and
 * 9998 and 9999 undo a load-more page increment. Both success paths then recompute each row's
 * isExpireItem and month-header tag, which GiveRecordAdapter reads. The progress bar is hidden for
 * every message, and the four numbered cases each end the pull animation their request started.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

final class GiveRecordHandler extends Handler {
    private AccountDetailPager fragment;
    private InputStream inputStream;
    /**
     * Holds the latest parsed reply; the code after the switch reads it as well.
     */
    private GiveRecordResponse response;

    GiveRecordHandler(AccountDetailPager fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        this.fragment.progressBar.setVisibility(View.GONE);

        switch (message.what) {
            case 1:
                // message.obj carries the response body, converted to a string here.
                SdkLog.debugTagged("spent_record", message.obj.toString());
                try {
                    // The text is turned into UTF-8 bytes for JsonUtil.parse; Java always supports
                    // UTF-8, so the catch only logs.
                    this.inputStream = new ByteArrayInputStream(message.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }

                this.response = (GiveRecordResponse) JsonUtil.parse(this.inputStream, GiveRecordResponse.class);

                // "200" carries records, "9110" means nothing to show, and any other code clears
                // the list and toasts the server message.
                switch (this.response.code) {
                    case "200":
                        SdkLog.debugTagged("", this.response.message);

                        // records becomes this page's PresentDetail, which may be null.
                        this.fragment.records = this.response.PresentDetail;

                        // A refresh starts from an empty list, so rows from earlier load-more
                        // pages are dropped.
                        this.fragment.filteredRecords.clear();


                        // 判断无数据？
                        if (this.fragment.records != null) {
                            // A non-null list hides the no-data view even when it is empty; all of
                            // its rows are copied, unlike load-more, which keeps only rows whose
                            // orderResult is "0".
                            this.fragment.noDataLayout.setVisibility(View.GONE);
                            // 过滤数据
                            for (int i = 0; i < this.fragment.records.size(); i++) {
                                this.fragment.filteredRecords.add(this.fragment.records.get(i));
                            }
                        } else {
                            this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                            this.fragment.filteredRecords.clear();
                        }

                        // Rows with an empty orderResult become expire items, and an expire item
                        // gets a header only at index 0. Any other row gets a header unless the
                        // previous row is a non-expire item with the same first six presentTime
                        // characters (yyyyMM). For example, month prefixes M, M, N give true,
                        // false, true, and a row directly after an expire item always gets true.
                        for (int i = 0; i < this.fragment.filteredRecords.size(); i++) {
                            if (TextUtils.isEmpty(this.fragment.filteredRecords.get(i).orderResult)) {
                                this.fragment.filteredRecords.get(i).isExpireItem = true;
                            } else {
                                this.fragment.filteredRecords.get(i).isExpireItem = false;
                            }

                            if (this.fragment.filteredRecords.get(i).isExpireItem) {
                                if (i != 0) {
                                    this.fragment.filteredRecords.get(i).tag = false;
                                } else {
                                    this.fragment.filteredRecords.get(i).tag = true;
                                }
                            } else if (i != 0 && this.fragment.filteredRecords.get(i).presentTime.substring(0, 6).equals(this.fragment.filteredRecords.get(i - 1).presentTime.substring(0, 6)) && !this.fragment.filteredRecords.get(i - 1).isExpireItem) {
                                this.fragment.filteredRecords.get(i).tag = false;
                            } else {
                                this.fragment.filteredRecords.get(i).tag = true;
                            }
                        }
                        break;
                    // "9110" shows the no-data view without a toast.
                    case "9110":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        break;
                    case "9108":
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        Toast.makeText(this.fragment.context, "code=" + this.response.code + "__message" + this.response.message, Toast.LENGTH_SHORT).show();
                        // 继续执行 default 分支
                    default:
                        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
                        this.fragment.filteredRecords.clear();
                        Toast.makeText(this.fragment.context, this.response.message, Toast.LENGTH_SHORT).show();
                        break;
                }

                // After any refresh reply, paging restarts at page 1 and the footer is re-armed,
                // so pull-up works again after an earlier "no more data".
                this.fragment.pageNumber = 1;
                this.fragment.progressBar.setVisibility(View.GONE);
                this.fragment.adapter.notifyDataSetChanged();
                this.fragment.pullListView.onPullDownRefreshComplete();
                this.fragment.pullListView.onPullUpRefreshComplete();
                this.fragment.pullListView.setHasMoreData(true);
                return;
            case 2:
                SdkLog.debugTagged("spent_record", message.obj.toString());
                try {
                    this.inputStream = new ByteArrayInputStream(message.obj.toString().getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
                }

                this.response = (GiveRecordResponse) JsonUtil.parse(this.inputStream,GiveRecordResponse.class);

                if ("200".equals(this.response.code)) {
                    SdkLog.debugTagged("", this.response.message);

                    this.fragment.records = this.response.PresentDetail;

                    // Load-more appends to the existing filteredRecords and keeps only rows whose
                    // orderResult is "0", so appended rows are never expire items.
                    if (this.fragment.records != null) {
                        for (int i = 0; i < this.fragment.records.size(); i++) {
                            if ("0".equals(this.fragment.records.get(i).orderResult)) {
                                this.fragment.filteredRecords.add(this.fragment.records.get(i));
                            }
                        }
                    }

                    // The tag pass rescans the whole list, so the first appended row is compared
                    // with the last row of the previous page and gets no header if it falls in the
                    // same month.
                    for (int i = 0; i < this.fragment.filteredRecords.size(); i++) {
                        if (TextUtils.isEmpty(this.fragment.filteredRecords.get(i).orderResult)) {
                            this.fragment.filteredRecords.get(i).isExpireItem = true;
                        } else {
                            this.fragment.filteredRecords.get(i).isExpireItem = false;
                        }

                        if (this.fragment.filteredRecords.get(i).isExpireItem) {
                            if (i != 0) {
                                this.fragment.filteredRecords.get(i).tag = false;
                            } else {
                                this.fragment.filteredRecords.get(i).tag = true;
                            }
                        } else if (i != 0 && this.fragment.filteredRecords.get(i).presentTime.substring(0, 6).equals(this.fragment.filteredRecords.get(i - 1).presentTime.substring(0, 6)) && !this.fragment.filteredRecords.get(i - 1).isExpireItem) {
                            this.fragment.filteredRecords.get(i).tag = false;
                        } else {
                            this.fragment.filteredRecords.get(i).tag = true;
                        }
                    }

                    this.fragment.pullListView.onPullUpRefreshComplete();
                    this.fragment.adapter.notifyDataSetChanged();

                    if ("".equals(this.response.has_next_page)) {
                        this.fragment.pullListView.setHasMoreData(false);
                    }
                } else {
                    // A failed load-more undoes the increment from queryRecords: for example,
                    // pageNumber 3 becomes 2, so the next pull-up asks for page 3 again. The guard
                    // keeps the value at 0 or above.
                    if (this.fragment.pageNumber > 0) {
                        this.fragment.pageNumber--;
                    }
                    this.fragment.pullListView.onPullUpRefreshComplete();
                }
                return;
            case 9998:
                // No reply is parsed for these codes; only a load-more (loadMode 2) rolls back
                // pageNumber, because a refresh always sends page 1.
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
        }

        // Reached only for a message code not handled above; it clears the list and toasts the
        // message of the previously parsed reply.
        this.fragment.noDataLayout.setVisibility(View.VISIBLE);
        this.fragment.filteredRecords.clear();
        Toast.makeText(this.fragment.context, this.response.message, Toast.LENGTH_SHORT).show();
    }
}
