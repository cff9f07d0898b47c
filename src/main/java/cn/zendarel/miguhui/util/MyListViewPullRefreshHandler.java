/*
 * Drives the pull-to-refresh header of a ListBrowserActivity. Each drag callback looks up the
 * header's icon, hint, time, dot and slogan views in the activity's PullRefreshLayout and
 * null-checks each one. It then sets the arrow drawable, a hint text and a "last updated" label
 * derived from the inherited mLastRefreshTime. onRefresh shows the loading state and then asks the
 * activity to reload. onRefreshComplete records the time on success or shows a failure toast, then
 * clears the icon animation and finishes the refresh.
 */
package cn.zendarel.miguhui.util;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;

import elmero.uiframe.activity.AbstractPullRefreshHandler;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.PullRefreshLayout;

public class MyListViewPullRefreshHandler extends AbstractPullRefreshHandler {

	/**
	 * Supplies the header layout and performs the reload; set once in the constructor.
	 */
	ListBrowserActivity mCallerBrowserActivity;

	public MyListViewPullRefreshHandler(ListBrowserActivity callerBrowserActivity) {
		mCallerBrowserActivity	= callerBrowserActivity;
	}

	@Override
	protected PullRefreshLayout getPullRefreshLayout() {
		return mCallerBrowserActivity.getPullRefreshLayout();
	}

	@Override
	protected void doRefreshBackground() {
		mCallerBrowserActivity.doRefreshBackground();
	}

	/**
	 * Pull-down state: slogan shown, dot hidden, down-arrow drawable, hint "下拉刷新". A last refresh
	 * time of 0 shows the first-update label instead of an elapsed time.
	 */
	@Override
	public void dragDown(int dragDistance) {
		PullRefreshLayout pullFrLayout = getPullRefreshLayout();
		if (pullFrLayout != null) {
			View progressIcon = pullFrLayout.findViewById(R.id.progress_icon);
			View refreshHint = pullFrLayout.findViewById(R.id.refresh_hint);
			View refreshTime = pullFrLayout.findViewById(R.id.refresh_time);
			View progressDot = pullFrLayout.findViewById(R.id.progress_dot);
			View slogan = pullFrLayout.findViewById(R.id.image_slogan);
			if (slogan != null) {
				slogan.setVisibility(View.VISIBLE);
			}
			if (progressDot != null) {
				progressDot.setVisibility(View.GONE);
			}
			if (progressIcon != null) {
				progressIcon.setVisibility(View.VISIBLE);
				progressIcon.setBackgroundDrawable(pullFrLayout.getContext().getResources().getDrawable(R.drawable.ani_freshen_status_down));
			}
			if (refreshHint != null) {
				refreshHint.setVisibility(View.VISIBLE);
				if (refreshHint instanceof TextView) {
					((TextView)refreshHint).setText("下拉刷新");
				}
			}
			if (refreshTime != null) {
				if (refreshTime instanceof TextView) {
					if (mLastRefreshTime == 0) {
						((TextView)refreshTime).setText("首次更新");
					} else {
						// Elapsed seconds are bucketed with truncating division: under 60 shows
						// "just updated", under 3600 shows minutes, under 86400 shows hours, else
						// days. For example, 7500 seconds gives 7500 / 3600 = 2 hours.
						long timeElapsed = (System.currentTimeMillis() - mLastRefreshTime) / 1000;
						String hintStr;
					
						if (timeElapsed < 60) {	// 1minute
							hintStr = "刚刚更新";
						} else if (timeElapsed < 60 * 60) {	// 1hour
							hintStr = String.format("%d分钟前更新", timeElapsed / 60);
						} else if (timeElapsed < 60 * 60 * 24){ // 1day
							hintStr = String.format("%d小时前更新", timeElapsed / 3600);
						} else {
							hintStr =  String.format("%d天前更新", timeElapsed / 86400);
						}
						
						((TextView)refreshTime).setText(hintStr);
					}
				}
			}
		}
	}

