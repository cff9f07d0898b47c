/*
 * Parses a JSON book list page into list rows and manages loading and error overlays placed below
 * a content filter bar. readItems fills mBookInfos and builds rows in order: on the first page, a
 * filter row and spacer when the server sends valid filters; then one BookItemData per item with a
 * bottom row on the last page, or else an empty-result row. A filter tab click rewrites the
 * intent's content URL and calls doRefresh. showLoadingView stamps loadingshowTime, which
 * onNetworkError uses to decide when to swap the loading view for the error view. readItems hides
 * both overlays, and getPageInfo and getUniComponentInfo read the last parsed mBookInfos.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zendarel.book.datamodule.BookInfos;
import cn.zendarel.book.itemdata.BookItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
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
import elmero.util.UIUtil;

public class BookListDataFactory extends AbstractJsonListDataFactory {
	/**
	 * Last parsed response. It is null until the first readItems call, which is why getPageInfo
	 * and getUniComponentInfo check for null.
	 */
	private BookInfos mBookInfos;
	/**
	 * Set to an empty-content row when a first page with valid filters is parsed.
	 * checkErrorIfOccured returns it, and nothing in this class clears it.
	 */
	private ErrorInfo mErrorInfo ;
    private ViewDrawableLoader mBitmapLoader ;
    private ContentFilterWidget mWidget ;
    /**
     * Time in ms when the loading view was last shown. A value of 0 means it has not been shown,
     * and ensureShowError and onNetworkError treat that as no pending load.
     */
    private long loadingshowTime ;
    
	public BookListDataFactory(Activity activity, Collection downloads) {
		super(activity, downloads);
		// The cover size is 95 by 120 dp, halved. At density 2.0 this gives 95 by 120 px; at
		// density 3.0 it gives 142 by 180 px, because the int cast drops the fraction of 142.5.
		int imgWidth = (int) (95 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int imgHeight = (int) (120 * UIUtil.getDisplayMetric(mCallerActivity).density / 2);
        int roundRectRadius = (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal);
        mBitmapLoader = new ViewDrawableLoader(mCallerActivity, new RoundRectDrawableListener(imgWidth, imgHeight, roundRectRadius));
	}
	
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The list is styled only when the host is a ListBrowserActivity, but the widget lookup
        // below runs either way.
        if (mCallerActivity instanceof ListBrowserActivity) {
            ListView listView = ((ListBrowserActivity) mCallerActivity).getListView();
            listView.setSelector(android.R.color.transparent);
            listView.setBackgroundColor(Color.TRANSPARENT);
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            listView.setDividerHeight(0);
            listView.setClipToPadding(false);
        }
        // The floating filter widget starts hidden, and onScroll drives it later.
        mWidget = (ContentFilterWidget) mCallerActivity.findViewById(R.id.filterwidget);
        if(mWidget!=null){
        	mWidget.setVisibility(View.GONE);
        	mWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
    			
    			@Override
    			public void HandleTabClick(View v, ContentFilterWidget.FilterData[] info) {
    				// Merges the chosen filter values into the current content URL and stores the
    				// result in the intent, so that doRefresh requests the filtered URL.
    				String defUrl = ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil.getContentUrl(mCallerActivity.getIntent()), 
        					info, mWidget.getFilterGroupArray());
    				hideErrorView();
            		showLoadingView();
    				IntentUtil.setContentUrl(mCallerActivity.getIntent(), defUrl);
    				((ListBrowserActivity)mCallerActivity).doRefresh();
    			}
    		});
        }
    }
    
    /**
     * Forwards each scroll to the filter widget, if it exists, after the base class has handled
     * it.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(mWidget != null){
			mWidget.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
    
    @Override
    public ErrorInfo checkErrorIfOccured() {
        // Null until a first page with valid filters has been parsed.
        return mErrorInfo;
    }
    
	private void showLoadingView(){
		mCallerActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				loadingshowTime = System.currentTimeMillis();
		        // The overlay starts below the filter row. Its top comes from FilterHelper, falls
		        // back to the widget's measured height when that is 0, and the overlay is hidden
		        // when both are 0.
		        int top = FilterHelper.getFilterItemHeight(mCallerActivity);
		        if (top == 0)
		        	top = mWidget.getMeasuredHeight();
		        if (top > 0) {
		        	View view = mCallerActivity.findViewById(R.id.loadingview);
		        	view.setVisibility(View.VISIBLE);
		        	// The overlay fills the rest of the list: a 1600 px list under a 120 px filter
		        	// gives a 1480 px overlay. A non-positive result leaves the layout height
		        	// unchanged.
		        	int loadHieght = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight() - top - 0;
		        	if (loadHieght > 0) {
		        		ViewGroup.LayoutParams params = view.getLayoutParams();
		        		if (params != null) {
		        			params.height = loadHieght;
		        			view.setLayoutParams(params);
		        		}
		        	}
				} else {
					mCallerActivity.findViewById(R.id.loadingview).setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void hideLoadingView(){
		mCallerActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				mCallerActivity.findViewById(R.id.loadingview).setVisibility(View.GONE);
			}
		});
	}
	
	public void showErrorView(final String errmsg){
		mCallerActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				// The error overlay is placed and sized the same way as the loading overlay.
				int top = FilterHelper.getFilterItemHeight(mCallerActivity);
				if (top == 0)
		        	top = mWidget.getMeasuredHeight();
				if (top > 0) {
					View view = mCallerActivity.findViewById(R.id.errorloadingview);
					view.setVisibility(View.VISIBLE);
					// The error code line is always hidden. An empty message leaves whatever text
					// the view already shows.
					view.findViewById(R.id.errcode).setVisibility(View.GONE);
					if (!TextUtils.isEmpty(errmsg)) {
						((TextView)view.findViewById(R.id.errmsg)).setText(errmsg);
					}
			        // Tapping the error view reloads the current URL and returns to the loading
			        // state.
			        view.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							((ListBrowserActivity) mCallerActivity).doRefresh();
							hideErrorView();
							showLoadingView();
						}
					});
					int loadHieght = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight() - top - 0;
					if (loadHieght > 0) {
		        		ViewGroup.LayoutParams params = view.getLayoutParams();
		        		if (params != null) {
		        			params.height = loadHieght;
		        			view.setLayoutParams(params);
		        		}
		        	}
				} else {
					mCallerActivity.findViewById(R.id.errorloadingview).setVisibility(View.GONE);
				}
			}
		});
	}
	
	private boolean ensureShowError() {
		// True only after the loading view has been shown and either more than 3000 ms have passed
		// or the network is down. For example, shown 1200 ms ago while online gives false, so
		// onNetworkError defers.
		long duration = System.currentTimeMillis() - loadingshowTime;
		System.out.println("DURATION:" + duration);
		return loadingshowTime > 0 && 
				(duration > 3000 || !NetworkManager.isNetworkAvailable(mCallerActivity));
	}
	
	private void hideErrorView(){
		mCallerActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				mCallerActivity.findViewById(R.id.errorloadingview).setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onNetworkError(String requestUrl, int errorCode,
			String errorMsg, String errorType) {
		super.onNetworkError(requestUrl, errorCode, errorMsg, errorType);
		// An early network error while online keeps the loading view up until 3000 ms have passed
		// since it was shown, and then shows the error view, unless a reply has hidden it.
		if (ensureShowError()) {
			hideLoadingView();
			showErrorView(errorMsg);
		} else if (loadingshowTime > 0) {
			// The stamp is captured so the delayed task does nothing if the loading view was shown
			// again for a later request. Shown 1200 ms ago, the task runs after 1800 ms.
			final long shownAt = loadingshowTime;
			mCallerActivity.getWindow().getDecorView().postDelayed(new Runnable() {
				public void run() {
					if (loadingshowTime == shownAt && mCallerActivity.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE) {
						hideLoadingView();
						showErrorView(errorMsg);
					}
				}
			}, Math.max(3000 - (System.currentTimeMillis() - shownAt), 0));
		}
	}
	
	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader)
			throws UniformErrorException, IOException, Exception {
		// A reply has arrived, so both overlays are hidden. The loading view is no longer visible,
		// so a pending delayed error task in onNetworkError skips itself.
		hideErrorView();
		hideLoadingView();
		mBookInfos = new BookInfos();
		reader.readObject(mBookInfos);
		
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// The title bar takes the server's title only when it is non-empty and a title bar exists.
		if(!TextUtils.isEmpty(mBookInfos.title) && ((ListBrowserActivity)mCallerActivity).getTitleBar() != null){
			((ListBrowserActivity)mCallerActivity).getTitleBar().setTitleText(mBookInfos.title);
		}
		// Filter rows are added only on page 1, or when the response has no paging.
		if(mBookInfos.pageInfo == null || (mBookInfos.pageInfo != null && mBookInfos.pageInfo.curPage == 1)){
			// When FilterHelper already supplies a preloaded filter row, no new filter row is
			// built, and only the spacer is added.
			ContentFilterListItem defItem = FilterHelper.getFilterPreloadListItemData(mCallerActivity);
			if(FilterHelper.ValidateFilters(mBookInfos.filters)){
				NullContentFilterItemData nullcontent = new NullContentFilterItemData(mCallerActivity);
	            nullcontent.setStrNullDataTv("没有找到您要看的内容哦");
	            nullcontent.setNullDataTv2("去看看其他的内容吧");
	            nullcontent.setIsLineVisible(true);
	            // Empty-result state that checkErrorIfOccured hands to the framework.
	            mErrorInfo = new ErrorInfo(nullcontent);
	            if(defItem == null){
		            final ContentFilterListItem contentitem = new ContentFilterListItem(mCallerActivity);
		            contentitem.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener() {
		    			
		    			@Override
		    			public void HandleTabClick(View v, ContentFilterWidget.FilterData[] info) {
		    				// Same URL rewrite as the widget's handler, but this one refreshes
		    				// before switching overlays and then collapses the floating widget.
		    				String defUrl = ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil.getContentUrl(mCallerActivity.getIntent()), 
		        					info, contentitem.getFilterGroupArray());
		    				IntentUtil.setContentUrl(mCallerActivity.getIntent(), defUrl);
		    				((ListBrowserActivity)mCallerActivity).doRefresh();
		    				hideErrorView();
		    				showLoadingView();
		    				if (mWidget != null) {
		    					mWidget.UpdateContentFilterView(false);
		    				}
		    			}
		    		});
		            // The in-list row and the floating widget get the same filter data, so both
		            // show the same choices.
		            contentitem.setData(mBookInfos.filters);
		            if(mWidget != null){
		            	mWidget.setData(mBookInfos.filters);
		            }
		            items.add(contentitem);
	            }
	            // 4 dp gap between the filter area and the book rows.
	            items.add(new SpaceItem(mCallerActivity, null, Utils.dip2px(mCallerActivity, 4), false));
			}
		}
		if(mBookInfos.items != null && mBookInfos.items.length>0){
			for(Item item : mBookInfos.items){
				items.add(new BookItemData(mCallerActivity, item, mBitmapLoader));
			}
			// The bottom row is added only on the last page, for example curPage 3 of totalPage 3,
			// or when the response has no paging.
			if(mBookInfos.pageInfo == null || (mBookInfos.pageInfo != null && mBookInfos.pageInfo.totalPage == mBookInfos.pageInfo.curPage)){
				items.add(new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity));
			}
		}else if(mBookInfos.filters != null || FilterHelper.getFilterPreloadListItemData(mCallerActivity) != null){
			NullContentFilterItemData nullcontent = new NullContentFilterItemData(mCallerActivity);
            nullcontent.setStrNullDataTv("没有找到您要看的内容哦");
            nullcontent.setNullDataTv2("去看看其他的内容吧");
            items.add(nullcontent);
		}
		// Every row is tagged with this list's component info before it is returned.
		Utils.setListUniComponentInfo(items, getUniComponentInfo());
		return items;
	}

	@Override
	public PageInfo getPageInfo() {
		return mBookInfos != null ? mBookInfos.pageInfo : null;
	}

	@Override
	public ListDownToBottomHintItem createBottomHint() {
		// No bottom hint row is used; readItems adds its own bottom row on the last page instead.
		return null;
	}

	@Override
    public UniComponentInfo getUniComponentInfo() {
        UniComponentInfo componentInfo;
        if (mBookInfos != null) {
            // The label is the response title, falling back to the intent's title text, followed
            // by a list suffix. Before any parse, a fixed book-list label is used.
            String bookstoreType = mBookInfos.title;
            if (TextUtils.isEmpty(bookstoreType)) {
                bookstoreType = IntentUtil.getTitleText(mCallerActivity.getIntent());
            }
            componentInfo = new UniComponentInfo(911, bookstoreType + "列表", "");
        } else {
            componentInfo = new UniComponentInfo(911, "图书列表", "");
        }
        return componentInfo;
    }
}
