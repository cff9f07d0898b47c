/*
 * Base class for screens that are shown as a dialog inside a DialogDelegateActivity. The
 * constructor stores the host activity and at once builds a CustomAlertDialogBuilder whose cancel
 * listener finishes that host. The constructor chosen decides whether the builder gets an explicit
 * style. Lifecycle, key and state hooks are empty defaults for subclasses to override. The
 * startActivity and setResult helpers pass each call on to the host.
 */
package elmero.uiframe.datafactory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import elmero.proguard.IProguard;
import elmero.uiframe.activity.CustomAlertDialogBuilder;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.proto.UniComponentInfo;
import elmero.util.Utils;

public class AbstractDialogFactory implements IProguard.ProtectConstructs {
	protected String TAG = "";
	protected DialogDelegateActivity mCallerActivity = null;
	protected CustomAlertDialogBuilder mAlertDialogBuilder;
	protected UniComponentInfo __uni_component_info = new UniComponentInfo();
	
	protected AbstractDialogFactory(DialogDelegateActivity activity) {
		// Simple name of the runtime subclass, so each subclass logs under its own tag.
		TAG = getClass().getSimpleName();
		mCallerActivity = activity;
		// The builder is created during the base constructor, before any subclass constructor body
		// or field initializer runs, so an override of this method cannot rely on subclass fields.
		onCreateAlertDialogBuilder();
	}
	
	protected AbstractDialogFactory(DialogDelegateActivity activity, int nStyle) {
		TAG = getClass().getSimpleName();
		mCallerActivity = activity;
		onCreateAlertDialogBuilder(nStyle);
	}
	
	protected void onCreateAlertDialogBuilder() {
		mAlertDialogBuilder = new CustomAlertDialogBuilder(mCallerActivity);
		mAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog also ends the host activity.
				mCallerActivity.finish();
			}
		});
	}
	
	protected void onCreateAlertDialogBuilder(int nStyle) {
		// Same as the no-argument version except that nStyle is handed to the builder. The cancel
		// listener behaves identically.
		mAlertDialogBuilder = new CustomAlertDialogBuilder(mCallerActivity, nStyle);
		mAlertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mCallerActivity.finish();
			}
		});
	}
	
	public void onActivityCreate(Bundle savedInstanceState) {}
	
	public void onActivityPostCreate(Bundle savedInstanceState) {}
	
	public void onActivityResume() {}
	
	public void onActivityPause() {}
	
	public void onActivityDestroy() {}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * Returning false leaves the key event unconsumed, so the host activity goes on handling it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){ return false;}
	public boolean onKeyUp(int keyCode, KeyEvent event){ return false;}
	
	/**
	 * Null means the factory adds nothing to the saved instance state.
	 */
	public Bundle saveInstanceState() {
		return null;
	}
	
	public void startActivity (Intent intent) {
		mCallerActivity.startActivity(intent);
	}
	
	public void startActivityForResult (Intent intent, int requestCode) {
		mCallerActivity.startActivityForResult(intent, requestCode);
	}
	
	public final void setResult(int resultCode) {
		// The result is set on the activity that Utils.getRootActivity returns for the host, which
		// need not be the host itself. The method is final, so subclasses cannot redirect it.
		Utils.getRootActivity(mCallerActivity).setResult(resultCode);
	}
	
	public final void setResult(int resultCode, Intent data) {
		Utils.getRootActivity(mCallerActivity).setResult(resultCode, data);
	}
	
	public void setUniComponentInfo(UniComponentInfo uniInfo) {
		// Replaces the default empty instance. Passing null makes getUniComponentInfo return null.
		__uni_component_info = uniInfo;
	}
	
	public UniComponentInfo getUniComponentInfo() {
		return __uni_component_info;
	}
}
