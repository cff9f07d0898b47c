/*
 * Shows a grid of rank entries inside one list row. getView inflates the grid layout, lazily
 * builds a single adapter that wraps each NewRankItem in the inner NewRankOrderItemData, and
 * attaches it to the grid. Each grid cell shows its entry's background image and title. Tapping a
 * cell opens the entry's detail URL in the in-app browser.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.rank.datamodule.NewRankItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.datafactory.AbstractListItemBaseAdapter;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class NewRankListOrderItemData extends AbstractListItemData{
	
	Activity mCallerActivity;
    IViewDrawableLoader vdl;
    
    /**
     * Read when the adapter is first built, giving one grid cell per element in array order.
     */
    NewRankItem[] recommenditems;
    
    GridView mGridView;
    /**
     * Built on first use and reused on every later getView.
     */
    ListAdapter mListAdapter;
    

    public NewRankListOrderItemData(Activity mCallerActivity,IViewDrawableLoader vdl,NewRankItem[] newRankItem) {
        this.mCallerActivity = mCallerActivity;
        this.recommenditems = newRankItem;
        this.vdl = vdl;        
    }

    @Override
    public View getView(int pos, ViewGroup viewGroup) {
        View contentView = mCallerActivity.getLayoutInflater().inflate(R.layout.act_new_rank_list_order_layout, null);
        updateView(contentView, pos, viewGroup);
        
        mGridView = (GridView) contentView.findViewById(R.id.gridview);
        ListAdapter curAdapter = mGridView.getAdapter();
        // If the grid already holds this item's adapter, only a refresh is requested. Otherwise
        // the adapter is created when missing and then attached.
        if (curAdapter != null && curAdapter == mListAdapter) {
            ((BaseAdapter)mListAdapter).notifyDataSetChanged();
        } else {
        	if(mListAdapter == null)
        	{
        		updateListAdapter();
        	}
        	
            mGridView.setAdapter(mListAdapter);
        }
        
        return contentView;    
    }
    
    /**
     * Left empty, because all binding for this row happens in getView through the grid adapter.
     */
    @Override
    public void updateView(View contentView, int pos, ViewGroup viewGroup) { 
    	
    }
    
    
    /**
     * Wraps every rank entry in a cell item and puts the cells in a framework adapter. An empty
     * array gives an empty grid.
     */
    private void updateListAdapter() {
    	
		List<AbstractListItemData> indexItems = new ArrayList<AbstractListItemData>();  
		
		for(NewRankItem newRankItem:recommenditems)
		{
			indexItems.add(new NewRankOrderItemData(newRankItem));
		}

	    mListAdapter = new AbstractListItemBaseAdapter(indexItems);
	}
    
    
    /**
     * An inner class, so each cell can use the outer activity and image loader.
     */
    public class NewRankOrderItemData extends AbstractListItemData implements View.OnClickListener{
    	
    	NewRankItem newRankItem;
    	
    	ImageView rank_order_img;
    	TextView rank_order_name;

        public NewRankOrderItemData(NewRankItem item) {
             this.newRankItem = item;
        }

        @Override
        public View getView(int pos, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
            View contentView = inflater.inflate(R.layout.act_new_rank_list_order_item_layout, null);
            updateView(contentView, pos, viewGroup);
            return contentView;
        }

        @Override
        public void updateView(View contentView, int pos, ViewGroup viewGroup) {
            contentView.setSelected(false);
            contentView.setOnClickListener(this);
            
            rank_order_name = (TextView)contentView.findViewById(R.id.rank_order_name);
            rank_order_img = (ImageView)contentView.findViewById(R.id.rank_order_img);
            // Loads bgpicurl into the cell image with a default placeholder. The title is
            // concatenated with "", so a missing title shows as "null".
            Utils.displayNetworkImage(rank_order_img, vdl, R.drawable.default_204x178, newRankItem.bgpicurl,null);
            rank_order_name.setText(newRankItem.ranktitle + "");
            
           
           
        }

		/**
		 * Does nothing unless detailurl is non-empty. Otherwise it opens the browser with the rank
		 * title as its title and a bundle carrying this item's component info.
		 */
		@Override
		public void onClick(View v) {
           // 点击排行榜item，通过detailurl打开h5页面
			if( (newRankItem.detailurl!=null) && (!newRankItem.detailurl.isEmpty()))
			{
				LaunchUtil launcher = new LaunchUtil(mCallerActivity);
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launcher.launchBrowser(newRankItem.ranktitle, newRankItem.detailurl, bundle, false);
			}
			
		}

    }
}
