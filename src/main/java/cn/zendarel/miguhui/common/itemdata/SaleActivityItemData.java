/*
 * Builds one list row for a sale entry and handles its action button. getView inflates the row and
 * ties the entry's registration in SalesPromotionController to the row being attached to or
 * detached from a window. It then calls updateView to bind the slogan, progress, prices and
 * button. The button's text, colour and click action follow mSaleData.saletype (0, 1 or 2), and a
 * restnum of zero overrides all three. A click reports a statistics event, may change saletype on
 * the shared SaleData, and calls notifyData so a hosting ListBrowserActivity redraws the row.
 */
package cn.zendarel.miguhui.common.itemdata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datafactory.CommonDialogDataFactory;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.order.datamodule.IHandleSaleClickListener;
import cn.zendarel.miguhui.push.SaleData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;
import cn.zendarel.miguhui.util.PermissionHelper;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DiscountWidget;
import cn.zendarel.miguhui.widget.SaleProgressView;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class SaleActivityItemData extends AbstractListItemData implements
		View.OnClickListener {
	/**
	 * These view references are reassigned on every updateView, so they always point into the most
	 * recently bound row; mButton stays null until the first bind.
	 */
	private SaleProgressView mTextProgress;
	private DiscountWidget mDiscountWdiget;
	private Button mButton;
	private TextView mTextActivityName;
	private SaleData mSaleData;
	private Activity mCallActivity;
	private IHandleSaleClickListener mSaleListener;
	/**
	 * The button gets this touch listener only in the saletype 2 state; states 0 and 1 clear it.
	 */
	private AccidentProofClick mAccidentProof = new AccidentProofClick();

	/**
	 * updateSelf runs once here with the calling activity; a null SaleData makes getView return
	 * null and updateView do nothing.
	 */
	public SaleActivityItemData(Activity activity, SaleData data) {
		super();
		mCallActivity = activity;
		mSaleData = data;
		if (mSaleData != null) {
			mSaleData.updateSelf(mCallActivity);
		}
	}

	@Override
	public View getView(int index, ViewGroup parent) {
		if (mSaleData == null) {
			return null;
		}
		View view = LayoutInflater.from(mCallActivity).inflate(
				R.layout.migu_subscribe_sale_activity_item, parent, false);
		// Registering on attach and unregistering on detach keeps the controller's set matched to
		// rows that are actually in a window.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

			@Override
			public void onViewDetachedFromWindow(View detachedView) {
				SalesPromotionController sc = SalesPromotionController
						.getInstance();
				sc.unregisterUnSubscribedSaleData(mSaleData);
			}

			@Override
			public void onViewAttachedToWindow(View attachedView) {
				SalesPromotionController sc = SalesPromotionController
						.getInstance();
				sc.registerUnSubscribedSaleData(mSaleData);
			}
		});
		updateView(view, index, parent);
		return view;
	}

	@Override
	public void updateView(View view, int index, ViewGroup parent) {
		if (mSaleData == null) {
			return;
		}
		// saletype is refreshed before binding so that updateButtonState reads the current value
		// rather than the value from construction.
		mSaleData.updateSaleType();// 初始化预约状态
		mButton = (Button) view.findViewById(R.id.button_SaleState);
		mTextProgress = (SaleProgressView) view.findViewById(R.id.saleprogress);
		mDiscountWdiget = (DiscountWidget) view
				.findViewById(R.id.discountwidget);
		mTextActivityName = (TextView) view
				.findViewById(R.id.textview_saleName);
		// With no discountitem, the slogan, progress and price views keep whatever the layout or
		// an earlier bind left, but the button is still bound.
		if (mSaleData.discountitem != null) {
			if (TextUtils.isEmpty(mSaleData.discountitem.slogan)) {
				mTextActivityName.setVisibility(View.GONE);
			} else {
				mTextActivityName.setVisibility(View.VISIBLE);
				mTextActivityName.setText(mSaleData.discountitem.slogan);
			}
			mTextProgress.showProgress(true);
			// The bar is scaled to totalnum and filled to restnum; for example, totalnum 100 and
			// restnum 30 shows 30 of 100 remaining.
			mTextProgress.setMax(mSaleData.discountitem.totalnum);
			mTextProgress.setProgress(mSaleData.discountitem.restnum);
			mDiscountWdiget
					.setOriginPrice(mSaleData.discountitem.originalprice);
			mDiscountWdiget
					.setDiscountPrice(mSaleData.discountitem.discountprice);
		}
		mButton.setOnClickListener(this);
		updateButtonState();
	}

	/**
	 * The three saletype checks are separate ifs, so a value outside 0..2 changes neither the text
	 * nor the background; setEnabled(true) first undoes a disabled sold-out state from an earlier
	 * bind.
	 */
	private void updateButtonState() {
		if (mButton != null) {
			mButton.setEnabled(true);
			if (mSaleData.saletype == 0) {
				mButton.setText("预约");
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(Utils.dip2px(mCallActivity, 2.0F));
				drawable.setColor(Color.parseColor("#f97b38"));
				mButton.setOnTouchListener(null);
				mButton.setBackgroundDrawable(drawable);
			}
			if (1 == mSaleData.saletype) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(Utils.dip2px(mCallActivity, 2.0F));
				drawable.setColor(Color.parseColor("#ffbd4c"));
				mButton.setBackgroundDrawable(drawable);
				mButton.setOnTouchListener(null);
				mButton.setText("取消预约");
			}
			if (2 == mSaleData.saletype) {
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(Utils.dip2px(mCallActivity, 2.0F));
				drawable.setColor(Color.parseColor("#f97b38"));
				mButton.setBackgroundDrawable(drawable);
				mButton.setText("去抢购");
				mButton.setOnTouchListener(mAccidentProof);
			}
			// This check runs last and overrides any saletype branch; for example, saletype 2 with
			// restnum 0 ends grey, disabled and showing the sold-out text.
			if (mSaleData.discountitem != null
					&& mSaleData.discountitem.restnum == 0) {
				mButton.setText("已抢完");
				GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(Utils.dip2px(mCallActivity, 2.0F));
				drawable.setColor(Color.parseColor("#cccccc"));
				mButton.setBackgroundDrawable(drawable);
				mButton.setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_SaleState:
			handleClick(mSaleData);
			break;
		default:
			break;
		}
	}

	/**
	 * saleData is re-synced first so the branch taken matches current state; salecontenttype 6
	 * yields area video, programid and page 103, 5 yields book, contentid and page 102, and any
	 * other value leaves empty fields and -1, which the event builders skip.
	 */
	private void handleClick(SaleData saleData) {
		if (saleData != null) {
			saleData.updateSaleType();
			String area = "";
			String event_obj_id = "";
			int pageid = -1;
			if (6 == saleData.salecontenttype) {
				area = "video";
				event_obj_id = saleData.programid;
				pageid = 103;
			}
			else {
				area = "";
				event_obj_id = "";
				pageid = -1;
			}
			if (5 == saleData.salecontenttype) {
				area = "book";
				event_obj_id = saleData.contentid;
				pageid = 102;
			}

			// Only a true result from subscribeSaleDataSpecial reports the event, shows feedback
			// and sets saletype; notifyData runs either way.
			if (saleData.saletype == 0) {
				SalesPromotionController bsc = SalesPromotionController
						.getInstance();
				if (bsc.subscribeSaleDataSpecial(mCallActivity, saleData)) {
					MiguEvent.Builder builder = new MiguEvent.Builder(
							mCallActivity);
					builder.setEvent(3).setTarget("预约抢购").setObjectId(29);
					if (pageid != -1) {
						builder.setPageId(pageid);
					}
					if (!TextUtils.isEmpty(area)
							&& !TextUtils.isEmpty(event_obj_id)) {
						builder.setObject(MiguEvent.fixgcid(area, event_obj_id));
					}
					builder.build().report();

					boolean isAllow = PermissionHelper
							.isNotificationEnabled(mCallActivity);
					boolean isFirst = bsc
							.getIsFirstShowPermissionDialog(mCallActivity);

					// At most one prompt per reservation: if notifications are off and the
					// permission dialog has not been shown, show it. Otherwise, on a first
					// subscription, show the success dialog. Otherwise show a toast. Each dialog's
					// flag is set right after it is shown.
					if (!isAllow && isFirst) {
						CommonDialogData data = new CommonDialogData();
						data.title = "温馨提示";
						data.content = "预约提醒需使用手机的通知权限，请确保该权限已对星乐汇打开";
						data.positiveButtonText = "我知道了";
						Intent intent = CommonDialogDataFactory.getIntent(
								mCallActivity, data);
						// SINGLE_TOP keeps a dialog activity already on top from being stacked
						// again.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mCallActivity.startActivity(intent);
						bsc.setFirstShowPermissionDialog(mCallActivity);
					} else if (bsc.getIsFirstSubscribe(mCallActivity)) {
						CommonDialogData data = new CommonDialogData();
						data.title = "温馨提示";
						data.positiveButtonText = "我知道了";
						data.content = "预约抢购成功，到点我们会提醒您哦";
						Intent intent = CommonDialogDataFactory.getIntent(
								mCallActivity, data);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mCallActivity.startActivity(intent);
						bsc.setFirstSubscribed(mCallActivity);
					} else {
						ToastUtil.showCommonToast(mCallActivity, "预约抢购成功",
								Toast.LENGTH_SHORT);
					}
					// Marking the entry reserved makes the next click take the cancel branch.
					saleData.saletype = 1;
				}
				notifyData();
			} else if (saleData.saletype == 1) {
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallActivity);
				builder.setEvent(3).setTarget("取消预约").setObjectId(29);
				if (pageid != -1) {
					builder.setPageId(pageid);
				}
				if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(event_obj_id)) {
					builder.setObject(MiguEvent.fixgcid(area, event_obj_id));
				}
				builder.build().report();
				SalesPromotionController bsc = SalesPromotionController
						.getInstance();
				bsc.UnSubscribeSaleDataSpecial(mCallActivity, saleData);
				ToastUtil.showCommonToast(mCallActivity, "取消预约成功",
						Toast.LENGTH_SHORT);
				saleData.saletype = 0;
				notifyData();
			} else if (saleData.saletype == 2) {
				MiguEvent.Builder builder = new MiguEvent.Builder(mCallActivity);
				builder.setEvent(3).setTarget("抢购").setObjectId(29);
				if (pageid != -1) {
					builder.setPageId(pageid);
				}
				if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(event_obj_id)) {
					builder.setObject(MiguEvent.fixgcid(area, event_obj_id));
				}
				builder.build().report();
				// Purchase requires login; on success the shared mSaleData (the same object
				// onClick passed in) goes to mSaleListener if one is set, and on failure nothing
				// happens.
				new LoginVerifier(mCallActivity).ensureLoggedUsing(
						0, true, new LoginResultHandler() {

							@Override
							public void onLoggedSuccess() {
								if (mSaleListener != null) {
									mSaleListener.handleSaleClick(mSaleData);
								}
							}

							@Override
							public void onLoggedFail() {
							}
						});
				// This refresh runs right away, not after the login result.
				notifyData();
			}
		}
	}

	private void notifyData() {
		// Only a ListBrowserActivity host is asked to redraw; with any other activity the row is
		// not refreshed here.
		if (mCallActivity != null
				&& mCallActivity instanceof ListBrowserActivity) {
			((ListBrowserActivity) mCallActivity).notifyDataChanged(this);
		}
	}

	/**
	 * Without a listener, a successful login after the purchase click has no further effect.
	 */
	public void setIHandleSaleClickListener(IHandleSaleClickListener l) {
		mSaleListener = l;
	}
}
