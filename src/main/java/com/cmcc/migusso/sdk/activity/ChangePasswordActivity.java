/*
 * Runs a change-password screen. onCreate wires two password fields, a submit button and a
 * find-password link to listener objects that each receive this activity. The static methods below
 * expose the activity's private fields to any caller holding it. submitChange reads and checks
 * both fields, then shows a loading indicator and calls authApi.changePassword with a
 * ChangePasswordTokenListener. handleChangeResult turns a JSON reply into a Message with what 17,
 * 18 or 19 for the ChangePasswordHandler. A leaveWarningEnabled flag, re-armed on each resume,
 * decides whether pausing shows a leaving toast.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.ChangePasswordCancelListener;
import app.auth.ChangePasswordFindListener;
import app.auth.ChangePasswordHandler;
import app.auth.ChangePasswordInputWatcher;
import app.auth.ChangePasswordSubmitListener;
import app.auth.ChangePasswordTextWatcher;
import app.auth.ChangePasswordTokenListener;
import app.auth.EmptyTokenListener;
import app.auth.ErrorMessageDialog;
import app.auth.MessageDialog;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.StringUtils;
import app.auth.TouchIgnoreListener;

import org.json.JSONObject;

public class ChangePasswordActivity extends SsoBaseActivity
{
  /**
   * Per-field validity flags, written only through setOldPwdValid and setNewPwdValid; both start
   * false.
   */
  private boolean oldPwdValid = false;
  private boolean newPwdValid = false;
  private PasswordEditText oldPwdEdit;
  private PasswordEditText newPwdEdit;
  private CircleButton okButton;
  private TextView findPwdTextView;
  private TitleBar titleBar;
  /**
   * Captured by submitChange on each attempt; newPassword is reused by handleChangeResult for the
   * token request after success.
   */
  private String oldPassword;
  private String newPassword;
  private ChangePasswordHandler handler;
  private MiguAuthApi authApi;
  private String userName;
  // When true, leaving the screen shows a toast in onPause
  private boolean leaveWarningEnabled = true;
  /**
   * Kept so onDestroy can dismiss whichever dialog is still showing.
   */
  private ErrorMessageDialog errorDialog = null;
  private MessageDialog messageDialog = null;

  @Override
  protected final void initData()
  {
    this.appId = SdkConfig.getInstance().appId;
    // appKey takes the SdkConfig appSecret, not a separate key.
    this.appKey = SdkConfig.getInstance().appSecret;
    this.authApi = MiguAuthFactory.createMiguApi(this);
    this.handler = new ChangePasswordHandler(this);
    Intent intent = getIntent();
    // May be null if the extra is absent, which later makes submitChange stop before any network
    // call.
    this.userName = intent.getStringExtra("userName");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    default:
      return;
    case 51:
      // Request code 51 with RESULT_OK (-1) clears the warning before finish, so closing shows no
      // toast; any other code or result does nothing.
      if (resultCode == -1)
      {
        SdkLog.debugTagged("ChangePasswordActivity", "BACK FROM FINDPASSWORDACTIVITY SUCCESS.");
        this.leaveWarningEnabled = false;
        finish();
      }
    }
  }

  /**
   * Clicks are handled by the listener objects set in onCreate, so this override is empty.
   */
  @Override
  public void onClick(View view)
  {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(SsoUtils.getLayoutId(this, "sso_activity_changepassword"));
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    this.titleBar = ((TitleBar)findViewById(SsoUtils.getIdResId(this, "sso_changepwd_title_bar")));
    this.oldPwdEdit = ((PasswordEditText)findViewById(SsoUtils.getIdResId(this, "sso_changepwd_oldpwd_edt")));
    this.newPwdEdit = ((PasswordEditText)findViewById(SsoUtils.getIdResId(this, "sso_changepwd_newpwd_edt")));
    this.okButton = ((CircleButton)findViewById(SsoUtils.getIdResId(this, "sso_changepwd_okbtn")));
    this.findPwdTextView = ((TextView)findViewById(SsoUtils.getIdResId(this, "sso_changepwd_gofindpwd_tv")));
    // Submit starts disabled; this class never enables it, but getOkButton hands the button to
    // callers.
    this.okButton.setEnabled(false);
    // The find-password link is shown only when userName passes StringUtils.isPhoneNumber.
    if (StringUtils.isPhoneNumber(this.userName))
      this.findPwdTextView.setVisibility(View.VISIBLE);
    this.titleBar.setOnBackClickListener(new ChangePasswordCancelListener(this));
    this.oldPwdEdit.addTextChangedListener(new ChangePasswordTextWatcher(this));
    this.newPwdEdit.addTextChangedListener(new ChangePasswordInputWatcher(this));
    this.okButton.setOnClickListener(new ChangePasswordSubmitListener(this));
    this.findPwdTextView.setOnClickListener(new ChangePasswordFindListener(this));
    this.newPwdEdit.setOnTouchListener(new TouchIgnoreListener());
    this.oldPwdEdit.setOnTouchListener(new TouchIgnoreListener());
  }

  /**
   * Four codes map to fixed texts; any other code uses the reply's resultString, or null when
   * result is null. Example: 103212 yields the wrong-old-password text whatever the JSON holds.
   */
  private static String getResultMessage(int resultCode, JSONObject result)
  {
    String message = null;
    switch (resultCode)
    {
    case 103103:
      message = "   手机号码未注册";
      break;
    case 103131:
      message = " 您的密码过于简单，请重新输入";
      break;
    case 103212:
      message = "您输入的原密码错误";
      break;
    case 103266:
      message = "请输入6-16位数字、字母和特殊字符";
      break;
    default:
      if (result != null)
        message = result.optString("resultString");
      break;
    }
    return message;
  }

  public static ErrorMessageDialog setErrorDialog(ChangePasswordActivity activity, ErrorMessageDialog dialog)
  {
    activity.errorDialog = dialog;
    return dialog;
  }

  public static MessageDialog setMessageDialog(ChangePasswordActivity activity, MessageDialog dialog)
  {
    activity.messageDialog = dialog;
    return dialog;
  }

  /**
   * The first activity builds dialogs and shows tips, while target stores the dialog. Codes 103131
   * and 103212 show a tip, and 103266 reaches the showTip after the switch; any other code opens a
   * MessageDialog kept on target so onDestroy can dismiss it.
   */
  public static void showError(ChangePasswordActivity activity, ChangePasswordActivity target, int resultCode, String message)
  {
    switch (resultCode)
    {
    default:
      MessageDialog dialog = new MessageDialog(activity, message);
      setMessageDialog(target, dialog);
      target.messageDialog.show();
      return;
    case 103131:
      activity.showTip(message);
      return;
    case 103212:
      activity.showTip(message);
      return;
    case 103266:
    }
    activity.showTip(message);
  }

  public static void handleChangeResult(ChangePasswordActivity activity, JSONObject result)
  {
    // A null reply sends what 19 with no text in obj.
    if (result == null)
    {
      Message message = Message.obtain();
      message.what = 19;
      if (activity.handler != null)
        activity.handler.sendMessage(message);
      return;
    }
    // A missing resultCode becomes -1, which falls to the default branch.
    int resultCode = result.optInt("resultCode", -1);
    switch (resultCode)
    {
    // None of these four codes has a fixed text in getResultMessage, so obj carries the reply's
    // resultString.
    case 102220:
    case 102221:
    case 102222:
    case 102102:
    {
      Message message = Message.obtain();
      message.what = 19;
      message.obj = getResultMessage(resultCode, result);
      if (activity.handler != null)
        activity.handler.sendMessage(message);
      break;
    }
    case 102000:
    {
      Message message = Message.obtain();
      message.what = 17;
      // The token request with the new password (condition 4) is issued before what 17 is sent,
      // and it runs even when the handler is null.
      activity.authApi.getAccessTokenByCondition(activity.appId, activity.appKey, 4, activity.userName, activity.newPassword, new EmptyTokenListener());
      if (activity.handler != null)
        activity.handler.sendMessage(message);
      break;
    }
    default:
    {
      // Example: code 103212 sends what 18 with arg1 103212 and the fixed wrong-password text in
      // obj.
      Message message = Message.obtain();
      message.what = 18;
      message.arg1 = resultCode;
      message.obj = getResultMessage(resultCode, result);
      if (activity.handler != null)
        activity.handler.sendMessage(message);
      break;
    }
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Removing pending messages stops the handler from acting on a destroyed activity; dismissing
    // showing dialogs avoids leaking their windows.
    if (this.handler != null)
      this.handler.removeCallbacksAndMessages(null);
    if ((this.errorDialog != null) && (this.errorDialog.isShowing()))
      this.errorDialog.dismiss();
    if ((this.messageDialog != null) && (this.messageDialog.isShowing()))
      this.messageDialog.dismiss();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back and Home clear the warning only on the first key-down (repeat count 0), so
    // leaving by these keys shows no toast in onPause.
    if (((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) && (event.getRepeatCount() == 0))
      this.leaveWarningEnabled = false;
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause()
  {
    // The toast appears unless a key, a successful result or disableLeaveWarning cleared the flag
    // since the last resume.
    if (this.leaveWarningEnabled)
      Toast.makeText(getApplicationContext(), "您已离开修改密码界面", Toast.LENGTH_SHORT).show();
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    // Re-armed here so each return to the screen restores the warning.
    this.leaveWarningEnabled = true;
    super.onResume();
  }

  /**
   * Always returns false, whatever the flag held before.
   */
  public static boolean disableLeaveWarning(ChangePasswordActivity activity)
  {
    activity.leaveWarningEnabled = false;
    return false;
  }

  /**
   * Like the other setters here, returns the value it stores.
   */
  public static boolean setOldPwdValid(ChangePasswordActivity activity, boolean valid)
  {
    activity.oldPwdValid = valid;
    return valid;
  }

  public static boolean isOldPwdValid(ChangePasswordActivity activity)
  {
    return activity.oldPwdValid;
  }

  public static boolean setNewPwdValid(ChangePasswordActivity activity, boolean valid)
  {
    activity.newPwdValid = valid;
    return valid;
  }

  public static boolean isNewPwdValid(ChangePasswordActivity activity)
  {
    return activity.newPwdValid;
  }

  public static CircleButton getOkButton(ChangePasswordActivity activity)
  {
    return activity.okButton;
  }

  public static void submitChange(ChangePasswordActivity activity)
  {
    activity.oldPassword = activity.oldPwdEdit.getText().toString();
    activity.newPassword = activity.newPwdEdit.getText().toString();
    // An empty or wrong-length old password gives the same tip and leaves focus where it is;
    // failures on the new password also move focus to that field.
    if (TextUtils.isEmpty(activity.oldPassword))
    {
      activity.showTip("您输入的原密码错误");
      return;
    }
    if (!StringUtils.isPasswordLength(activity.oldPassword))
    {
      activity.showTip("您输入的原密码错误");
      return;
    }
    if (TextUtils.isEmpty(activity.newPassword))
    {
      activity.showTip("请输入6-16位数字、字母和特殊字符");
      activity.newPwdEdit.requestFocus();
      return;
    }
    if (!StringUtils.isPasswordLength(activity.newPassword))
    {
      activity.showTip("请输入6-16位数字、字母和特殊字符");
      activity.newPwdEdit.requestFocus();
      return;
    }
    // Stops with only a log entry: no tip and no loading indicator, so the user sees nothing
    // happen.
    if ((activity.authApi == null) || (TextUtils.isEmpty(activity.userName)))
    {
      SdkLog.errorTagged("ChangePasswordActivity", "authnhelper or username is null");
      return;
    }
    // The loading indicator is shown before the asynchronous call, and the reply is delivered to
    // ChangePasswordTokenListener.
    activity.showLoadingDefault();
    activity.authApi.changePassword(activity.appId, activity.appKey, activity.userName, activity.oldPassword, activity.newPassword, new ChangePasswordTokenListener(activity));
  }

  public static String getUserName(ChangePasswordActivity activity)
  {
    return activity.userName;
  }

  public static ErrorMessageDialog getErrorDialog(ChangePasswordActivity activity)
  {
    return activity.errorDialog;
  }

  public static MessageDialog getMessageDialog(ChangePasswordActivity activity)
  {
    return activity.messageDialog;
  }
}
