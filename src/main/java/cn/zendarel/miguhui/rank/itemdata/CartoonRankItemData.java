/*
 * Builds one row of a cartoon ranking list: a rank number with a corner mark for the top three, a
 * shortened name and author, a network logo, and a play button whose pause look depends on a
 * playing flag. The framework calls getView to inflate a fresh row or updateView to refill a
 * reused one, and both end in the same binding code. Tapping the row opens the cartoon detail page
 * through the browser launcher, while tapping the play button hands this item to the
 * OnActionListener. The listener is expected to call setPlaying on items and then have the list
 * rebind them.
 */
package cn.zendarel.miguhui.rank.itemdata;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class CartoonRankItemData extends AbstractListItemData{
    protected Activity mActivity;
    protected IViewDrawableLoader mBitmapLoader;
    private LayoutInflater mInflater;
    /**
     * Read only in updateView, so a change made through setPlaying shows on screen only after the
     * row is rebound.
     */
    private boolean isPlaying = false;
    public Item mCartoonData;
    OnActionListener actionListener; // 播放控制器
	
	public CartoonRankItemData(Activity activity, Item item, IViewDrawableLoader bitmapLoader, OnActionListener l) {
		mActivity = activity;
		mCartoonData = item;
        mInflater = activity.getLayoutInflater();
        mBitmapLoader = bitmapLoader;
        actionListener = l;
	}
	
	@Override
	public View getView(int position, ViewGroup parent) {
		// Inflated with no parent, so the root layout params from the XML are not applied; every
		// new row is then filled by the same updateView used for reused rows.
		View convertView = mInflater.inflate(R.layout.cartoon_rank_item, null);
        updateView(convertView, position, parent);
        return convertView;
	}	
	
	@Override
	public void updateView(View convertView, final int position, ViewGroup parent) {
		final RecycledImageView logo = (RecycledImageView) convertView.findViewById(R.id.logo);
		final RecycledImageView play = (RecycledImageView) convertView.findViewById(R.id.play);
		final TextView play_status_text = (TextView)convertView.findViewById(R.id.play_status_text);
		final TextView item_index = (TextView) convertView.findViewById(R.id.item_index);	
		final TextView name = (TextView) convertView.findViewById(R.id.name);
		final TextView author = (TextView) convertView.findViewById(R.id.author);		
		final RecycledImageView conner = (RecycledImageView) convertView.findViewById(R.id.conner);	
		
		// The status text is hidden and the pause icon cleared first, so a reused row does not keep
		// "正在播放" from another item. They show only while isPlaying is set.
		play_status_text.setVisibility(View.GONE); 
		play.setImageDrawable(null);
		if(isPlaying) {
			play_status_text.setText("正在播放");
			play_status_text.setVisibility(View.VISIBLE); 
			play.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.pause));
		}
		
		// Position is 0-based and the shown rank is 1-based: position 0 shows "1", and position 99
		// gives row 100, which is past 99, so the number is left blank.
		int row = position + 1;
		conner.setVisibility(View.GONE);
		item_index.setTextColor(0xff999999);
		if(row <= 99) {
			item_index.setText(""+ (position + 1));		
		}else {
			item_index.setText("");
		}
		
		item_index.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		
		// Only the first three rows (positions 0 to 2) get the highlight colour and the corner
		// mark. Every other row gets grey text and a hidden corner, which also resets a reused
		// view.
		if (position+1 <= 3) {
			item_index.setTextColor(0xffEC53A6);
	        item_index.setTextColor(0xffFF672F);
	        conner.setVisibility(View.VISIBLE);
		} else {
			item_index.setTextColor(0xff8e8e8e);
			conner.setVisibility(View.GONE);
		}

		// Both texts are cut to 8 characters plus an ellipsis, so a 10-character name "ABCDEFGHIJ"
		// shows as "ABCDEFGH…"; a null name shows as empty.
		name.setText(CutStr(mCartoonData.name, 8));
		author.setText(CutStr(mCartoonData.author, 8));
		
		convertView.setOnClickListener(new View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				LaunchUtil launcher = new LaunchUtil(mActivity);
				Bundle oldBundle = new Bundle();
		        IntentUtil.setUniComponentInfo(oldBundle, getUniComponentInfo());
				launcher.launchBrowser(mCartoonData.name, "miguhui://cartoondetail?requestid=cartoondetail_v1&contentid=" + mCartoonData.contentid, oldBundle , false);
			}
		});
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener, tapping play does nothing.
				if(actionListener != null)
					actionListener.play(CartoonRankItemData.this);
			}
		});
		showLog(logo);
	}
	
	/**
	 * The image is loaded only when the view is not already showing this URL, which avoids
	 * reloading and flicker when a row is rebound to the same item. A value that is not a URL
	 * leaves the default icon.
	 */
	private void showLog(ImageView logoImage) {

		if (logoImage != null) {
			if(Utils.isUrlString( mCartoonData.iconurl)) {
	            if ( ViewImageLoader.isMyViewBitmap(logoImage,  mCartoonData.iconurl) == false ) {
	            	logoImage.setImageResource(R.drawable.mix2icon_default);
	            	logoImage.setBackgroundResource(0);
	            	Utils.displayNetworkImage(logoImage,  mBitmapLoader, R.drawable.mix3icon_default,  mCartoonData.iconurl, null);
	            }	            
			} else {
				logoImage.setImageResource(R.drawable.mix2icon_default);
				logoImage.setBackgroundResource(0);
			}
		}		
		
	}
	
    /**
     * Null becomes "". A string longer than length keeps its first length chars (UTF-16 units)
     * plus "…", and shorter strings are returned unchanged.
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
     * Only stores the flag and does not redraw anything.
     */
    public void setPlaying(boolean isPlaying) {
    	this.isPlaying = isPlaying;
    }

    
	public interface OnActionListener { // 按钮接口
		
		void play(CartoonRankItemData item);
	}
}
