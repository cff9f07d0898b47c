/*
 * Binds one comic or animation entry in a ranking list: a logo, name, author, a rank number with
 * medal images for ranks 1 to 3, an optional description, and an action label. The rank comes from
 * the row index given to the constructor, not from the list position passed to updateView. When
 * the row comes from the rank index page, the logo is resized and the description hidden. Tapping
 * the row opens the detail through PlayUtils.gotoDetail, and tapping the read button starts the
 * play or read action through PlayUtils.doPlayAction. Both calls pass the item's component info.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;

public class ComicRankItemData extends AbstractListItemData {
    protected Activity mActivity;
    protected IViewDrawableLoader mBitmapLoader;
    private LayoutInflater mInflater;
    boolean hasPicTitle = false;
    public Item comicData;
    /**
     * Set as the row's touch listener in updateView and kept for the item's lifetime, so every
     * rebinding reuses the same instance.
     */
    protected AccidentProofClick mAccidentProofClick = new AccidentProofClick();
    private int mRow;
    private boolean mIsFromRankIndex;
    
	/**
	 * The row index is 0-based, so row 0 is stored as rank 1. isFromRankIndex is a boxed Boolean,
	 * so passing null would fail when it is unboxed into the field.
	 */
	public ComicRankItemData(Activity activity, Item item, int row, Boolean isFromRankIndex, IViewDrawableLoader bitmapLoader) {
		mActivity = activity;
		comicData = item;
        mInflater = activity.getLayoutInflater();
        mBitmapLoader = bitmapLoader;
        mRow = row + 1;//start from 0		
        mIsFromRankIndex = isFromRankIndex;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		View convertView = mInflater.inflate(R.layout.comic_list_item, null);
        updateView(convertView, position, parent);
        return convertView;
	}
	
	@Override
	public void updateView(View convertView, int position, ViewGroup parent) {
		convertView.setOnTouchListener(mAccidentProofClick);
		RecycledImageView logo = (RecycledImageView) convertView.findViewById(R.id.logo);
		RecycledImageView read = (RecycledImageView) convertView.findViewById(R.id.read);
		final TextView name = (TextView) convertView.findViewById(R.id.name);
		final TextView read_times = (TextView) convertView.findViewById(R.id.read_times);
		final TextView desc = (TextView) convertView.findViewById(R.id.desc);
		final RecycledImageView conner = (RecycledImageView) convertView.findViewById(R.id.conner);
		final TextView item_index = (TextView) convertView.findViewById(R.id.item_index);
		final TextView author = (TextView) convertView.findViewById(R.id.author);
		final TextView playtextview = (TextView)convertView.findViewById(R.id.playtextview);
		// On the rank index page the logo becomes 64×80 dp, converted to pixels for the screen
		// density, and the description is dropped.
		if(mIsFromRankIndex) { //排行榜首页：调整内容宽高比和字段展示
			ViewGroup.LayoutParams params = logo.getLayoutParams();   
			params.width = Utils.dip2px(mActivity, 64.0F);
			params.height = Utils.dip2px(mActivity, 80.0F);
			logo.setLayoutParams(params);  
			desc.setVisibility(View.GONE);
			author.setTextColor(Color.parseColor("#999999"));	
		}
		
		if(playtextview != null && comicData != null) {
			String actionText="";
	        // Type 7 shows "播放"; type 8 and every other value fall back to "阅读".
	        switch (comicData.type) {
	            case 8:
	            {
	            	actionText = "阅读";
	                break;
	            }
	            case 7:
	            {
	            	actionText = "播放";
	                break;
	            }
	            default:
	            	actionText = "阅读";
	        } 
	        playtextview.setText(actionText);
		}
        
		author.setText( comicData.author);
		name.setText( comicData.name);		
		read_times.setText( comicData.count +"次下载");
		// The count text is still set but the view is hidden, so only the author appears in that
		// spot.
		read_times.setVisibility(View.GONE); //以作者替换下载字段
		item_index.setText(""+ mRow);	
		item_index.setTextColor(0xff999999);
		item_index.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		// Resets the corner before the top-three check, so a recycled view that once showed a
		// medal loses it when it is bound to a lower rank.
		conner.setVisibility(View.GONE);
		// Ranks 1 to 3 each get their own medal image, and rank 2 for example uses rank_2.
		if (mRow <= 3) {
			item_index.setTextColor(0xffFF6730);
			conner.setVisibility(View.VISIBLE);
			if (mRow==1){
				 conner.setImageResource(R.drawable.rank_1);
			}
			if (mRow==2){
				 conner.setImageResource(R.drawable.rank_2);
			}
			if (mRow==3){
				 conner.setImageResource(R.drawable.rank_3);
			}
		} 
		// A long slogan is capped at 80 characters plus "…", and a null slogan shows as empty.
		desc.setText(CutStr(comicData.slogan, 80));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayUtils.gotoDetail(mActivity, null, comicData, getUniComponentInfo());		
			}
		});
		read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayUtils.doPlayAction(mActivity, null, comicData, getUniComponentInfo());
			}
		});
		showLog(logo);
	}
	
	
	/**
	 * If the view is already showing this URL, nothing is reloaded. A URL gets the reading
	 * placeholder and then a network load that falls back to img_default, and a non-URL gets
	 * img_default directly. The background is cleared on every path.
	 */
	private void showLog(ImageView logoImage) {

		if (logoImage != null) {
			if(Utils.isUrlString( comicData.iconurl)) {
	            if ( ViewImageLoader.isMyViewBitmap(logoImage,  comicData.iconurl) == false ) {
	            	logoImage.setImageResource(R.drawable.icon_read_default);
	            	logoImage.setBackgroundResource(0);
	            	Utils.displayNetworkImage(logoImage,  mBitmapLoader, R.drawable.img_default,  comicData.iconurl, null);
	            }	            
			} else {
				logoImage.setImageResource(R.drawable.img_default);
			}
			 logoImage.setBackgroundResource(0);
		}		
		
	}
	
    /**
     * Same rule as the cartoon row: null gives "", and a string over length is cut and ends with
     * "…".
     */
    public static String CutStr(String s, int length) {
        if(s != null){
            if (s.length() > length) {
                s = s.substring(0, length) + "…";
            }
        }else{
            s = "";
        }
        return s;

    }
    
    /**
     * Only hands the toggle listener to the superclass, so every field set by the other
     * constructor keeps its Java default.
     */
    public ComicRankItemData(AbstractListItemData.OnToggleListener toggleListener) {
        super(toggleListener);
    }
}
