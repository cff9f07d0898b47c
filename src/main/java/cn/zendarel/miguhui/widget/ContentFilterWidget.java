/*
 * Shows a filter panel with one row of selectable tabs for each filter group that has items, plus
 * a one-line collapsed bar that sums up the chosen items and expands the panel when tapped.
 * setData stores the groups and builds the rows. A tab tap clears its group, marks the tapped item
 * through its isdefault flag, restyles the rows and reports every selected key/value pair to the
 * registered listener. A host list forwards onScroll so the panel can hide, collapse or expand by
 * the header row's position, and the static getDefaultDesireContentUrl rewrites a URL's query with
 * chosen values.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.FilterGroup;
import cn.zendarel.miguhui.common.datamodule.FilterItem;
import cn.zendarel.miguhui.common.itemdata.ContentFilterListItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

import elmero.uiframe.widget.RecycledImageView;

/**
 * Selection state lives only in the isdefault flags of the FilterItem objects inside filters, so
 * the tab views, the summary text and getSelectTabFilter all read the same objects.
 */
public class ContentFilterWidget extends RelativeLayout {
	
	/**
	 * 状态：收起和展开
	 *
	 */	
	public enum WidgetState {
		collapse,
		expand
	}

	
	/**
	 * Last state passed to setWidgetState; the constructor leaves it expanded.
	 */
	private WidgetState mState = WidgetState.expand;

	private IHandleTabClickListener mTabClickListener;

	/**
	 * Holds one row per group with items, in filters order; visible only in the expand state.
	 */
	private LinearLayout mLinearLayoutDataContainer;

	/**
	 * Collapsed summary bar, shown only in the collapse state and only when the summary text is
	 * non-empty.
	 */
	private RelativeLayout mRelativelayoutSelect;

	private HorizontalScrollView mScrollFilterTextContainer;

	private TextView mTextViewFilter;

	
	/**
	 * Indexed like filters; slots for null or empty groups stay null, so readers must skip nulls.
	 */
	private RelativeLayout[] mCategoryContainer; 
	
	private FilterGroup[] filters;
	
	
	public ContentFilterWidget(Context context) {
        this(context, null);
    }
    
    public ContentFilterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setBackgroundColor(Color.WHITE);
        
