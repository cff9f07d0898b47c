/*
 * Builds the one list row that makes up the whole settings screen: it inflates a layout, wires
 * each row to one shared click listener, and shows stored preferences as on/off icons. The stored
 * preferences hold the state. Each toggle flips a boolean in the CryptSharedPreferences store and
 * then calls updateUI, which redraws the icons from the store. Other rows start a background cache
 * clear, a version check, logout, an in-app browser page or a password prompt. The download-count
 * dialog writes the user's pick into taskCount from its click or focus handlers, and its dismiss
 * listener saves and broadcasts that value; firstShowDialog stops the dialog's own initial focus
 * from counting as a pick.
 */
package cn.zendarel.miguhui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.checkversion.VersionEventListener;
import cn.zendarel.miguhui.checkversion.VersionInfo;
import cn.zendarel.miguhui.checkversion.VersionManager;
import cn.zendarel.miguhui.checkversion.datafactory.CheckNewVersionFactory;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.push.PushServiceUtils;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import elmero.download.util.IntentUtil;
import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * List item that holds the entire settings page. The view fields are looked up again on each
 * updateView, and the click handler tells rows apart by comparing references against them.
 */
public class SettingItemData extends AbstractListItemData {
    public static final String TAG = "SettingItemData";
    /**
     * Row views set in updateView. onClick compares the clicked view to these by identity, so they
     * must refer to the views currently bound.
     */
    LinearLayout ll_downcount = null;
    TextView textView_downcount = null;
    LinearLayout ll_autodelapk = null;
    ImageView imageView_autodelapk = null;
    LinearLayout ll_downpath = null;
    ImageView imageView_updatepop = null;
    LinearLayout ll_clearcache = null;
    LinearLayout ll_vercheck = null;
    TextView textView_ver = null;
    LinearLayout ll_logout = null;
    LinearLayout ll_change_password = null;
    LinearLayout ll_netchangenotion = null;
    LinearLayout ll_push = null;
    LinearLayout ll_copyright = null;
    ImageView imageView_autonotion = null;
    ImageView imageView_push = null;

    /**
     * Count picked in the download dialog, 1 to 3. It is -1 until the first pick, and the dismiss
     * listener saves only when it is not -1; nothing sets it back to -1 afterwards.
     */
    int taskCount = -1;
    /**
     * While true, the next focus change is treated as the programmatic requestFocus rather than a
     * user pick. It is cleared by that first change and set again whenever the dialog is dismissed.
     */
    boolean firstShowDialog = true;
    /**
     * Host activity, used to inflate views, reach preferences, start activities and post work to
     * the UI thread; logout finishes it.
     */
    private Activity mCallerActivity;

    public SettingItemData(Activity activity) {
        this.mCallerActivity = activity;
    }

