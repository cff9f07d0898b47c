/*
 * Shows a non-cancelable agreement dialog at startup and reports the user's choice to an
 * OnChoiceListener. show() builds it from a notice text and an unchecked checkbox, then wires the
 * start button to onConfirm and both the cancel button and the back key to onCancel. After showing
 * the dialog, it sizes the window from the display.
 */
package cn.zendarel.miguhui.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import elmero.uiframe.R;
import elmero.uiframe.activity.CustomAlertDialogBuilder;

public class MiitAgreeDialog {
	private Activity mActivity;
	/**
	 * May be null; every callback checks it before calling it.
	 */
	private OnChoiceListener mChoiceListener;

	public MiitAgreeDialog(Activity activity, OnChoiceListener listener) {
		mActivity = activity;
		mChoiceListener = listener;
	}

	public void show() {
		CustomAlertDialogBuilder settingsDialog = new CustomAlertDialogBuilder(
				mActivity);
		settingsDialog.setCancelable(false);
		settingsDialog.setTitle(mActivity
				.getString(R.string.dialog_title_notify1));
		LinearLayout ll = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(cn.zendarel.miguhui.R.layout.migu_miit_agreement_layout, null);
		TextView notice = (TextView) ll
				.findViewById(cn.zendarel.miguhui.R.id.startdialog_text);
		CheckBox box = (CheckBox) ll.findViewById(cn.zendarel.miguhui.R.id.startdialog_checkbox);
		// The checkbox is reset to unchecked each time the dialog is shown.
		box.setChecked(false);
		String mNoticeString = mActivity
				.getString(cn.zendarel.miguhui.R.string.startnotice);
		notice.setText(mNoticeString);
		settingsDialog.setView(ll);
		settingsDialog.setNegativeButton(
				mActivity.getString(R.string.dialog_button_cancel1),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button closes the dialog first and then reports onCancel.
						if (dialog != null) {
							dialog.cancel();
						}
						if (mChoiceListener != null) {
							mChoiceListener.onCancel();
						}
					}
				});
		settingsDialog.setPositiveButton(
				"开始使用", // 开始使用
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (mChoiceListener != null) {
							mChoiceListener.onConfirm();
						}
					}
				});
		settingsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key is consumed by returning true, so the dialog itself stays open and
				// the listener decides what follows; other keys return false and keep their
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mChoiceListener != null) {
						mChoiceListener.onCancel();
					}
					return true;
				}
				return false;
			}
		});
		AlertDialog dialog = settingsDialog.create();
		settingsDialog.setCancelable(false);
		dialog.show();
		// Sizing happens after show(). For example, a 1080 by 1920 display gives a window 1030
		// pixels wide and 1280 pixels high.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int width = display.getWidth();
		lp.width = width - 50;
		lp.height = display.getHeight() * 2 / 3;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * onConfirm follows the start button; onCancel follows the cancel button or the back key.
	 */
	public static interface OnChoiceListener {
		void onConfirm();

		void onCancel();
	}
}
