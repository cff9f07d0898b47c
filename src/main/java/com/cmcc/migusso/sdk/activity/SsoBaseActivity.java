/*
 * Provides the shared base for the SSO screens, including lifecycle setup, dialog helpers and
 * keeping appId/appKey through saved state. onCreate removes the title bar, pushes the activity
 * onto ActivityStack, calls the subclass's initData and only then sets context. If initData leaves
 * appId or appKey empty, they are restored from the instance state saved by onSaveInstanceState.
 * dispatchAsyncResult is the public entry for async results and forwards them to the overridable
 * handleAsyncResult. onDestroy closes the loading dialog and removes the activity from the stack.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import app.auth.ActivityStack;
import app.auth.CountdownDialog;
import app.auth.LoadingDialog;
import app.auth.SdkLog;

import org.json.JSONObject;

public abstract class SsoBaseActivity extends Activity implements View.OnClickListener {

    /**
     * Created lazily by showLoading or showLoadingDefault and nulled on dismissal, so the next
     * show builds a new dialog.
     */
    protected LoadingDialog progressDialog;
    public String appId;
    public String appKey;
    /**
     * Reused across calls; later tips only replace its message text.
     */
    private CountdownDialog tipDialog;
    /**
     * Assigned in onCreate after initData, so it is still null while initData runs.
     */
    public Context context;

    /*
     * 初始化系统配置或从外部获取参数
     */
    protected abstract void initData();


    /**
     * Description: 显示等待框
     *
     * @param message 提示语
     */
    protected final void showLoading(String message) {
        // If a loading dialog already exists, its first message is kept and the new message is
        // ignored until dismissLoading clears it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 处理异步结果
     *
     * @param response 异步结果
     */
	protected void handleAsyncResult(JSONObject response) {

    }

    /**
     * @param enable setCancelable
     *               Description: 提供给子类更改
     */
    public final void setLoadingCancelable(boolean enable) {
        if (progressDialog != null) {
            progressDialog.setCancelable(enable);
        }
    }


    /**
     * Description: 显示提示框
     *
     * @param tip 提示语
     */
    public final void showTip(String tip) {
        // A null or empty tip shows nothing and leaves any existing tip dialog unchanged.
        if (!TextUtils.isEmpty(tip)) {
            if (tipDialog == null) {
                tipDialog = new CountdownDialog(context, tip);
            } else {
                tipDialog.messageView.setText(tip);
            }
            tipDialog.show();
        }
    }

    /**
     * Description: 记录当前 activity 后处理异步结果
     */
    public final void dispatchAsyncResult(JSONObject response) {
        SdkLog.debug("Current Top activity : " + this.getClass().getSimpleName() + ". start handle asyncResult");
        handleAsyncResult(response);

    }

    /**
     * Description: 显示等待框,默认等待语句
     */
    public final void showLoadingDefault() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Description: 取消等待框
     */
    public final void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling it here lets showLoading or showLoadingDefault create a dialog with a new
            // message next time.
            progressDialog = null;
        }
    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call applies a default Configuration, so values such as a font scale set in system
        // settings are reset to 1 for these screens.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView; subclasses call super.onCreate first, so this order
        // holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityStack.getInstance().push(this);
        initData();
        context = this;
        // 从保存的状态恢复 appid 和 appkey
        if (savedInstanceState != null) {
            // Saved values are used only when initData left either field empty and both saved
            // strings are present.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                String ssoRestAppId = savedInstanceState.getString("appid");
                String ssoRestAppKey = savedInstanceState.getString("appkey");
                if (!TextUtils.isEmpty(ssoRestAppId) && !TextUtils.isEmpty(ssoRestAppKey)) {
                    appId = ssoRestAppId;
                    appKey = ssoRestAppKey;
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复原来的appId和appKey
        if (savedInstanceState != null) {
            // Does the same check as onCreate, before calling the framework's restore.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                String ssoRestAppId = savedInstanceState.getString("appid");
                String ssoRestAppKey = savedInstanceState.getString("appkey");
                if (!TextUtils.isEmpty(ssoRestAppId) && !TextUtils.isEmpty(ssoRestAppKey)) {
                    appId = ssoRestAppId;
                    appKey = ssoRestAppKey;
                }
            }

        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存 appid 和 appkey
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            outState.putString("appid", appId);
            outState.putString("appkey", appKey);
        }
        super.onSaveInstanceState(outState);
    }

}
