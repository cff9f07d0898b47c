package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.proto.TokenInfo;

import com.cmcc.migusso.sdk.activity.AbcUpgradeActivity;
import com.cmcc.migusso.sdk.activity.RegisterActivity;
import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.activity.UserProtocolActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.auth.TokenListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountRequests;
import stubs.server.ContentServer;

/**
 * The Account jobs through the sign-in SDK (MiguAuthApi, its service and worker
 * thread) against the sign-in stand-in of stubs/, and (the last two tests) from home, as a user
 * reaches registration (我的, 签到, 注册), the password change (我的, 设置, 修改密码) and the
 * nickname (我的, 我的资料, 修改昵称).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String APP_ID = "100000000001";
    private static final String APP_KEY = "A1B2C3D4E5F6A7B8";

    private ContentServer server;
    private Application app;
    private MiguAuthApi api;

    @Before
    public void setUp() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // the stand-in server, named in the app's channel.xml
        server = cn.zendarel.miguhui.app.AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // the app's sign-in helper is made once a process: each test's app gets its own
        java.lang.reflect.Field helper = cn.zendarel.miguhui.login.LoginHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // the folder the key store keeps its keys in (BusinessThread hands it to the native side)
        new File(app.getFilesDir(), "ks").mkdirs();
        // the signing certificate the stand-in's app check knows (stubs/data/account/apps.tsv)
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("stand-in signer".getBytes(StandardCharsets.US_ASCII))};
        api = MiguAuthFactory.createMiguApi(app);
        // the sign-in server the SDK is told of: its service, created at this first bind, reads the
        // app's default address first
        api.setConnectUrl(server.ppsBaseAddress(), null);
        AppHost.until(() -> AppConfig.getDefaultUrl().startsWith(server.ppsBaseAddress()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(java.util.function.Consumer<TokenListener> request) throws Exception {
        // delivers what the last request left on the main looper (Robolectric tells the connection
        // of an unbound service that it was disconnected) before the next one starts
        shadowOf(Looper.getMainLooper()).idle();
        CompletableFuture<JSONObject> result = new CompletableFuture<JSONObject>();
        request.accept(result::complete);
        // the SDK's worker saves the request's track point after it answers, as a user's next tap would find it
        AppHost.until(() -> result.isDone() && TrackPointLogger.getInstance(app).trackRecord == null);
        return result.get(1, TimeUnit.SECONDS);
    }

    private String smsCode(String phone) throws Exception {
        assertEquals(102000, call(l -> api.getSmsCode(APP_ID, APP_KEY, phone, "1", l)).optInt("resultCode"));
        return AccountRequests.smsCode(phone);
    }

    private void register(String phone, String password) throws Exception {
        String code = smsCode(phone);
        assertEquals(102000, call(l -> api.registerUser(APP_ID, APP_KEY, phone, password, code, l)).optInt("resultCode"));
    }

    @Test
    public void registersANewAccountOnceWithTheSmsCode() throws Exception {
        register("13800000001", "secret01");

        String code = smsCode("13800000001");
        JSONObject again = call(l -> api.registerUser(APP_ID, APP_KEY, "13800000001", "secret01", code, l));
        assertEquals(103265, again.optInt("resultCode"));
        assertEquals("用户已存在", ErrorMessages.getErrorMessage(again.optInt("resultCode")));
    }

    @Test
    public void logsInWithThePasswordAndRefusesAWrongOne() throws Exception {
        register("13800000002", "secret02");
        Bundle[] answer = new Bundle[1];
        new PasswordLoginTask(app, "13800000002", "wrong-pw", "1", APP_ID, false, null, null, "1")
                .execute(b -> answer[0] = b);
        assertEquals(103105, answer[0].getInt("resultCode"));
        assertEquals("密码错误", ErrorMessages.getErrorMessage(103105));

        new PasswordLoginTask(app, "13800000002", "secret02", "1", APP_ID, false, null, null, "1")
                .execute(b -> answer[0] = b);
        assertEquals(103000, answer[0].getInt("resultCode"));
        assertNotNull(answer[0].getString("passid"));
    }

    @Test
    public void resetsAForgottenPasswordThenChangesIt() throws Exception {
        register("13800000003", "secret03");
        String code = smsCode("13800000003");
        assertEquals(102000, call(l -> api.resetPassword(APP_ID, APP_KEY, "13800000003", "newpass3", code, l))
                .optInt("resultCode"));

        assertEquals(103105, call(l -> api.changePassword(APP_ID, APP_KEY, "13800000003", "secret03", "third03", l))
                .optInt("resultCode"));
        assertEquals(102000, call(l -> api.changePassword(APP_ID, APP_KEY, "13800000003", "newpass3", "third03", l))
                .optInt("resultCode"));
    }

    @Test
    public void verifiesTheOldPhoneAndBindsANewOne() throws Exception {
        register("13800000004", "secret04");
        String oldCode = smsCode("13800000004");
        assertEquals(102000, call(l -> api.verifyOldPhone(APP_ID, APP_KEY, "13800000004", oldCode, l))
                .optInt("resultCode"));

        String newCode = smsCode("13900000004");
        assertEquals(102000, call(l -> api.bindNewPhone(APP_ID, APP_KEY, "13800000004", "13900000004", newCode, l))
                .optInt("resultCode"));
        String code = smsCode("13900000004");
        assertEquals(102000, call(l -> api.resetPassword(APP_ID, APP_KEY, "13900000004", "moved004", code, l))
                .optInt("resultCode"));
    }

    @Test
    public void changesTheNickname() throws Exception {
        register("13800000005", "secret05");
        assertEquals(102000, call(l -> api.changeNickName(APP_ID, APP_KEY, "13800000005", "小明", l))
                .optInt("resultCode"));

        JSONObject info = call(l -> api.queryUserInfo(APP_ID, APP_KEY, "13800000005", l));
        assertEquals(102000, info.optInt("resultCode"));
        assertEquals("小明", info.optString("nickname"));
    }

    @Test
    public void aLoginAskedForWhileAnotherRequestWaitsLeavesThatRequestItsAnswer() throws Exception {
        register("13800000007", "secret07");
        shadowOf(Looper.getMainLooper()).idle();
        CompletableFuture<JSONObject> first = new CompletableFuture<JSONObject>();
        CompletableFuture<JSONObject> second = new CompletableFuture<JSONObject>();
        api.queryUserInfo(APP_ID, APP_KEY, "13800000007", first::complete);
        // the log-in, asked for before the first request has its answer, is turned down as busy
        api.getAccessTokenByCondition(APP_ID, APP_KEY, 2, "13800000007", "secret07", second::complete);
        assertEquals(102204, second.get(1, TimeUnit.SECONDS).optInt("resultCode"));
        AppHost.until(first::isDone);
        assertEquals(102000, first.get(1, TimeUnit.SECONDS).optInt("resultCode"));
    }

    @Test
    public void opensUserManagementAndAccountUpgrade() {
        api.showUserInfo(APP_ID, APP_KEY, "13800000006");
        Intent manage = shadowOf(app).getNextStartedActivity();
        assertEquals(UserManageActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("13800000006", manage.getStringExtra("LoginId"));
        assertNotNull(Robolectric.buildActivity(UserManageActivity.class, manage).create().get().titleBar);

        Intent upgrade = new Intent(app, UpgradeUserActivity.class).putExtra("userName", "13800000006");
        UpgradeUserActivity activity = Robolectric.buildActivity(UpgradeUserActivity.class, upgrade).create().get();
        assertTrue(!UpgradeUserActivity.getUpgradeButton(activity).isEnabled());
    }

    @Test
    public void aRefusedAccountUpgradeIsNotReportedAsDone() throws Exception {
        CompletableFuture<Boolean> upgraded = new CompletableFuture<Boolean>();
        api.setUpgradeCallBack(upgraded::complete);
        api.setAppid(APP_ID, APP_KEY);
        Intent intent = new Intent(app, AbcUpgradeActivity.class).putExtra("ABC_ACCOUNT", "abc00008")
                .putExtra("TARGET_PHONE", "13800000008").putExtra("NEEDSETPWD", false);
        AbcUpgradeActivity activity = Robolectric.buildActivity(AbcUpgradeActivity.class, intent).setup().get();
        // a code the server never sent
        ((TextView) activity.findViewById(id(activity, "cet_abc_ug_smscode"))).setText("000000");
        activity.findViewById(id(activity, "cb_abc_ug_ok")).performClick();
        AppHost.until(upgraded::isDone);
        assertEquals(false, upgraded.get(1, TimeUnit.SECONDS));
    }

    private static int id(android.content.Context c, String name) {
        return SsoUtils.getIdResId(c, name);
    }

    @Test
    public void registersFromHome() throws Exception {
        // on Android unbinding doesn't tell the connection it was disconnected; Robolectric does
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // 我的 on home, 签到: the app's login screen hands the page to the SDK's login screen, whose
        // 注册 opens the registration with its protocol
        Tap.click(Tap.find(Tap.channel(AppHost.home(), "我的"), "签到"));
        Activity appLogin = Tap.until(cn.zendarel.miguhui.login.LoginActivity.class);
        com.cmcc.migusso.sdk.activity.LoginActivity login = Tap.until(com.cmcc.migusso.sdk.activity.LoginActivity.class);
        RegisterActivity register = Tap.tap(login, "注册");
        assertEquals(UserProtocolActivity.class, Tap.tap(register, "注册即表示同意《用户使用协议》").getClass());
        android.widget.TextView phone = register.findViewById(id(register, "sso_register_username_edt"));
        phone.setText("13800000007");
        register.findViewById(id(register, "sso_register_getsms_btn")).performClick();
        AppHost.until(() -> AccountRequests.smsCode("13800000007") != null);
        ((android.widget.TextView) register.findViewById(id(register, "sso_register_smscode_edt")))
                .setText(AccountRequests.smsCode("13800000007"));
        ((android.widget.TextView) register.findViewById(id(register, "sso_register_pwd_edt"))).setText("secret07");
        register.findViewById(id(register, "sso_register_btn")).performClick();
        AppHost.until(register::isFinishing);

        // the account is kept: its password logs in
        Bundle[] answer = new Bundle[1];
        new PasswordLoginTask(app, "13800000007", "secret07", "1", APP_ID, false, null, null, "1").execute(b -> answer[0] = b);
        assertEquals(103000, answer[0].getInt("resultCode"));
        // the log-in that follows the registration stops at the signed step (102299, hidden native
        // secrets): the screen closes without RESULT_OK and the app stays logged out
        assertEquals(0, shadowOf(register).getResultCode());
        assertTrue(!cn.zendarel.miguhui.app.MiguApplication.isLogged(app));

        // the SMS log-in of the SDK's login screen: the code is sent, the log-in stops at the same
        // signed step and the screen shows the code's message
        login.findViewById(id(login, "sso_login_smslogin_tv")).performClick();
        com.cmcc.migusso.sdk.activity.SmsLoginActivity sms = Robolectric.buildActivity(
                com.cmcc.migusso.sdk.activity.SmsLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((android.widget.TextView) sms.findViewById(id(sms, "sso_smslogin_username_edt"))).setText("13800000007");
        Thread.sleep(1100); // SsoUtils.isRapidClick drops a click within a second of the last one
        sms.findViewById(id(sms, "sso_smsmlogin_getsms_btn")).performClick();
        AppHost.until(() -> AccountRequests.smsCode("13800000007") != null);
        ((android.widget.TextView) sms.findViewById(id(sms, "sso_smslogin_smscode_edt")))
                .setText(AccountRequests.smsCode("13800000007"));
        sms.findViewById(id(sms, "sso_smsmlogin_login_btn")).performClick();
        // the log-in's message comes over the login screen's tip dialog (LoginMessageHandler), which has no text
        java.util.function.Supplier<String> message = () -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof MessageDialog ? ((android.widget.TextView) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(id(sms, "tv_main_error_message"))).getText().toString() : "";
        AppHost.until(() -> !message.get().isEmpty());
        assertEquals("请求失败，请稍后重试(102299)", message.get());
        assertTrue(!cn.zendarel.miguhui.app.MiguApplication.isLogged(app));

        // back on the SDK's login page gives the log-in up: the app's login screen closes too
        login.onBackPressed();
        assertTrue(appLogin.isFinishing());
    }

    @Test
    public void changesThePasswordAndTheNicknameFromHome() throws Exception {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        register("13800138000", "secret08");
        // the account AppHost logs in (13800138000)
        TokenInfo token = MiguApplication.getTokenInfo(AppHost.logIn());
        Activity my = Tap.channel(AppHost.home(), "我的");
        Tap.find(my, "收藏");
        Activity settings = Tap.tap(my, my.findViewById(R.id.setting));
        cn.zendarel.miguhui.login.LoginActivity screen = Tap.tap(settings, "修改密码");
        ((TextView) screen.findViewById(R.id.sso_changepwd_oldpwd_edt)).setText("secret08");
        ((TextView) screen.findViewById(R.id.sso_changepwd_newpwd_edt)).setText("third008");
        screen.findViewById(R.id.sso_changepwd_okbtn).performClick();
        AppHost.until(screen::isFinishing); // the code closes the screen when the change succeeded
        assertTrue(screen.isFinishing());
        Bundle[] answer = new Bundle[1];
        new PasswordLoginTask(app, "13800138000", "third008", "1", APP_ID, false, null, null, "1").execute(b -> answer[0] = b);
        assertEquals(103000, answer[0].getInt("resultCode"));

        // the nickname: 我的, the user's picture (我的资料; no name shows yet), 修改昵称, an app-server request
        Activity nick = Tap.tap(Tap.tap(my, my.findViewById(R.id.avatar)), "修改昵称");
        Tap.find(nick, "保存");
        ((TextView) nick.findViewById(R.id.nickname)).setText("小明同学");
        Tap.tap(nick, "保存");
        AppHost.until(nick::isFinishing);
        assertEquals("小明同学", token.nickname);
        assertEquals("小明同学", call(l -> api.queryUserInfo(APP_ID, APP_KEY, "13800138000", l)).optString("nickname"));
    }
}
