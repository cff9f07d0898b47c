/*
 * Turns a cartoon category page reply into list rows and manages the filter bar, loading overlay
 * and error overlay that sit over the list. readItems parses the JSON, puts a filter item on the
 * first page, lays the comics out three per row, and adds a music bar on the last page. Filter tab
 * clicks rewrite the intent's content URL and call doRefresh, which feeds readItems again.
 * showLoadingView records loadingshowTime, and onNetworkError compares it with the current time to
 * decide whether to show the error overlay now or after a delay.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.cartoon.datamodule.CartoonData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.category.datamodule.CartoonCategoryListItem;
import cn.zendarel.miguhui.category.datamodule.ComicThreeColumnItem;
import cn.zendarel.miguhui.common.itemdata.ContentFilterListItem;
import cn.zendarel.miguhui.common.itemdata.NullContentFilterItemData;
import cn.zendarel.miguhui.home.itemdata.SpaceItem;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.FilterHelper;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.RoundRectDrawableListener;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.ContentFilterWidget;
import cn.zendarel.music.itemdata.MusicFloatBottomItem;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.ListDownToBottomHintItem;
import elmero.uiframe.proto.ErrorInfo;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.NetworkManager;

public class CartoonCategoryDataFactory extends AbstractJsonListDataFactory{
	private CartoonCategoryListItem mCartoonCategoryListItem;
	private ViewDrawableLoader mViewDrawableLoader;
	private ListView mListView;
	private ContentFilterWidget mWidget;
	private List<CartoonData> mCartoonDataList;
	private long loadingshowTime;
	private ErrorInfo mErrorInfo;
	public CartoonCategoryDataFactory(Activity caller) {
		this(caller,null);
	}
	public CartoonCategoryDataFactory(Activity caller,Collection param) {
		super(caller, param);
		// The image loader is shared by every three-column row and draws rounded covers at 80 by
		// 100 dp, with the corner radius taken from a dimension resource.
		mViewDrawableLoader = new ViewDrawableLoader(caller,new RoundRectDrawableListener(Utils.dip2px(caller, 80),Utils.dip2px(caller, 100),(int)mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));
	}
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		// Any reply, even one that fails to parse, first clears the loading and error overlays
		// left by an earlier request.
		hideErrorView();
		hideLoadingView();
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        if (reader != null) {
        	mCartoonCategoryListItem = new CartoonCategoryListItem();
			try {
        		reader.readObject(mCartoonCategoryListItem);
			} catch(Exception e) {
				// A parse failure leaves the field null, so getPageInfo returns null and only an
				// empty list, tagged with component info, is returned.
				mCartoonCategoryListItem = null;
			}
			if (mCartoonCategoryListItem != null) {
				// The filter header is built only for the first page or when there is no paging
				// data, so later pages do not repeat it.
				if (mCartoonCategoryListItem.pageInfo == null ||
						( mCartoonCategoryListItem.pageInfo != null &&
						mCartoonCategoryListItem.pageInfo.curPage == 1)) {
					ContentFilterListItem preloadItem = FilterHelper.getFilterPreloadListItemData(mCallerActivity);//先读取之前保存的filter，也就是占位图
					
					// 有筛选器，就判断是否加入筛选器
					if (FilterHelper.ValidateFilters(mCartoonCategoryListItem.filters)) {
						NullContentFilterItemData nullFilters = new NullContentFilterItemData(mCallerActivity);
						nullFilters.setStrNullDataTv("没有找到您要看的内容哦");
						nullFilters.setNullDataTv2("去看看其他的内容吧");
						nullFilters.setIsLineVisible(true);						
						// Once set, this ErrorInfo is what checkErrorIfOccured returns on every
						// later call from this factory.
						mErrorInfo = new ErrorInfo(nullFilters);
					
						// When a saved filter placeholder exists, no new filter item is added
						// here, but the 4 dp spacer below is still added.
						if (preloadItem == null) {
							final ContentFilterListItem contentitem = new ContentFilterListItem(mCallerActivity);
							contentitem.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener(){
								@Override
								public void HandleTabClick(View view, ContentFilterWidget.FilterData[] selectedStatus) {
									// The new URL is built from the intent's current URL plus the
									// selected tabs, so each refresh starts from the previous
									// filter state.
									String url = ContentFilterWidget.getDefaultDesireContentUrl(
											IntentUtil.getContentUrl(mCallerActivity.getIntent()),
											selectedStatus,
										contentitem.getFilterGroupArray());
									IntentUtil.setContentUrl(mCallerActivity.getIntent(),url);
									((ListBrowserActivity)mCallerActivity).doRefresh();
									hideErrorView();
									showLoadingView();
									if (mWidget != null) {
										mWidget.UpdateContentFilterView(false);
									}
								}
							});
							contentitem.setData(mCartoonCategoryListItem.filters);
							if (mWidget != null) {
								// The floating widget gets the same filter groups as the in-list
								// item, so both show the same tabs.
								mWidget.setData(mCartoonCategoryListItem.filters);
							}
                			items.add(contentitem);
						} 
				
	                	items.add(new SpaceItem(mCallerActivity, null, Utils.dip2px(mCallerActivity, 4)
	                			, false));
					}
                }
				CartoonData[] data = mCartoonCategoryListItem.items;
				if (null != data) {
					// Each row holds three comics, and a partial last row is shown only on the
					// final page. For example, 10 comics on a middle page give 3 rows and the
					// tenth comic gets no row; on the last page ceil(10/3) gives 4 rows.
					int len = data.length / 3;
					if (mCartoonCategoryListItem.pageInfo == null ||
							( mCartoonCategoryListItem.pageInfo != null &&
							mCartoonCategoryListItem.pageInfo.totalPage == mCartoonCategoryListItem.pageInfo.curPage)) {
						len =   (int)Math.ceil(data.length / 3.0);
					}
					ComicThreeColumnItem item ;
					for(int i = 0; i < len;i++){
						// Every row gets the whole array plus its start index i*3, so row 3 begins
						// at data[9].
						item = new ComicThreeColumnItem(mCallerActivity, data,  mViewDrawableLoader, i * 3);
						item.setAutoToNext(false);
						items.add(item);
					}
					if (mCartoonCategoryListItem.pageInfo == null ||
							( mCartoonCategoryListItem.pageInfo != null &&
							mCartoonCategoryListItem.pageInfo.totalPage == mCartoonCategoryListItem.pageInfo.curPage)) {
						//单行音乐的item显示
	        			items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
					}
				} else if (mCartoonCategoryListItem.filters != null ||
						FilterHelper.getFilterPreloadListItemData(mCallerActivity) != null) {
					// 没有数据提示
		        	NullContentFilterItemData nullFilters = new NullContentFilterItemData(mCallerActivity);
					nullFilters.setStrNullDataTv("没有找到您要看的内容哦");
					nullFilters.setNullDataTv2("去看看其他的内容吧");                
		        	items.add(nullFilters);
				}
			}
		}
		// Tags every returned row with this list's component info.
		Utils.setListUniComponentInfo(items, getUniComponentInfo());
        return items;
	}
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		// The list may be absent from the layout, so each tweak is guarded.
		mListView=(ListView) mCallerActivity.findViewById(android.R.id.list);
		if(mListView!=null){
			mListView.setVerticalScrollBarEnabled(false);
			mListView.setPadding(0, 0, 0, 0);
			mListView.setClipToPadding(false);
			mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));
		}
		mWidget = (ContentFilterWidget) mCallerActivity .findViewById(R.id.filterwidget);
		if (mWidget != null) {
			// The floating filter widget starts hidden, and scroll events are forwarded to it from
			// onScroll.
			mWidget.setVisibility(View.GONE);
			mWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
				@Override
				public void HandleTabClick(View view, ContentFilterWidget.FilterData[] selectedStatus) {
					String url = ContentFilterWidget.getDefaultDesireContentUrl(
							IntentUtil.getContentUrl(mCallerActivity.getIntent()),
							selectedStatus,
							mWidget.getFilterGroupArray());
					// Unlike the in-list filter item, this listener shows the loading overlay
					// before it changes the URL and refreshes.
					hideErrorView();
					showLoadingView();
					IntentUtil.setContentUrl(mCallerActivity.getIntent(),url);
					((ListBrowserActivity)mCallerActivity).doRefresh();
				}
			});
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mWidget != null) {
			mWidget.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	@Override
	public ErrorInfo checkErrorIfOccured() {
		return mErrorInfo;
	}
	
	
	private void showLoadingView(){
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The time is stamped when the UI thread runs this, not when showLoadingView is
				// called; onNetworkError reads it.
				loadingshowTime =System.currentTimeMillis();
				// The saved filter height is used first, and the widget's measured height is the
				// fallback. If both are 0 the overlay stays hidden.
				int filterheight =FilterHelper.getFilterItemHeight(mCallerActivity);
				if (filterheight== 0 && mWidget != null){
					filterheight = mWidget.getMeasuredHeight();
				}
				if(filterheight > 0){
					View view =mCallerActivity.findViewById(R.id.loadingview);
					view.setVisibility(View.VISIBLE);
					int topBarHeight = 0;
					
					ListBrowserActivity listbrowserActivity = (ListBrowserActivity)mCallerActivity;
					// The overlay fills the list below the filter bar. For example, a 1200 px list
					// with a 150 px filter gives 1050 px. topBarHeight is always 0, so it
					// subtracts nothing.
					int  height = listbrowserActivity.getAbsListView().getMeasuredHeight()
							- filterheight - topBarHeight;
					
					if (height > 0)
					{
						ViewGroup.LayoutParams param = view.getLayoutParams();
						if (null != param)
						{
							param.height = height;
							view.setLayoutParams(param);
						}
					}
				} else{
					View view =mCallerActivity.findViewById(R.id.loadingview);
					view.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void hideLoadingView(){
		mCallerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View loadingview =mCallerActivity.findViewById(R.id.loadingview);
				loadingview.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 显示网络请求错误的Layout。
	 */
	public void showErrorView(final String errmsg)
	{
		mCallerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Sized the same way as the loading overlay, so that an error replaces the loading
				// view in the same area.
				int filterheight = FilterHelper.getFilterItemHeight(mCallerActivity);
				if (filterheight == 0 && mWidget != null)
				{
					filterheight = mWidget.getMeasuredHeight();
				}
				if (filterheight> 0)
				{
					// 报错页面显示
					View view =mCallerActivity.findViewById(R.id.errorloadingview);
					view.setVisibility(View.VISIBLE);
					// Only the message is shown, and an empty message leaves the layout's existing
					// text in place.
					view.findViewById(R.id.errcode).setVisibility(View.GONE);	// 数字隐藏
					if (!TextUtils.isEmpty(errmsg))
					{
						((TextView)view.findViewById(R.id.errmsg)).setText(errmsg);
					}
					// Tapping the error area retries: it refreshes, then swaps the error overlay
					// for the loading overlay.
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							((ListBrowserActivity)mCallerActivity).doRefresh();
							hideErrorView();
							showLoadingView();
						}
					});
					
					// 报错页面高度设置
					int  height = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight()
							- filterheight;
					if (height > 0)
					{
						ViewGroup.LayoutParams param = view.getLayoutParams();
						if (null != param)
						{
							param.height = height;
							view.setLayoutParams(param);
						}
					}
				}
				else
				{
					View view =mCallerActivity.findViewById(R.id.errorloadingview);
					view.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private boolean ensureShowError()
	{
		// Returns true only after loading has been shown at least once and either more than 3000
		// ms have passed or the network is down.
		long now = System.currentTimeMillis();
		long during = now - loadingshowTime;
		System.out.println("DURATION:"+during);
		return (loadingshowTime>0 && (during > 3000 || !(NetworkManager.isNetworkAvailable(mCallerActivity))));
	}
	
	private void hideErrorView()
	{
		mCallerActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				View errorloadingview =mCallerActivity.findViewById(R.id.errorloadingview);
				errorloadingview.setVisibility(View.GONE);
			}
		});
	}
	
    /**
     * 服务端数据返回错误、网络连接失败和网络IO异常
     *
     * @param action
     *            任务标识
     * @param errorType
     *            错误类型
     * @param errorCode
     *            错误码
     * @param errorMsg
     *            错误信息
     */
    @Override
    public void onNetworkError(String action, int errorType, String errorCode, String errorMsg) {
        super.onNetworkError(action, errorType, errorCode, errorMsg);
        // Errors that arrive too soon keep the loading view up until 3000 ms have passed since it
        // was shown, and then replace it if no reply has hidden it by then.
        if (ensureShowError())
		{
        	hideLoadingView();
        	// errorCode, not errorMsg, is passed as the text shown in the error overlay.
        	showErrorView(errorCode);
		}
        else if (loadingshowTime > 0)
		{
        	final long shownAt = loadingshowTime;
        	mCallerActivity.getWindow().getDecorView().postDelayed(new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			// A newer showLoadingView call changes loadingshowTime, and a reply hides the
        			// overlay, so either one cancels this stale error.
        			if (loadingshowTime == shownAt && mCallerActivity.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE)
        			{
        				hideLoadingView();
        				showErrorView(errorCode);
        			}
        		}
        	}, Math.max(3000 - (System.currentTimeMillis() - shownAt), 0));
		}
        
    }

	@Override
	public PageInfo getPageInfo() {
		// Stays null until a reply parses, so callers see no paging before the first load.
		return  mCartoonCategoryListItem != null ? mCartoonCategoryListItem.pageInfo : null;
	}	
	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// 看看到底了
		return  null;
	}
	@Override
	public UniComponentInfo getUniComponentInfo() {
		// The component title is the intent's title text with the suffix "列表".
		return new UniComponentInfo(914, IntentUtil.getTitleText(mCallerActivity.getIntent()) + "列表", "");
	}
	

}