        //数据视图
        mLinearLayoutDataContainer = new LinearLayout(getContext());
        mLinearLayoutDataContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayoutDataContainer);
        
        //选中的分类视图
        mRelativelayoutSelect = new RelativeLayout(getContext());
        FrameLayout.LayoutParams selectLp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, getSingleLineHeight());
        mRelativelayoutSelect.setLayoutParams(selectLp);
        addView(mRelativelayoutSelect);
        mRelativelayoutSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setWidgetState(WidgetState.expand);
            }
        });
        
        //选中的分类文本容器
        RelativeLayout.LayoutParams scrollViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        scrollViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Keeps long summary text left of the arrow so it scrolls instead of overlapping it;
        // ID_IMAGE_DOWN already holds 10 here because instance field initializers run after super
        // returns and before the rest of the constructor body.
        scrollViewLp.addRule(RelativeLayout.LEFT_OF, ID_IMAGE_DOWN);
        float actionBarLeftPading = getContext().getResources()
				.getDimension(R.dimen.home_padding);
        scrollViewLp.leftMargin = (int) actionBarLeftPading;
        mScrollFilterTextContainer = new HorizontalScrollView(getContext());
        mScrollFilterTextContainer.setLayoutParams(scrollViewLp);
        mScrollFilterTextContainer.setHorizontalScrollBarEnabled(false);
        // Stretches the clickable frame to the full bar width, so a tap on empty space beside
        // short text still lands on it.
        mScrollFilterTextContainer.setFillViewport(true);
        mRelativelayoutSelect.addView(mScrollFilterTextContainer);
        
        FrameLayout horizontalscrollLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams horizontalscrollLayoutlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        horizontalscrollLayout.setLayoutParams(horizontalscrollLayoutlp);
        // Taps on the text area expand the panel just like taps on the bar.
        horizontalscrollLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setWidgetState(WidgetState.expand);
            }
        });
        mScrollFilterTextContainer.addView(horizontalscrollLayout);
        
        //选中的分类文本
        mTextViewFilter = new TextView(getContext());
        mTextViewFilter.setTextSize(15.0f);
        ViewGroup.LayoutParams textViewLp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTextViewFilter.setLayoutParams(textViewLp);
        mTextViewFilter.setTextColor(Color.parseColor("#fa4b8e"));
        horizontalscrollLayout.addView(mTextViewFilter);

        //向下的箭头
        RelativeLayout.LayoutParams imageDownLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageDownLp.addRule(RelativeLayout.CENTER_VERTICAL);
        imageDownLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        float sRightMargin = getContext().getResources()
				.getDimension(R.dimen.home_padding);
        imageDownLp.rightMargin= (int)sRightMargin;
        RecycledImageView imageDown = new RecycledImageView(getContext());
        imageDown.setImageResource(R.drawable.arrow_down1);
        imageDown.setId(ID_IMAGE_DOWN);
        imageDown.setLayoutParams(imageDownLp);
        mRelativelayoutSelect.addView(imageDown);
        
        RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        dividerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        dividerView.setLayoutParams(dividerLp);
        mRelativelayoutSelect.addView(dividerView);
        
        // Starts expanded: rows shown, summary bar hidden.
        setWidgetState(WidgetState.expand);
    }

	/**
	 * 40dp in pixels; this is the height of the bar and of each row, and the threshold that
	 * onScroll uses.
	 */
	public int getSingleLineHeight(){
		return Utils.dip2px(getContext(), 40.0f);
	}
	public static String getDefaultDesireContentUrl(String weiXun_parseContenturl, FilterData[] datas, FilterGroup[] filters){
		if(weiXun_parseContenturl == null || datas == null){
			return weiXun_parseContenturl;
		}
		Uri uri = Uri.parse(weiXun_parseContenturl);
		Set<String> keySet = uri.getQueryParameterNames();
		HashMap<String, String> ret = new HashMap<String, String>();
		if(keySet != null){
			Iterator<String> iterator = keySet.iterator();
			String key = null;
			while (iterator != null && iterator.hasNext()) {
				key = iterator.next();
				boolean isFitter = false;
				if (filters != null && filters.length > 0) {
					for (FilterGroup group : filters) {
						if (group != null && !TextUtils.isEmpty(key)
								&& key.equalsIgnoreCase(group.filterkey)) {
							isFitter = true;
							break;
						}
					}
				}
				if (!isFitter) {
					ret.put(key, Utils.getQueryParameter(uri, key));
				}
			}
		}
		if(datas != null){
			for(FilterData data : datas){
				if(data != null && !TextUtils.isEmpty(data.filtertype) && !TextUtils.isEmpty(data.filtervalue)){
					ret.put(data.filtertype, data.filtervalue);
				}
			}
		}
		String scheme = uri.getScheme();
		String authority = uri.getHost();
		int port = uri.getPort();
		String path = uri.getPath();
		String url = null;
		// getPort returns -1 when the URL names no port, so a port is written only when it was
		// explicit; the input's query and fragment are not copied, only the map below.
		if(port > 0){
			url = scheme + "://" + authority + ":" + port + path;
		}else{
			url = scheme + "://" + authority + path;
		}
		
		
		// Pairs follow HashMap iteration order, which is not defined, so apart from requestid the
		// parameter order can change.
		ArrayList<BasicNameValuePair> defaultNameValuePairs = new ArrayList<BasicNameValuePair>();
		
		Set<Map.Entry<String, String>> set = ret.entrySet();
		if(set != null){
			BasicNameValuePair pair = null;
			BasicNameValuePair needToMoveRequestId = null;
			Iterator<Map.Entry<String, String>> iter = set.iterator();
			while(iter != null && iter.hasNext()){
				Map.Entry<String, String> next = iter.next();
				pair = new BasicNameValuePair(next.getKey(), next.getValue());
				defaultNameValuePairs.add(pair);
				if("requestid".equalsIgnoreCase(next.getKey())){
					needToMoveRequestId = pair;
				}
			}
			if(needToMoveRequestId != null){
				defaultNameValuePairs.remove(needToMoveRequestId);
				defaultNameValuePairs.add(0, needToMoveRequestId);
			}
			url = UriBuilder.buildUri(url, defaultNameValuePairs).toString();
		}
		return url;
	}
	
	/**
	 * Only the two member views change visibility; the widget's own visibility is left to
	 * onScroll.
	 */
	public void setWidgetState(WidgetState state){
		mState = state;

		if (mState == WidgetState.collapse) {
			mLinearLayoutDataContainer.setVisibility(View.GONE);
			// 如果筛选条件没有可用数据就不显示筛选收起视图
			if (!TextUtils.isEmpty(mTextViewFilter.getText())) {
				mRelativelayoutSelect.setVisibility(View.VISIBLE);
			}else{
				mRelativelayoutSelect.setVisibility(View.GONE);
			}
		}
		if (mState == WidgetState.expand) {
			mRelativelayoutSelect.setVisibility(View.GONE);
			mLinearLayoutDataContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Counts only groups that are non-null and have at least one item, so null or empty groups
	 * don't count toward the single-group case in onScroll.
	 */
	public int getFilterGroupCount() {
		int count = 0;
		if (filters == null || filters.length == 0) {
			return count;
		}
		for (int i = 0; i < filters.length; i++) {
			FilterGroup group = filters[i];
			if (group == null || group.fitems == null
					|| group.fitems.length == 0) {
				continue;
			}
			count++;
		}
		return count;
	}

	public FilterGroup[] getFilterGroupArray() {
		return filters;
	}

	/**
	 * Measured pixel height of each list item, indexed by adapter position, as recorded in
	 * onScroll.
	 */
	private ArrayList<Integer> mItemController = new ArrayList<Integer>();

	/**
	 * Last header offset computed in onScroll; -1 means none has been seen yet.
	 */
	private int mLastScrollPosition = -1;
	/**
	 * Sums the recorded heights of positions 0 to position-1, skipping indices past the end of the
	 * list; position 0 gives 0.
	 */
	private int getHeightBeforePosition(int position) {
		int heightBefore = 0;
		for (int i = 0; i < position; i++) {
			heightBefore = (i < mItemController.size())?mItemController.get(i) + heightBefore:heightBefore;
		}
		return heightBefore; 
	}

	/**
	 * Inserts, shifting later entries, and only when position is at most the current size, so a
	 * position beyond the end is dropped rather than leaving a gap.
	 */
	private void AddItemHeight(int position, int height) {
		if (position <= mItemController.size()) {
			mItemController.add(position, height);
		}
	}

	private void ClearItemHeight() {
		mItemController.clear();
	}
	/**
	 * Called from the host list's scroll callback. It does nothing unless the adapter's first item
	 * is the filter header, and then sets the widget's visibility and state from how far the list
	 * has scrolled.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view == null || view.getChildCount() == 0) {
			return;
		}
		boolean isContentFilterTabGenerated = false;
		ListAdapter adapter = view.getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			// 如果有筛选数据，就是第一条数据就是筛选条件数据
			if (adapter.getItem(0) instanceof ContentFilterListItem) {
				isContentFilterTabGenerated = true;
			}
		}
		if (!isContentFilterTabGenerated) {
			return;// view 没有筛选数据
		}

		// Records the height of each visible child; child index is the position minus
		// firstVisibleItem.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			AddItemHeight(i,view.getChildAt(i-firstVisibleItem).getMeasuredHeight());
		}
		
		// 条目头部可视部分距离
		int disctanceBetweenHeaderAndScreenTop = getHeightBeforePosition(firstVisibleItem)+ view.getChildAt(0).getTop();
		// Skips repeated callbacks with an unchanged offset so the visibility isn't reset on every
		// frame.
		if(mLastScrollPosition == disctanceBetweenHeaderAndScreenTop){
			return;
		}else{
			mLastScrollPosition = disctanceBetweenHeaderAndScreenTop;
		}
		// With exactly one group that has items, the widget always ends up visible and expanded,
		// whatever the scroll.
		if (getFilterGroupCount() == 1) {
			setVisibility(View.GONE);
			setWidgetState(WidgetState.expand);
			setVisibility(View.VISIBLE);
			return;
		}
		
		// The widget is hidden while the header row still shows more than one bar height. Example:
		// header 300px, bar 120px at 3x density; top -100 gives 100 < 180, so hidden; top -200
		// gives 200 >= 180, so the collapsed bar shows.
		if (firstVisibleItem == 0
				&& (Math.abs(view.getChildAt(0).getTop()) < (view.getChildAt(0)
						.getMeasuredHeight() - getSingleLineHeight()))) {
			setVisibility(View.VISIBLE);
			setWidgetState(WidgetState.collapse);
			setVisibility(View.GONE);
		} else {
			setVisibility(View.GONE);
			setWidgetState(WidgetState.collapse);
			setVisibility(View.VISIBLE);
		}
	}

    public WidgetState getWidgetState(){
    	return mState;
    }
    
    public void setIHandleTabClickListener(IHandleTabClickListener tabClickListener)
    {
    	mTabClickListener = tabClickListener;
    }
    
    /**
     * 设置数据以及创建所有的视图
     * @param fs
     */
    public void setData(FilterGroup[] fs){
    	// A null array is ignored, keeping the previous data and views; otherwise every row is
    	// rebuilt.
    	if(fs != null){
    		filters = fs;
    		UpdateContentFilterView(true);
    	}
    }

    /**
     * Set on each row's scroll view so the refresh path in UpdateContentFilterView can find it
     * again with findViewById.
     */
    private int ID_SCROLLVIEW = 2;
    private int ID_IMAGE_DOWN = 10;
    
	/**
	 * One selected filter as a query key (the group's filterkey) and value (the item's itemvalue).
	 */
	public class FilterData{
    	public String filtertype;
    	public String filtervalue;
    }
    
    /**
     * 收缩后更新顶部筛选的地方显示的名字
     */
	private void updateSelectTabString() {
		// Joins the names of all default items across groups with "-", then draws each dash as a
		// dot image. Example: "Hot" and "New" give "Hot-New-" with spans [4, 8]; the trailing dash
		// and its entry are removed, and index 3 gets the image.
		SpannableStringBuilder uSB = new SpannableStringBuilder();
		StringBuffer text = new StringBuffer();
		ArrayList<Integer> spans = new ArrayList<Integer>();
		if (filters != null && filters.length > 0) {
			for (FilterGroup category : filters) {
				if (category.fitems == null || category.fitems.length <= 0) {
					continue;
				}
				FilterItem fitem;
				for (int i = 0, length = category.fitems.length; i < length; ++i) {
					fitem = category.fitems[i];
					if (fitem.isdefault == 1
							&& !TextUtils.isEmpty(fitem.itemname)) {
						text.append(fitem.itemname).append("-");
						// Stores the index just past each dash, so spans.get(i) - 1 is the dash
						// itself.
						spans.add(text.length());
					}
				}
			}
			if (text.length() > 0) {
				text.replace(text.length() - 1, text.length(), "");
			}
			if (spans.size() > 0) {
				spans.remove(spans.size() - 1);
			}
		}
		uSB.append(text);
		for (int i = 0; i < spans.size(); i++) {
			if (spans.get(i) > 0) {
				uSB.setSpan(new CenterImageSpan(getContext(),
						R.drawable.img_filter_dot), spans.get(i) - 1,
						spans.get(i), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		mTextViewFilter.setText(uSB);
		// New text always starts scrolled to the left and is measured at its own width again.
		mScrollFilterTextContainer.scrollTo(0, 0);
		ViewGroup.LayoutParams textViewLp = mTextViewFilter.getLayoutParams();
		if (textViewLp != null) {
			textViewLp.width = LayoutParams.WRAP_CONTENT;
			mTextViewFilter.setLayoutParams(textViewLp);
		}
	}
    
    /**
     * One entry per default item with a non-empty itemvalue, in group and item order; a group with
     * several default items yields several entries under the same key.
     */
    private FilterData[] getSelectTabFilter(){
    	ArrayList<FilterData> selectedTabContent = new ArrayList<FilterData>();
    	if(filters != null && filters.length > 0){
    		int len = filters.length;
        	for(int i=0;i<len;i++){
        		FilterGroup category = filters[i];
        		if(category.fitems == null || category.fitems.length <= 0){
        			continue;
        		}
        		for(FilterItem fItem : category.fitems){
        			if(fItem.isdefault == 1 && !TextUtils.isEmpty(fItem.itemvalue)){
        				FilterData filterData = new FilterData();
        				filterData.filtertype = category.filterkey;
        				filterData.filtervalue = fItem.itemvalue;
        				selectedTabContent.add(filterData);
        			}
        		}
        	}
    	}

    	return selectedTabContent.toArray(new FilterData[selectedTabContent.size()]);
    }
    
    public void UpdateContentFilterView(final boolean forceCreate) {
		// Nothing happens when there are no groups. The work is posted through runOnUiThread, so
		// the context must be an Activity, and the views change on the UI thread, possibly after
		// this method returns.
		if (filters == null || filters.length == 0) {
			return;
		}
		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSelectTabString();
				// A full rebuild runs when forced, or when no rows or no child views exist yet;
				// otherwise the existing tab views are only restyled.
				if (forceCreate
						|| mCategoryContainer == null
						|| mCategoryContainer.length == 0 || getChildCount() == 0) {
					FilterItem fitem;
					mLinearLayoutDataContainer.removeAllViews();
					// Sized to filters.length so that row indices match group indices.
					mCategoryContainer = new RelativeLayout[filters.length];
					for (int i = 0; i < filters.length; i++) {
						FilterGroup category = filters[i];
						if (category == null || category.fitems == null
								|| category.fitems.length == 0) {
							continue;
						}
						mCategoryContainer[i] = new RelativeLayout(getContext());
						mCategoryContainer[i]
								.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										getSingleLineHeight()));

						RelativeLayout.LayoutParams scrollViewLp = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						scrollViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
						scrollViewLp
								.setMargins(
										Utils.dip2px(getContext(), 8.0f),
										0,
										0,
										0);

						HorizontalScrollView innerScrollView = new HorizontalScrollView(
								getContext());
						innerScrollView.setHorizontalScrollBarEnabled(false);
						innerScrollView.setId(ID_SCROLLVIEW);
						innerScrollView.setLayoutParams(scrollViewLp);
						mCategoryContainer[i].addView(innerScrollView);

						LinearLayout contentContainer = new LinearLayout(
								getContext());
						contentContainer.setGravity(Gravity.CENTER_VERTICAL);
						contentContainer
								.setLayoutParams(new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.WRAP_CONTENT,
										FrameLayout.LayoutParams.WRAP_CONTENT));
						innerScrollView.addView(contentContainer);

						// Before tabs are created, a value in the activity's content URL for this
						// group's key may move the default to the matching item.
						updateFilterGroupDefaultValueIfNeed(category);
						for (int idx = 0; idx < category.fitems.length; idx++) {
							fitem = category.fitems[idx];
							TextView filterTab = new TextView(getContext());
							filterTab.setPadding(
									Utils.dip2px(getContext(), 11.0f),
									0,
									Utils.dip2px(getContext(), 11.0f),
									0);
							// The tag links the view to its FilterItem; the restyle path reads
							// isdefault through it.
							filterTab.setTag(fitem);
							filterTab.setText(fitem.itemname);
							filterTab.setGravity(Gravity.CENTER);
							filterTab.setTextSize(15.0f);
							filterTab
									.setOnClickListener(new FilterTabClickListener(
											fitem, category));
							filterTab
									.setLayoutParams(new LinearLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											Utils.dip2px(getContext(),
													26.0f)));
							if (fitem.isdefault == 1) {
								filterTab
										.setBackgroundResource(R.drawable.filter_tab_select);
								filterTab.setTextColor(Color
										.parseColor("#fa4b8e"));
							} else {
								filterTab.setBackgroundResource(0);
								filterTab.setTextColor(Color
										.parseColor("#666666"));
							}
							contentContainer.addView(filterTab);
						}

						RelativeLayout.LayoutParams dividerLp = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, 1);
						dividerLp
								.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						View dividerView = new View(getContext());
						dividerView.setBackgroundColor(Color
								.parseColor("#f5f5f5"));
						dividerView.setLayoutParams(dividerLp);
						mCategoryContainer[i].addView(dividerView);

						mLinearLayoutDataContainer
								.addView(mCategoryContainer[i]);
					}
				} else {
					// Restyle path: walks each row's scroll view, its first child and each tab,
					// and sets selected or plain style from the tagged item's isdefault flag
					// without creating views.
					for (int i = 0; i < mCategoryContainer.length; i++) {
						RelativeLayout categoryRootView = mCategoryContainer[i];
						if (categoryRootView == null) {
							continue;
						}
						View scrollView = categoryRootView
								.findViewById(ID_SCROLLVIEW);
						if (scrollView == null
								|| !(scrollView instanceof HorizontalScrollView)) {
							continue;
						}
						View innerView = ((HorizontalScrollView) scrollView)
								.getChildAt(0);
						if ((innerView == null)
								|| !(innerView instanceof ViewGroup)) {
							continue;
						}
						ViewGroup contentContainer = (ViewGroup) innerView;
						for (int j = 0; j < contentContainer.getChildCount(); j++) {
							View container = contentContainer.getChildAt(j);
							if (container == null
									|| container.getTag() == null
									|| !(container.getTag() instanceof FilterItem)) {
								continue;
							}
							FilterItem selFilterItem = (FilterItem) container
									.getTag();
							if (selFilterItem.isdefault == 1) {
								container
										.setBackgroundResource(R.drawable.filter_tab_select);
								((TextView) container)
										.setTextColor(Color
												.parseColor("#fa4b8e"));
							} else {
								container.setBackgroundResource(0);
								((TextView) container)
										.setTextColor(Color
												.parseColor("#666666"));
							}
						}
					}
				}

			}// run
		});// runOnUiThread
	}
    
    /**
     * Handles a tab tap: it changes only the tapped group's flags, restyles without rebuilding,
     * then reports the full selection.
     */
    class FilterTabClickListener implements OnClickListener{
    	private FilterItem mTab;
    	private FilterGroup mOwnerCategory;
    	public FilterTabClickListener(FilterItem tab, FilterGroup owner){
    		mTab = tab;
    		mOwnerCategory = owner;
    	}
		@Override
		public void onClick(View v) {
			if(mOwnerCategory != null){
				// Clears every item in the group, so at most the tapped item is left selected in
				// it.
				resetFilterCategorySelectState(mOwnerCategory);
			}
			if(mTab != null){
				mTab.isdefault = 1;
				
				v.setTag(mTab);
				
				mScrollFilterTextContainer.scrollTo(0, 0);
				UpdateContentFilterView(false);
			}
			
			// The listener is called even when the tab item is null and receives the selection
			// from all groups, not only the tapped one.
			if(mTabClickListener != null){
				mTabClickListener.HandleTabClick(v, getSelectTabFilter());
			}
		}
    }
    
    public interface IHandleTabClickListener{
    	void HandleTabClick(View v, FilterData[] defaultSelectTabData);
    }

    /**
     * Image span drawn vertically centred in the line, used for the dots between names in the
     * summary.
     */
    public class CenterImageSpan extends ImageSpan {

        public CenterImageSpan(Context context, final int resourceId) {
          super(context, resourceId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
          // getDrawable must return a drawable with bounds set; its right edge is used as the
          // span's width.
          Drawable d = getDrawable();
          Rect rect = d.getBounds();

          if (fm != null) {
        	  Paint.FontMetricsInt fmInt = paint.getFontMetricsInt();
              int fontHeight = fmInt.bottom - fmInt.top;
              int drHeight = rect.bottom - rect.top;
              
              // Centres the line's ascent/descent on the drawable's middle, with half the font
              // height in all. Example: drawable 20px, font 40px: top 0, bottom 20, so ascent -20
              // and descent 0.
              int top = drHeight / 2 - fontHeight / 4;
              int bottom = drHeight / 2 + fontHeight / 4;
              fm.ascent = -bottom;
              fm.top = -bottom;
              fm.bottom = top;
              fm.descent = top;
          }

          return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
          Drawable b = getDrawable();
          canvas.save();
          int transY = 0;
          // Offsets the drawable so it sits centred between the line's top and bottom. Example:
          // top 0, bottom 60, drawable bottom 20 gives a translation of 20.
          transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

          canvas.translate(x, transY);
          b.draw(canvas);
          canvas.restore();
        }
      }

    /**
     * 重置所有tab的默认情况
     * @param category
     */
    private void resetFilterCategorySelectState(FilterGroup category){
    	// Sets isdefault to 0 on every item of the group; the items must be non-null.
    	if(category==null || category.fitems==null || category.fitems.length==0){
    		return;
    	}
    	for(int i=0;i<category.fitems.length;i++){
    		category.fitems[i].isdefault = 0;
    	}
    }
	
	/**
	 * Reads the hosting activity's content URL, parses its query into a map, and looks up this
	 * group's filterkey (exact case) to preselect a matching item; with no URL, nothing changes.
	 */
	private void updateFilterGroupDefaultValueIfNeed(FilterGroup category) {
		
		if (category == null || category.fitems == null
				|| category.fitems.length == 0) {
			return;
		}
		String contentUrl = IntentUtil.getContentUrl(((Activity) getContext())
				.getIntent());
		HashMap<String,String> parseContentUrl = null;
		if(!TextUtils.isEmpty(IntentUtil.getContentUrl(((Activity) getContext()).getIntent()))){
			parseContentUrl = parseContentUrl(contentUrl);
		}
		if(parseContentUrl == null){
			return;
		}
		updateFilterGroupDefaultValueIfNeed(category, parseContentUrl.get(category.filterkey));
	}

	/**
	 * 比较设置category的itemvalue为value的为默认选中
	 * @param category
	 * @param value
	 */
	private void updateFilterGroupDefaultValueIfNeed(FilterGroup category, String value){
		// Changes the selection only when value matches some item's itemvalue ignoring case, so an
		// unknown value leaves the current default in place rather than clearing the group.
		if (category == null || category.fitems == null
				|| category.fitems.length == 0) {
			return;
		}
		
		if(TextUtils.isEmpty(value)){
			return;
		}
		
		boolean cando = false;
		if(!TextUtils.isEmpty(value) && IsContainFilterValue(category, value)){ //打开的字段中有筛选条件的参数值
			cando = true;
		}
		if(!cando){
			return;
		}
		
		//之前的为没有选中状态
		resetFilterCategorySelectState(category);
		// Every item whose value matches ignoring case is marked, so duplicate values give more
		// than one selected item.
		FilterItem[] fitems = category.fitems;
		for(FilterItem fitem : fitems){
			if(fitem == null){
				continue;
			}
			if(value.equalsIgnoreCase(fitem.itemvalue)){
				fitem.isdefault = 1;
			}
		}
	}

	/**
	 * True when any item's itemvalue equals the given value ignoring case; false for a null or
	 * empty group or an empty value.
	 */
	private boolean IsContainFilterValue(FilterGroup category, String parseContentUrl) {
		if (category == null || category.fitems == null
				|| category.fitems.length == 0||TextUtils.isEmpty(parseContentUrl)) {
			return false;
		}
		for (FilterItem fitem : category.fitems) {
			if (parseContentUrl.equalsIgnoreCase(fitem.itemvalue)) {
				return true;
			}
		}
		return false;
	}
    
	/**
	 * Maps each query parameter name to the value from Utils.getQueryParameter; a URL with no
	 * query gives an empty map.
	 */
	private HashMap<String,String> parseContentUrl(String contentUrl) {
		Uri uri = Uri.parse(contentUrl);
		Set<String> keySet = uri.getQueryParameterNames();
		HashMap<String, String> ret = new HashMap<String, String>();
		if(keySet == null){
			return ret;
		}
		Iterator<String> iterator = keySet.iterator();
		String key = null;
		while(iterator != null && iterator.hasNext()){
			key = iterator.next();
			ret.put(key, Utils.getQueryParameter(uri, key));
		}
		return ret;
	}
}
