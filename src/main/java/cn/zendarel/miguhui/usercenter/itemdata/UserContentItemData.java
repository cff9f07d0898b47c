/*
 * Binds one user-center menu entry to a list row and handles taps on it. updateView fills the row
 * with its icon, name and red-dot tip. When the entry is flagged as a task item, it also turns the
 * side label into a daily sign-in button, whose look and handler depend on login state and on
 * whether sign-in is already recorded. A row tap goes through onClick, which clears a home-screen
 * tip if needed, requires login for some links, and then calls openUrl to report an event and open
 * the link in the browser. signIn ensures login, queries the task status, and either marks the
 * label signed-in or uploads the sign-in first.
 */
package cn.zendarel.miguhui.usercenter.itemdata;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.tasksystem.ManagerTaskUpload;
import cn.zendarel.miguhui.tasksystem.datamodule.TaskReturnCodeInfo;
import cn.zendarel.miguhui.usercenter.datamode.ContentItem;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.NetworkManager;

public class UserContentItemData extends AbstractListItemData implements
		View.OnClickListener {
	/**
	 * Used for inflating, resources, login prompts, launching the browser and posting label
	 * updates back to the UI thread.
	 */
	private Activity mActivity;
	private ContentItem mContentItem;
	/**
	 * Read on every bind and every tap, so setShowTips must be called before the row is shown for
	 * the red dot and tip clearing to match.
	 */
	private boolean showTips;
	/**
	 * Only when true does updateView turn the sign-in label into a button; otherwise the label is
	 * left as the layout defines it.
	 */
	private boolean isTaskItem;

	public UserContentItemData(Activity activity, ContentItem contentItem) {
		mActivity = activity;
		mContentItem = contentItem;
	}

	public void setShowTips(boolean showTips) {
		this.showTips = showTips;
	};
	
	public void setTaskItem(boolean tag){
		this.isTaskItem = tag;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// attachToRoot is false because the list attaches the returned row itself.
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.migu_act_usercenter_content, parent, false);

		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {

		ImageView arrowR = (ImageView) view.findViewById(R.id.image_arrow_r);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView taskSing  = (TextView)view.findViewById(R.id.tv_task_sign);
		
		// The icon and name views are null-checked so a layout without them still binds.
		if (img != null) {
			img.setImageResource(mContentItem.IconId);
		}
		if(taskSing != null && this.isTaskItem){
			taskSing.setVisibility(View.VISIBLE);
			arrowR.setVisibility(View.GONE);
			taskSing.setText("签到");
			taskSing.setBackgroundResource(R.drawable.tv_task_style);
			taskSing.setTextColor(Color.WHITE);
			taskSing.setCompoundDrawables(null, null, null, null);
			taskSing.setClickable(true);
			// There are three cases. A logged-in user who has not signed in gets a handler that
			// reports a click event and then signs in. A logged-in user who has already signed in
			// gets the signed-in look. A logged-out user gets a handler that skips the event and
			// relies on signIn to prompt login.
			if(MiguApplication.getTokenInfo(mActivity).isLogged()){
				if(!ManagerTaskUpload.ValidateIsSignIn(mActivity)){
					taskSing.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MiguEvent.Builder b = new MiguEvent.Builder(mActivity);
							b.setTarget("签到").setEvent(3).setObjectId(31);
							b.build().report();
							if(!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())){
								ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！",Gravity.CENTER);
							}else{
								signIn(taskSing);
							}
							
						}
					});
				}else{
					// The label stays clickable with an empty listener, so taps on it are consumed
					// by the label and never reach the row's click handler.
					taskSing.setClickable(true);
					taskSing.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
						}
					});
					taskSing.setText("已签到");
					taskSing.setBackgroundColor(Color.WHITE);
					taskSing.setTextColor(Color.BLACK);
					Drawable dr = mActivity.getResources().getDrawable(R.drawable.ic_sign_in);
					// setCompoundDrawables draws using the drawable's own bounds, so the bounds
					// must be set first or the icon would not appear.
					dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
					taskSing.setCompoundDrawablePadding(Utils.dip2px(mActivity, 5));
					taskSing.setCompoundDrawables(dr, null, null, null);
				}
				}else{
					// This path reports no click event, unlike the logged-in branch.
					taskSing.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if(!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())){
								ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！",Gravity.CENTER);
							}else{
								signIn(taskSing);
							}
						}
					});
			}
			
		}

		TextView tv = (TextView) view.findViewById(R.id.name);
		if (tv != null) {
			tv.setText(mContentItem.Name);
		}
		// The row listener is set again on every bind because list rows can be reused for other
		// entries.
		view.setOnClickListener(this);
		view.findViewById(R.id.red_tip).setVisibility(
				showTips ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View v) {
		if (mContentItem == null) {
			return;
		}
		
		// Tips are cleared only when showTips is set and the root activity is HomeActivity; this
		// happens before any login check, so the tip clears even if login later fails.
		if ("miguhui://setting".equals(mContentItem.LinkUrl)) {
			if (showTips) {
				Activity activity = elmero.util.Utils
						.getRootActivity(mActivity);
				if (activity instanceof HomeActivity) {
					((HomeActivity) activity)
							.clearRedTip(HomeActivity.SETTINGS_TIP);
				}
			}
		} else if ("miguhui://downloadmanager"
				.equals(mContentItem.LinkUrl)) {
			if (showTips) {
				Activity activity = elmero.util.Utils
						.getRootActivity(mActivity);
				if (activity instanceof HomeActivity) {
					((HomeActivity) activity)
							.clearRedTip(HomeActivity.DOWNLOAD_TIP);
				}
			}
		}

		// These entries require the user to be logged in before opening
		if (mContentItem.LinkUrl != null
				&& mContentItem.LinkUrl.contains("miguhui://mysongmenu")) {
			new LoginVerifier(mActivity).ensureLoggedUsing(
					0, true,
					new LoginResultHandler() {

						public void onLoggedSuccess() {
							openUrl();
						}

						public void onLoggedFail() {

						}
					});
		} else if ("miguhui://customservice"
				.equals(mContentItem.LinkUrl)) {
			new LoginVerifier(mActivity).ensureLoggedUsing(
					0, true,
					new LoginResultHandler() {

						public void onLoggedSuccess() {
							openUrl();
						}

						public void onLoggedFail() {

						}
					});
		} else if ("miguhui://research"
				.equals(mContentItem.LinkUrl)) {
			new LoginVerifier(mActivity).ensureLoggedUsing(
					0, true,
					new LoginResultHandler() {

						public void onLoggedSuccess() {
							openUrl();
						}

						public void onLoggedFail() {

						}
					});
		}else if (mContentItem.LinkUrl != null
				&& mContentItem.LinkUrl.contains("bytecoin_index")) {
			// Matches this substring anywhere in the link, not just as a miguhui scheme path.
			new LoginVerifier(mActivity).ensureLoggedUsing(
					0, true,
					new LoginResultHandler() {

						public void onLoggedSuccess() {
							openUrl();
						}

						public void onLoggedFail() {

						}
					});
		} else if (mContentItem.LinkUrl != null
				&& mContentItem.LinkUrl.contains("miguhui://mytasksystem")) {
			new LoginVerifier(mActivity).ensureLoggedUsing(
					0, true,
					new LoginResultHandler() {

						public void onLoggedSuccess() {
							openUrl();
						}

						public void onLoggedFail() {

						}
					});
		}
		else {
			// Every other link opens directly without a login check, including a null LinkUrl.
			openUrl();
		}
	}
	
	/**
	 * Substring tests run in order and the first match wins. For example, a link containing both
	 * "customservice" and "feedback" gets target 303. Links matching "research" or "about" only
	 * set browser flags and keep target -1, so no event is reported for them.
	 */
	private void openUrl() {
		Bundle b = new Bundle();
		if (mContentItem.LinkUrl != null) {
			int target = -1;
			if(mContentItem.LinkUrl.contains("myorder_index")){
				target = 301;
				b.putBoolean("is.share", false);
				b.putBoolean("is.localurl", true);
			}else if(mContentItem.LinkUrl.contains("mymigu_help")){
				target = 302;
				b.putBoolean("is.share", false);
				b.putBoolean("is.localurl", true);
			}else if(mContentItem.LinkUrl.contains("customservice")){
				target = 303;
			}else if(mContentItem.LinkUrl.contains("research")){
				b.putBoolean("is.share", false);
				b.putBoolean("is.localurl", true);
			}else if(mContentItem.LinkUrl.contains("about")){
				b.putBoolean("is.localurl", true);
			}else if(mContentItem.LinkUrl.contains("feedback")){
				target = 307;
			}
			// Only positive targets are reported, and each report is stamped with the current
			// time.
			if (target > 0) {
				MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mActivity);
				eventBuilder.setTarget(target).setEvent(4).setStartTime(System.currentTimeMillis()).setPageType(9);
				eventBuilder.build().report();
			}
		}
		LaunchUtil launchUtil = new LaunchUtil(mActivity);
		// Component info is put into the same bundle before launch, so it travels with the
		// is.share and is.localurl flags.
		IntentUtil.setUniComponentInfo(b, getUniComponentInfo());
		launchUtil.launchBrowser(mContentItem.Name, mContentItem.LinkUrl, b, false);
	}
	
	/**
	 * Called only from the label handlers set in updateView; tvTaskSing is that label, updated in
	 * place once sign-in succeeds.
	 */
	private void signIn(final TextView tvTaskSing){
		new LoginVerifier(mActivity).ensureLoggedUsing(
                0, true,
                new LoginResultHandler() {
					
					@Override
					public void onLoggedSuccess() {
						// Network is checked again here because a login screen may have run since
						// the click.
						if(!NetworkManager.isNetworkAvailable(mActivity.getApplicationContext())){
							ToastUtil.showToast(mActivity.getApplicationContext(), "没有检测到网络，请稍后再试！",Gravity.CENTER);
						}else{
							// The status is queried first. A retcode of 1 is treated as already
							// signed in, so only the local record and the label are updated. Any
							// other retcode triggers the upload. A null result leaves the label
							// unchanged and shows no message.
							ManagerTaskUpload.GetTaskStatus(mActivity, 5, new ManagerTaskUpload.ManagerTaskLoaderCallback() {
								
								@Override
								public void onReturnData(TaskReturnCodeInfo returnInfo) {
									if(returnInfo != null){
										if(1 == returnInfo.retcode){
											ManagerTaskUpload.setTaskInfo(mActivity, 1);
											// Label changes are posted with runOnUiThread, so they
											// are safe even if the callback arrives off the main
											// thread. The result matches the signed-in look in
											// updateView.
											mActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													tvTaskSing.setBackgroundColor(Color.WHITE);
													tvTaskSing.setText("已签到");
													tvTaskSing.setTextColor(Color.BLACK);
													tvTaskSing.setClickable(true);
													tvTaskSing.setOnClickListener(new View.OnClickListener() {
														public void onClick(View v) {
														}
													});
													Drawable dr = mActivity.getResources().getDrawable(R.drawable.ic_sign_in);
													dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
													tvTaskSing.setCompoundDrawablePadding(Utils.dip2px(mActivity, 5));
													tvTaskSing.setCompoundDrawables(dr, null, null, null);
												}
											});
										}else{
											// A retcode of 0 means the upload succeeded: the label
											// is updated, any server message is shown, and the
											// signed-in state is stored. Any other code shows the
											// server message or a fallback text, and a null result
											// always shows the fallback.
											ManagerTaskUpload.UploadTask(mActivity, 1, new ManagerTaskUpload.ManagerTaskLoaderCallback() {
												
												@Override
												public void onReturnData(
														TaskReturnCodeInfo uploadInfo) {
													if(uploadInfo != null){
														if(uploadInfo.retcode == 0){
															mActivity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	tvTaskSing.setBackgroundColor(Color.WHITE);
																	tvTaskSing.setText("已签到");
																	tvTaskSing.setClickable(true);
																	tvTaskSing.setOnClickListener(new View.OnClickListener() {
																		public void onClick(View v) {
																		}
																	});
																	tvTaskSing.setTextColor(Color.BLACK);
																	Drawable dr = mActivity.getResources().getDrawable(R.drawable.ic_sign_in);
																	dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
																	tvTaskSing.setCompoundDrawablePadding(Utils.dip2px(mActivity, 5));
																	tvTaskSing.setCompoundDrawables(dr, null, null, null);
																}
															});
															if(!TextUtils.isEmpty(uploadInfo.msg)){
							                                	ToastUtil.showToast(mActivity, uploadInfo.msg);
							                                }
															// The state is stored after the UI update is posted,
															// so the update may run either before or after this
															// call.
															ManagerTaskUpload.setTaskInfo(mActivity, 1);
														}else{
															if(!TextUtils.isEmpty(uploadInfo.msg)){
																ToastUtil.showToast(mActivity, uploadInfo.msg);
							                                }else{
							                                	ToastUtil.showToast(mActivity, "暂时无法签到");
							                                }
														}
													}else{
														ToastUtil.showToast(mActivity, "暂时无法签到");
													}
												}
											});
										}
									}
									
								}
							});
						}
					}
					
					// If login fails, the label keeps its current state and handler, so the user
					// can tap it again.
					@Override
					public void onLoggedFail() {
						
					}
				});
	}

}
