/*
 * Shows the categories of the first group in a category reply as a two-column grid of
 * GameCategoryGridItemData cells with 130 by 130 images. The constructors style the activity's
 * list view at once through initUI, and onActivityCreate later sets two columns. The activity must
 * therefore be a ListBrowserActivity whose list view is a GridView. Groups after the first are
 * ignored.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import cn.zendarel.miguhui.category.itemdata.GameCategoryGridItemData;
import cn.zendarel.miguhui.common.datamodule.CategoryData;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.ListViewDrawableListener;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorResponse;

public class GameCategoryFactory extends AbstractJsonListDataFactory {
	 
     /**
      * Response shape passed to readObject; only categorygroups is read afterwards.
      */
     static class CategoryGroupsType extends UniformErrorResponse {
    	 CategoryGroup[] categorygroups;
     }
	
	IViewDrawableLoader mDrawableLoader = null;
	public GameCategoryFactory(Activity activity) {
        super(activity);
        initUI();
    }
	
    public GameCategoryFactory(Activity activity, Collection columns) {
        super(activity, columns);
		initUI();
    }
    
    /**
     * Runs inside both constructors, so getAbsListView must already return a view when the factory
     * is created; it removes the scrollbar, the selection highlight and the overscroll effect.
     */
    void initUI()  {
        AbsListView absListView = ((ListBrowserActivity) mCallerActivity).getAbsListView();
        absListView.setVerticalScrollBarEnabled(false);
        absListView.setSelector(android.R.color.transparent);
        absListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
    	mDrawableLoader = new ViewDrawableLoader(mCallerActivity, new ListViewDrawableListener(130, 130));
    }
    
    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The cast fails with a ClassCastException unless the activity's list view is a GridView.
        GridView gv = (GridView) ((ListBrowserActivity) mCallerActivity).getAbsListView();
        gv.setNumColumns(2);
    }
    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
    	List<AbstractListItemData> itemDataList = new ArrayList<AbstractListItemData>();
        if (reader != null) {
        	CategoryGroupsType categoryGroupsType = new CategoryGroupsType();
            // Not guarded here, so a parse exception leaves readItems through its throws clause.
            reader.readObject(categoryGroupsType);
            // An empty list results when there are no groups or the first group has no categories;
            // with 5 categories the grid gets 5 cells, laid out as 3 rows of two with the last row
            // half filled.
            if (categoryGroupsType != null && categoryGroupsType.categorygroups != null 
            	&& categoryGroupsType.categorygroups.length > 0
            	&& categoryGroupsType.categorygroups[0].categories != null
            	&& categoryGroupsType.categorygroups[0].categories.length > 0 ) {
            	CategoryData[] categories = categoryGroupsType.categorygroups[0].categories;
            	for (CategoryData category:categories) {
            		itemDataList.add(new GameCategoryGridItemData(mCallerActivity, category, mDrawableLoader));
            	}
            }
        }
        return itemDataList;
    }
}
