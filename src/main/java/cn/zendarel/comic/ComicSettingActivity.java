/*
 * Provides the comic reader's settings screen. onCreate reads each on/off option from SettingInfo,
 * draws its checkbox image, and attaches a click listener to both the row and the image. The
 * brightness seek bar previews changes on this window while dragging, then writes the level to the
 * system setting and SettingInfo on release. The auto-play seek bar stores an interval in seconds.
 * Before any brightness is written, automatic brightness mode is switched to manual, and every
 * exit through finish stores the final level floored at 30.
 */
package cn.zendarel.comic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendarel.comic.control.LightHelper;
import cn.zendarel.comic.control.SettingInfo;

import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarActivity;

public class ComicSettingActivity extends TitleBarActivity {
	private RelativeLayout fanyeLayout;
	private RelativeLayout autoScreenLayout;
	private RelativeLayout radioLayout;
	private RelativeLayout leftLayout;
	private RelativeLayout gonePageLayout;
	private ImageView fanyeCheckbox;
	private ImageView autoScreenCheckbox;
	private ImageView radioCheckbox;
	private ImageView leftCheckbox;
	private ImageView gonePageCheckbox;
	/**
	 * Scratch value reused by onCreate and every click listener; it only holds whichever option
	 * was read last and carries nothing between them.
	 */
	private Boolean currentSetting;
	private TextView leftHandTextView;
	/**
	 * Defaults to true, matching the default used when the launching intent has no isHorizontal
	 * extra.
	 */
	private boolean horizontal = true;
	SeekBar brightnessSeekBar;
	private SeekBar autoTimeSeekBar;
	TextView autoTimeTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ITitleBar titlebar = getTitleBar();
		if (titlebar != null) {
			titlebar.setTitleText("设置");
			View titlebarView = titlebar.getTitleBar();
			if (titlebarView != null) {
				titlebarView.setBackgroundColor(0xff323232);
			}
		}
		setContentView(R.layout.cartoon_setting);
		horizontal = getIntent().getBooleanExtra("isHorizontal", true);
		fanyeLayout = (RelativeLayout) findViewById(R.id.fanyelayout);
		autoScreenLayout = (RelativeLayout) findViewById(R.id.autoscreenlayout);
		radioLayout = (RelativeLayout) findViewById(R.id.radiolayout);
		leftLayout = (RelativeLayout) findViewById(R.id.leftlayout);
		leftHandTextView=(TextView) findViewById(R.id.lefttextview2);
		gonePageLayout = (RelativeLayout) findViewById(R.id.gonepagelayout);
		fanyeCheckbox = (ImageView) findViewById(R.id.fanye_checkbox);
		autoScreenCheckbox = (ImageView) findViewById(R.id.autoscreen_checkbox);
		radioCheckbox = (ImageView) findViewById(R.id.radio_checkbox);
		leftCheckbox = (ImageView) findViewById(R.id.left_checkbox);
		gonePageCheckbox = (ImageView) findViewById(R.id.gonepage_checkbox);
		brightnessSeekBar = (SeekBar) findViewById(R.id.seekBar_setBrightness);
		autoTimeSeekBar = (SeekBar) findViewById(R.id.seekBar_setAutotime);
		autoTimeTextView = (TextView) findViewById(R.id.autotextview);
		// A manual level is written to the system setting just below, so the brightness mode is
		// switched from automatic to manual first.
		if (LightHelper.isAutoBrightness(ComicSettingActivity.this
				.getContentResolver())) {
			LightHelper.stopAutoBrightness(ComicSettingActivity.this);
		}
		// Takes the reader's stored level, or the system level when that can't be parsed, and
		// writes it to the system setting so both agree.
		int light = LightHelper
				.getCartoonPlayerBrightness(ComicSettingActivity.this);
		LightHelper.saveBrightness(
				ComicSettingActivity.this.getContentResolver(), light);
        // isHorizontal true requests portrait and shows the first left-hand hint; false requests
        // landscape with the second hint.
        if(horizontal){
        	leftHandTextView.setText(R.string.lefthandrecommend);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else{
        	leftHandTextView.setText(R.string.lefthandrecommend1);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		// 分页等设置
		currentSetting = SettingInfo.getFanye(this);
		// Each getter returns a primitive, so currentSetting is never null when it is unboxed
		// here.
		setCheckboxImage(fanyeCheckbox, currentSetting);
		// Row and checkbox each get a listener; because the listener reads the stored flag rather
		// than the image, tapping either toggles the same preference.
		fanyeLayout.setOnClickListener(new FanyeClickListener());
		fanyeCheckbox.setOnClickListener(new FanyeClickListener());

		currentSetting = SettingInfo.getAutoScreen(this);
		setCheckboxImage(autoScreenCheckbox, currentSetting);
		autoScreenLayout.setOnClickListener(new AutoScreenClickListener());
		autoScreenCheckbox.setOnClickListener(new AutoScreenClickListener());
		currentSetting = SettingInfo.getRaido(this);
		setCheckboxImage(radioCheckbox, currentSetting);
		radioLayout.setOnClickListener(new RadioClickListener());
		radioCheckbox.setOnClickListener(new RadioClickListener());
		currentSetting = SettingInfo.getLeftHand(this);
		setCheckboxImage(leftCheckbox, currentSetting);
		leftLayout.setOnClickListener(new LeftHandClickListener());
		leftCheckbox.setOnClickListener(new LeftHandClickListener());
		currentSetting = SettingInfo.getGonePager(this);
		setCheckboxImage(gonePageCheckbox, currentSetting);
		gonePageLayout.setOnClickListener(new GonePagerClickListener());
		gonePageCheckbox.setOnClickListener(new GonePagerClickListener());
		// Starts from the system level; a non-empty stored reader level replaces it and is written
		// back to the system, so seek bar, window and system setting begin at the same value.
		int systemlight = LightHelper.getScreenBrightness(this);
		// 亮度设置，写回system
		if (SettingInfo.getLight(this) != null
				&& !"".equals(SettingInfo.getLight(this))) {
			systemlight = Integer.parseInt(SettingInfo.getLight(this));
			LightHelper.saveBrightness(this.getContentResolver(), systemlight);
		}
		// The bar shows the raw value while the window is floored at 30: a stored 12 puts the
		// thumb at 12 but the window uses 30/255, about 0.118.
		brightnessSeekBar.setProgress(systemlight);
		LightHelper.setBrightness(
				this,
				systemlight < 30 ? 30
						: systemlight);
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves only when the drag ends, floored at 30, so releasing at 10 stores 30 in
				// both the system setting and SettingInfo.
				int brightness = brightnessSeekBar.getProgress();
				if (brightness < 30) {
					brightness = 30;
				}
				LightHelper.saveBrightness(
						ComicSettingActivity.this.getContentResolver(),
						brightness);
				LightHelper.setCartoonPlayerBrightness(
						ComicSettingActivity.this, brightness);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Live preview while dragging changes only the window, with setBrightness applying
				// its own floor of 30, and switches automatic mode off again if it was re-enabled
				// since onCreate.
				if (progress <= 255) {
					if (LightHelper.isAutoBrightness(ComicSettingActivity.this
							.getContentResolver())) {
						LightHelper.stopAutoBrightness(ComicSettingActivity.this);
					}
					LightHelper.setBrightness(ComicSettingActivity.this,
							progress);
				}
			}
		});
		// 自动播放时间间隔seekbar
		int autoSeekBarValue = SettingInfo.getAutoValue(this);
		// The fixed prefix is nine characters, so the span from 9 to the end colours only the
		// number and unit; for the default 3 the text has length 11 and the span covers 9 to 11.
		String intervalText = "自动播放时间间隔：" + autoSeekBarValue + "秒";
		int length = intervalText.length();
		SpannableString spannableString = new SpannableString(intervalText);
		spannableString.setSpan(new ForegroundColorSpan(
				0xffff9600), 9, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		autoTimeTextView.setText(spannableString); 
		// The bar is zero-based with progress equal to seconds minus one, so progress 0 means 1
		// second and the default 3 puts the thumb at 2.
		autoTimeSeekBar.setProgress(autoSeekBarValue - 1);
		autoTimeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Adds one back and saves only on release: progress 4 stores 5 seconds.
						int progress = seekBar.getProgress() + 1;
						SettingInfo.setAutoValue(ComicSettingActivity.this,
								progress);
						if (autoTimeTextView != null) {
							String intervalText = "自动播放时间间隔：" + progress + "秒";
							int length = intervalText.length();
							SpannableString spannableString = new SpannableString(
									intervalText);
							spannableString
									.setSpan(new ForegroundColorSpan(
											0xffff9600), 9,
											length,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							autoTimeTextView.setText(spannableString);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Refreshes the label during the drag without saving anything.
						int sec = seekBar.getProgress() + 1;
						if (autoTimeTextView != null) {
							String intervalText = "自动播放时间间隔：" + sec + "秒";
							int length = intervalText.length();
							SpannableString spannableString = new SpannableString(
									intervalText);
							spannableString
									.setSpan(new ForegroundColorSpan(
											0xffff9600), 9,
											length,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							autoTimeTextView.setText(spannableString);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the stored flag, writes its negation and sets the matching image, so repeated taps
	 * alternate even if image and storage had disagreed; the four listeners below follow the same
	 * steps for their own flag.
	 */
	final class GonePagerClickListener implements View.OnClickListener {
		/**
		 * The enclosing activity, used as the Context for SettingInfo and to reach its checkbox
		 * field.
		 */
		private ComicSettingActivity activity = ComicSettingActivity.this;

		@Override
		public void onClick(View v) {
			activity.currentSetting = SettingInfo.getGonePager(activity);
			if (activity.currentSetting) {
				SettingInfo.setGonePager(activity, false);
				activity.gonePageCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_off_background1);
			} else {
				SettingInfo.setGonePager(activity, true);
				activity.gonePageCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_on_background1);
			}
		}
	}

	final class LeftHandClickListener implements View.OnClickListener {
		private ComicSettingActivity activity = ComicSettingActivity.this;

		@Override
		public void onClick(View v) {
			activity.currentSetting = SettingInfo.getLeftHand(activity);
			if (activity.currentSetting) {
				SettingInfo.setLeftHand(activity, false);
				activity.leftCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_off_background1);
			} else {
				SettingInfo.setLeftHand(activity, true);
				activity.leftCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_on_background1);
			}
		}
	}

	final class RadioClickListener implements View.OnClickListener {
		private ComicSettingActivity activity = ComicSettingActivity.this;

		@Override
		public void onClick(View v) {
			activity.currentSetting = SettingInfo.getRaido(activity);
			if (activity.currentSetting) {
				SettingInfo.setRaido(activity, false);
				activity.radioCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_off_background1);
			} else {
				SettingInfo.setRaido(activity, true);
				activity.radioCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_on_background1);
			}
		}
	}

	final class AutoScreenClickListener implements View.OnClickListener {
		private ComicSettingActivity activity = ComicSettingActivity.this;

		@Override
		public void onClick(View v) {
			activity.currentSetting = SettingInfo.getAutoScreen(activity);
			if (activity.currentSetting) {
				SettingInfo.setAutoScreen(activity, false);
				activity.autoScreenCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_off_background1);
			} else {
				SettingInfo.setAutoScreen(activity, true);
				activity.autoScreenCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_on_background1);
			}
		}
	}

	final class FanyeClickListener implements View.OnClickListener {
		private ComicSettingActivity activity = ComicSettingActivity.this;

		@Override
		public void onClick(View v) {
			activity.currentSetting = SettingInfo.getFanye(activity);
			if (activity.currentSetting) {
				SettingInfo.setFanye(activity, false);
				activity.fanyeCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_off_background1);
			} else {
				SettingInfo.setFanye(activity, true);
				activity.fanyeCheckbox
						.setImageResource(R.drawable.cartoon_checkbox_on_background1);
			}
		}
	}

	/**
	 * Called only from onCreate for the initial images; the listeners set their images directly.
	 */
	private static void setCheckboxImage(ImageView imageview, boolean isTrue) {
		if (isTrue) {
			imageview
					.setImageResource(R.drawable.cartoon_checkbox_on_background1);
		} else {
			imageview
					.setImageResource(R.drawable.cartoon_checkbox_off_background1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first saves the raw progress, then finish() overwrites both stores with the value
		// floored at 30, so pressing Back at progress 10 leaves 30 stored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LightHelper.saveBrightness(this.getContentResolver(),
					brightnessSeekBar.getProgress());
			LightHelper.setCartoonPlayerBrightness(this,
					brightnessSeekBar.getProgress());
			finish();
			overridePendingTransition(0, R.anim.comic_setting_exit);
			System.gc();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void finish() {
		// Every exit path, not only Back, writes the seek bar's progress, floored at 30, to the
		// system setting and to SettingInfo.
		LightHelper.saveBrightness(this.getContentResolver(),
				Math.max(30, brightnessSeekBar.getProgress()));
		LightHelper.setCartoonPlayerBrightness(this,
				Math.max(30, brightnessSeekBar.getProgress()));
		super.finish();
		// Set right after super.finish so the exit animation applies to this activity's closing
		// transition.
		overridePendingTransition(0, R.anim.comic_setting_exit);
		System.gc();
	}

	/**
	 * Starts the settings screen; the extra name must match the one read in onCreate.
	 */
	public static void launch(Activity activity, boolean isHorizontal) {
		Intent intent = new Intent(activity, ComicSettingActivity.class);
		intent.putExtra("isHorizontal", isHorizontal);
		activity.startActivity(intent);
	}
}
