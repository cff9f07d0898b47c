/*
 * Implements the SDK entry interface. init checks permissions and the username length, and falls
 * back to a device ID when no username is given, before handing the context and name to
 * ServiceUtil. The isInit flag is set only at the end of a successful init and gates startCS. On
 * API 8 the device ID is a UUID kept both in SharedPreferences and in a serialized file at
 * FileUtil's config path, which is read through readObject and written through writeObject.
 * bindAccount checks an account ID before passing it to ServiceUtil.
 */
package com.weldazo.sdk.qplus.api;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.weldazo.cssdk.main.ICSAPI;
import com.weldazo.cssdk.main.IUnReadMessageListener;
import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;
import com.weldazo.cssdk.ui.CSEnterButton;
import com.weldazo.sdk.qplus.utils.FileUtil;
import com.weldazo.sdk.qplus.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

/**
 * SDK对外接口实现类
 */
public class CSAPIImpl implements ICSAPI {

    // 标记SDK是否已经初始化
    private boolean isInit = false;

    /**
     * Runs under the instance lock, which it shares with releaseCS and getAndroidID. The library
     * path and the ServiceUtil context are set before any check, so they are already in place even
     * when a permission or username check then throws. Returns the name actually used, which is
     * the generated ID when the argument was null or empty.
     */
    @Override
    public synchronized String init(Context context, String username)
            throws CSInitialException, CSUnValidateOperationException {

        //设置app的公共路径
        FileUtil.initAppLibPath(context);

        // 初始化服务工具类
        ServiceUtil.initContext(context);

        // 检查权限
        checkNeedPermission(context);

        // 检查普通用户名, 如果不合法抛出异常
        checkUserName(username);// 参数检查

        // A null or empty username reaches here because checkUserName only rejects names longer
        // than 40 characters.
        if (TextUtils.isEmpty(username)) {
            // 如果业务方不传递用户名，直接使用andriodId，适用于没有账号体系的系统
            username = getAndroidID(context);
            Log.d("", "username是空字符串，自动分配ID:" + username);
            // Settings.Secure may give null for ANDROID_ID; init then stops here, before
            // ServiceUtil.initSDK, and isInit keeps its old value.
            if (TextUtils.isEmpty(username)) {
                throw new CSInitialException("username：用户名不能为空！");
            }
        }

        // 初始化
        ServiceUtil.initSDK(context, username);

        // Set only after initSDK returns normally, so any exception above leaves the flag
        // unchanged.
        isInit = true;
        return username;
    }

    // 打开客服系统界面
    @Override
    public void startCS(Context context, String extra) {
        // Without a successful init the call only logs an error and opens nothing.
        if (isInit) {
            ServiceUtil.startCS(context, extra);
        } else {
            Log.e("", "没有在startCS之前调用init");
        }

    }

    @Override
    public void addUnReadMessageListener(
            final IUnReadMessageListener listener) {
    }

    @Override
    public void removeUnReadMessageListener(IUnReadMessageListener listener) {
    }

    @Override
    public void setShowPopEnter(Context context, boolean state) {
        if (checkPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
        }
    }

    // 返回不同风格的button
    @Override
    public CSEnterButton getPopButton(Context context) {
        // The caller's context is replaced by its application context before it reaches
        // CSEnterButton.getInstance.
        return CSEnterButton.getInstance(context.getApplicationContext());
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, except on API 8, where that value is discarded and a
     * locally stored random UUID is used instead.
     */
    private synchronized String getAndroidID(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);// Secure

        // API 8 上改用本地保存的随机ID
        if (sdkVersion == Build.VERSION_CODES.FROYO) {
            SharedPreferences sp = context.getSharedPreferences("cssdkcdg",
                    Context.MODE_PRIVATE);
            // The lookup order on API 8 is the preferences key "ids", then the serialized config
            // file, then a fresh UUID. An ID found only in the file is returned without being
            // copied into preferences.
            androidId = sp.getString("ids", "");
            if (TextUtils.isEmpty(androidId)) {
                androidId = readObject(FileUtil.getCfgFile().getAbsolutePath());
                if (TextUtils.isEmpty(androidId)) {
                    // A new UUID is stored in both places, so later calls return the same ID from
                    // whichever store still holds it.
                    androidId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("ids", androidId);
                    editor.commit();

                    // 写入文件系统
                    writeObject(androidId,
                            FileUtil.getCfgFile().getAbsolutePath());
                }
            }
        }
        return androidId;
    }

