/*
 * Reads a category-groups reply and turns each group into one CartoonCategorySortItem, all sharing
 * one image loader. A null reader or a reply that fails to parse yields an empty list instead of
 * an exception. onActivityCreate only turns off the vertical scrollbar of the activity's
 * android.R.id.list, when one exists.
 */
package cn.zendarel.miguhui.category.datafactory;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import cn.zendarel.miguhui.category.itemdata.CartoonCategorySortItem;
import cn.zendarel.miguhui.common.datamodule.CategoryGroup;
import cn.zendarel.miguhui.common.datamodule.CategoryGroups;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import elmero.uiframe.datafactory.AbstractJsonListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.proto.UniformErrorException;

/**
 * 创建Tab数据
 */
public class ComicCategoryTabCreateFactory extends AbstractJsonListDataFactory {
    /**
     * Field initializers run after the superclass constructor returns, so this loader is built
     * from mCallerActivity as that constructor left it.
     */
    private ViewDrawableLoader mImageLoader = new ViewDrawableLoader(mCallerActivity);
    private ListView mListView;
    private  CategoryGroups mCategoryGroups;
    public ComicCategoryTabCreateFactory(Activity context) {
        super(context);
    }
    
    public ComicCategoryTabCreateFactory(Activity context, Collection columns) {
        super(context, columns);
    }

    
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader reader)
            throws UniformErrorException, IOException, Exception {
    	List<AbstractListItemData> itemDataList = new ArrayList<AbstractListItemData>();
        if (reader != null) {
        	mCategoryGroups=new CategoryGroups();
        	// Parse failures are swallowed: the groups object becomes null and the method returns
        	// the empty list.
        	try{
        		reader.readObject(mCategoryGroups);
        	}catch(Exception e){
        		mCategoryGroups=null;
        	}
        	if(mCategoryGroups!=null){
        		CategoryGroup[] cgArry = mCategoryGroups.categorygroups;
        		if(cgArry!=null){
        			// Rows follow the order of the groups array, one per entry; no entries are
        			// filtered out, so a null entry is passed on as it is.
        			for(int i =0 ;i < cgArry.length ;i++){
        				itemDataList.add(new CartoonCategorySortItem(mCallerActivity,cgArry[i],mImageLoader));
        			}
        		}
        	}
          
        }
        return itemDataList;
    }
    
    @Override
	public void onActivityCreate(Bundle savedInsanceState) {
		super.onActivityCreate(savedInsanceState);
		mListView = (ListView) mCallerActivity.findViewById(android.R.id.list);
		if (mListView != null) {
			mListView.setVerticalScrollBarEnabled(false);
		}
	}
}
