/*
 * Renders one subscribed live program as a list row: channel image, program name, start time, and
 * a button that hands the program to an unsubscribe listener. getView inflates a new row on each
 * call and binds it through updateView, which also accepts a view passed in for reuse.
 */
package cn.zendarel.live.itemdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.IUnSubscribeClickListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;

public class LiveSubscribeDataItem extends AbstractListItemData {

	private IViewDrawableLoader mLoader = null;
	private LiveProgramData mData = null;
	private Context mContext;
	/**
	 * Set by the owning list; while it is null, the button click does nothing.
	 */
	private IUnSubscribeClickListener mUnSubscribeListener;

	public LiveSubscribeDataItem(Context context,
			LiveProgramData _liveprogramData, IViewDrawableLoader loader) {
		mContext = context;
		mData = _liveprogramData;
		mLoader = loader;
	}

	public void setOnUnSubscribeListener(IUnSubscribeClickListener listener) {
		mUnSubscribeListener = listener;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.migu_live_subscribe_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	/** 绑定卡片中的数据到视图中，执行视图展示 **/
	@Override
	public void updateView(View convertView, final int position,
			ViewGroup parent) {
		// A null view or program leaves the row unbound.
		if (convertView == null || mData == null) {
			return;
		}
		
		// A no-op handler makes the row itself clickable without any action.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		ImageView live_channel_img = (ImageView) convertView
				.findViewById(R.id.image_livechannel);
		Button live_state_bt = (Button) convertView
				.findViewById(R.id.button_livestate);
		TextView live_desc_txt = (TextView) convertView
				.findViewById(R.id.textview_program);
		TextView live_time_txt = (TextView) convertView
				.findViewById(R.id.textview_slogan);

		if (live_channel_img != null) {
			Utils.displayNetworkImage(live_channel_img, mLoader, R.drawable.img_default, mData.iconurl, null);
		}
		
		if (live_state_bt != null) {
			live_state_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mUnSubscribeListener != null){
						mUnSubscribeListener.OnUnSubscribeClick(mData);
					}
					
				}
			});
		}

		if (live_desc_txt != null) {
			// Visibility is reset first because a reused view may still be INVISIBLE from another
			// program. An empty name hides the text but keeps its space.
			live_desc_txt.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(mData.programname)) {
				live_desc_txt.setVisibility(View.INVISIBLE);
			} else
				live_desc_txt.setText(mData.programname);
		}

		if (live_time_txt != null) {
			live_time_txt.setVisibility(View.VISIBLE);
			// A start time of 0 counts as unset and hides the time text.
			if (0 == mData.starttime) {
				live_time_txt.setVisibility(View.INVISIBLE);
			} else
				live_time_txt.setText(currentTimeToMinite(mData.starttime));
		}

	}
	
	/**
	 * Date reads the value as milliseconds since the epoch. After formatting, characters 5 to 16
	 * are kept, which with a four-digit year drops the year and the seconds and leaves month, day,
	 * hour and minute.
	 */
	private String currentTimeToMinite(long currentTime){
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss"); 
	 	String date = formatter.format(new Date(0L + currentTime));
	 	return date.substring(5, 17);
	}
}
