/*
 * Switches one view between its normal place and a landscape full-screen display, setting
 * FLAG_FULLSCREEN and the requested orientation together. When no ancestor of the view is an
 * AdapterView, the view stays in its hierarchy. Each ancestor on the path up is stretched with
 * zero margins and padding, its siblings are hidden, and the old values are kept in four maps for
 * restoreViews. Otherwise toggle moves the view into a black FullScreenLayout added to the decor
 * view and later puts it back.
 */
package elmero.uiframe.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import elmero.util.Utils;

public class FullScreenToggle {
	private View mView;
	/**
	 * The parent captured at construction. It stands in for the real parent in
	 * isOutsideAdapterView because the overlay path moves the view elsewhere.
	 */
	private ViewGroup mParent;
	/**
	 * The view's position in its original parent. It is recorded only when the overlay path
	 * detaches the view, and stays -1 until then.
	 */
	private int mIndex = -1;
	/**
	 * The layout params captured at construction, reused when the overlay path reattaches the
	 * view.
	 */
	private ViewGroup.LayoutParams mLayoutParams;
	private Activity mActivity;
	/**
	 * The black overlay that holds the view during overlay full screen, or null when none is
	 * attached.
	 */
	private FullScreenLayout mOverlay;
	/**
	 * Store other children status to restore them later<br>
	 * Key:view, Value:visibility
	 */
	private Map<View, Integer> mVisibilityMap = new HashMap<View, Integer>();
	/**
	 * Store the views on the path to the full screen view, to restore them on
	 * exit full screen <br>
	 * Key:view, Value:layoutParams
	 */
	private Map<View, LayoutParams> mLayoutParamsMap = new HashMap<View, LayoutParams>();

	/**
	 * Store the views on the path to the full screen view, to restore them on
	 * exit full screen <br>
	 * Key:view, Value:padding
	 */
	private Map<View, Rect> mPaddingMap = new HashMap<View, Rect>();
	
	/**
	 * Store the views on the path to the full screen view, to restore them on
	 * exit full screen <br>
	 * Key:view, Value:margin
	 */
	private Map<View, Rect> mMarginMap = new HashMap<View, Rect>();

	public FullScreenToggle(Activity activity, View target) {
		mView = target;
		mParent = (ViewGroup) target.getParent();
		mLayoutParams = mView.getLayoutParams();
		mActivity = Utils.getRootActivity(activity);
	}
	
	/**
	 * Walks up from the view's parent and returns false at the first AdapterView ancestor, or when
	 * there is no parent at all. For mView the parent captured at construction is used, so the
	 * answer stays the same while the view sits in the overlay.
	 */
	private boolean isOutsideAdapterView(final View v) {
		ViewParent parent = null;
		if (v == mView) {
			parent = mParent;
		} else {
			parent = v.getParent();
		}
		if (parent == null) {
			return false;
		}
		boolean res = true;
		while (parent != null) {
			if (parent instanceof AdapterView) {
				res = false;
				break;
			}
			parent = parent.getParent();
		}
		return res;
	}
	
	/**
	 * True when the in-place path applies: toggleTo will act, and toggle will not use the overlay.
	 */
	public boolean canDirectFull() {
		return isOutsideAdapterView(mView);
	}
	
	/**
	 * Is the screen a full screen
	 * @param activity
	 * @return boolean
	 */
	public static boolean isFull(Activity activity){
		// Any requested orientation other than the two portrait values counts as full, including
		// unspecified or sensor values.
		int requestedOrientation = activity.getRequestedOrientation();
		return requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
		requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	}

