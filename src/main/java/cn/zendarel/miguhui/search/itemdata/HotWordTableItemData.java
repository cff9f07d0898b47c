/*
 * Shows hot search words as swipeable grid pages with a dot indicator. The HotItem constructor
 * wraps each item as TextHotWordItemData, splits the items into pages of about twelve slots, and
 * builds an adapter for at most the first three pages. getView inflates the layout, creates one
 * grid view per adapter, and attaches the inner PagerAdapter. That adapter fills each grid with
 * its page's adapter when the pager creates the page.
 */
package cn.zendarel.miguhui.search.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.search.datamodule.HotItem;
import cn.zendarel.miguhui.widget.FixHeightGridView;

import java.util.ArrayList;
import java.util.List;

import elmero.music.widget.CirclePageIndicator;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;

/**
 * 
 *类描述：热词展示
 */
public class HotWordTableItemData extends AbstractListItemData implements View.OnClickListener{
    private Activity mCallerActivity;
    private List<AbstractListItemData> mItemDatas;
    private int mHeightUnit;
    private int mWidthUnit;
    /**
     * Set only in getView, so onClick needs getView to have run first.
     */
    FixHeightGridView gridview;
    ViewPager search_hotword_pager;
    CirclePageIndicator search_hotword_indicator;
    List<View> viewList;
    private List<List<AbstractListItemData>> listMaps;
    private List<AbstractListItemBaseAdapter> listItemBaseAdapters;
    AbstractListItemBaseAdapter adapter;

    
    /**
     * Builds no pages or adapters, so a view made from this constructor shows an empty pager with
     * hidden dots.
     */
    public HotWordTableItemData(Activity callerActivity,
            List<AbstractListItemData> items, int heightUnit, int widthUnit
    		 ) {
        this.mCallerActivity = callerActivity;
        this.mItemDatas = items;
        this.mHeightUnit = heightUnit;
        this.mWidthUnit = widthUnit;
        viewList=new ArrayList<View> ();
        listMaps=new ArrayList<List<AbstractListItemData>>();
        listItemBaseAdapters=new ArrayList<AbstractListItemBaseAdapter>();
    }
    
    public HotWordTableItemData(Activity callerActivity,HotItem[] items,int heightUnit, int widthUnit
    		) {
        this.mCallerActivity = callerActivity;
        mItemDatas=new ArrayList<AbstractListItemData>();
        this.mHeightUnit = heightUnit;
        this.mWidthUnit = widthUnit;
        viewList=new ArrayList<View> ();
        listMaps=new ArrayList<List<AbstractListItemData>>();
        listItemBaseAdapters=new ArrayList<AbstractListItemBaseAdapter>();
        setHotItemPage(items);
	    // Pages after the third get no adapter and are never shown.
	    for (int i = 0; i < listMaps.size(); i++) {
	    	if (i < 3) {
	    		listItemBaseAdapters.add(new AbstractListItemBaseAdapter(listMaps.get(i)));
			}
	    }
    }
    
	/**
	 * A normal item costs one slot and an important item two, and a page closes as soon as its
	 * count reaches 12. Example: six important items give 2, 4, … 12 and close a six-item page;
	 * eleven normal items then one important item give 13 and close a twelve-item page.
	 */
	private void setHotItemPage(HotItem[] items) {
		List<AbstractListItemData> listitem = new ArrayList<AbstractListItemData>();
		int imporantCount = 0;
		for (HotItem item : items) {
			listitem.add(new TextHotWordItemData(mCallerActivity, item));
			if (item.type == HotItem.TYPE_IMPORTANT) {
				imporantCount += 2;
			} else {
				imporantCount += 1;
			}
			if (imporantCount >= 12) {
				// The page is copied before clear() so that the stored page keeps its items.
				List<AbstractListItemData> mapitem = (List<AbstractListItemData>) ((ArrayList<AbstractListItemData>) listitem)
						.clone();
				listMaps.add(mapitem);
				listitem.clear();
				imporantCount = 0;
			}
		}
		// Leftover items that fill fewer than 12 slots form a last partial page; an empty
		// remainder adds no page.
		if (listitem.size() != 0) {
			listMaps.add(listitem);	
		}
    }
	
    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(mCallerActivity).inflate(R.layout.search_hot_layout, null);
        view.setOnClickListener(null);
    	gridview =(FixHeightGridView) view.findViewById(R.id.hottabview);
    	view.findViewById(R.id.changehotword).setOnClickListener(this);
    
    	// Grid views are created once and reused: the loop only adds views for adapters that have
    	// none yet, so repeated getView calls keep one view per page.
    	for (int j = viewList.size();j < listItemBaseAdapters.size();j++) {
    		viewList.add(new FixHeightGridView(mCallerActivity));
		}
    	search_hotword_pager = (ViewPager)view.findViewById(R.id.search_hotword_pager);
    	search_hotword_pager.setAdapter(pagerAdapter);
        search_hotword_indicator = (CirclePageIndicator) view.findViewById(R.id.search_hotword_indicator);
        search_hotword_indicator.setViewPager(search_hotword_pager, 0);
        // Hides the dots when there is one page or none.
        if (listItemBaseAdapters.size() <= 1) {
        	search_hotword_indicator.setVisibility(View.GONE);
		}
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
    }

    PagerAdapter pagerAdapter= new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
		     // A grid may still be attached to the pager from an earlier getView call, so it is
		     // detached before being added here.
		     ViewGroup vp = (ViewGroup)viewList.get(position).getParent();
	            if (vp != null) {
	                vp.removeView(viewList.get(position));
	            }
	            setFixHeightGridViewData((FixHeightGridView) viewList.get(position),listItemBaseAdapters.get(position));
	            container.addView(viewList.get(position));
				return viewList.get(position);
		}
	};
	
	private void setFixHeightGridViewData(FixHeightGridView heightGridView,AbstractListItemBaseAdapter gridviewAdapter)
	{
		heightGridView.setBackgroundColor(Color.WHITE);
		heightGridView.setWidthUnit(mWidthUnit);
    	heightGridView.setHeightUnit(mHeightUnit); 
    	heightGridView.setAdapter(gridviewAdapter);
	}

	/**
	 * The change-words button calls pageNext on the hottabview grid from the latest getView; it
	 * does not move the ViewPager.
	 */
	@Override
	public void onClick(View view) {
		gridview.pageNext();
	}
}