    /**
     * Serializes one object into fileName, replacing any earlier content. Returns false and prints
     * the stack trace on any failure. The stream is closed in finally whether or not the write
     * worked.
     */
    private static <T> boolean writeObject(T t, String fileName) {
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(
                    fileName));
            objectOutputStream.writeObject(t);
            objectOutputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the file if it is absent, so a first run reads an empty file. The stream constructor
     * then fails, the exception is printed, and null is returned.
     */
    @SuppressWarnings("unchecked")
    private static <T> T readObject(String fileName) {
        T t = null;
        ObjectInputStream objectInputStream = null;
        File file = new File(fileName);
        try {
            file.createNewFile();
            objectInputStream = new ObjectInputStream(new FileInputStream(
                    fileName));
            t = (T) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    @Override
    public synchronized void releaseCS(Context context)
            throws CSUnValidateOperationException {
        checkUIOpen();

        // 取消“小秘密”
        if (checkPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            setShowPopEnter(context, false);    //隐藏小秘密
        }

        // 关闭service
        ServiceUtil.stopService(context);

        isInit = false;
    }

    /**
     * 检查权限:
     * android.permission.WRITE_EXTERNAL_STORAGE
     * android.permission.INTERNET
     * android.permission.RECORD_AUDIO
     * android.permission.ACCESS_NETWORK_STATE
     * android.permission.SYSTEM_ALERT_WINDOW
     */
    private void checkNeedPermission(Context context) throws CSInitialException {
        // The checks run in a fixed order and stop at the first missing permission, so the
        // exception names only that one. For example, lacking both INTERNET and RECORD_AUDIO
        // reports INTERNET.
        Log.v("", "check permission");
        if (!checkPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new CSInitialException("缺少权限："
                    + Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!checkPermission(context, Manifest.permission.INTERNET)) {
            throw new CSInitialException("缺少权限："
                    + Manifest.permission.INTERNET);
        }
        if (!checkPermission(context, Manifest.permission.RECORD_AUDIO)) {
            throw new CSInitialException("缺少权限："
                    + Manifest.permission.RECORD_AUDIO);
        }
        if (!checkPermission(context,
                Manifest.permission.ACCESS_NETWORK_STATE)) {
            throw new CSInitialException("缺少权限："
                    + Manifest.permission.ACCESS_NETWORK_STATE);
        }
        if (!checkPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            throw new CSInitialException("缺少权限："
                    + Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        Log.v("", "check permission success");
    }

    /**
     * 检查单一权限
     */
    private boolean checkPermission(Context context, String permission) {
        // Passes if either this app or the process calling into it holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查用户ID
     */
    private void checkUserName(String username) throws CSInitialException {
        // null passes this check, and exactly 40 characters passes, while 41 throws.
        if (username != null && username.length() > 40) {
            throw new CSInitialException(
                    "method init: param username'lenth must less-than 40");
        }
    }

    /**
     * The checks run null, then length over 40, then empty, so "" passes the length test and is
     * caught by the last check with its own message.
     */
    private void checkPertainID(String pertainID) throws CSInitialException {
        if (pertainID == null) {
            throw new CSInitialException(
                    "method bindAccount: param pertainID null");
        }

        if (pertainID.length() > 40) {
            throw new CSInitialException(
                    "method bindAccount: param pertainID'lenth must less-than 40");
        }

        if (pertainID.equals("")) {
            throw new CSInitialException(
                    "method bindAccount: param pertainID null string");
        }
    }

    /**
     * 检查AppKey，获取应用信息失败、AppKey不合法或为空时抛出异常
     */
    private String checkAppKey(Context context) throws CSInitialException {
        // Reads QPLUS_CS_APP_KEY from the meta-data of the manifest's application tag.
        Log.v("", "check app key");
        ApplicationInfo appInfo = null;
        try {
            // 读取 AndroidManifest.xml 中 <application> 的 meta-data
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new CSInitialException("init error : " + e.getMessage());
        }

        CharSequence qplusKey = null;
        try {
            // A missing metaData bundle or key makes get or toString throw, which is reported as
            // an invalid key. A non-string value, such as an integer meta-data 12345, is accepted
            // as "12345".
            qplusKey = appInfo.metaData.get("QPLUS_CS_APP_KEY").toString();
        } catch (Exception e) {
            throw new CSInitialException("init error : 不合法的APP_KEY");
        }
        // Catches a key that is present but set to an empty string.
        if (TextUtils.isEmpty(qplusKey)) {
            throw new CSInitialException(
                    "init error : meta-data[QPLUS_CS_APP_KEY] in manifest <application> tag is empty or not found");
        }
        Log.v("", "check app key : " + qplusKey);
        return qplusKey.toString();
    }

    private void checkUIOpen() throws CSUnValidateOperationException {
        throw new CSUnValidateOperationException(
                "客服界面已经启动，调用初始化无效，只有在客服界面finish()后才有效");
    }

    @Override
    public void bindAccount(Context context, String pertainID)
            throws CSInitialException {
        // Validation runs first, so an invalid ID throws before ServiceUtil is reached. This
        // method does not look at isInit.
        checkPertainID(pertainID);

        // 会话时绑定账号
        ServiceUtil.bindAccount(context, pertainID);
    }


}