	/**
	 * Does nothing when the view sits inside an AdapterView. It also does nothing for orientations
	 * other than the two portrait and two landscape values.
	 */
	public void toggleTo(int requestedOrientation) {
		if (isOutsideAdapterView(mView)) {
			WindowManager.LayoutParams screenParams = mActivity
					.getWindow().getAttributes();
			int oldStatus = mActivity.getRequestedOrientation();
			
			ViewParent parent = (ViewGroup) mView.getParent();

			switch (requestedOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
				screenParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);

				// The ancestor walk runs only when coming from a portrait value. Switching from
				// landscape to reverse landscape therefore keeps the recorded state instead of
				// overwriting it with already stretched values.
				if (oldStatus == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						|| oldStatus == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					View view = mView;
					// The maps are cleared first, so they hold only this walk's values for
					// restoreViews to put back.
					mVisibilityMap.clear();
					mLayoutParamsMap.clear();
					mMarginMap.clear();
					mPaddingMap.clear();
					// Climbs one level per pass until the parent is no longer a ViewGroup.
					// Example: for a view in LinearLayout A inside FrameLayout B, the first pass
					// hides A's other children and stretches the view. The second pass hides B's
					// other children and stretches A.
					while (null != parent
							&& parent instanceof ViewGroup) {
						layoutFullScreen((ViewGroup) parent, view);
						view = (View) parent;
						parent = parent.getParent();
					}
				}
				if(mView != null){
					mView.requestLayout();
				}
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
				screenParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);

				// Restoring happens only when leaving a landscape value. The maps are cleared
				// afterwards, so a later restore has nothing stale to apply.
				if (oldStatus == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						|| oldStatus == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
					restoreViews();
					mVisibilityMap.clear();
					mLayoutParamsMap.clear();
					mMarginMap.clear();
					mPaddingMap.clear();
				}
				if(mView != null){
					mView.requestLayout();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Flips based on the current requested orientation. Portrait or reverse portrait goes to
	 * landscape, and any other value, including unspecified, goes to portrait and restores the
	 * views.
	 */
	public void toggle() {
		if (isOutsideAdapterView(mView)) {
			int oldStatus = mActivity.getRequestedOrientation();
			WindowManager.LayoutParams screenParams = mActivity
					.getWindow().getAttributes();

			ViewParent parent = (ViewGroup) mView.getParent();
			int requestedOrientation = 0;
			if (oldStatus == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| oldStatus == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				// 横竖转换
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				screenParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);
				View view = mView;
				mVisibilityMap.clear();
				mLayoutParamsMap.clear();
				mMarginMap.clear();
				mPaddingMap.clear();
				while (null != parent
						&& parent instanceof ViewGroup) {
					layoutFullScreen((ViewGroup) parent, view);
					view = (View) parent;
					parent = parent.getParent();
				}
			} else {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				screenParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);
				restoreViews();
				mVisibilityMap.clear();
				mLayoutParamsMap.clear();
				mMarginMap.clear();
				mPaddingMap.clear();
			}
		} else {
			// Overlay path, used for a view inside an AdapterView, where the in-place walk does
			// not run.
			int oldStatus = mActivity.getRequestedOrientation();
			WindowManager.LayoutParams screenParams = mActivity.getWindow()
					.getAttributes();
			ViewGroup decorView = (ViewGroup) mActivity.getWindow()
					.getDecorView();
			ViewGroup parent = (ViewGroup) mView.getParent();
			int requestedOrientation = 0;
			if (oldStatus == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| oldStatus == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				// 横竖转换
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				if (parent != null) {
					// Saves the index before removal so the view can return to the same slot.
					mIndex = parent.indexOfChild(mView);
					parent.removeView(mView);
				}
				// Drops an overlay still attached from an earlier toggle before a new one is
				// built.
				if (null != mOverlay) {
					ViewGroup oldOverlayParent = (ViewGroup) mOverlay.getParent();
					if (null != oldOverlayParent) {
						oldOverlayParent.removeView(mOverlay);
						mOverlay = null;
					}
				}
				mOverlay = new FullScreenLayout(mActivity);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				// The view fills the overlay, and the same params make the overlay fill the decor
				// view.
				mOverlay.addView(mView, params);
				// Records each decor child's visibility before the overlay is added, so the
				// overlay has no entry and is left alone on restore. Only visible children are set
				// to GONE.
				int childCount = decorView.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = decorView.getChildAt(i);
					mVisibilityMap.put(child, child.getVisibility());
					if (child.getVisibility() == View.VISIBLE) {
						child.setVisibility(View.GONE);
					}
				}
				// Added after the other children are hidden, so it is the only visible child.
				decorView.addView(mOverlay, params);
				screenParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);
			} else {
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				if (parent != null) {
					// Here the parent is the overlay, so this takes the view out of it before the
					// view returns to its original parent.
					parent.removeView(mView);
				}
				screenParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mActivity.getWindow()
						.setAttributes(screenParams);
				mActivity.setRequestedOrientation(requestedOrientation);
				if (mParent != null) {
					// Clamps the saved index to the current child count, so an index of 3 with 2
					// children inserts at 2. The initial -1 passes through unchanged, and for
					// addView that means append.
					mParent.addView(mView, Math.min(mIndex, mParent.getChildCount()), mLayoutParams);
				}
				// Puts back the visibilities saved when entering. Children without an entry, such
				// as the overlay, keep their own.
				for (int idx = 0; idx < decorView.getChildCount(); ++idx) {
					View child = decorView.getChildAt(idx);
					Integer visibility = mVisibilityMap.get(child);
					if (null != visibility) {
						child.setVisibility(visibility);
					}
				}
				// Removes the overlay only after the view has been moved out of it.
				if (null != mOverlay) {
					ViewGroup oldOverlayParent = (ViewGroup) mOverlay.getParent();
					if (null != oldOverlayParent) {
						oldOverlayParent.removeView(mOverlay);
						mOverlay = null;

					}
				}
			}
		}

	}

	/**
	 * Handles one level of the ancestor path. Each sibling of childToKeep has its visibility saved
	 * and is then hidden. childToKeep has its size, margins and padding saved, then is set to
	 * MATCH_PARENT with margins and padding zeroed.
	 */
	private void layoutFullScreen(ViewGroup parent, View childToKeep) {
		final int N = parent.getChildCount();
		for (int i = 0; i < N; i++) {
			final View child = parent.getChildAt(i);
			if (child != childToKeep) {
				// Visibility is stored even for children that are already hidden, but only VISIBLE
				// ones are changed, so restoring writes back each original value.
				mVisibilityMap.put(child, child.getVisibility());
					if (child.getVisibility() == View.VISIBLE) {
					child.setVisibility(View.GONE);
				}
			} else {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp != null) {
					// The copy keeps only width and height, which is all restoreViews takes back
					// from this map.
					mLayoutParamsMap.put(child,
							new ViewGroup.LayoutParams(lp));
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					
					// Margins are saved and zeroed only when the params support them.
					if (lp instanceof MarginLayoutParams) {
						ViewGroup.MarginLayoutParams mlp = (MarginLayoutParams) lp;
						Rect rect = new Rect(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
						mMarginMap.put(child, rect);
						mlp.setMargins(0, 0, 0, 0);
					}
				}
				
				Rect r = new Rect(child.getPaddingLeft(),
						child.getPaddingTop(),
						child.getPaddingRight(),
						child.getPaddingBottom());
				mPaddingMap.put(child, r);
				// The padding was saved just above, so zeroing it here can be undone exactly.
				child.setPadding(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Applies the saved values in four passes: width and height onto each view's current params,
	 * then visibility, then margins, then padding. It changes nothing when the maps are empty.
	 */
	private void restoreViews() {
		Set<Entry<View, LayoutParams>> layoutParams = mLayoutParamsMap
				.entrySet();
		Set<Entry<View, Integer>> visibilityViews = mVisibilityMap.entrySet();
		if (null != layoutParams) {
			for (Entry<View, LayoutParams> entry : layoutParams) {
				LayoutParams lp = entry.getValue();
				LayoutParams nlp = entry.getKey().getLayoutParams();
				if (null != nlp && null != lp) {
					nlp.height = lp.height;
					nlp.width = lp.width;
				}
			}
		}

		if (null != visibilityViews) {
			for (Entry<View, Integer> entry : visibilityViews) {
				View view = entry.getKey();
				Integer integer = entry.getValue();
				if (null != integer) {
					view.setVisibility(integer);
				}
			}
		}

		Set<Entry<View, Rect>> marginViews = mMarginMap.entrySet();
		if (null != marginViews) {
			for (Entry<View, Rect> entry : marginViews) {
				View view = entry.getKey();
				Rect r = entry.getValue();
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// Margins are set back only if the view's current params still support them.
				if (null != r && lp instanceof MarginLayoutParams) {
					((MarginLayoutParams) lp).setMargins(r.left, r.top, r.right, r.bottom);
				}
			}
		}

		Set<Entry<View, Rect>> paddingViews = mPaddingMap.entrySet();
		if (null != paddingViews) {
			for (Entry<View, Rect> entry : paddingViews) {
				View view = entry.getKey();
				Rect r = entry.getValue();
				if (null != r) {
					view.setPadding(r.left, r.top, r.right, r.bottom);
				}
			}
		}
	}

	/**
	 * The black container that the overlay path attaches to the decor view.
	 */
	final static class FullScreenLayout extends FrameLayout {
		public FullScreenLayout(Context context) {
			super(context);
			this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		/**
		 * Returning true claims each touch that reaches it, so touches the hosted view leaves
		 * unhandled stop here.
		 */
		@Override
		public final boolean onTouchEvent(MotionEvent ev) {
			// consume all touch events here
			return true;
		}
	}
}
