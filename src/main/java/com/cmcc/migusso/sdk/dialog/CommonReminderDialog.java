/*
 * One-button notice dialog showing a title, a message and an OK row. By default, tapping OK
 * dismisses the dialog and also finishes the Activity it was opened with; the four-argument
 * boolean constructor can turn that off. As with other BaseDialog subclasses, the views exist once
 * super(context) returns, so the constructors fill in text right after it.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.util.ResUtil;

public class CommonReminderDialog extends BaseDialog {

	/**
	 * Dark text colour for the title and message; the divider above OK and the OK text use the
	 * theme colour instead.
	 */
	private static final int DEFAULT_THEME_COLOR = 0xff333333;
	private static final int DEFAULT_DIVIDE_COLOR = 0xffcccccc;

	private TextView titleTv;
	private TextView msgTv;
	private TextView okTv;

	private static final float ITEM_HEIGHT = 47; // dp

	@Override
	protected void setOnclickListener() {
		// 确定
		okTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonReminderDialog.this != null
						&& CommonReminderDialog.this.isShowing()) {
					CommonReminderDialog.this.dismiss();
				}
				// Finishes the host only when closeActivityFlag is true and it is not already
				// finishing; mContext must be an Activity here, or the cast throws.
				if (!((Activity) mContext).isFinishing() && closeActivityFlag) {
					((Activity) mContext).finish();
				}
			}
		});
	}

	public CommonReminderDialog(Context context) {
		super(context);
	}

	public CommonReminderDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Messages longer than 16 characters are left-aligned and vertically centred, shorter ones
	 * fully centred; for example, a 20-character message is left-aligned.
	 */
	public CommonReminderDialog(Context context, String title, String msg) {
		super(context);
		titleTv.setText(title);
		msgTv.setText(msg);
		if (msgTv.getText().length() > 16) {
			msgTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			msgTv.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * This initializer runs after BaseDialog's constructor, which does not touch the flag, so
	 * every constructor starts from true and only the boolean one changes it.
	 */
	private boolean closeActivityFlag = true;
	
	/**
	 * Assigned after super, so the closeFlag value is the one the OK handler reads.
	 */
	public CommonReminderDialog(Context context, String title, String msg, boolean closeFlag) {
		super(context);
		this.closeActivityFlag = closeFlag;
		titleTv.setText(title);
		msgTv.setText(msg);
		if (msgTv.getText().length() > 16) {
			msgTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			msgTv.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * Sets only the text; none of the length-based alignment runs, so the message keeps TextView's
	 * default gravity.
	 */
	public CommonReminderDialog(Context context, String title, String msg, Gravity msgGravity) {
		super(context);
		titleTv.setText(title);
		msgTv.setText(msg);
	}

	@Override
	protected View initView() {
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundDrawable(getShapeDrawable());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.width = ResUtil.dp2px(mContext, 325);
		layoutRoot.setLayoutParams(params);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		titleTv = new TextView(mContext);
		LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		titleTv.setLayoutParams(titleTvParams);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(DEFAULT_THEME_COLOR);
		titleTv.setTextSize(17f);
		titleTv.setText("");

		TextView horizonLineTv1 = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTv1Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 1));
		horizonLineTv1.setLayoutParams(horizonLineTv1Params);
		horizonLineTv1.setBackgroundColor(DEFAULT_DIVIDE_COLOR);

		msgTv = new TextView(mContext);
		// Fixed 74dp height with 15dp side padding; the text size does not change with message
		// length.
		LinearLayout.LayoutParams msgTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 74));
		msgTv.setLayoutParams(msgTvParams);
		msgTv.setTextColor(DEFAULT_THEME_COLOR);
		msgTv.setTextSize(17f);
		msgTv.setText("");
		msgTv.setPadding(ResUtil.dp2px(mContext, 15), 0,
				ResUtil.dp2px(mContext, 15), 0);
		TextView horizonLineTv2 = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTv2Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 1));
		horizonLineTv2.setLayoutParams(horizonLineTv2Params);
		// This divider, unlike the grey one under the title, and the OK text take the appid-based
		// theme colour.
		horizonLineTv2.setBackgroundColor(mThemeColor);

		okTv = new TextView(mContext);
		LinearLayout.LayoutParams chooseTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		okTv.setLayoutParams(chooseTvParams);
		okTv.setGravity(Gravity.CENTER);
		okTv.setTextColor(mThemeColor);
		okTv.setTextSize(17f);
		okTv.setText("确定");
		
		layoutRoot.addView(titleTv);
		layoutRoot.addView(horizonLineTv1);
		layoutRoot.addView(msgTv);
		layoutRoot.addView(horizonLineTv2);
		layoutRoot.addView(okTv);

		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(layoutRoot);

		return layout;
	}

}
