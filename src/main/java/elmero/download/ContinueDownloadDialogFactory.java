/*
 * Shows a confirmation dialog inside the delegate activity, asking whether a download over a
 * mobile network should go on now or wait for WiFi, and broadcasts the choice back. showDialog
 * packs the calling tag, the size and the batch flag into the intent. onActivityCreate reads them,
 * then builds and shows the dialog, and every exit path sends one choice code and finishes the
 * activity. The dialog field is shared with the pause, resume and destroy hooks.
 */
package elmero.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;
import elmero.uiframe.util.IntentUtil;

public class ContinueDownloadDialogFactory extends AbstractDialogFactory {
	private AlertDialog dialog = null;
	private String calling;
	protected ContinueDownloadDialogFactory(DialogDelegateActivity activity) {
		super(activity);
		// The calling tag comes from the intent that showDialog filled, and it tags every choice
		// broadcast so the caller can match it.
		calling = IntentUtil.getCalling(activity.getIntent());
	}

	public static void showDialog(Context context, String calling, float downloadSize , boolean isBatch) {
		Intent aIntent = DialogDelegateActivity.getLaunchMeIntent(context,
				ContinueDownloadDialogFactory.class.getName());
		IntentUtil.setCalling(aIntent, calling);
		aIntent.putExtra("downloadsize", downloadSize);
		aIntent.putExtra("batchdownload", isBatch);
		context.startActivity(aIntent);
	}

	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		final ContinueDownloadDialogFactory factory = this;
		Intent intent = factory.mCallerActivity.getIntent();
		float fileLength = intent.getFloatExtra("downloadsize", 0);
		// Sizes below 0.01 bytes skip the prompt and report choice 1, the same code as continuing.
		// This includes a missing extra, which defaults to 0.
		if (fileLength < 0.01) {
			DialogDelegateActivity.sendChoiceBroadIntent(factory.mCallerActivity, calling, 1);
			factory.mCallerActivity.finish();
			return;
		}
		boolean isBatch = intent.getBooleanExtra("batchdownload", false);
		if(isBatch) {
			mAlertDialogBuilder.setTitle("批量下载确认");
		} else {
			mAlertDialogBuilder.setTitle("下载确认");
		}
		
		// downloadsize is in bytes, and dividing twice by 1024 gives megabytes, so 5242880 shows
		// as 5.0M.
		String message = String.format(
				"您正在使用2G/3G/4G网络，文件总大小%.1fM，请选择继续下载还是进入WIFI时自动为您下载？", fileLength/1024/1024);
		mAlertDialogBuilder.setMessage(message);
		mAlertDialogBuilder.setMessageIcon(R.drawable.dl_def_dlgicon_download);
		mAlertDialogBuilder.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing the field stops onActivityResume from showing the dialog again
						// once a button was chosen.
						factory.dialog = null;
						DialogDelegateActivity.sendChoiceBroadIntent(factory.mCallerActivity, calling, 1);
						factory.mCallerActivity.finish();
					}
				});
		mAlertDialogBuilder.setNegativeButton("待WiFi下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						factory.dialog = null;
						// The codes sent are 1 to continue now, 0 to wait for WiFi and -1 when the
						// dialog is cancelled, for example with the back key.
						DialogDelegateActivity.sendChoiceBroadIntent(factory.mCallerActivity, calling, 0);
						factory.mCallerActivity.finish();
					}
				});

		mAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						DialogDelegateActivity.sendChoiceBroadIntent(factory.mCallerActivity, calling, -1);
						factory.mCallerActivity.finish();
					}
				});
		mAlertDialogBuilder.setCancelable(true);
		dialog = mAlertDialogBuilder.create();
		dialog.show();
	}

	@Override
	public void onActivityResume() {
		if (null != dialog) {
			dialog.show();
		}
	}

	@Override
	public void onActivityPause() {
		if (null != dialog) {
			// Pause only dismisses the dialog and keeps the reference, so resume shows the same
			// dialog again.
			dialog.dismiss();
		}
	}
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (null != dialog) {
			dialog.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