    /**
     * Inflates a fresh settings layout on every call instead of reusing a view, then binds it
     * through updateView.
     */
    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);

        View convertView = inflater.inflate(R.layout.migu_act_setting, parent, false);
        updateView(convertView, position, parent);
        return convertView;
    }
    
    /**
     * Binds every row, sets the version label, hides account rows when no one is logged in,
     * attaches the shared listener and redraws the icons. The layout must contain all these ids,
     * because a null lookup would throw at the first setText or setOnClickListener call.
     */
    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        ll_downcount = (LinearLayout) convertView.findViewById(R.id.ll_downcount);
        textView_downcount = (TextView) convertView.findViewById(R.id.textView_downcount);
        ll_autodelapk = (LinearLayout) convertView.findViewById(R.id.ll_autodelapk);
        imageView_autodelapk = (ImageView) convertView.findViewById(R.id.imageView_autodelapk);
        ll_downpath = (LinearLayout) convertView.findViewById(R.id.ll_downpath);
        imageView_updatepop = (ImageView) convertView.findViewById(R.id.imageView_updatepop);
        ll_clearcache = (LinearLayout) convertView.findViewById(R.id.ll_clearcache);
        ll_vercheck = (LinearLayout) convertView.findViewById(R.id.ll_vercheck);
        textView_ver = (TextView) convertView.findViewById(R.id.textView_ver);
        ll_logout = (LinearLayout) convertView.findViewById(R.id.ll_logout);
        ll_change_password = (LinearLayout) convertView.findViewById(R.id.ll_change_password);

        ll_netchangenotion = (LinearLayout) convertView.findViewById(R.id.ll_netchangenotion);
        ll_push = (LinearLayout) convertView.findViewById(R.id.ll_push);
        imageView_autonotion = (ImageView) convertView.findViewById(R.id.imageView_autonotion);
        imageView_push = (ImageView) convertView.findViewById(R.id.imageView_push);
        ll_copyright = (LinearLayout) convertView.findViewById(R.id.ll_copyright);
        
        String ver = MiguApplication.getAppVersion();
        String tempVersion = null;
        
        // Drop the last component of a four-part version for display
        if (ver != null && ver.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")){
            try {
                tempVersion  = ver.substring(0, ver.lastIndexOf("."));
            } catch (Exception e) {
            }
        }
        
        // A null version, or one not in four-part form, is shown as it is; a null version is
        // appended as the text null by string concatenation.
        if (TextUtils.isEmpty(tempVersion)){
            textView_ver.setText("当前版本 MIGUQU" + ver);
        } else {
            textView_ver.setText("当前版本 MIGUQU" + tempVersion);
        }

        // With no token, or a token without msisdn, the user counts as logged out, so the logout
        // row, its divider line_2 and the change-password row are hidden.
        TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
        if (tokenInfo == null || tokenInfo.msisdn == null) {
            ll_logout.setVisibility(View.GONE);
            convertView.findViewById(R.id.line_2).setVisibility(View.GONE); 

            ll_change_password.setVisibility(View.GONE);
        }

        // Every row shares one listener, which branches by comparing the clicked view with the
        // stored fields.
        ll_downcount.setOnClickListener(mOnClickListener);
        ll_autodelapk.setOnClickListener(mOnClickListener);
        ll_downpath.setOnClickListener(mOnClickListener);
        ll_clearcache.setOnClickListener(mOnClickListener);
        ll_vercheck.setOnClickListener(mOnClickListener);
        ll_logout.setOnClickListener(mOnClickListener);
        ll_change_password.setOnClickListener(mOnClickListener);
        ll_netchangenotion.setOnClickListener(mOnClickListener);
        ll_push.setOnClickListener(mOnClickListener);
        ll_copyright.setOnClickListener(mOnClickListener);
        // Runs last so the icons are set after the fields point at this view.
        updateUI();
    }

    /**
     * The checks are separate ifs, but each compares v with a different row field, so a single
     * click matches one branch.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ll_downcount) {
                showDownCountDialog();
            }

            if (v == ll_autodelapk) {
                // A missing key counts as true, the same default updateUI uses, so the first tap
                // turns the option off.
                SharedPreferences prefs = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity);
                if (prefs.getBoolean("PREF_DOWNLOAD_DELINSTALLEDPKG", true)) {
                    // The write comes before updateUI so the redrawn icon reads the flipped value.
                    prefs.edit().putBoolean("PREF_DOWNLOAD_DELINSTALLEDPKG", false).commit();
                } else {
                    prefs.edit().putBoolean("PREF_DOWNLOAD_DELINSTALLEDPKG", true).commit();
                }
                updateUI();
            }
            
            if (v == ll_netchangenotion) {
                SharedPreferences prefs = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity);
                // Same default-true rule as the other toggles, so the first tap turns the notice
                // off.
                if (prefs.getBoolean(SettingField.NET_CHANGE_NOTION, true)) {
                    prefs.edit().putBoolean(SettingField.NET_CHANGE_NOTION, false).commit();
                } else {
                    prefs.edit().putBoolean(SettingField.NET_CHANGE_NOTION, true).commit();
                }
                updateUI();
            }

            if (v == ll_push) {
                SharedPreferences prefs = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity);
                // The stored flag and the push service change together: turning the flag off stops
                // the service, and turning it on starts it.
                if (prefs.getBoolean(SettingField.NET_PUSH_ENABLE, true)) {
                    prefs.edit().putBoolean(SettingField.NET_PUSH_ENABLE, false).commit();
                    PushServiceUtils.stopBaiduPushService(mCallerActivity);
                } else {
                    prefs.edit().putBoolean(SettingField.NET_PUSH_ENABLE, true).commit();
                    PushServiceUtils.startBaiduPushService(mCallerActivity);
                }
                updateUI();
            }
            

            if (v == ll_downpath) {

            }

            if (v == ll_clearcache) {
                // A non-null thread means a clear is still running, so repeated taps do not start
                // a second one.
                if (mClearCacheThread == null) {
                    mClearCacheThread = new Thread() {
                        @Override
                        public void run() {
                            Utils.clearCache(mCallerActivity);
                            // Reset before the toast is posted, so a new tap can start another
                            // clear as soon as this one's work is done.
                            mClearCacheThread = null; 
                            // The clear runs off the UI thread, but the toast has to be shown on
                            // it, hence runOnUiThread.
                            mCallerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mCallerActivity.getApplicationContext(), "数据清除完毕！",
                                            Toast.LENGTH_SHORT).show();
                                }});
                        }
                    };
                    mClearCacheThread.start();
                }
            }

            if (v == ll_vercheck) {
                getUpgrate();
            }

            if (v == ll_logout) {
                TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
                // The check is repeated at click time; with no logged-in number the tap does
                // nothing.
                if (tokenInfo != null && tokenInfo.msisdn != null) {
                    // Logs out, clears the favourite state, then restarts HomeActivity with
                    // CLEAR_TOP and finishes this activity, in that order.
                    LoginHelper.getInstance(mCallerActivity.getApplicationContext()).cmdLogout(null);

                    ToastUtil.showToast(mCallerActivity, "成功退出！", Toast.LENGTH_SHORT);

                    // Clears the player's saved map and the current track's favourite mark so they
                    // no longer reflect the logged-out account.
                    setCurMusicCollectState();

                    Intent intent = HomeActivity.getLaunchMeIntent(mCallerActivity);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mCallerActivity.startActivity(intent);
                    mCallerActivity.finish();
                }
            }

            if (v == ll_copyright) {
                LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                Bundle bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil.launchBrowser("", "miguhui://copyright", bundle, false);
            }

            if (v == ll_change_password) {
                TokenInfo tokenInfo = MiguApplication.getTokenInfo(mCallerActivity);
                if (tokenInfo != null && tokenInfo.msisdn != null) {
                    // When implicit is 0 the change-password page opens; any other value shows the
                    // set-password prompt instead.
                    if (tokenInfo.implicit == 0) {
                        LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);
                        Bundle bundle = new Bundle();
                        IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                        launchUtil.launchBrowser("", "miguhui://show_change_pw", bundle, false);
                    } else {
                        setLoginPW();
                    }
                }
            }

        }
    };

    /**
     * Clear-cache worker, or null when idle; the UI thread sets it when starting, and the worker
     * resets it when done.
     */
    Thread mClearCacheThread = null;


    /**
     * Reads the download count and four flags from preferences and sets each icon on or off; a
     * missing flag counts as on, and a missing count as 2. Any exception is printed and skips the
     * rest of the redraw.
     */
    public void updateUI() {
        try {
            SharedPreferences prefs = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity);
            int downcount = prefs.getInt("PREF_DOWNLOAD_TASKCOUNT_SIMULTANEOUSLY", 2);
            // Concatenating with an empty string turns the int into text; setText(int) would treat
            // the number as a resource id instead.
            textView_downcount.setText("" + downcount);
            if (prefs.getBoolean("PREF_DOWNLOAD_DELINSTALLEDPKG", true)) {
                imageView_autodelapk.setImageResource(R.drawable.download_del_check_on);
            } else {
                imageView_autodelapk.setImageResource(R.drawable.download_del_check_off);
            }

            if (prefs.getBoolean(SettingField.APP_UPDATE_NOTIFY_ENABLE, true)) {
                imageView_updatepop.setImageResource(R.drawable.download_del_check_on);
            } else {
                imageView_updatepop.setImageResource(R.drawable.download_del_check_off);
            }

            if (prefs.getBoolean(SettingField.NET_CHANGE_NOTION, true)) {
                imageView_autonotion.setImageResource(R.drawable.download_del_check_on);
            } else {
                imageView_autonotion.setImageResource(R.drawable.download_del_check_off);
            }

            if (prefs.getBoolean(SettingField.NET_PUSH_ENABLE, true)) {
                imageView_push.setImageResource(R.drawable.download_del_check_on);
            } else {
                imageView_push.setImageResource(R.drawable.download_del_check_off);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties PlayLogic.saveMap and, if a track is current, sets its favort field to the string
     * false.
     */
    private void setCurMusicCollectState() {
        PlayLogic.saveMap.clear();
        MusicStauts ms = MusicStauts.getInstance(mCallerActivity);
        MusicBean curMusic = ms.getCurMusic();
        if (curMusic != null)
            curMusic.favort = "false";
    }

    /**
     * Starts a version check with a new VersionManager; the result is delivered to listener.
     */
    private void getUpgrate() {
        VersionManager versionManager = new VersionManager(mCallerActivity);
        versionManager.checkNewVersion(listener);
    }

    VersionEventListener listener = new VersionEventListener() {
        @Override
        public void onCheckNewVersionBegin() {

        }

        @Override
        public void onCheckNewVersionComplete(int result, VersionInfo downloadInfo) {
            // A null result, status 1, or an empty download URL counts as up to date and only
            // shows a toast; otherwise the intent built by CheckNewVersionFactory is started. The
            // int result is not consulted.
            if(downloadInfo == null || downloadInfo.status == 1 || TextUtils.isEmpty(downloadInfo.downloadurl)){
                ToastUtil.showCommonToast(mCallerActivity, "已经是最新版本!",
                        Toast.LENGTH_LONG);
            }else{
                Intent intent = CheckNewVersionFactory.showDialog(mCallerActivity, downloadInfo);
                mCallerActivity.startActivity(intent);
            }
        }
    };

    /**
     * Shows a two-button prompt: confirm opens the reset-password page through LoginHelper and
     * then dismisses, and back only dismisses.
     */
    private void setLoginPW() {
        LayoutInflater inflater = LayoutInflater.from(mCallerActivity);
        UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(mCallerActivity);
        builder.setContentViewHeight(324);
        builder.setTitle("设置登录密码");
        builder.setMessage("您尚未设置登录密码，是否现在设置?");
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        };
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoginHelper loginHelper = LoginHelper.getInstance(mCallerActivity);
                loginHelper.goToResetPasswordPage();
                dialog.dismiss();
            }
        };
        builder.setNegativeButton("返回", cancelListener);
        builder.setPositiveButton("确定", confirmListener);
        builder.create().show();
    }

    /**
     * On any message, sets the activity window's alpha and dimAmount back to 1.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            WindowManager.LayoutParams lp = mCallerActivity.getWindow().getAttributes();
            lp.alpha = 1f;
            lp.dimAmount = 1.0f;
            mCallerActivity.getWindow().setAttributes(lp);
        }
    };

    /**
     * 显示下载个数设置对话框
     */
    private void showDownCountDialog() {
        // Builds a new layout and dialog on each call, so listeners and focus start over; only
        // taskCount and firstShowDialog carry over between showings.
        View vDownCount = LayoutInflater.from(mCallerActivity).inflate(R.layout.setting_item_set_download_item, null);
        final UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(mCallerActivity);
        builder.setContentView(vDownCount);
        builder.setTitle("设置同时下载个数");
        builder.setContentLitener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
       final UserDefCustomDialog uifDialog = builder.create();
        // Back presses and taps outside also dismiss, which runs the dismiss listener with
        // whatever taskCount holds at that time.
        uifDialog.setCanceledOnTouchOutside(true);
        uifDialog.setCancelable(true);

        @SuppressWarnings("unused")
        WindowManager.LayoutParams lp = mCallerActivity.getWindow().getAttributes();
        // Only a chosen count is saved and broadcast. A dismissal with no pick leaves the
        // preference unchanged; either way the next showing skips its initial focus again.
        uifDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (-1 != taskCount) {
                    CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity).edit()
                            .putInt("PREF_DOWNLOAD_TASKCOUNT_SIMULTANEOUSLY", taskCount).commit();
                    Intent intent = new Intent("elmero.download.taskcountchanged");
                    // setPackage limits delivery to receivers in this app; the extra
                    // taskRunningCount carries the saved count.
                    intent.setPackage(mCallerActivity.getPackageName());
                    intent.putExtra("taskRunningCount", taskCount);
                    mCallerActivity.sendBroadcast(intent);
                    updateUI();

                }
                firstShowDialog = true;
            }
        });

        // 按钮处理
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option stores its count at once and dismisses 200 ms later, so the dismiss
                // listener sees the new value; for example, tapping message3 sets 3 and the
                // dismissal then saves 3.
                switch (v.getId()) {
                case R.id.message:
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The isShowing guard stops a second dismiss when both the click
                            // handler and the focus handler have posted one.
                            if(uifDialog.isShowing()) uifDialog.dismiss();
                        }}, 200);
                    taskCount = 1;
                    break;
                case R.id.message2:
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(uifDialog.isShowing()) uifDialog.dismiss();
                        }}, 200);
                    taskCount = 2;
                    break;
                case R.id.message3:
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(uifDialog.isShowing()) uifDialog.dismiss();
                        }}, 200);
                    taskCount = 3;
                    break;
                }
            }
        };

        // Swaps each option's right-hand radio icon on focus gain or loss. After the first call it
        // also treats the change as a pick, and it does so for loss as well as gain, so the view
        // losing focus also writes its own count.
        View.OnFocusChangeListener focuslistener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Drawable touchno = mCallerActivity.getResources().getDrawable(R.drawable.setting_download_count_radiobox_on);
                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to its minimum size first.
                    touchno.setBounds(0, 0,
                            touchno.getMinimumWidth(), touchno.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(null, null, touchno, null);
                } else {
                    Drawable touchno = mCallerActivity.getResources().getDrawable(R.drawable.setting_download_count_radiobox_off);
                    touchno.setBounds(0, 0,
                            touchno.getMinimumWidth(), touchno.getMinimumHeight());
                    ((TextView) v).setCompoundDrawables(null, null, touchno, null);
                }
                // The first focus change comes from the initial requestFocus, not from the user
                if (!firstShowDialog) {
                    int choice = -1;
                    switch (v.getId()) {
                    case R.id.message:
                        choice = 0;
                        break;
                    case R.id.message2:
                        choice = 1;
                        break;
                    case R.id.message3:
                        choice = 2;
                        break;
                    }

                    // choice ranges from 0 to 2, so choice + 1 gives the same mapping as the click
                    // handler. An unknown id leaves taskCount untouched.
                    if (choice >= 0) {
                        taskCount = choice + 1;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(uifDialog.isShowing())
                                    uifDialog.dismiss();
                            }
                        }, 200);
                    }
                } else {
                    firstShowDialog = false;
                }
            }
        };

        vDownCount.findViewById(R.id.message).setOnClickListener(listener);
        vDownCount.findViewById(R.id.message2).setOnClickListener(listener);
        vDownCount.findViewById(R.id.message3).setOnClickListener(listener);
        vDownCount.findViewById(R.id.message).setOnFocusChangeListener(focuslistener);
        vDownCount.findViewById(R.id.message2).setOnFocusChangeListener(focuslistener);
        vDownCount.findViewById(R.id.message3).setOnFocusChangeListener(focuslistener);
        // Focuses the option that matches the stored count (default 2) before showing; this
        // requestFocus is the change that firstShowDialog skips.
        int count = CryptSharedPreferences.getDefaultSharedPreferences(mCallerActivity).getInt(
                "PREF_DOWNLOAD_TASKCOUNT_SIMULTANEOUSLY", 2);
        if (1 == count) {
            vDownCount.findViewById(R.id.message).requestFocus();
        } else if (2 == count) {
            vDownCount.findViewById(R.id.message2).requestFocus();
        } else if (3 == count) {
            vDownCount.findViewById(R.id.message3).requestFocus();
        }
        // Focus is requested before show, so the initial focus change happens before the user can
        // touch anything.
        uifDialog.show();
    }

}
