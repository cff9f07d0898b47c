/*
 * Renders one CategoryGroup as a titled row holding a grid of its categories. getView inflates the
 * row and calls updateView. updateView sets the title, shows the extra button only for one fixed
 * group title, sets the grid's column count, and then attaches or refreshes the grid's adapter.
 * The adapter is built lazily, once per instance, by wrapping each CategoryData in the inner grid
 * item, and is cached in mListAdapter. Tapping a grid cell opens that category's detail URL in the
 * in-app browser.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class BookCategoryItemData extends AbstractListItemData {

    private Activity mCallerActivity;
    private CategoryGroup categoryGroup;
    /**
     * Cached grid adapter. It stays null until the first updateView and is then reused for the
     * life of this item.
     */
    ListAdapter mListAdapter;
    /**
     * Grid found in the view most recently passed to updateView.
     */
    GridView mGridView;

    protected IViewDrawableLoader mBitmapLoader;

    public BookCategoryItemData(Activity callerActivity, CategoryGroup categoryGroup,
            IViewDrawableLoader bitmapLoader) {
        mCallerActivity = callerActivity;
        this.categoryGroup = categoryGroup;
        mBitmapLoader = bitmapLoader;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        View view = null;
        view = inflater.inflate(R.layout.book_category_list_item, parent, false);

        updateView(view, position, parent);

        return view;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        mGridView = (GridView) convertView.findViewById(R.id.gridview);
        TextView title = (TextView) convertView.findViewById(R.id.title_text);
        Button moreBtn = (Button) convertView.findViewById(R.id.more_btn);
        title.setText(categoryGroup.title);
        moreBtn.setVisibility(View.GONE);
        // The title is dereferenced here, so it must be non-null. contentEquals needs an exact
        // character match, so any other title keeps the button hidden.
        if(categoryGroup.title.contentEquals("作者")){
        	moreBtn.setVisibility(View.VISIBLE);
        	moreBtn.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View v) {
					LaunchUtil util = new LaunchUtil(mCallerActivity);
					Bundle extras = new Bundle();
					IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
					// Opens a fixed in-app search URL with an empty title. This item's component
					// info travels in the extras.
					util.launchBrowser("", "miguhui://searchauthor?requestid=hotauthors_v1", extras, false);
				}    		
        	});
        }
        // The column count comes straight from the group data.
        mGridView.setNumColumns(categoryGroup.columns);
        
        whenSummaryUpdate(mGridView);
    }

    /**
     * If the grid already holds this item's own adapter, the adapter is only told that the data
     * changed. Otherwise the adapter is built if it is still null and then installed. A fresh grid
     * shows both cases: the first call sees a null adapter and builds and sets one; a second call
     * on the same grid finds adapter == mListAdapter and only notifies.
     */
    private void whenSummaryUpdate(GridView adapterView) {
        ListAdapter newListAdapter = null;
        ListAdapter adapterViewListAdapter = adapterView.getAdapter();
        if (adapterViewListAdapter != null
                && adapterViewListAdapter == mListAdapter) {
            newListAdapter = mListAdapter;
            ((BaseAdapter) newListAdapter).notifyDataSetChanged();
        } else {
            if (mListAdapter == null) {
                updataListAdapter();
            }

            newListAdapter = mListAdapter;
            adapterView.setAdapter(newListAdapter);
        }
    }


    /**
     * A null group or a null categories array gives an adapter over an empty list, not a null
     * mListAdapter, so whenSummaryUpdate always has an adapter to install.
     */
    private void updataListAdapter() {
        List<AbstractListItemData> adapterList = new ArrayList<AbstractListItemData>();
        if (categoryGroup != null && categoryGroup.categories != null) {
            for (CategoryData data : categoryGroup.categories) {
                adapterList.add(new BookCategoryGridViewItemData(mCallerActivity,
                		data, mBitmapLoader));
            }
        }
        mListAdapter = new AbstractListItemBaseAdapter(adapterList);
    }

    /**
     * Inner grid cell for one CategoryData, showing only its name.
     */
    public class BookCategoryGridViewItemData extends AbstractListItemData {

        private Activity mCallerActivity;
        private CategoryData mCategory;
        protected IViewDrawableLoader mBitmapLoader;

        public BookCategoryGridViewItemData(Activity callerActivity,
                CategoryData category, IViewDrawableLoader bitmapLoader) {
            mCallerActivity = callerActivity;
            mCategory = category;
            mBitmapLoader = bitmapLoader;
        }

        @Override
        public View getView(int position, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
            View view = null;
            view = inflater.inflate(R.layout.book_category_gridview_item, parent, false);

            updateView(view, position, parent);

            return view;
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            TextView name = (TextView) convertView.findViewById(R.id.item_gridview_tv);
            name.setText(mCategory.name);

            // Each update replaces the cell's click listener. An empty or null detailurl makes the
            // tap do nothing. Otherwise the category name is used as the browser title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = mCategory.detailurl;
                    if (!TextUtils.isEmpty(url)) {
                        LaunchUtil util = new LaunchUtil(mCallerActivity);
                        Bundle extras = new Bundle();
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        util.launchBrowser(mCategory.name, url, extras, false);
                    }
                }
            });
        }
    }

}
