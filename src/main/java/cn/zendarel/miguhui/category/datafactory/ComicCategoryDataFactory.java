/*
 * Turns a paged comic-category JSON reply into list rows. The first page can get a filter bar and
 * a spacer, every page gets rows of three comics, and the last page gets a bottom item; when there
 * are no comics it gets an empty-result row instead. Filter tab clicks, on either the list's own
 * filter row or the activity's filterwidget, rewrite the content URL in the activity's intent,
 * call doRefresh and swap the error overlay for a loading overlay. showLoadingView stamps
 * loadingshowTime, which ensureShowError and onNetworkError read to hold back error overlays for
 * up to 3000 ms after loading began.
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
import cn.zendarel.miguhui.category.datamodule.ComicCategoryListItem;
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

public class ComicCategoryDataFactory extends AbstractJsonListDataFactory {
    private   List<CartoonData> mCartoonDataList;
    /**
     * Last parsed reply; replaced on every readItems call and set to null when parsing fails,
     * which makes getPageInfo return null.
     */
    private  ComicCategoryListItem mComicCategoryListItem;
    private ViewDrawableLoader mViewDrawableLoader;
    private ListView mListView; 
    /**
     * Filter bar found in the activity layout by onActivityCreate; null when the layout has none,
     * so each use checks it first.
     */
    private ContentFilterWidget mWidget;
    /**
     * Assigned only in the first-page filter branch of readItems and not cleared afterwards;
     * checkErrorIfOccured hands it out as it is.
     */
    private ErrorInfo mErrorInfo;
    /**
     * Wall-clock time in ms of the latest showLoadingView run on the UI thread; 0 until the first
     * run, which ensureShowError treats as never shown.
     */
    private long loadingshowTime;
    public ComicCategoryDataFactory(Activity activity) {
        this(activity, null);
    }

    public ComicCategoryDataFactory(Activity activity, Collection columns) {
        super(activity, columns); 
        // One loader is shared by every three-column row, so all cover images load at 80 by 100 dp
        // with the normal rounded corner radius from resources.
        mViewDrawableLoader = new ViewDrawableLoader(activity,  
        		new RoundRectDrawableListener(Utils.dip2px(activity, 80), Utils.dip2px(activity, 100),
        	            (int) mCallerActivity.getResources().getDimension(R.dimen.round_rect_corner_normal)));  
         
    }
 

    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception { 
    	// Earlier error and loading overlays are hidden as soon as a reply is read; both calls
    	// only post work to the UI thread, so the views change after this method has moved on.
    	hideErrorView();
    	hideLoadingView();
        List<AbstractListItemData> itemDataList = new ArrayList<AbstractListItemData>();
        {
        	if (reader != null) {
        		// A fresh object is made per call; a parse exception is swallowed and leaves the
        		// field null, so the method then returns an empty list rather than throwing.
        		mComicCategoryListItem = new ComicCategoryListItem();
        		try{
        			reader.readObject(mComicCategoryListItem);
        		}catch(Exception e){
        			mComicCategoryListItem=null;
        		}
        		if(mComicCategoryListItem != null){
        			// The filter row and spacer belong only to the first page; a reply without
        			// pageInfo counts as a first page.
        			if(mComicCategoryListItem.pageInfo==null || (mComicCategoryListItem.pageInfo!=null && mComicCategoryListItem.pageInfo.curPage==1)){
        				        ContentFilterListItem contentfilterpreloaditem = FilterHelper.getFilterPreloadListItemData(mCallerActivity);
                                // When ValidateFilters returns true, the empty-state ErrorInfo is
                                // prepared and the spacer is added even if a preloaded filter item
                                // exists; the filter row itself is built only when FilterHelper
                                // has no preloaded one.
                                if(FilterHelper.ValidateFilters(mComicCategoryListItem.filters))
                                {    
                                    NullContentFilterItemData  nulldata = new NullContentFilterItemData(mCallerActivity);
                                    nulldata.setStrNullDataTv("没有找到您要看的内容哦");
                                    nulldata.setNullDataTv2("去看看其他的内容吧");
                                    nulldata.setIsLineVisible(true);
                                    mErrorInfo = new ErrorInfo(nulldata);
                                    if(contentfilterpreloaditem==null){
                                    // Final so the click listener can read this row's own filter
                                    // groups when a tab is clicked.
                                    final  ContentFilterListItem contentitem = new  ContentFilterListItem(mCallerActivity);
                                    contentitem.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener(){
                                    		@Override
                                    		public void HandleTabClick(View v, ContentFilterWidget.FilterData[] FilterList) {
                                    			// Builds the new URL from the intent's current
                                    			// content URL, the chosen filters and this row's
                                    			// groups, and stores it back in the intent before
                                    			// refreshing; the separate widget, when present,
                                    			// then gets UpdateContentFilterView(false).
                                    			String strdesireurl= ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil.getContentUrl(mCallerActivity.getIntent()), FilterList, contentitem.getFilterGroupArray());
                                    		    IntentUtil.setContentUrl(mCallerActivity.getIntent(), strdesireurl);
                                                ((ListBrowserActivity)mCallerActivity).doRefresh();
                                                hideErrorView();
                                                showLoadingView();
                                                if(mWidget!=null){
                                                	mWidget.UpdateContentFilterView(false);
                                                }
                                   		    }
                                    });
                                    // The list row and the widget get the same filters so both
                                    // offer the same choices.
                                    contentitem.setData(mComicCategoryListItem.filters);
                                    if(mWidget!=null){
                                    	mWidget.setData(mComicCategoryListItem.filters);
                                    }
                                    itemDataList.add(contentitem); 
                                   }
                                    itemDataList.add( new SpaceItem(mCallerActivity, null, Utils.dip2px(mCallerActivity, 4), false));
                                }
        			}
        			CartoonData[] caArry =  mComicCategoryListItem.items;
        			if(caArry!=null){
        				// Only full rows of three are built on a middle page: with 10 comics, 10/3
        				// gives 3 rows covering indexes 0 to 8, and index 9 gets no row. On the
        				// last page, or with no pageInfo, ceil(10/3.0) gives 4 rows, and the
        				// fourth starts at index 9 with one comic.
        				int counts = caArry.length/3;
        				if(mComicCategoryListItem.pageInfo==null ||(mComicCategoryListItem.pageInfo
        						!=null && mComicCategoryListItem.pageInfo.totalPage == mComicCategoryListItem.pageInfo.curPage)){
        					counts=(int) Math.ceil(caArry.length/3.0); 
        				}
        				for(int i = 0 ;i < counts ;i++){
        					// Each row gets the whole array plus its start index i*3, e.g. 0, 3,
        					// 6, 9.
        					ComicThreeColumnItem threeColItem=new ComicThreeColumnItem(mCallerActivity,caArry,mViewDrawableLoader,i*3);
        					threeColItem.setAutoToNext(false);
        			        itemDataList.add(threeColItem);  
        			    }
        				// The bottom item follows the rows only on the last page, under the same
        				// condition that rounds the row count up.
        				if(mComicCategoryListItem.pageInfo==null ||(mComicCategoryListItem.pageInfo
        						!=null && mComicCategoryListItem.pageInfo.totalPage == mComicCategoryListItem.pageInfo.curPage)){
        					AbstractListItemData item=new MusicFloatBottomItem().getMusicFloatBottomItem(mCallerActivity);
        					itemDataList.add(item); 
        				}
        			}else{
        				   // With no comic array, the empty-result row is added only when the
        				   // reply had filters or a preloaded filter item exists; otherwise only
        				   // any first-page rows added above are returned.
        				   if(mComicCategoryListItem.filters!=null || FilterHelper.getFilterPreloadListItemData(mCallerActivity)!=null){
        					//没有内容
                           NullContentFilterItemData   nulldata = new NullContentFilterItemData(mCallerActivity);
                           nulldata.setStrNullDataTv("没有找到您要看的内容哦");
                           nulldata.setNullDataTv2("去看看其他的内容吧");
                           itemDataList.add(nulldata);
        			}
        			}
        		}
        	}
        }
        // Every returned row is tagged with the same component info; this also runs when the
        // reader was null or parsing failed.
        Utils.setListUniComponentInfo(itemDataList, getUniComponentInfo());
        return itemDataList;
    }  
    
    @Override
	public void onActivityCreate(Bundle savedInsanceState) {
	      super.onActivityCreate(savedInsanceState);
	      // 设置ListView的属性，没有滚动条，背景色等
	      mListView = (ListView) mCallerActivity.findViewById(android.R.id.list);
	      if(mListView != null) {
	            mListView.setVerticalScrollBarEnabled(false);
	            mListView.setPadding(0, 0, 0, 0);
	            mListView.setClipToPadding(false);
	            mListView.setBackgroundColor(mCallerActivity.getResources().getColor(R.color.migu_bg_new));  
	        }  
	      // The widget starts hidden. Its listener rebuilds the URL from the widget's own filter
	      // groups and swaps the error overlay for the loading one, then writes the URL to the
	      // intent before doRefresh is called.
	      mWidget=(ContentFilterWidget)mCallerActivity.findViewById(R.id.filterwidget);
	      if(mWidget!=null){  
	    		mWidget.setVisibility(View.GONE);
		    	mWidget.setIHandleTabClickListener(new ContentFilterWidget.IHandleTabClickListener(){
		    	@Override
		    	public void HandleTabClick(View v, ContentFilterWidget.FilterData[] FilterList) {
		    			String strdesireurl= ContentFilterWidget.getDefaultDesireContentUrl(IntentUtil.getContentUrl(mCallerActivity.getIntent()), FilterList, mWidget.getFilterGroupArray());
		    			hideErrorView();
		                showLoadingView();
		    		    IntentUtil.setContentUrl(mCallerActivity.getIntent(), strdesireurl);
		                ((ListBrowserActivity)mCallerActivity).doRefresh();
		       		    }
		        });
	    }
	}
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Scroll events reach the widget after the superclass has handled them; nothing is
        // forwarded when there is no widget.
        if(mWidget!=null){ 
        	mWidget.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    
    @Override
    public ErrorInfo checkErrorIfOccured() {
        // Returns the empty-filter ErrorInfo prepared in readItems, or null if that branch has
        // never run.
        return mErrorInfo;
    }
    
    /**
     * The work is posted to the UI thread, so loadingshowTime changes only when the runnable runs,
     * not when this method returns.
     */
    private void showLoadingView(){
    	 mCallerActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				loadingshowTime = System.currentTimeMillis();
				int filterheight=FilterHelper.getFilterItemHeight(mCallerActivity);
				// When FilterHelper reports 0, the widget's measured height is used if there is a
				// widget.
				if(filterheight==0 && mWidget!=null){
					filterheight=mWidget.getMeasuredHeight();
				}
			    // With a known filter height, the loading view fills the list height below the
			    // filter: a list measured at 1200 px with a 200 px filter gives a 1000 px loading
			    // view. If the difference is 0 or less, the height is left as it is. With no known
			    // height the loading view is hidden instead, though loadingshowTime is still
			    // stamped.
			    if(filterheight > 0){
					View loadingview = mCallerActivity.findViewById(R.id.loadingview);
					loadingview.setVisibility(View.VISIBLE);
					int listviewheight = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight();
	                int calcutesheight = (listviewheight - ( filterheight + 0));
	               if(calcutesheight > 0){
		                ViewGroup.LayoutParams lp=loadingview.getLayoutParams();
		                if (lp != null) {
		                	lp.height=calcutesheight;
		                	loadingview.setLayoutParams(lp);
		                }
	                }
				}else{
					View loadingview = mCallerActivity.findViewById(R.id.loadingview);
					loadingview.setVisibility(View.GONE);
				}
			}
    	 });
    }
    
 
    private void hideLoadingView(){
    	mCallerActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				View loadingview = mCallerActivity.findViewById(R.id.loadingview);
				loadingview.setVisibility(View.GONE);
			}
    	 });
    	
    }
 
    /**
     * Posted to the UI thread and follows the same height rule as showLoadingView, so when no
     * filter height can be found the error view is hidden instead of shown.
     */
    public void showErrorView(final String error){
    	mCallerActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				int filterheight=FilterHelper.getFilterItemHeight(mCallerActivity);
				if(filterheight==0 && mWidget!=null){
					filterheight=mWidget.getMeasuredHeight();
				}
				if(filterheight > 0){
			        
					View errorview = mCallerActivity.findViewById(R.id.errorloadingview);
					errorview.setVisibility(View.VISIBLE);
					// The error code is always hidden, and the message text is replaced only when
					// error is non-empty, so an empty error keeps whatever text the view already
					// had.
					errorview.findViewById(R.id.errcode).setVisibility(View.GONE);
					if(!TextUtils.isEmpty(error)){
					   ((TextView)errorview.findViewById(R.id.errmsg)).setText(error);
					}
					// Tapping the error view retries: it refreshes, hides itself and shows the
					// loading view, which also restamps loadingshowTime.
					errorview.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((ListBrowserActivity)mCallerActivity).doRefresh();
						hideErrorView();
		                showLoadingView();
					}});
					int listviewheight = ((ListBrowserActivity)mCallerActivity).getAbsListView().getMeasuredHeight();
	                int calcutesheight = (listviewheight - ( filterheight + 0));
	                if(calcutesheight > 0){
		                ViewGroup.LayoutParams lp=errorview.getLayoutParams();
		                if (lp != null) {
		                	lp.height=calcutesheight;
		                	errorview.setLayoutParams(lp);
		                }
	                }
				}else{
					View errorview = mCallerActivity.findViewById(R.id.errorloadingview);
					errorview.setVisibility(View.GONE);
				}
			}
    	 });
    }
    /**
     * Returns true only after a loading overlay has been shown at least once, and then only if
     * more than 3000 ms have passed since then or no network is available. An error within 3 s
     * while the network is up is not shown at once.
     */
    private boolean ensureShowError(){
    	long elapsed = System.currentTimeMillis()-loadingshowTime;
    	System.out.println("DURATION:"+elapsed);
    	if((loadingshowTime > 0) && ((elapsed > 3*1000) || !NetworkManager.isNetworkAvailable(mCallerActivity))){
    		return true;
    	}
    	return false;
    }
    private void hideErrorView(){
        mCallerActivity.runOnUiThread(new Runnable(){
    		@Override
    		public void run() {
    			View errorview = mCallerActivity.findViewById(R.id.errorloadingview);
    			errorview.setVisibility(View.GONE);
    		}
         });
    }
    
  @Override
    public void onNetworkError(final String url, final int errcode,
            final String errmsg, final String header) {
        super.onNetworkError(url, errcode, errmsg, header);
        // The superclass always handles the error first. The overlay swap happens only when
        // ensureShowError allows it; an error that comes too soon swaps it once 3000 ms have
        // passed since the loading view was shown, if no reply has hidden it by then.
        if(ensureShowError()){      
        	 hideLoadingView();
        	 showErrorView(errmsg);
        } else if(loadingshowTime > 0){
        	// The stamp is captured so the delayed check can tell whether a newer loading view was
        	// shown in the meantime; if loadingshowTime has changed, this stale error is dropped.
        	final long shownAt = loadingshowTime;
        	// Posting to the decor view runs the check on the UI thread. The delay is what remains
        	// of 3000 ms: 1800 ms when loading began 1200 ms ago, and 0 once that time has passed.
        	mCallerActivity.getWindow().getDecorView().postDelayed(new Runnable(){
        		@Override
        		public void run() {
        			// The error is shown only if no other loading view was shown since and the
        			// loading view is still visible, meaning no reply has hidden it yet.
        			if(loadingshowTime == shownAt && mCallerActivity.findViewById(R.id.loadingview).getVisibility() == View.VISIBLE){
        				hideLoadingView();
        				showErrorView(errmsg);
        			}
        		}
        	}, Math.max(3000 - (System.currentTimeMillis() - shownAt), 0));
        }
    }
    
    @Override
    public PageInfo getPageInfo() {
    	 // Reflects the most recent readItems call; null before any reply has been parsed or after
    	 // a parse failure.
    	 if(mComicCategoryListItem!=null){
    		 return  mComicCategoryListItem.pageInfo;
         }
    	return null;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // No bottom hint row is supplied; the last page ends with the bottom item that readItems
        // adds instead.
        return null;
    }

    @Override
    public UniComponentInfo getUniComponentInfo() {
        // A null title text would be concatenated as the word null; the id 914 and the empty third
        // argument are passed as they stand.
        String title = IntentUtil.getTitleText(mCallerActivity.getIntent());
        String name = title + "列表";
        return new UniComponentInfo(914, name, "");
    }
}
