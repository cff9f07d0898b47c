/*
 * Bottom-sheet style choice dialog for changing an avatar: a titled white card with take-photo,
 * choose-from-album and cancel rows. The rows are built in initView, called from BaseDialog's
 * constructor, and their listeners are attached in setOnclickListener during onCreate. Each row
 * first closes the dialog; the photo and album rows then hand off to the AvatarCallBack, if one
 * has been set.
 */
package com.cmcc.migusso.sdk.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.util.ResUtil;

public class ChangeAvatarDialog extends BaseDialog {

	/**
	 * Text colour for the three action rows; the title and the line under it use the appid-based
	 * theme colour instead.
	 */
	private static final int DEFAULT_THEME_COLOR = 0xff333333;
	private static final int DEFAULT_DIVIDE_COLOR = 0xffcccccc;
	
	private TextView titleTv;
	private TextView captureTv;
	private TextView chooseTv;
	private TextView cancelTv;
	
	/**
	 * Height of each text row in dp; with three 1dp dividers the card is 4 × 47 + 3 = 191dp tall.
	 */
	private static final float ITEM_HEIGHT = 47 ;//dp

	@Override
	protected void setOnclickListener() {
		// 拍照
		captureTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so whatever the callback opens
				// appears with the dialog already gone.
				if(ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
				// The callback field is read at click time, so setAvatarCallback may be called
				// after the dialog is shown; with none set, the tap only dismisses.
				if(callback != null) {
					callback.takePhoto();
				}
			}
		});
		
		// 从相册中选择
		chooseTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
				if(callback != null) {
					callback.choosePic();
				}
			}
		});
		
		// 取消 
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; no callback method is invoked.
				if(ChangeAvatarDialog.this != null && ChangeAvatarDialog.this.isShowing()) {
					ChangeAvatarDialog.this.dismiss();
				}
			}
		});
		
	}

	public ChangeAvatarDialog(Context context) {
		super(context);
	}

	public ChangeAvatarDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected View initView() {
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundDrawable(getShapeDrawable());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		params.width= ResUtil.dp2px(mContext, 325);
		layoutRoot.setLayoutParams(params);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		titleTv = new TextView(mContext);
		LinearLayout.LayoutParams titleTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		titleTv.setLayoutParams(titleTvParams);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(mThemeColor);
		titleTv.setTextSize(17f);
		titleTv.setText("修改头像");
		
		TextView horizonLineTv1 = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTv1Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 1));
		horizonLineTv1.setLayoutParams(horizonLineTv1Params);
		horizonLineTv1.setBackgroundColor(mThemeColor);
		
		captureTv = new TextView(mContext);
		LinearLayout.LayoutParams captureTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		captureTv.setLayoutParams(captureTvParams);
		captureTv.setGravity(Gravity.CENTER);
		captureTv.setTextColor(DEFAULT_THEME_COLOR);
		captureTv.setTextSize(17f);
		captureTv.setText("拍照");
		
		TextView horizonLineTv2 = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTv2Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 1));
		horizonLineTv2.setLayoutParams(horizonLineTv2Params);
		horizonLineTv2.setBackgroundColor(DEFAULT_DIVIDE_COLOR);
		
		chooseTv = new TextView(mContext);
		LinearLayout.LayoutParams chooseTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		chooseTv.setLayoutParams(chooseTvParams);
		chooseTv.setGravity(Gravity.CENTER);
		chooseTv.setTextColor(DEFAULT_THEME_COLOR);
		chooseTv.setTextSize(17f);
		chooseTv.setText("从相册中选择");
		
		TextView horizonLineTv3 = new TextView(mContext);
		LinearLayout.LayoutParams horizonLineTv3Params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 1));
		horizonLineTv3.setLayoutParams(horizonLineTv3Params);
		horizonLineTv3.setBackgroundColor(DEFAULT_DIVIDE_COLOR);
		
		cancelTv = new TextView(mContext);
		LinearLayout.LayoutParams cancelTvParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, ITEM_HEIGHT));
		cancelTv.setLayoutParams(cancelTvParams);
		cancelTv.setGravity(Gravity.CENTER);
		cancelTv.setTextColor(DEFAULT_THEME_COLOR);
		cancelTv.setTextSize(17f);
		cancelTv.setText("取消");
		
		layoutRoot.addView(titleTv);
		layoutRoot.addView(horizonLineTv1);
		layoutRoot.addView(captureTv);
		layoutRoot.addView(horizonLineTv2);
		layoutRoot.addView(chooseTv);
		layoutRoot.addView(horizonLineTv3);
		layoutRoot.addView(cancelTv);
		
		// The card sits inside an outer LinearLayout, and the outer layout is the view BaseDialog
		// passes to setContentView.
		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(layoutRoot);
		
		return layout;
	}

	private AvatarCallBack callback;
	
	public void setAvatarCallback (AvatarCallBack callback) {
		this.callback = callback;
	}
	
	/**
	 * Implemented by the caller to receive the photo or album choice; neither method gets the
	 * dialog or any data.
	 */
	public interface AvatarCallBack {
		
		public void takePhoto();
		
		public void choosePic();
	}
	
}
