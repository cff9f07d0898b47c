/*
 * Shows a card title row with an optional icon and a split control, and swaps the items below the
 * title for the card's next batch when the split control is tapped. setAbstractItemList supplies
 * the list items currently shown under this title, decides from the card type whether batches are
 * four or six items wide, and turns on the split control. A tap calls ChangeToNext, which replaces
 * each shown item in the hosting ListBrowserActivity with a new item starting one batch further
 * into mCard.items. The replacements then become the current list for the next tap.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datafactory.HomePageDataFactory;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class TitleWithSplitItem extends AttachListItem implements View.OnClickListener{
	
	/**
	 * True only while a list of items to rotate has been supplied; updateView hides the split
	 * control otherwise.
	 */
	private boolean IsShowSplit;
    /**
     * How far each tap moves an item's start position into mCard.items: Type_4 moves by 4 and
     * Type_6 by 6.
     */
    private static int Type_4 = 0;      
    private static int Type_6 = 1;
    /**
     * 6宫格和4宫格的类型
     */
    private int mType = -1;
	/**
	 * The items now shown under this title; ChangeToNext replaces its contents on each tap.
	 */
	private ArrayList <AbstractListItemData> mCurrentListItemData;
    public TitleWithSplitItem(Activity activity, CardData card, IViewDrawableLoader imageloader, String baseUrl, AnimationHelper helper) {
        super(activity, card, imageloader, baseUrl, -1, helper);
    }

    @Override
    public View getView(int index, ViewGroup parent) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_title_include_split, parent, false);
		updateView(view, index, parent);
        return view;
    }

    @Override
    public void updateView(View view, int index, ViewGroup parent) {
    	super.updateView(view, index, parent);
    	ImageView icon = (ImageView)view.findViewById(R.id.icon1);
    	TextView  title = (TextView)view.findViewById(R.id.title);
    	ViewGroup splitContainer = (ViewGroup) view.findViewById(R.id.relativelayout_splitContainer);
    	// Every bind re-registers this item as the click listener, so the reused view always
    	// points at the item bound last.
    	splitContainer.setOnClickListener(this);
        if (!TextUtils.isEmpty(mCard.iconurl)) {
        	icon.setVisibility(android.view.View.VISIBLE);
        	icon.setTag(R.id.defaultRid, getDefaultIconRid());
			Utils.displayNetworkImage(icon,
					mImageLoader,
					R.drawable.default_48_32, mCard.iconurl,
					mBaseUrl);
		}else{
			icon.setVisibility(android.view.View.GONE);
		}
    	if (!TextUtils.isEmpty(mCard.title)){
    		title.setVisibility(android.view.View.VISIBLE);
    		title.setText(mCard.title);
    	}else{
    		title.setVisibility(android.view.View.GONE);
    	}
    	if(IsShowSplit){
    		splitContainer.setVisibility(View.VISIBLE);
    	}else{
    		splitContainer.setVisibility(View.GONE);
    	}
    }

    private int getDefaultIconRid() {
        return R.drawable.default_48_32;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.relativelayout_splitContainer:
			ChangeToNext(false);
			break;
		}
	}
    /**
     * Call this before the split control is shown or tapped, because mType is set only here. Card
     * types 1 and 4 give six-item batches and types 2 and 3 give four-item batches. Any other type
     * leaves mType at -1, and a tap then leaves the list empty.
     */
    public void setAbstractItemList(ArrayList <AbstractListItemData> list){
		this.mCurrentListItemData = list;
		if(mCurrentListItemData !=null){
			IsShowSplit = true;
		}else{
			IsShowSplit = false;
		}
        if(mCard!=null){
            if(mCard.type == 1 || mCard.type == 4){
            	mType = Type_6;
            }
            if(mCard.type == 2 || mCard.type == 3){
            	mType = Type_4;
 		} 
        }
	}
    /**
     * mActivity must be a ListBrowserActivity and every current item must be an AttachListItem, or
     * the casts below throw. When isBuidCardData is true, mCard is first replaced by
     * HomePageDataFactory.sortCardDataRandom.
     */
    private void ChangeToNext(boolean isBuidCardData){
    	if(mCurrentListItemData !=null ){
    		if(isBuidCardData){    			
                mCard = HomePageDataFactory.sortCardDataRandom(mCard);
    		}
    		AbstractListItemData listItemData;
    		ArrayList <AbstractListItemData> list = new ArrayList <AbstractListItemData>();
    		if(mType ==  Type_4){
		        for(int i =0;i<mCurrentListItemData.size();i++){
		        	listItemData = mCurrentListItemData.get(i);
		        	// The position is read before removal so that the replacement goes back into
		        	// the same slot.
		        	int index = ((ListBrowserActivity)mActivity).indexOfListItem(listItemData);
		            int splitIndex = ((AttachListItem)listItemData).mStartPos+4;
		            ((ListBrowserActivity)mActivity).removeListItem(listItemData);
		            // Wraps past the end of the array once. With 8 items and mStartPos 6, the
		            // start becomes 6+4=10, which is above 7, so it wraps to 10-8=2.
		            if(splitIndex>(mCard.items.length-1)){
		            	splitIndex = splitIndex - mCard.items.length;
		            }
		            Item item = mCard.items[splitIndex];
		            // A type 2 card picks a single-column item class from the item's content type.
		            // For a null item, a type not listed in the switch, or a card type that
		            // matches neither branch, listItemData is still the removed item, and it is
		            // added back unchanged.
		            if(mCard.type == 2 && item !=null){
		                    switch(item.type){
		                    case Item.TYPE_APP:                        
		                    case Item.TYPE_GAME:
		                        listItemData = new SingleColumnGameItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		                        break;
		                    case Item.TYPE_MUSIC_SONG:
		                    case Item.TYPE_MUSIC_ALBUM:
		                        listItemData = new SingleColumnMusicItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		                        break;
		                    case Item.TYPE_BOOK:
		                        listItemData = new SingleColumnBookItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		                        break;
		                    case Item.TYPE_CARTOON:                       
		                    case Item.TYPE_COMIC:
		                        listItemData = new SingleColumnComicItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		                        break;
		                    default:
		                        break;
		                    }
		                }
		                
		                if(mCard.type == 3 && item !=null){
		                	listItemData = new TwoColumnHorizontalItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		                }
		            ((ListBrowserActivity)mActivity).addListItem(listItemData, index);
		            list.add(listItemData);
		        }
    		}
            if(mType == Type_6){
            	for(int i =0;i<mCurrentListItemData.size();i++){
            		listItemData = mCurrentListItemData.get(i);
            		int index = ((ListBrowserActivity)mActivity).indexOfListItem(listItemData);
            		// Same steps as the four-item branch. With 8 items and mStartPos 6, the start
            		// becomes 12 and wraps to 4.
            		int splitIndex = ((AttachListItem)listItemData).mStartPos+6;
            		((ListBrowserActivity)mActivity).removeListItem(listItemData);
		            if(splitIndex>(mCard.items.length-1)){
		            	splitIndex = splitIndex - mCard.items.length;
		            }
		            Item item = mCard.items[splitIndex];
		            // Game and app items get ThreeColumnGameItem and all other content types get
		            // ThreeColumnItem; the boolean passed matches that choice.
		            if(mCard.type == 1 && item !=null){
		            	if(item.type == Item.TYPE_GAME ||item.type == Item.TYPE_APP){
		            		listItemData = new ThreeColumnGameItem(mActivity, mCard, mImageLoader, mBaseUrl,splitIndex,true,animationHelper);
		            	}else{
		            		listItemData = new ThreeColumnItem(mActivity, mCard, mImageLoader, mBaseUrl,splitIndex,false,animationHelper);
		            	}
		            }
		            if(mCard.type == 4 && item !=null ){
		            	listItemData = new TwoColumnVerticalItem(mActivity, mCard, mImageLoader, mBaseUrl, splitIndex,animationHelper);
		            }
	            	((ListBrowserActivity)mActivity).addListItem(listItemData, index);
	            	list.add(listItemData);
            	}
            }
            // The new items become the current list, so the next tap advances from their start
            // positions.
            mCurrentListItemData = list;
    	}
    }
}
