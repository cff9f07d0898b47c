/*
 * Shows a paged, pull-to-refresh list of recharge records for one passid. BasePager's constructor
 * calls createView, which builds the list and attaches a RechargeRefreshListener and a
 * RechargeRecordAdapter. loadData and that listener call queryRecords, which signs a RecordQuery
 * of 20 rows per page for /query/queryRecord.do and posts it in the background, using the mode as
 * the message code for RechargeRecordHandler. Those classes share the package-visible fields such
 * as filteredRecords, pageNumber, loadMode and loaded.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值记录
 */
public final class RechargeRecordPager extends BasePager {

	private RecordQuery request;
	private View rootView;

	// 控件：自定义pull刷新空间，progressBar，listView
	PullToRefreshListView pullListView;
	private ListView listView;

	ProgressBar progressBar;
	RelativeLayout noDataLayout;

	// 适配器
	RechargeRecordAdapter adapter;

	// 解析出来的数据
	List<RechargeRecord> records;
	List<RechargeRecord> filteredRecords;

	// 当前页码
	int pageNumber = 1;

	String keyword;

	RechargeRecordFilter filter;

	/**
	 * Sent as the last RecordQuery argument on every query; being an initializer, it is still null
	 * while createView runs.
	 */
	private String type = "1";

    private String queryDate = "";

	// 加载模式：1 刷新 2 加载更多
    int loadMode = 1;

	// 是否已经加载过数据
	boolean loaded;

	/*
	 * handler获取请求结果，更新ui界面
	 */ 
	private Handler handler = new RechargeRecordHandler(this);

	public RechargeRecordPager(Context context,String passid) {
		super(context,passid);
	}

	/**
	 * Called from BasePager's constructor before this class's field initializers, so type,
	 * queryDate, pageNumber and handler are unset here.
	 */
	@Override
	public final View createView() {

		rootView = View.inflate(context, SsoUtils.getLayoutId(context, "pay_fragment_account_detail"), null);
		pullListView = (PullToRefreshListView) rootView.findViewById(SsoUtils.getIdResId(context, "pf_lv_account_detail"));
		progressBar = (ProgressBar) rootView.findViewById(SsoUtils.getIdResId(context, "iv_progress_bar"));
		noDataLayout = (RelativeLayout) rootView.findViewById(SsoUtils.getIdResId(context, "rl_no_data"));

		// 初始化集合
		records = new ArrayList<>();
		filteredRecords = new ArrayList<>();

		// 开启刷新，开启加载
		pullListView.setPullRefreshEnabled(true);
		pullListView.setScrollLoadEnabled(true);

		// 获取可用的refreshableView
		listView = pullListView.getRefreshableView();
		listView.setDivider(null);

		// 设置文字
		pullListView.getFooterLoadingLayout().setNoMoreDataText("无更多充值记录");

		// 设置刷新监听
		pullListView.setOnRefreshListener(new RechargeRefreshListener(this));
		// 设置适配器
		adapter = new RechargeRecordAdapter(this);
		listView.setAdapter(adapter);
		return rootView;
	}

	// 通过请求数据初始化
	@Override
	public final void loadData(String keyword) {
		// loaded is set before the first query, so even the first page hides the no-data view and
		// shows the progress bar, which AccountDetailPager does not do.
		this.keyword = keyword;
		// 标记已经加载过数据
		loaded = true;

		// 默认加载第一页
		queryRecords(keyword, 1);
	}

	/**
	 * 请求网络数据，或者加载较多 /query/queryRecord.do
	 * 
	 * 1 刷新 2 加载更多
	 */
	public final void queryRecords(String keyword, int mode) {

		if (mode == 1) {
			if (loaded) {
				// 刷新的时候进入
				noDataLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
			}

			// Mode 1 always asks for page "1" with 20 rows and passes type last.
			request = new RecordQuery(passid, 1 + "","20", keyword, null, queryDate, null,type);

			// 滚动到首部
			listView.setSelection(0);
		} else if (mode == 2) {
			// pageNumber is pre-incremented: from 1 this sends "2" and leaves pageNumber at 2.
			request = new RecordQuery(passid, ++pageNumber + "","20", keyword, null, queryDate, null,type);
		}

		String url = SsoUtils.getUrlHost(context) + "/query/queryRecord.do";
		Map<String, String> map = SsoUtils.beanToMap(request);
		// The request's fields are signed with key part 3, and the signature goes into the XML
		// sent as the "xml" form field.
		String signStr = SsoUtils.signParams(map, KeyProvider.getKeyPart3());

		SdkLog.debugTagged("spend______record", "xml=" + SsoUtils.buildRequestXml(request, signStr));
		try {
			HttpUtil.requestInBackground("xml=" + SsoUtils.buildRequestXml(request, signStr), url, mode, handler);
		} catch (NetworkException e) {
			// The failure is only logged; UI state set above is not reset here.
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
	}

}
