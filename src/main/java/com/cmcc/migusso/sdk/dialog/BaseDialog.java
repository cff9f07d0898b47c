/*
 * Base for dialogs that build their views in code rather than from layout files. The constructor
 * first picks a theme colour from the appid stored in MiguUI, then calls the subclass's initView.
 * onCreate later installs that view in a centred, untitled, transparent window and calls the
 * subclass's setOnclickListener. getShapeDrawable gives subclasses a white rounded background to
 * use.
 */
package com.cmcc.migusso.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cmcc.migusso.sdk.common.MiguUI;
import com.cmcc.migusso.sdk.util.ResUtil;

public abstract class BaseDialog extends Dialog {

	protected Context mContext;

	protected View view;

	protected int mThemeColor;

	/**
	 * Because initView runs inside this constructor, subclass field initializers run afterwards,
	 * so a subclass field with an initializer would overwrite what initView stored in it.
	 */
	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		// mThemeColor must be set before initView runs, because subclasses colour their views with
		// it while building them.
		loadUIPramasByAppid(MiguUI.getInstance().getAppid());
		view = initView();
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		loadUIPramasByAppid(MiguUI.getInstance().getAppid());
		view = initView();
	}

	protected abstract View initView();

	/**
	 * 为控件设置点击事件
	 */
	protected abstract void setOnclickListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; the transparent window
		// background lets the rounded corners of the content drawable show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		// The back key can close the dialog, but a tap outside it cannot.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);
		setContentView(view);
		setOnclickListener();
	}

	/**
	 * The eight floats are x and y radii for the four corners, each 5dp; with no inset rectangle
	 * the shape is a filled white rounded rectangle.
	 */
	protected Drawable getShapeDrawable() {
		int mRadius = ResUtil.dp2px(mContext, 5);
		float[] outRectr = new float[] { mRadius, mRadius, mRadius, mRadius,
				mRadius, mRadius, mRadius, mRadius };
		RoundRectShape rectShape = new RoundRectShape(outRectr, null, null);
		ShapeDrawable shapeDrawable = new ShapeDrawable(rectShape);
		shapeDrawable.getPaint().setColor(Color.WHITE);
		return shapeDrawable;
	}

	// 根据appid选择主题色
	private void loadUIPramasByAppid(String appid) {
		if (TextUtils.isEmpty(appid)) {
			mThemeColor = 0xff888888;
			return;
		}
		if (appid.contains("206004") || appid.contains("012500") || appid.contains("100000")) {
			mThemeColor = 0xff6cb730;
		}
		else if (appid.contains("205004") || appid.contains("012400")) {
			mThemeColor = 0xff770266;
		}
		else if (appid.contains("220006") || appid.contains("012100")) {
			mThemeColor = 0xfff8235a;
		}
		else if (appid.contains("203005") || appid.contains("012300")) {
			mThemeColor = 0xffee9617;
		}
		else if (appid.contains("204001") || appid.contains("012200")) {
			mThemeColor = 0xff10bec2;
		} else {
			if (MiguUI.getInstance().getThemeColor() == 0) {
				mThemeColor = 0xff888888;
			} else {
				mThemeColor = MiguUI.getInstance().getThemeColor();
			}
		}

	}

}
