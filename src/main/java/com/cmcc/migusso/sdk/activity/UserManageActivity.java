package com.cmcc.migusso.sdk.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.view.TitleBar;

import app.auth.AvatarLoadTask;
import app.auth.AvatarPickerDialog;
import app.auth.ErrorMessageDialog;
import app.auth.NickNameClickListener;
import app.auth.PhoneClickListener;
import app.auth.SdkConfig;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.UserInfoListener;
import app.auth.UserManageClickListener;
import app.auth.UserManageCloseClickListener;
import app.auth.UserManageHandler;
import app.auth.UserManageOptionsClickListener;
import app.auth.UserManageTokenListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Account screen opened by MiguAuthApi.showUserInfo (extra "LoginId"): shows the avatar, nickname
 * and phone of the account and leads to changing them and the password. A new avatar comes from
 * the camera or the album and is uploaded at once.
 */
public final class UserManageActivity extends SsoBaseActivity {
    private static final int REQUEST_ALBUM = 0;
    private static final int REQUEST_CAMERA = 1;
    private static Drawable defaultBackground;

    public TitleBar titleBar;
    private UserManageHandler handler;
    private MiguAuthApi authApi;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView phoneView;
    private TextView passwordView;
    private AvatarPickerDialog avatarDialog;
    private ErrorMessageDialog messageDialog;
    private Uri cameraOutputUri;
    private String userName;
    private String avatarUrl;
    private String nickName;
    private String msisdn;
    private String email;
    private String implicit;

