/*
 * Shows the card's pictures as an endlessly looping horizontal carousel inside a home-list row.
 * getView builds the row in code: a padded white layout holding a ViewPager inset by Margin on
 * both sides, with clipping off so neighbouring pages show in the margins, and a touch listener
 * that forwards the row's touches to the pager. MyPagerAdapter reports a near-unbounded page count
 * and maps each page position onto at most MaxCount pictures by modulo; each page is an image that
 * opens its picture's jump URL. updateView only refreshes or attaches the adapter, so getView must
 * run first to create the pager.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.GestureInterceptRelativeLayout;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;

public class TopicSlideListItem extends AttachListItem {

	/**
	 * Static, so every instance shares it, and each constructor resets it to 65dp in pixels.
	 */
	private static int Margin;

	public TopicSlideListItem(Activity context, CardData inCardData,
			IViewDrawableLoader inImageLoader, String baseUrl, int inStartPos,
			AnimationHelper animationHelper) {
		super(context, inCardData, inImageLoader, baseUrl, inStartPos, animationHelper);
		Margin = Utils.dip2px(context, 65.0F);
	}

	@Override
	public View getView(int inPosition, ViewGroup inParent) {
		mRelativelayout = new GestureInterceptRelativeLayout(mActivity);
		mRelativelayout.setPadding(0, Utils.dip2px(mActivity, 5.0F),0, Utils.dip2px(mActivity, 15.0F));
		mRelativelayout.setBackgroundColor(Color.WHITE);
		mRelativelayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mRelativelayout.setClipChildren(false);
		RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(mActivity, 112.0F));
		lpViewPager.leftMargin = Margin;
		lpViewPager.rightMargin = Margin;
		mViewPager = new ViewPager(mActivity);
		mViewPager.setPageMargin( Utils.dip2px(mActivity, 5.0F) );
		mViewPager.setClipChildren( false );
		mViewPager.setLayoutParams(lpViewPager);
		mViewPager.setOffscreenPageLimit(3);
		mPageAdapter = new MyPagerAdapter(mActivity, mCard, mImageLoader);
		mPageAdapter.setIsLoop(true);
		mViewPager.setAdapter(mPageAdapter);
		if (mCard != null && mCard.picitems != null
				&& mCard.picitems.length > 0) {
			// Starts near 100000 on a multiple of the picture count, so the first page shows
			// picture 0 with room to swipe both ways, e.g. 3 pictures give 100000 - 1 = 99999, and
			// 99999 % 3 = 0.
			int currentItem = mCard.picitems.length <= MaxCount ? mCard.picitems.length
					: MaxCount;
			mViewPager.setCurrentItem(100000 - (100000 % currentItem));
		}
		mRelativelayout.addView(mViewPager);
		mRelativelayout.setOnTouchListener(new View.OnTouchListener() {

			private boolean isMove;

			@Override
			public boolean onTouch(View inView, MotionEvent inEvent) {
				// The event is shifted left by Margin because the pager starts Margin pixels into
				// the row, which turns row coordinates into pager coordinates.
				mClickX = inEvent.getX();
				inEvent.setLocation(inEvent.getX()-Margin, inEvent.getY());
				return mViewPager.dispatchTouchEvent(inEvent);
			}
		});
		updateView(mRelativelayout, inPosition, inParent);
		return mRelativelayout;
	}

	@Override
	public void updateView(View inView, int inPosition, ViewGroup inParent) {
		// Does nothing until getView has created the pager.
		if( mViewPager != null){
			if( mViewPager.getAdapter() != null ){
				mViewPager.getAdapter().notifyDataSetChanged();
			}else{
				mPageAdapter = new MyPagerAdapter(mActivity, mCard, mImageLoader);
				mPageAdapter.setIsLoop(true);
				mViewPager.setAdapter(mPageAdapter);
			}
		}
	}

	private float mClickX;
	private ViewPager mViewPager;
	private RelativeLayout mRelativelayout;
	private MyPagerAdapter mPageAdapter;
	/**
	 * Caps the carousel at 10 pictures even when the card has more.
	 */
	private final static int MaxCount = 10;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	class MyPagerAdapter extends PagerAdapter {

		private boolean mIsLoop;

		public void setIsLoop(boolean isLoop) {
			this.mIsLoop = isLoop;
		}

		private CardData mCardData;

		private Context mContext;

		private int mCount;

		private IViewDrawableLoader iViewLoader;

		public MyPagerAdapter(Context context, CardData cardData,
				IViewDrawableLoader inImageLoader) {
			this.mContext = context;
			this.mCardData = cardData;
			this.iViewLoader = inImageLoader;
			InitialData();
		}

		private void InitialData() {
			if (mCardData != null && mCardData.picitems != null) {
				// The count is the card's picture total capped at MaxCount, and stays 0 without
				// pictures.
				mCount = mCard.picitems.length <= MaxCount ? mCard.picitems.length
						: MaxCount;
			}
		}

		@Override
		public int getCount() {
			// In loop mode the pager sees Integer.MAX_VALUE pages, which getPosition folds back
			// onto mCount pictures.
			return mIsLoop ? Integer.MAX_VALUE : mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Maps a pager position to a picture index, e.g. 23 with 10 pictures gives 3; any position
		 * maps to 0 when there are no pictures.
		 */
		private int getPosition(int position) {
			if (mCount > 0) {
				if (mIsLoop) {
					position %= mCount;
				}
			} else {
				position = 0;
			}
			return position;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// With no pictures no page view is created.
			if (mCount == 0) {
				return null;
			}
			ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			RecycledImageView imageView = new RecycledImageView(mContext);
			imageView.setPadding( Utils.dip2px(mContext, 0.5f),  Utils.dip2px(mContext, 0.5f),  Utils.dip2px(mContext, 0.5f),  Utils.dip2px(mContext, 0.5f));
			imageView.setBackgroundDrawable(mContext.getResources().getDrawable( R.drawable.imageviewboundshape ));
			imageView.setScaleType( ImageView.ScaleType.FIT_XY );
			// Picture URLs are loaded with an empty base URL.
			Utils.displayNetworkImage(imageView, iViewLoader, R.drawable.img_default,
					mCardData.picitems[getPosition(position)].picurl, "");
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCardData.picitems[getPosition(position)].jumpurl != null) {

						LaunchUtil launchUtil = new LaunchUtil(mContext);
						Bundle extras = new Bundle();
						IntentUtil.setUniComponentInfo(extras,
								getUniComponentInfo());
						launchUtil.launchBrowser("",
								mCardData.picitems[getPosition(position)].jumpurl,
								extras, false);

						// After opening the link, re-selects this page on the main thread 300 ms
						// later.
						Handler handler = new Handler( Looper.getMainLooper() );
						handler.postDelayed( new Runnable() {
							
							@Override
							public void run() {
								if( mViewPager != null){
									mViewPager.setCurrentItem(position);
								}
							}
						}, 300L );
						
					}
				}
			});
			imageView.setLayoutParams(lp);
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			// Inserts at the picture index when the container already has more children than that
			// index, otherwise appends.
			if (container.getChildCount() <= getPosition(position)) {
				((ViewPager) container).addView(imageView);
			} else {
				((ViewPager) container).addView(imageView, getPosition(position));
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
