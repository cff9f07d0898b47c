/*
 * Renders a channel header row from a ChannelEntry: an optional network icon, the channel name,
 * and a 更多 ("more") link that opens the channel's entry URL in the browser. The link's text colour
 * and right-hand icon, and the row's bottom padding, start from defaults set in the constructor.
 * The setters change those values, which take effect at the next updateView.
 */
package cn.zendarel.miguhui.channel.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.channel.datamodule.ChannelEntry;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class ChannelTitleItem extends AbstractListItemData implements View.OnClickListener{
	
	Context mContext;
	ChannelEntry mChannelEntry;
	int colorint = 0xFFEB005A;
	int iconInt = 0;
	// 底部padding
	int bottonpadding = 0;
	
	protected IViewDrawableLoader mImageLoader;
	
	public ChannelTitleItem(Context context,ChannelEntry channelentry,IViewDrawableLoader imageloader){
		mContext = context;
		mChannelEntry = channelentry;
		// The initial 0xFFEB005A is always replaced here by the head_three_text_color resource.
		colorint = mContext.getResources().getColor(R.color.head_three_text_color);
		iconInt = R.drawable.ic_more_black;
		mImageLoader = imageloader;
	}
	
	@Override
	public View getView(int item_index, ViewGroup parent) {
		View item_View = null;
		// The context must be an Activity; any other Context fails this cast.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		item_View = inflater.inflate(R.layout.migu_home_item_title, parent,
				false);
		updateView(item_View, item_index, parent);
		return item_View;
	}
	
	@Override
	public void updateView(View item_view,
			int item_index, ViewGroup parent){
		ImageView iv_icon = (ImageView) item_view.findViewById(R.id.icon1);
		TextView tv_title = (TextView) item_view.findViewById(R.id.title);
		TextView tv_more = (TextView) item_view.findViewById(R.id.more);
		// Only the bottom padding is configurable; left, top and right are forced to zero.
		item_view.setPadding(0, 0, 0, bottonpadding);
		if (!TextUtils.isEmpty(mChannelEntry.channelicon)) {
			iv_icon.setVisibility(View.VISIBLE);
			// The placeholder resource id is stored on the view's tag under defaultRid, while -1
			// is passed as displayNetworkImage's default argument.
			iv_icon.setTag(R.id.defaultRid, getDefaultIconRid());
			Utils.displayNetworkImage(iv_icon, mImageLoader, -1, mChannelEntry.channelicon, null);
		} else {
			iv_icon.setVisibility(View.GONE);
		}
		
		// Title and more link are shown only for non-empty values; otherwise their visibility from
		// the layout is left as is.
		if (!TextUtils.isEmpty(mChannelEntry.channelname)) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(mChannelEntry.channelname);
		}
		if (!TextUtils.isEmpty(mChannelEntry.channelentry)) {
			tv_more.setVisibility(View.VISIBLE);
			tv_more.setText("更多");
			tv_more.setOnClickListener(this);
			tv_more.setTextColor(colorint);
			Drawable icon = mContext.getResources().getDrawable(iconInt);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first or the icon would have no size.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			tv_more.setCompoundDrawables(null, null, icon, null);
		}
	}
	
	private int getDefaultIconRid() {
		return R.drawable.default_48_32;
	}
	
    /*
     * 设置更多的文字颜色
     * */
    public void setMoreTextVeiwColor(int color) {
    	colorint = color;
    }

    /*
     * 设置更多右边图标
     * */
    public void setMoreTextViewDrawableRight(int icon) {
    	iconInt = icon;
    }
    
    /*
     * 设置底部pading
     * */
    public void setBottonPadding(int padding) {
    	bottonpadding = padding;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// The tap is ignored unless channelentry passes Utils.isUrlString; ""+ turns a null
			// name into text for the title.
			if (Utils.isUrlString(mChannelEntry.channelentry)) {
				LaunchUtil launchutil = new LaunchUtil(mContext);
				Bundle bundle = new Bundle();
				IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
				launchutil.launchBrowser(""+mChannelEntry.channelname, mChannelEntry.channelentry, bundle, false);
			}
			break;
		default:
			break;
		}
	}

}
