/*
 * Base class for home list items holding a card, image loader, base URL, start position and a
 * shared AnimationHelper. The shown subclasses build views in getView and call super.updateView,
 * which plays the helper's entry animation at most once per item instance. Both constructors set
 * the same fields; the second also passes a toggle listener to AbstractListItemData.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zendarel.miguhui.common.datamodule.CardData;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.widget.AccidentProofClick;

public abstract class AttachListItem extends AbstractListItemData {
	protected Activity mActivity;
	protected CardData mCard;
	protected IViewDrawableLoader mImageLoader;
	protected String mBaseUrl;
	protected int mStartPos;
    protected AccidentProofClick mAccidentProofClick;
    protected AnimationHelper animationHelper;

    /**
     * Set after the first updateView that has a helper, so later binds never start the animation
     * again.
     */
    protected boolean mAnimationPlayed = false;

    public AttachListItem(Activity lActivity, CardData card, IViewDrawableLoader iImageLoader, String documentUrl, int nStartPos
    		, AnimationHelper animationHelper) {
		this.mActivity = lActivity;
		this.mCard = card;
		this.mImageLoader = iImageLoader;
		this.mBaseUrl = documentUrl;
		this.mStartPos = nStartPos;
        mAccidentProofClick = new AccidentProofClick();
        this.animationHelper = animationHelper;
	}

	public AttachListItem(Activity lActivity, CardData card, IViewDrawableLoader iImageLoader, String documentUrl, int nStartPos
			, AnimationHelper animationHelper, OnToggleListener listener) {
		super(listener);
		this.mActivity = lActivity;
		this.mCard = card;
		this.mImageLoader = iImageLoader;
		this.mBaseUrl = documentUrl;
		this.mStartPos = nStartPos;
		mAccidentProofClick = new AccidentProofClick();
		this.animationHelper = animationHelper;
	}

	@Override
	public View getView(int nIndex, ViewGroup parentView) {
		// Returns no view; the shown subclasses override it.
		return null;
	}
	@Override
	public void updateView(View view, int nIndex, ViewGroup parentView) {
        if(animationHelper != null && !mAnimationPlayed) {
            animationHelper.startAnimation(view, 500, nIndex, parentView);
            mAnimationPlayed = true;
        }
	}
	
	/**
	 * Lifecycle hooks with empty bodies, for subclasses to override.
	 */
	public void onActivityResume() {
		
	}
	public void onActivityPause() {
		
	}
	public void onActivityDestroy() {
		
	}
}
