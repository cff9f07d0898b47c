/*
 * Shows a card header with a fixed sign-in icon, the card title and an optional market link. The
 * constructor decides once from the card type whether the link may appear; updateView shows it
 * only when that flag holds and both moreurl2 and moretext2 are set. onClick opens moreurl2 and
 * then reports a statistics event.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

/**
 * 带签到图标的项
 */
public class TitleWithMarket extends AttachListItem implements
		View.OnClickListener {

	//是否显示market入口
	private boolean mIsShowMarket;
	
	public TitleWithMarket(Activity context, CardData inCardData,
			IViewDrawableLoader inImageLoader, String baseUrl,
			AnimationHelper animationHelper) {
		super(context, inCardData, inImageLoader, baseUrl, -1, animationHelper);
		// Computed once from the card type; updateView reads this cached flag on every bind.
		mIsShowMarket = validateMarket(inCardData);
	}


	@Override
	public View getView(int inPosition, ViewGroup inParent) {
		View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_title_include_market ,inParent,false);
		updateView(view, inPosition, inParent);
		return view;
	}


	@Override
	public void updateView(View inView, int inPosition, ViewGroup inParent) {
		super.updateView(inView, inPosition, inParent);
		
		// A null card leaves the inflated layout as it is once the base class has run.
		if (mCard == null) {
			return;
		}
		ImageView iconImageView = (ImageView) inView.findViewById( R.id.icon1 );
		TextView titleTextView = (TextView) inView.findViewById( R.id.title );
		ViewGroup marketContainer = (ViewGroup) inView.findViewById( R.id.relativelayout_marketContainer );
		marketContainer.setOnClickListener(this);
		
		//图片固定为签到图片
		iconImageView.setVisibility(View.VISIBLE);
		iconImageView.setImageResource(R.drawable.ic_sign);
		
		
		//title赋值
		if(!TextUtils.isEmpty( mCard.title)){
			titleTextView.setVisibility( View.VISIBLE );
			titleTextView.setText( mCard.title );
		}else{
			titleTextView.setVisibility( View.GONE );
		}
		
		
		// Both link text and URL are required; the text is set before the type check so it is
		// ready whenever the link shows.
		if (!TextUtils.isEmpty(mCard.moreurl2) && (!TextUtils.isEmpty(mCard.moretext2))) {
			marketContainer.setVisibility(View.VISIBLE);
			
			TextView marketTextView = (TextView)marketContainer.findViewById(R.id.textview_market);
			
			marketTextView.setText(mCard.moretext2);
			
			if (mIsShowMarket) {
				marketContainer.setVisibility(View.VISIBLE);
			} else {
				marketContainer.setVisibility(View.GONE);
			}

		}
		else {
			marketContainer.setVisibility(View.GONE);
		}
	}

	private int getDefaultIconRid(){
		return R.drawable.default_48_32;
	}
	


	@Override
	public void onClick(View inView) {
		switch (inView.getId()) {
		// Only the market container is handled; it opens with moretext2 as the page title, and the
		// event is reported after the launch.
		case R.id.relativelayout_marketContainer:
			if (mCard != null) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle extras = new Bundle();
				IntentUtil.setUniComponentInfo(extras,
						getUniComponentInfo());
				launchUtil.launchBrowser(mCard.moretext2,
						mCard.moreurl2, extras, false);
				MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
				builder.setEvent(3).setObjectId(12).setTarget(mCard.moreurl2);
				builder.build().report();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * True only for card types 1, 2, 3, 14, 16 and 21; false for a null card or any other type.
	 */
	private boolean validateMarket(CardData mCardData) {
		if (mCardData != null) {
			if (mCardData.type == 1 || 
					mCardData.type == 2 || 
					mCardData.type == 3 ||
					mCardData.type == 14 ||
					mCardData.type == 16 ||
					mCardData.type == 21) {
				return true;
				
			} else {
				return false;
			}
		}
		else {
			return false;
		}
		
	}

}
