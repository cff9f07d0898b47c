/*
 * Confirmation dialog, hosted by a DialogDelegateActivity, that asks whether to download now over
 * a mobile network. Each outcome broadcasts a choice tagged with the caller's request id: 1 for
 * continue, 0 for the cancel button, and -1 when the dialog itself is cancelled. The seek bar
 * edits the stored download size limit in megabytes, where 500 is shown as never remind. Pausing
 * the activity dismisses the dialog and resuming re-shows it with the limit text re-read.
 */
package elmero.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import elmero.download.util.Utils;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;
import elmero.uiframe.util.IntentUtil;

public class SingleDownloadDialogFactory extends AbstractDialogFactory implements SeekBar.OnSeekBarChangeListener {
	private TextView message;
	
	/**
	 * Set once the user touches the seek bar and only cleared in onActivityCreate; while set,
	 * shown and saved values are rounded up to multiples of 5.
	 */
	private boolean tracking = false;

	private Button okButton ;
	private Button cancelButton ;
	private TextView limitMessage;
	private AlertDialog dialog = null;
    private SeekBar seekBar = null;
    /**
     * Request id read from the launching intent; it is echoed in every choice broadcast so the
     * requester can match the answer.
     */
    private String calling = null;
    
	protected SingleDownloadDialogFactory(DialogDelegateActivity activity) {
		super(activity, elmero.uiframe.R.style.ChannelGuidePage);
		calling = IntentUtil.getCalling(activity.getIntent());
	}

	/**
	 * Packs the request id and size into an intent for DialogDelegateActivity, which is given this
	 * factory's class name to instantiate.
	 */
	public static void showDialog(Context context, String requestid, float sizeMB) {
		Intent intent = DialogDelegateActivity.getLaunchMeIntent(context, SingleDownloadDialogFactory.class.getName());
		IntentUtil.setCalling(intent, requestid);
		
		intent.putExtra("downloadsize", sizeMB);
		
		context.startActivity(intent);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {

		tracking = false;
		
		float downloadsize = mCallerActivity.getIntent().getFloatExtra("downloadsize", 0);
		// 下载大小为0时直接认为选择了确定
		if (downloadsize < 0.01) {
			DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 1);
			mCallerActivity.finish();
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) mCallerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout promptView = (LinearLayout) inflater.inflate(R.layout.dl_downloadconfirm_dialogview, null);
		message = (TextView) promptView.findViewById(R.id.downloadmessage);
		String text = String.format("您正在使用2G/3G/4G网络，请选择继续下载还是进入WIFI时自动为您下载？");
		message.setText(text);

		limitMessage = (TextView) promptView.findViewById(R.id.downloadlimitmessage);
		// The stored limit is divided by 1024*1024 with truncation to whole megabytes: 52428800
		// gives 50 and 52000000 gives 49.
		int maxSpan = (int)(Utils.getRealDownloadLimitedSize(mCallerActivity)/(1024*1024));
		updateLimitText(maxSpan);
		seekBar = (SeekBar) promptView.findViewById(R.id.downloadseekbar);
		// The listener is attached before setProgress, so the initial progress change fills in the
		// limit text, unrounded because tracking is false.
		seekBar.setOnSeekBarChangeListener(this);
		// the maximum must be set first, or a stored limit above the default maximum is clamped
		seekBar.setMax(500);
		seekBar.setProgress(maxSpan);
		
		okButton = (Button) promptView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 1);
				mCallerActivity.finish();
				// Clearing the dialog keeps onActivityDestroy from cancelling it, which would fire
				// the cancel listener and send -1 after the real choice.
				dialog = null;
			}
		});
		cancelButton = (Button) promptView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 0);
				mCallerActivity.finish();
				dialog = null;
			}
		});

		// Cancelable means the back key or an outside touch cancels the dialog and reaches the
		// cancel listener.
		mAlertDialogBuilder.setCancelable(true);
		dialog = mAlertDialogBuilder.create();
		dialog.show();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = mCallerActivity.getWindowManager();  
		wm.getDefaultDisplay().getMetrics(dm);
		// The content is made as wide as the screen less 25 pixels, with its height following the
		// content.
		dialog.setContentView(promptView, new ViewGroup.LayoutParams(dm.widthPixels - 25, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, -1);
				mCallerActivity.finish();
			}
		});

	}

	@Override
	public void onActivityResume() {

		// The dialog is null once a button was pressed, so nothing is re-shown after a choice;
		// otherwise the limit text is refreshed because the stored value may have changed while
		// paused.
		if (dialog != null){
			int maxSpan = (int)(Utils.getRealDownloadLimitedSize(mCallerActivity)/(1024*1024));
			updateLimitText(maxSpan);
			
			dialog.show();
		}

	}

	@Override
	public void onActivityPause() {
		if (dialog != null)
			dialog.dismiss();

	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Cancelling a still-open dialog runs its cancel listener, so destroying the activity
		// without a choice reports -1.
		if (dialog != null) {
			dialog.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A span of exactly 500 shows the never remind text; any other value shows the number with an
	 * M suffix. The first five characters, the label before the value, are drawn in the gray
	 * color.
	 */
	private void updateLimitText(int span){
		
		String prompt = "当前设定：永不提醒";
		if (500 != span) {
			prompt = "当前设定："+span+"M";
		}

		SpannableStringBuilder style = new SpannableStringBuilder(prompt.toString()); 
		int color = mCallerActivity.getResources().getColor(elmero.uiframe.R.color.traffic_black_gray6);
		style.setSpan(new ForegroundColorSpan(color), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		limitMessage.setText(style);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try{
			int currentprogress = seekBar.getProgress();
			// ((p+4)/5)*5 rounds up to a multiple of 5: 23 gives 25, 25 stays 25 and 0 stays 0;
			// with the maximum of 500 the result never exceeds 500.
			if (tracking) {
				updateLimitText(((currentprogress+4)/5)*5);
			} else {
				updateLimitText(currentprogress);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}
	/**
	 * Saves the value only when the touch ends, so dragging updates the text without writing the
	 * setting each step.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try{
			int currentprogress = seekBar.getProgress();
			if (tracking) {
				updateLimitText(((currentprogress+4)/5)*5);
				Utils.setDownloadLimitedSize(mCallerActivity, ((currentprogress+4)/5)*5);
			} else {
				updateLimitText(currentprogress);
				Utils.setDownloadLimitedSize(mCallerActivity, currentprogress);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
