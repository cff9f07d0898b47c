/*
 * Shows a card's header row: an optional icon, the title and a "more" link, each hidden when its
 * card field is empty. updateView decides which view is clickable, and onClick opens the card's
 * more URL whichever view was tapped.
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
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;

public class TitileItem extends AttachListItem implements View.OnClickListener {

	public TitileItem(Activity context , CardData inCardData , IViewDrawableLoader inImageLoader , String baseUrl ,AnimationHelper animationHelper ) {
		// Passes -1 as the start position because a header shows no item columns.
		super( context , inCardData , inImageLoader , baseUrl ,  - 1,animationHelper);
	}
	
	@Override
	public View getView( int inPosition , ViewGroup inParent ) {
		View view = mActivity.getLayoutInflater().inflate( R.layout.migu_home_item_title , inParent, false );
		updateView( view , inPosition , inParent );
		return view;
	}
	
	@Override
	public void updateView( View inView , int inPosition , ViewGroup inParent ) {
		super.updateView( inView , inPosition , inParent  );
		ImageView iconImageView = (ImageView) inView.findViewById( R.id.icon1 );
		TextView titleTextView = (TextView) inView.findViewById( R.id.title );
		TextView moretTextView = (TextView) inView.findViewById( R.id.more );
		if(!TextUtils.isEmpty( mCard.iconurl )){
			iconImageView.setVisibility( View.VISIBLE );
			// The default icon is stored as a tag on the view, while -1 is passed as the default
			// resource to displayNetworkImage.
			iconImageView.setTag(R.id.defaultRid, getDefaultIconRid());
			Utils.displayNetworkImage( iconImageView , mImageLoader , -1 , mCard.iconurl , mBaseUrl );
		}else{
			iconImageView.setVisibility( View.GONE );
		}
		
		if(!TextUtils.isEmpty( mCard.title)){
			titleTextView.setVisibility( View.VISIBLE );
			titleTextView.setText( mCard.title );
		}else{
			titleTextView.setVisibility( View.GONE );
		}
		
		// With more text only the more link takes clicks; without it the title takes them instead.
		if(!TextUtils.isEmpty( mCard.moretext )){
			moretTextView.setVisibility( View.VISIBLE );
			moretTextView.setText(mCard.moretext);
			moretTextView.setOnClickListener( this );
			moretTextView.setOnTouchListener( mAccidentProofClick );
		} else {
			
			moretTextView.setVisibility( View.GONE );
			titleTextView.setOnClickListener(this);
			titleTextView.setOnTouchListener(mAccidentProofClick);
		}
	}

	private int getDefaultIconRid(){
		return R.drawable.default_48_32;
	}

	@Override
	public void onClick( View inView ) {
		// Does nothing unless moreurl is a URL; title + "" turns a null title into the string
		// "null".
		if( Utils.isUrlString( mCard.moreurl ) ){
		
			LaunchUtil launchUtil = new LaunchUtil( mActivity );
			Bundle extras = new Bundle();
			IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
			launchUtil.launchBrowser( mCard.title +"" , mCard.moreurl , extras , false );
		}
	}

}
