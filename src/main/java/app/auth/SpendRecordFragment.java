/*
 * Builds the spend record page and sends its paged queries. createView inflates the layout and
 * wires the pull-to-refresh list to SpendRefreshListener and SpendRecordAdapter. It must run
 * before loadData, because loadPage uses the views it finds. Each query is signed and sent in the
 * background with SpendRecordHandler, which fills recordList and adjusts pageIndex. The listener
 * and handler read and write the package-visible fields directly.
 */
package app.auth;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cmcc.migupaysdk.customview.pullrefresh.FooterLoadingLayout;
import com.cmcc.migupaysdk.customview.pullrefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SpendRecordFragment extends BasePager {
    /**
     * Raw page from the last 200 reply; its items are copied into recordList.
     */
    List<RechargeRecord> accountDetailList;
    SpendRecordAdapter adapter;
    String keyword;
    ProgressBar progressBar;
    PullToRefreshListView pullRefreshListView;
    RelativeLayout noDataLayout;
    /**
     * The list the adapter displays.
     */
    List<RechargeRecord> recordList;
    RechargeRecordFilter response;
    boolean showProgress;
    private View rootView;
    /**
     * Last page requested. loadPage increments it before each load-more, and the handler resets it
     * to 1 after a refresh reply.
     */
    int pageIndex = 1;
    private String recordType = "2";
    private String filter = "";
    private RecordQuery request;
    /**
     * 1 for refresh, 2 for load-more; the handler reads it for what 9998 and 9999.
     */
    int refreshMode = 1;
    /**
     * Created during construction, so replies are handled on the looper of the thread that builds
     * the fragment.
     */
    private Handler handler = new SpendRecordHandler(this);
    private ListView listContent;

    public SpendRecordFragment(Context context, String passid) {
        super(context, passid);
    }

    // Current time formatted for comparison with the records' createTime
    static String getCurrentDate() {
        // The pattern yields 14 digits, and the adapters compare only the first 8.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
    }

    @Override
    public final View createView() {
        this.rootView = View.inflate(this.context, SsoUtils.getLayoutId(this.context, "pay_fragment_account_detail"), null);
        this.pullRefreshListView = (PullToRefreshListView) this.rootView.findViewById(SsoUtils.getIdResId(this.context, "pf_lv_account_detail"));
        this.progressBar = (ProgressBar) this.rootView.findViewById(SsoUtils.getIdResId(this.context, "iv_progress_bar"));
        this.noDataLayout = (RelativeLayout) this.rootView.findViewById(SsoUtils.getIdResId(this.context, "rl_no_data"));
        this.accountDetailList = new ArrayList<>();
        this.recordList = new ArrayList<>();
        this.pullRefreshListView.setPullRefreshEnabled(true);
        this.pullRefreshListView.setScrollLoadEnabled(true);
        this.listContent = this.pullRefreshListView.getRefreshableView();
        this.listContent.setDivider(null);
        this.pullRefreshListView.getFooterLoadingLayout().setNoMoreDataText("无更多消费记录");
        this.pullRefreshListView.setOnRefreshListener(new SpendRefreshListener(this));
        this.adapter = new SpendRecordAdapter(this);
        this.listContent.setAdapter(this.adapter);
        return this.rootView;
    }

    @Override
    public final void loadData(String keyword) {
        // showProgress is set after the request, so it takes effect from the next mode-1 load, not
        // this one.
        loadPage(keyword, 1);
        this.keyword = keyword;
        this.showProgress = true;
    }

    public final void loadPage(String keyword, int mode) {
        // Mode 1 always asks for page 1 with 20 records and scrolls back to the top. Mode 2
        // increments pageIndex first, and any other mode resends the previous request.
        if (mode == 1) {
            if (this.showProgress) {
                this.noDataLayout.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
            }
            this.request = new RecordQuery(this.passid, "1", "20", keyword, null, this.filter, null, this.recordType);
            this.listContent.setSelection(0);
        } else if (mode == 2) {
            this.pageIndex++;
            this.request = new RecordQuery(this.passid, "" + this.pageIndex, "20", keyword, null, this.filter, null, this.recordType);
        }
        String url = SsoUtils.getUrlHost(this.context) + "/query/queryRecord.do";
        // The request bean is turned into a map and signed with a key part, and the request and
        // signature are serialised into the xml form body.
        String beanToMap = SsoUtils.signParams(SsoUtils.beanToMap(this.request), KeyProvider.getKeyPart3());
        SdkLog.debugTagged("spend______record", "xml=" + SsoUtils.buildRequestXml(this.request, beanToMap));
        try {
            HttpUtil.requestInBackground("xml=" + SsoUtils.buildRequestXml(this.request, beanToMap), url, mode, this.handler);
        } catch (NetworkException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
    }
}