	/**
	 * Release-to-refresh state: the same as dragDown but with the up-arrow drawable and hint
	 * "松开看看", and the slogan is left as it was.
	 */
	@Override
	public void dragUp(int dragDistance) {
		PullRefreshLayout pullFrLayout = getPullRefreshLayout();
		if (pullFrLayout != null) {
			View progressIcon = pullFrLayout.findViewById(R.id.progress_icon);
			View refreshHint = pullFrLayout.findViewById(R.id.refresh_hint);
			View refreshTime = pullFrLayout.findViewById(R.id.refresh_time);
			View progressDot = pullFrLayout.findViewById(R.id.progress_dot);
			if (progressDot != null) {
				progressDot.setVisibility(View.GONE);
			}
			if (progressIcon != null) {
				progressIcon.setVisibility(View.VISIBLE);	
				progressIcon.setBackgroundDrawable(pullFrLayout.getContext().getResources().getDrawable(R.drawable.ani_freshen_status_up));
			}
			if (refreshHint != null) {
				refreshHint.setVisibility(View.VISIBLE);
				if (refreshHint instanceof TextView) {
					((TextView)refreshHint).setText("松开看看");
				}
			}
			if (refreshTime != null) {
				if (refreshTime instanceof TextView) {
					if (mLastRefreshTime == 0) {
						((TextView)refreshTime).setText("首次更新");
					} else {
						long timeElapsed = (System.currentTimeMillis() - mLastRefreshTime) / 1000;
						String hintStr;
						if (timeElapsed < 60) {	// 1minute
							hintStr = "刚刚更新";
						} else if (timeElapsed < 60 * 60) {	// 1hour
							hintStr = String.format("%d分钟前更新", timeElapsed / 60);
						} else if (timeElapsed < 60 * 60 * 24){ // 1day
							hintStr = String.format("%d小时前更新", timeElapsed / 3600);
						} else {
							hintStr =  String.format("%d天前更新", timeElapsed / 86400);
						}
						
						((TextView)refreshTime).setText(hintStr);
					}
				}
			}
		}
	}

	/**
	 * The passed layout is ignored in favour of getPullRefreshLayout. The header switches to
	 * loading (slogan hidden, dot and loading icon shown) before doRefreshBackground is called,
	 * and the reload runs even when no layout is found.
	 */
	@Override
	public void onRefresh(PullRefreshLayout pullFrLayout) {
		PullRefreshLayout pullRefreshLayout = getPullRefreshLayout();
		if (pullRefreshLayout != null) {
			View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
			View refreshHint = pullRefreshLayout.findViewById(R.id.refresh_hint);
			View refreshTime = pullRefreshLayout.findViewById(R.id.refresh_time);
			View progressDot = pullRefreshLayout.findViewById(R.id.progress_dot);
			View slogan = pullRefreshLayout.findViewById(R.id.image_slogan);
			if (slogan != null) {
				slogan.setVisibility(View.GONE);
			}
			if (progressDot != null) {
				progressDot.setVisibility(View.VISIBLE);
			}
			if (progressIcon != null) {
				progressIcon.setBackgroundDrawable(pullRefreshLayout.getContext().getResources().getDrawable(R.drawable.ani_freshen_status_loading));
				progressIcon.setVisibility(View.VISIBLE);
			}
			if (refreshHint != null) {
				((TextView)refreshHint).setText("正在刷新");
			}
			if (refreshTime != null) {
				if (refreshTime instanceof TextView) {
					((TextView)refreshTime).setText("正在刷新,请稍候...");
				}
			}
		}
		
		doRefreshBackground();
	}

	/**
	 * mLastRefreshTime changes only on success, so after a failure the next drag still reports the
	 * previous successful refresh.
	 */
	@Override
	public void onRefreshComplete(boolean isSuccess) {
		if (isSuccess) {
			mLastRefreshTime = System.currentTimeMillis();
		} else {
			ToastUtil.showCommonToast(mCallerBrowserActivity, "刷新失败", Toast.LENGTH_SHORT);
		}
		
		PullRefreshLayout pullRefreshLayout = getPullRefreshLayout();
		if (pullRefreshLayout != null) {
			View progressIcon = pullRefreshLayout.findViewById(R.id.progress_icon);
			if (progressIcon != null) {
				progressIcon.clearAnimation();
			}
			
			// Reached on both success and failure whenever a layout exists.
			pullRefreshLayout.finishRefresh(null);
		}
	}
}