    @Override
    protected final void initData() {
        appId = SdkConfig.getInstance().appId;
        appKey = SdkConfig.getInstance().appSecret;
        authApi = MiguAuthFactory.createMiguApi(this);
        handler = new UserManageHandler(this);
        userName = getIntent().getStringExtra("LoginId");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "sso_activity_user_manage"));
        titleBar = (TitleBar) findViewById(SsoUtils.getIdResId(context, "sso_user_manage_title_bar"));
        avatarView = (ImageView) findViewById(SsoUtils.getIdResId(context, "sso_user_manage_avatar_img"));
        nickNameView = (TextView) findViewById(SsoUtils.getIdResId(context, "sso_user_manage_nickname_tv"));
        phoneView = (TextView) findViewById(SsoUtils.getIdResId(context, "sso_user_manage_phone_tv"));
        passwordView = (TextView) findViewById(SsoUtils.getIdResId(context, "sso_user_manage_password_tv"));
        defaultBackground = titleBar.getBackground();
        titleBar.setTitle(getString(SsoUtils.getStringId(context, "sso_str_user_manage")));
        titleBar.setOnBackClickListener(new UserManageCloseClickListener(this));
        findViewById(SsoUtils.getIdResId(context, "sso_user_manage_avatar_layout"))
                .setOnClickListener(new UserManageOptionsClickListener(this));
        findViewById(SsoUtils.getIdResId(context, "sso_user_manage_nickname_layout"))
                .setOnClickListener(new NickNameClickListener(this));
        findViewById(SsoUtils.getIdResId(context, "sso_user_manage_phone_layout"))
                .setOnClickListener(new PhoneClickListener(this));
        findViewById(SsoUtils.getIdResId(context, "sso_user_manage_password_layout"))
                .setOnClickListener(new UserManageClickListener(this));
        queryUserInfo();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            uploadAvatar(data.getData());
        } else if (requestCode == REQUEST_CAMERA && cameraOutputUri != null) {
            uploadAvatar(cameraOutputUri);
        } else {
            // nickname, phone or password changed on another screen
            queryUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        prepareDialog(this);
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    private void queryUserInfo() {
        if (!TextUtils.isEmpty(userName)) {
            showLoadingDefault();
            authApi.queryUserInfo(appId, appKey, userName, new UserInfoListener(this));
        }
    }

    /**
     * Copies the picked image into the app's files and uploads it as the new avatar.
     */
    private void uploadAvatar(Uri image) {
        File file = new File(getCacheDir(), "sso_avatar.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(image);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            showTip("头像读取失败");
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            }
        }
        showLoadingDefault();
        authApi.upLoadAvatar(appId, appKey, userName, file.getPath(), new UserManageTokenListener(this));
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Result of an avatar upload: message 20 carries the new avatar address, 22 the reason of a
     * failure.
     */
    public static void handleTokenResult(UserManageActivity activity, JSONObject response) {
        Message msg = Message.obtain();
        if (response != null && response.optInt("resultCode", -1) == 102000) {
            msg.what = 20;
            msg.obj = response.optString("avatar");
        } else {
            msg.what = 22;
            msg.obj = response == null ? "头像修改失败" : response.optString("resultString");
        }
        if (activity.handler != null) {
            activity.handler.sendMessage(msg);
        }
    }

    /**
     * Shows the user data last read by UserInfoListener.
     */
    public static void refreshUserInfo(UserManageActivity activity) {
        activity.nickNameView.setText(activity.nickName);
        activity.phoneView.setText(activity.msisdn);
        activity.passwordView.setText(activity.getString(SsoUtils.getStringId(activity,
                "1".equals(activity.implicit) ? "sso_str_set_password" : "sso_str_change_password")));
        if (!TextUtils.isEmpty(activity.avatarUrl)) {
            new AvatarLoadTask(activity, activity.avatarView, activity.avatarUrl).execute(false);
        }
    }

    /**
     * True when the permission is granted; otherwise asks for it and returns false.
     */
    public static boolean checkPermission(UserManageActivity activity, Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[] {permission}, REQUEST_CAMERA);
        return false;
    }

    /**
     * Where the camera writes its picture: a new entry in the media store.
     */
    public static Uri getCameraOutputUri(UserManageActivity activity) {
        activity.cameraOutputUri = activity.getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        return activity.cameraOutputUri;
    }

    public static Drawable getDefaultBackground() {
        return defaultBackground;
    }

    public static void prepareDialog(UserManageActivity activity) {
        if (activity.avatarDialog != null && activity.avatarDialog.isShowing()) {
            activity.avatarDialog.dismiss();
        }
    }

    public static AvatarPickerDialog getAvatarDialog(UserManageActivity activity) {
        return activity.avatarDialog;
    }

    public static void setAvatarDialog(UserManageActivity activity, AvatarPickerDialog dialog) {
        activity.avatarDialog = dialog;
    }

    public static ErrorMessageDialog getMessageDialog(UserManageActivity activity) {
        return activity.messageDialog;
    }

    public static void setMessageDialog(UserManageActivity activity, ErrorMessageDialog dialog) {
        activity.messageDialog = dialog;
    }

    public static UserManageHandler getHandler(UserManageActivity activity) {
        return activity.handler;
    }

    public static ImageView getAvatarView(UserManageActivity activity) {
        return activity.avatarView;
    }

    public static String getAvatarUrl(UserManageActivity activity) {
        return activity.avatarUrl;
    }

    public static void setAvatar(UserManageActivity activity, String avatar) {
        activity.avatarUrl = avatar;
    }

    public static void setAvatarPath(UserManageActivity activity, String avatar) {
        activity.avatarUrl = avatar;
    }

    public static String getUserName(UserManageActivity activity) {
        return activity.userName;
    }

    public static String getNickName(UserManageActivity activity) {
        return activity.nickName;
    }

    public static void setNickName(UserManageActivity activity, String nickName) {
        activity.nickName = nickName;
    }

    public static String getMsisdn(UserManageActivity activity) {
        return activity.msisdn;
    }

    public static void setMsisdn(UserManageActivity activity, String msisdn) {
        activity.msisdn = msisdn;
    }

    public static void setEmail(UserManageActivity activity, String email) {
        activity.email = email;
    }

    public static void setImplicit(UserManageActivity activity, String implicit) {
        activity.implicit = implicit;
    }

    /**
     * "1": the account has no password yet (set one), "0": it has one (change it).
     */
    public static String getPasswordFlag(UserManageActivity activity) {
        return activity.implicit;
    }
}
