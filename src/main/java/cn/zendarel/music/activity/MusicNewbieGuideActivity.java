/*
 * Shows a one-time guide screen over a copy of the floating player bar. The bar view comes from
 * PlayLogic and is placed in a container, and the guide images are positioned using the bottom
 * offset passed in the launch intent while a finger image slides back and forth. A handler
 * registered with UILogic rebuilds the container whenever a message arrives while a ControlBar2
 * child is present. Touching the guide image and clicking the background text both end in exit(),
 * and the back key is swallowed, so these touches are the way out.
 */
package cn.zendarel.music.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.MusicUtil;

import elmero.music.core.PlayLogic;
import elmero.music.logic.UILogic;
import elmero.music.widget.ControlBar2;
import elmero.uiframe.baseactivity.ActivityV11;
import elmero.util.UIUtil;

/**
 * 用于显示新手引导
 */
public class MusicNewbieGuideActivity extends ActivityV11 implements
		View.OnClickListener {

	/**
	 * Bottom offset in pixels read from the "floatWindowYValue" extra. It defaults to 0, in which
	 * case setLayoutParams leaves the bottom margins as they are.
	 */
	float paddingBottom = 0f;
	float x = 0f;
	RelativeLayout add_pluginmusic_view;
	Context mContext ;
	TextView pluginmusic_bg_tv;
	ImageView pluginmusic_newbie_guide_view;
	ImageView pluginmusic_newbie_guide_iv;
	ImageView pluginmusic_newbie_guide_finger;
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// A touch on the guide image ends the guide when the finger lifts. Returning true for
			// every action keeps the view receiving the rest of the gesture after ACTION_DOWN.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				exit();
				break;
			default:
				break;

			}
			return true;
		}
	};

	/**
	 * Runs for each message UILogic delivers to it. If the container holds a ControlBar2, that bar
	 * is refreshed, then the container is cleared and the float window view and its overlay are
	 * added again. The loop breaks after the first match because removeAllViews changes the child
	 * indexes.
	 */
	Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = 0;
			count = add_pluginmusic_view.getChildCount();
			for (int i =0; i< count; i ++){
				View v = add_pluginmusic_view.getChildAt(i);
				if(v != null && v instanceof ControlBar2 ){
					((ControlBar2)v).updataView() ;
					add_pluginmusic_view.removeAllViews();
					addFloadWindowView();
					break;
				}
			}
		};
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pluginmusic_newbie_guide);
		mContext = this;
		Window mywindow = this.getWindow();
		WindowManager.LayoutParams lp = mywindow.getAttributes();
		mywindow.setBackgroundDrawable(new ColorDrawable(0x0fffffff));
		mywindow.setAttributes(lp);
		
		Intent intent = getIntent();
		paddingBottom = intent.getFloatExtra("floatWindowYValue", 0);
		initView();
		
		//设置监听
		UILogic.getInstance().addHandler(UIHandler) ;
	};

	private void initView() {
		// Called before addFloadWindowView fetches the float window view from the same PlayLogic
		// instance.
		PlayLogic.getInstance(this).clearFloatWindonView();

		add_pluginmusic_view = (RelativeLayout) findViewById(R.id.add_pluginmusic_view);
		addFloadWindowView();

		pluginmusic_bg_tv = (TextView) findViewById(R.id.pluginmusic_bg_tv);
		pluginmusic_bg_tv.setOnClickListener(this);
		pluginmusic_newbie_guide_view = (ImageView) findViewById(R.id.pluginmusic_newbie_guide_view);
		pluginmusic_newbie_guide_view.setOnTouchListener(onTouchListener);
		pluginmusic_newbie_guide_iv = (ImageView) findViewById(R.id.pluginmusic_newbie_guide_iv);
		pluginmusic_newbie_guide_finger = (ImageView) findViewById(R.id.pluginmusic_newbie_guide_finger);

		// Arguments run height, width, bottom margin, with -1 as MATCH_PARENT and -2 as
		// WRAP_CONTENT. The bar container and the finger sit 5dp lower than the guide images; if
		// paddingBottom is 5dp or less that margin is not positive and the layout's own margin is
		// kept.
		setLayoutParams(add_pluginmusic_view, UIUtil.dip2px(this, 48), -1,
				paddingBottom - UIUtil.dip2px(this, 5));

		setLayoutParams(pluginmusic_newbie_guide_view,
				UIUtil.dip2px(this, 48), -1, paddingBottom);
		setLayoutParams(pluginmusic_newbie_guide_iv,
				UIUtil.dip2px(this, 48), -2, paddingBottom);
		setLayoutParams(pluginmusic_newbie_guide_finger, -2, -2,
				paddingBottom - UIUtil.dip2px(this, 5));

		startAnimation(pluginmusic_newbie_guide_finger);
		pluginmusic_newbie_guide_finger
				.setImageResource(R.drawable.pluginmusic_newbie_gui_finger);
	}

	/**
	 * 添加移动窗口 view
	 */
	private void addFloadWindowView() {
		// 加载移动窗口到当前view
		View floatWindowView = PlayLogic.getInstance(this).getFloatWindowView(
				 );
		// The overlay ImageView is added after the bar, so it is drawn above it at the same 48dp
		// height and full width.
		if (floatWindowView != null &&add_pluginmusic_view !=null) {
			ImageView imageview = new ImageView(this);
			try {
			  // Removing the bar from this container first lets the refresh path add it again; any
			  // exception from the removal is ignored.
			  add_pluginmusic_view.removeView(floatWindowView);
			}catch(Exception e) {
				
			}
			add_pluginmusic_view.addView(floatWindowView);
			add_pluginmusic_view.addView(imageview);
			imageview.setBackgroundColor(getResources().getColor(
					R.color.transparence));
			setLayoutParams(imageview, UIUtil.dip2px(this, 48), -1, 0);
		}

	}

	/**
	 * Precondition: v must already hold RelativeLayout.LayoutParams, or the cast fails. Sizes are
	 * truncated to int, and a bottom margin of zero or less is skipped rather than applied.
	 */
	public void setLayoutParams(View v, float height, float width,
			float bottomMargin) {
		if (v == null)
			return;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.width = (int) width;
		lp.height = (int) height;
		if (bottomMargin > 0) {
			lp.bottomMargin = (int) (bottomMargin);
		}
		v.setLayoutParams(lp);
	}

	int arrowsWidth = 0;

	/**
	 * Slides v's x between two points around the screen centre, set by the arrows image width.
	 * Example: screen width 1080, arrows 100px and 5dp = 15px give 540+50+15 = 605 down to 540-100
	 * = 440; width / 2 uses integer division. The bitmap is decoded only to read its width.
	 */
	private void startAnimation(View v) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pluginmusic_newbie_gui_arrows);
		arrowsWidth = bitmap.getWidth();
		ObjectAnimator translation = ObjectAnimator.ofFloat(v, "x",
				width / 2 + arrowsWidth / 2 + UIUtil.dip2px(this, 5), width / 2
						- arrowsWidth);

		translation.setDuration(1500);
		translation.start();
		// The 1500 ms sweep repeats indefinitely.
		translation.setRepeatCount(ObjectAnimator.INFINITE);
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pluginmusic_bg_tv:
			exit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it cannot close the guide. Other keys return false without
		// calling super, so the activity's default key handling does not run for them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return false;
	}
	
	/**
	 * Both exit paths end here: the handler added in onCreate is unregistered, the bar container
	 * is emptied, and false is stored through MusicUtil.saveFristPlayMusic before finishing.
	 */
	private void exit(){
		//撤销监听
		UILogic.getInstance().removeHandler(UIHandler) ;
		add_pluginmusic_view.removeAllViews();
		MusicUtil.saveFristPlayMusic(false,mContext);
		finish();
	}
}
