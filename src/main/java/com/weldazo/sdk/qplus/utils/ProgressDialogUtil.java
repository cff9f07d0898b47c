/*
 * Keeps one shared progress dialog: showProgress dismisses any current one before creating the
 * next, and dismiss closes it only if it is showing.
 */
package com.weldazo.sdk.qplus.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProgressDialogUtil {
	private static ProgressDialog progress;

	// 显示等待对话框
	public static void showProgress(Context context, String msg) {
		dismiss();
		progress = new ProgressDialog(context);
		progress.setMessage(msg);
		progress.setCanceledOnTouchOutside(false);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming Back means only dismiss closes the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		progress.show();

	}

	// 消除等待对话框
	public static void dismiss() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

}
