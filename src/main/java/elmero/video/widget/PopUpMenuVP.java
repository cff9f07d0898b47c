/*
 * Wraps a focusable PopupWindow whose content is a PopupWindowParentView, either supplied by the
 * caller or inflated with an adapter-backed list. A touch on the content view dismisses the popup
 * and notifies the OnDismissListener. The show methods size the popup, set the content view and
 * place it: above the anchor, at the window's end, or below the anchor. dismiss closes the window
 * without notifying the listener.
 */
package elmero.video.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import elmero.uiframe.widget.PopupWindowParentView;
import elmero.util.Utils;
import elmero.video.R;

public class PopUpMenuVP {

	PopupWindow popupWindow;
	OnDismissListener dismissListener;
	private Activity activity;
	private BaseAdapter adapter;
	private PopupWindowParentView parentView;

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * Uses the caller's view as is, sized to wrap its content; no adapter is attached, and every
	 * show method still works because each one sets this view as the content.
	 */
	public PopUpMenuVP(Activity activity,
			PopupWindowParentView parentView, OnDismissListener dismissListener) {
		this.activity = activity;
		this.dismissListener = dismissListener;
		popupWindow = new PopupWindow(new View(this.activity),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		this.parentView = parentView;
		this.parentView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.parentView.setPopWindow(popupWindow);
		// Returning false leaves the touch unconsumed after dismissing.
		this.parentView.setOnTouchListener(new OnTouchListener() {			
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if (dismissListener != null) {
						dismissListener.onDismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * Type 0 keeps both arrows from the grid layout visible.
	 */
	public PopUpMenuVP(Activity activity, BaseAdapter adapter,
			OnDismissListener dismissListener) {
		this(activity, adapter, dismissListener, 0);
	}

	/**
	 * 
	 * @param activity
	 * @param adapter
	 * @param dismissListener
	 * @param type
	 *            : -1 用于不显示向上三角形的下拉菜单类型，1 用于只表示向下的下拉菜单，0 表示向上和向下的下拉菜单，2
	 *            为从向下的三角形显示菜单内容
	 */
	public PopUpMenuVP(Activity activity, BaseAdapter adapter,
			OnDismissListener dismissListener, int type) {
		this.activity = activity;
		this.adapter = adapter;
		this.dismissListener = dismissListener;
		popupWindow = new PopupWindow(new View(this.activity),
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);

		// Types 1 and 2 inflate the list layout, and type 2 also sets TOP gravity on it. Every
		// other type, including 0 and -1, uses the grid layout.
		if (type == 1) {
			parentView = (PopupWindowParentView) (Utils.getRootActivity(this.activity) 
					.getLayoutInflater().inflate(
							R.layout.vf_popup_layout_list, null));
		} else if (type == 2) {
			parentView = (PopupWindowParentView) (Utils.getRootActivity(this.activity) 
					.getLayoutInflater().inflate(
							R.layout.vf_popup_layout_list, null));
			parentView.setGravity(Gravity.TOP);
		} else {
			parentView = (PopupWindowParentView) (Utils.getRootActivity(this.activity) 
					.getLayoutInflater().inflate(
							R.layout.vf_popup_layout_grid, null));
		}

		// drop up arrow, drop down arrow
		if (type == 1) {
			// Type 1 shows only the downward arrow; type 2 keeps the layout's default arrow
			// visibility.
			parentView.findViewById(R.id.drop_up).setVisibility(View.GONE);
			parentView.findViewById(R.id.drop_down).setVisibility(View.VISIBLE);
		}
		if (type == -1) {
			parentView.findViewById(R.id.drop_up).setVisibility(View.GONE);
		}

		parentView.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		parentView.setPopWindow(popupWindow);

		parentView.setOnTouchListener(new OnTouchListener()
				 {									
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if (dismissListener != null) {
						dismissListener.onDismiss();
					}
				}
				return false;
			}
		});

		// Both layouts must contain an AbsListView with id menulistView, or the cast and
		// setAdapter fail.
		AbsListView listView = (AbsListView) parentView
				.findViewById(R.id.menulistView);

		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		listView.setAdapter(adapter);

	}

	public void showAsDropUp(View parent, int width, int height) {
		showAsDropUp(parent, width, height, true);
	}

	/**
	 * Centres the popup horizontally on the anchor and places its bottom at the anchor's top.
	 * Example: anchor at screen (100, 800), 400 wide, popup width 200, height 300 gives x = 100 +
	 * 200 - 100 = 200 and y = 800 - 300 = 500.
	 */
	public void showAsDropUp(View parent, int width, int height,
			boolean needOffset) {
		ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
		if (width > 0) {
			layoutParams.width = width;
			popupWindow.setWidth(width);
		}

		int location[] = new int[2];
		parent.getLocationOnScreen(location);
		// A height of 0 means measure the content and use that height only for the offset; the
		// popup's own height is left unset in that case.
		if (height == 0) {
			parentView.measure(MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);

			int meatLeft = parentView.getMeasuredHeight();
			height = meatLeft;
		} else {
			popupWindow.setHeight(height);
		}
		popupWindow.setContentView(parentView);
		// Without the offset, the popup's top lines up with the anchor's top.
		if (!needOffset) {
			height = 0;
		}
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START,
				location[0] + parent.getWidth() / 2 - width / 2, location[1]
						- height);
		popupWindow.dismiss();
		popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START,
				location[0] + parent.getWidth() / 2 - width / 2, location[1]
						- height);
	}

	/**
	 * Places the popup at the right-hand end of the window, x = anchor width - width and y = 0,
	 * using NO_GRAVITY. A width of 0 puts it at x = anchor width.
	 */
	public void showAtEnd(View parent, int width, int height) {
		ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
		if (width > 0) {
			layoutParams.width = width;
			popupWindow.setWidth(width);
		}
		if (height > 0) {
			layoutParams.height = height;
			popupWindow.setHeight(height);
		}
		popupWindow.setContentView(parentView);
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY,
				parent.getWidth() - width, 0);
		popupWindow.update();
	}

	public void showAsDropDown(View parent, int width, int height) {
		ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
		if (width > 0) {
			layoutParams.width = width;
			popupWindow.setWidth(width);
		}
		if (height > 0) {
			layoutParams.height = height;
			popupWindow.setHeight(height);
		}
		popupWindow.setContentView(parentView);
		// Example: anchor 300 wide and popup 200 wide gives an x offset of 50. A width of 0 gives
		// an offset of half the anchor width.
		popupWindow.showAsDropDown(parent, (int) ((parent.getWidth() - width) / 2.0f), 0);
		popupWindow.update();
	}

	/**
	 * Unlike the touch handler, this does not call the dismiss listener.
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}
		return false;
	}

	public PopupWindowParentView getParentView() {
		return parentView;
	}
}
