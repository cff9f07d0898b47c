/*
 * Renders a home-list row of item columns, each showing an item taken from the card's item array
 * starting at mStartPos and wrapping past the end back to index zero. getView inflates the row
 * layout and hands it to updateView, which numbers each column group from 0 by view id, sizes
 * icons and dividers by item type, and fills title, slogan, play badge and mark. onClick reads
 * those column ids back to find the item, so updateView must run before clicks are handled. In
 * game mode the constructor builds three download-progress records, which updateView binds to each
 * column's download widgets and handleMyDownloadProgress refreshes.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.util.DownloadUtils;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.PlayUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;
import cn.zendarel.miguhui.widget.MarkTextView;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.DownloadProgressStdReceiver;
import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.util.UIUtil;

public class ThreeColumnItem extends AttachListItem implements DownloadProgressStdReceiver.DownloadProgressMatcher,View.OnClickListener{
	/**
	 * One touch listener shared by every column; it is given the icon id each time a column is
	 * bound.
	 */
	private DarkAccidentProofListener mDarkProof = new DarkAccidentProofListener();
	protected DownloadProgressData[] mDownloadProgressData;
	/**
	 * Fixed at construction; when false the progress array stays null and all download code is
	 * skipped.
	 */
	private boolean game ;
	public ThreeColumnItem( Activity context , CardData inCardData , IViewDrawableLoader inImageLoader , String baseUrl , int inStartPos , boolean isGame,AnimationHelper animationHelper ) {
		super( context , inCardData , inImageLoader , baseUrl , inStartPos ,animationHelper);
		game = isGame;
		if(game){
			mDownloadProgressData = new DownloadProgressData[3];
			for (int i = 0; i < 3;  i++) {
				// Wraps once past the end, e.g. with 5 items, mStartPos 4 and i 2, index 6 becomes
				// 1.
				int index = mStartPos + i;
				if(index > inCardData.items.length - 1){
					index -= inCardData.items.length;
				}
				Item item = inCardData.items[index];
				mDownloadProgressData[i] = new DownloadProgressData(
						item.appuid, item.version, item.orderurl, item.downurl);
			}
		}
	}

	/**
	 * Sizes a view in pixels from screen density and width according to item type: type 1 shares
	 * the type 2 branch and type 3 the type 4 branch, and other types keep the layout's own
	 * params.
	 */
	public void setLayoutParams(View v , int inItemType){
		if( v == null ){
			return;
		}
		DisplayMetrics displayMetric = UIUtil.getDisplayMetric( mActivity );
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		switch( inItemType ){
		case 1:
			
		case 2:
			if( v.getId() == R.id.icon ){
				// Square icon of 72dp, e.g. density 2.0 gives 144 px.
				layoutParams.width = layoutParams.height = (int) (displayMetric.density * 144.0F / 2.0F);
			}
			break;
			
		case 3:
			
		case 4:
			if( v.getId() == R.id.icon ){
				// Three equal squares across the screen less 10dp, e.g. width 1080 and density 3.0
				// give (1080 - 30) / 3 = 350 px.
				layoutParams.width = layoutParams.height = (int) (( displayMetric.widthPixels - displayMetric.density * 10.0F ) / 3.0F);
			}
			if(v.getId() == R.id.divider_first || v.getId() == R.id.divider_second){
				layoutParams.width = layoutParams.width ;
				layoutParams.height = layoutParams.height;
			}
			break;
			
		case 5:
		case 7:
		case 8:
		case 12:
			if( v.getId() == R.id.icon ){
				layoutParams.width = (int) (( displayMetric.widthPixels - displayMetric.density * 10.0F ) / 3.0F);
				// Portrait icon in a 210:262 ratio, e.g. width 350 gives 350 * 262 / 210 = 436 px
				// high after integer division.
				layoutParams.height = layoutParams.width * 262 / 210;
			}
			if(v.getId() == R.id.divider_first || v.getId() == R.id.divider_second){
				// A 5dp gap between portrait columns, 15 px at density 3.0.
				layoutParams.width = (int) (displayMetric.density * 5.0F) ;
				layoutParams.height = layoutParams.height;
			}
			break;
		}
		v.setLayoutParams( layoutParams );
	}
	
	@Override
	public View getView( int inPosition , ViewGroup inParent ) {
		View view = mActivity.getLayoutInflater().inflate( R.layout.migu_home_item_general_3 , inParent, false );
		updateView( view , inPosition , inParent );
		return view;
	}
	
	@Override
	public void updateView( View inView , int inPosition , ViewGroup inParent ) {
		super.updateView( inView , inPosition , inParent );
		View dividFirst = inView.findViewById(R.id.divider_first);
		View dividSecond = inView.findViewById(R.id.divider_second);
		Item firstItem = mCard.items[ 0 ];
		// Both dividers are sized from the card's first item, not from the item in each column.
		setLayoutParams( dividFirst , firstItem.type);
		setLayoutParams( dividSecond , firstItem.type);

		ViewGroup columnContainer = (ViewGroup) inView;
		// Only ViewGroup children count as columns, so columnIndex advances separately from
		// childIndex.
		for( int childIndex = 0, columnIndex = 0; childIndex < columnContainer.getChildCount(); childIndex++ ){
			View columnView = columnContainer.getChildAt( childIndex );
			if( columnView instanceof ViewGroup == false ){
				continue;
			}
			// The id carries the column offset that onClick adds to mStartPos.
			columnView.setId( columnIndex );
			columnView.setOnClickListener( this );
			TextView itemTitleTextView = (TextView) columnView.findViewById( R.id.name );
			ImageView imageView = (ImageView) columnView.findViewById( R.id.icon );
			mDarkProof.setDarkViewId( R.id.icon );
			columnView.setOnTouchListener( this.mDarkProof );
			ImageView imagePlay = (ImageView)columnView.findViewById(R.id.image_play);
			int index = mStartPos + columnIndex;
			if(index > mCard.items.length -1){
				index = index - mCard.items.length;
			}
			Item item = mCard.items[index];
			setLayoutParams( imageView , item.type);
			// The play badge may be absent from the layout and shows only for songs and albums.
			if(item.type == Item.TYPE_MUSIC_SONG || item.type == Item.TYPE_MUSIC_ALBUM){
				if(imagePlay != null)
					imagePlay.setVisibility(View.VISIBLE);
			}else{
				if(imagePlay != null)
					imagePlay.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(item.name)){
				itemTitleTextView.setVisibility( View.VISIBLE );
				itemTitleTextView.setText( item.name );
			}else{
				itemTitleTextView.setVisibility( View.VISIBLE );
			}
			
			Utils.displayNetworkImage( imageView , mImageLoader , this.getDefaultIconRid() , item.iconurl , mBaseUrl );
			if(this.game){
				TextView itemSloganTextView = (TextView)columnView.findViewById( R.id.slogan_game );
				
				FrameLayout actionFrameLayout = (FrameLayout)columnView.findViewById( R.id.action_layout_game );
				// mDownloadProgressData has three slots, so game mode expects at most three column
				// groups.
				GameViewHelper.setDownloadView(itemSloganTextView, actionFrameLayout, (RoundRectProgressBar)columnView.findViewById(R.id.progress), mDownloadProgressData[columnIndex], true , item);
				actionFrameLayout.setOnClickListener( this );
				actionFrameLayout.setOnTouchListener( mAccidentProofClick );
			}else
			{
				TextView itemSloganTextView = (TextView)columnView.findViewById( R.id.slogan_music );
				itemSloganTextView.setVisibility(View.VISIBLE);
				// The slogan falls back to the author; with neither, the slot goes INVISIBLE so
				// the column keeps its height.
				if(!TextUtils.isEmpty(item.slogan))
					itemSloganTextView.setText( item.slogan );
				else if(!TextUtils.isEmpty(item.author))
					itemSloganTextView.setText(item.author);
				else
					itemSloganTextView.setVisibility(View.INVISIBLE);
				// Audio books get a book icon left of the title and show the anchor in the slogan
				// slot when set, replacing slogan or author.
				if(item.type == Item.TYPE_AUDIO_BOOK){
					Drawable drawable= mActivity.getResources().getDrawable(R.drawable.read_book_icon);   
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
					itemTitleTextView.setCompoundDrawables(drawable, null, null, null);  
					itemTitleTextView.setCompoundDrawablePadding(UIUtil.dip2px(mActivity,5.0F));
					if(!TextUtils.isEmpty(item.anchor)){
						itemSloganTextView.setVisibility(View.VISIBLE);
						itemSloganTextView.setText(item.anchor);
					}
				}else{
					// Clears any book icon left from an earlier binding of this view.
					itemTitleTextView.setCompoundDrawables(null, null, null, null);  
				}
			}
			TypeViewHelper.setMarkTextView((MarkTextView)columnView.findViewById( R.id.mark_layout ), item.marktext, item.markcolor);
			columnIndex++;
		}
	}

	private int getDefaultIconRid() {
		return R.drawable.img_default;
	}

	/**
	 * @return true if handled, false otherwise.
	 */
	@Override
	public boolean handleMyDownloadProgress(DownloadProgressData inData) {
		
		// Compares the incoming record with each column's record by equals and copies its state
		// into every match; returns false in non-game mode or when nothing matches.
		boolean isHandled = false;
		if (this.game) {
			for (int i = 0; i < 3; i++) {
				if (inData.equals(mDownloadProgressData[i])) {
					mDownloadProgressData[i].updateFrom(inData);
					isHandled = true;
				}
			}
		}
		return isHandled;
	}

	@Override
	public void onClick( View inView ) {
		// Download button path: the column offset is the index of the button's parent among its
		// siblings, wrapped as in updateView; apps go to the download action with that column's
		// progress record, other items to the play action.
		if( inView.getId() == R.id.action_layout_game ){
			ViewGroup actionLayoutBase = (ViewGroup) inView.getParent();
			ViewGroup columnLayout = (ViewGroup) actionLayoutBase.getParent();
			int clickChildIndex = columnLayout.indexOfChild( actionLayoutBase );
			int index = mStartPos + clickChildIndex;
			if(index > mCard.items.length -1){
				index = index - mCard.items.length;
			}
			Item item = mCard.items[ index  ];
			
			if(item.isApp()){
				DownloadUtils.doDownloadAction( mActivity, inView , mDownloadProgressData[ clickChildIndex ] , item );
			} else {
				
				PlayUtils.doPlayAction(mActivity,mCard, item,getUniComponentInfo());
			}
		}else{
			// Column click path: the id set in updateView is the column offset. Songs open the
			// music plugin URI with intent type 2; other items open detailurl only when it is a
			// URL, and otherwise the click does nothing.
			Integer clickId = inView.getId();
			int index = mStartPos + clickId;
			if(index > mCard.items.length -1){
				index = index - mCard.items.length;
			}
			Item item = mCard.items[ index  ];
			
			if (item.type == Item.TYPE_MUSIC_SONG) {
				LaunchUtil launchUtil = new LaunchUtil(mActivity);
				Bundle extras = new Bundle();
				extras.putInt("intent_type",
						2);
				IntentUtil.setGoodsItem(extras, item);
				IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
				launchUtil.launchBrowser(null,
						"miguhui://pluginmusic", extras, false);
			} else{
				if(Utils.isUrlString( item.detailurl )){
                	LaunchUtil launchUtil = new LaunchUtil( mActivity );
                	Bundle extras = new Bundle();
        			IntentUtil.setUniComponentInfo(extras, getUniComponentInfo());
                	launchUtil.launchBrowser( "" , item.detailurl , extras , false );
                }				
			}
		}
	}
}
