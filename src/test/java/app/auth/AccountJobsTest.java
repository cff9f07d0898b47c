package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.migusso.sdk.activity.UserManageActivity;
import com.cmcc.migusso.sdk.auth.MiguAuthApi;
import com.cmcc.migusso.sdk.auth.MiguAuthFactory;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.service.SsoService;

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
 * The Account jobs of issue 6 through the sign-in SDK (MiguAuthApi, its service and worker
 * thread) against the sign-in stand-in of stubs/.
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
        server = new ContentServer(new File("stubs/data"));
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        // the folder the key store keeps its keys in (BusinessThread hands it to the native side)
        new File(app.getFilesDir(), "ks").mkdirs();
        // the signing certificate the stand-in's app check knows (stubs/data/account/apps.tsv)
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("stand-in signer".getBytes(StandardCharsets.US_ASCII))};
        SsoService service = Robolectric.setupService(SsoService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SsoService.class), service.onBind(new Intent()));
        AppConfig.setConnectConfig(server.ppsBaseAddress(), null);
        api = MiguAuthFactory.createMiguApi(app);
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
        long end = System.currentTimeMillis() + 20000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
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
}
