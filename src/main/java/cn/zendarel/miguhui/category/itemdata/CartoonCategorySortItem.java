/*
 * Renders one list row that holds a GridView of category names, one cell per CategoryData in a
 * CategoryGroup, and each cell launches its detail URL when tapped. The constructor copies the
 * group's array into a list and reads the screen density. updateView sets the grid's column count
 * and spacing from the group and attaches a new inner adapter over that list. The adapter is an
 * inner class: it inflates each cell and uses the enclosing item's component info for launches.
 */
package cn.zendarel.miguhui.category.itemdata;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.ViewCache;

/**
 * 漫画动画排行和类别
 * 
 */
public class CartoonCategorySortItem extends AbstractListItemData {

    protected IViewDrawableLoader mBitmapLoader;

    private Activity mCallerActivity;

    private CategoryGroup mCategoryGroup;
    /**
     * Stays null when the group or its categories array is null, and the grid adapter then reports
     * zero cells.
     */
    private List<CategoryData> mCategoryDataList;

    /**
     * Screen density is read once at construction and used to turn the dp spacing values into
     * pixels.
     */
    private float density;

    public CartoonCategorySortItem(final Activity callerActivity,
            final CategoryGroup categoryGroup, final IViewDrawableLoader _loader) {

        mCallerActivity = callerActivity;
        mCategoryGroup = categoryGroup;
        mBitmapLoader = _loader;
        if (mCategoryGroup != null && mCategoryGroup.categories != null) {

            mCategoryDataList = new ArrayList<CategoryData>();
            // Entries are copied in array order, so the grid order matches the group's array; null
            // elements are copied as they are.
            for (int i = 0; i < mCategoryGroup.categories.length; i++) {
                mCategoryDataList.add(mCategoryGroup.categories[i]);
            }
        }

        DisplayMetrics dm;
        dm = mCallerActivity.getResources().getDisplayMetrics();
        density = dm.density;
    }

    @Override
    public View getView(final int _position, final ViewGroup _parent) {
        View convertView = LayoutInflater.from(mCallerActivity).inflate(
                R.layout.migu_cartoon_category_sort, null);
        updateView(convertView, _position, _parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {

        // Caches the GridView in the view's tag so repeated updates skip findViewById.
        ViewCache viewCache = (ViewCache) convertView.getTag();
        if (viewCache == null) {
            viewCache = new ViewCache();
            viewCache.put(R.id.sort, convertView.findViewById(R.id.sort));
            convertView.setTag(viewCache);
        }

        GridView grid_soft = (GridView) viewCache.get(R.id.sort);
        // A missing group, or a columns value of 0 or less, leaves the column count as the layout
        // sets it.
        if (mCategoryGroup != null && mCategoryGroup.columns > 0) {
            grid_soft.setNumColumns(mCategoryGroup.columns);
            if (mCategoryGroup.columns == 2) {
                // Spacing is 15 dp for two columns and 11 dp for three, truncated to whole pixels;
                // at density 1.5 that gives 22 px and 16 px. Any other column count keeps the
                // layout's spacing.
                grid_soft.setHorizontalSpacing((int) (density * 15));
            } else if (mCategoryGroup.columns == 3) {
                grid_soft.setHorizontalSpacing((int) (density * 11));
            }
        }
        // A fresh adapter is created on every update, so the grid always rebuilds its cells from
        // mCategoryDataList.
        grid_soft.setAdapter(new CartoonCategorySortAdapter(mCallerActivity, mCategoryDataList));

    }

    /**
     * Non-static inner class, so its click handlers can call the enclosing item's
     * getUniComponentInfo.
     */
    class CartoonCategorySortAdapter extends BaseAdapter {

        private List<CategoryData> mCategoryDataList;
        private Context mContext;
        private LayoutInflater mLayoutInflater;

        public CartoonCategorySortAdapter(Context _context, List<CategoryData> categoryDataList) {

            mContext = _context;
            mCategoryDataList = categoryDataList;
            if (_context != null) {
                mLayoutInflater = LayoutInflater.from(_context);
            }

        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return mCategoryDataList != null ? mCategoryDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mCategoryDataList != null ? mCategoryDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell view is inflated for every position; the recycled convertView is not
            // reused.
            View itemView = mLayoutInflater.inflate(R.layout.migu_cartoon_category_sort_item, null);
            if (null != mCategoryDataList) {
                final CategoryData categoryData = mCategoryDataList.get(position);
                // 类别名
                if (!TextUtils.isEmpty(categoryData.name)) {
                    // The name view is set only for a non-empty name; otherwise the layout's text
                    // stays.
                    TextView nameView = (TextView) itemView.findViewById(R.id.sort_name);
                    nameView.setText(categoryData.name);
                }
                // categoryData is final so that each cell's listener keeps its own entry; a tap
                // launches that entry's detailurl with its name.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        LaunchUtil launchUtil = new LaunchUtil(mContext);
                        Bundle extras = new Bundle();
                        IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                        launchUtil.launchBrowser(categoryData.name, categoryData.detailurl, extras,
                                false);
                    }
                });

            }

            return itemView;
        }
    }
}
