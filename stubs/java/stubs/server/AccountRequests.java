package stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Content stand-in server (stubs/): the sign-in service of the Account part, in place of the
 * SSO server the app can't reach here. It keeps the accounts registered through it (in memory,
 * by phone number) and answers the requests of the sign-in screens.
 *
 * The app (app.auth.AppConfig, string sso_server_url) asks &lt;ppsbaseaddr&gt;?requestid=sso_xxx
 * with the request in a header "Authorization", "UserManage" or "query" of the form
 * TYPE name="value",... (and a form body for avatars); the answer is a JSON object whose fields
 * (resultCode, WWW-Authenticate, mac, Query-Result, resultString) app.auth.HttpClient2 hands on.
 * Encrypted fields use the key pair in data/account: the app encrypts with
 * src/main/assets/server_public_key.pem, this server decrypts with server_private_key.pem. Fields
 * the app decrypts with its own private key are encrypted with data/account/client_public_key.pem
 * when that file is there, else left out.
 *
 * SMS codes are not sent anywhere: they are printed and kept for smsCode(phone). The app check
 * (CK) knows the apps listed in data/account/apps.tsv: appid, appkey, package and sign (hex of
 * the signing certificate), tab-separated. A token the client made after a login is bound to the account that
 * logged in last when it is first shown (sso_tokeninfo). The app server's nickname change
 * (updateuserinfo) sets the nickname of the same accounts.
 */
public class AccountRequests implements Part {
    static final String OK = "103000";
    static final String USER_NOT_FOUND = "103103";
    static final String WRONG_PASSWORD = "103105";
    static final String SMS_CODE_WRONG = "103108";
    static final String NICKNAME_INVALID = "103143";
    static final String PHONE_BOUND = "103142";
    static final String APP_NOT_FOUND = "103119";
    static final String USER_EXISTS = "103265";
    static final String TOKEN_INVALID = "104201";
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** One account of the stand-in. */
    static final class Account {
        final String passid;
        String msisdn;
        String password;
        String nickname;
        String email;
        String avatar;

        Account(String msisdn, String password) {
            this.passid = "p" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L);
            this.msisdn = msisdn;
            this.password = password;
        }
    }

    private static AccountRequests current;

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
    private final SecureRandom random = new SecureRandom();
    private volatile Account lastLogin;
    private PrivateKey serverKey;
    private PublicKey clientKey;
    /** appid: appkey, package, sign */
    private final Map<String, String[]> apps = new LinkedHashMap<String, String[]>();

    /** The SMS code last sent to the phone by the stand-in registered last (null if none). */
    public static String smsCode(String phone) {
        return current == null ? null : current.smsCodes.get(phone);
    }

    @Override
    public void register(ContentServer server) {
        current = this;
        File dir = new File(server.catalog().dir(), "account");
        try {
            serverKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(pem(new File(dir, "server_private_key.pem"))));
            File client = new File(dir, "client_public_key.pem");
            if (client.isFile()) {
                clientKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(pem(client)));
            }
            File appsFile = new File(dir, "apps.tsv");
            if (appsFile.isFile()) {
                for (String line : Files.readAllLines(appsFile.toPath(), StandardCharsets.UTF_8)) {
                    String[] cells = line.split("\t");
                    if (cells.length >= 4 && !line.startsWith("#")) {
                        apps.put(cells[0], new String[] {cells[1], cells[2], cells[3]});
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("account data in " + dir, e);
        }
        RequestHandler signIn = new RequestHandler() {
            @Override
            public String handle(Request r) throws Exception {
                return answer(r);
            }
        };
        for (String id : new String[] {"sso_auth", "sso_wapauth", "sso_check", "sso_usermanage",
                "sso_query", "sso_upgrade"}) {
            server.register(id, signIn);
        }
        server.register("sso_log", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return "{}";
            }
        });
        server.register("sso_tokeninfo", new RequestHandler() {
            @Override
            public String handle(Request r) {
                return tokenInfo(r.header("token"));
            }
        });
        // the app server's nickname change, for the account of the phone the app sends in its headers
        server.register("updateuserinfo", new RequestHandler() {
            @Override
            public String handle(Request r) {
                Account a = find(r.header("phone"));
                if (a == null) {
                    return Json.write(Json.obj("retcode", 1, "errormsg", "用户不存在"));
                }
                a.nickname = r.param("nickname", a.nickname);
                return Json.write(Json.obj("retcode", 0));
            }
        });
    }

    private String answer(Request r) throws Exception {
        String header = r.header("Authorization");
        if (header == null) {
            header = r.header("UserManage");
        }
        if (header == null) {
            header = r.header("query");
        }
        if (header == null || header.indexOf(' ') < 0) {
            return reply("102222");
        }
        String type = header.substring(0, header.indexOf(' '));
        Map<String, String> p = new LinkedHashMap<String, String>();
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            p.put(m.group(1), m.group(2));
        }
        switch (type) {
            case "CK":
                return checkApp(p.get("appid"));
            case "VC":
                return sendSmsCode(p.get("msisdn"));
            case "RG":
                return registerAccount(p.get("msisdn"), decrypt(p.get("encpasswd")), p.get("validcode"));
            case "RP":
                return resetPassword(p.get("msisdn"), decrypt(p.get("encpasswd")), p.get("validcode"));
            case "CP":
                return changePassword(p.get("msisdn"), decrypt(p.get("encoldpasswd")), decrypt(p.get("encpasswd")));
            case "UP":
                return passwordLogin("1".equals(p.get("isusernamecn")) ? base64(p.get("username")) : p.get("username"),
                        decrypt(p.get("encpasswd")));
            case "DUP":
                return smsLogin(p.get("username"), p.get("verificationcode"));
            case "UG":
                return checkPassword(p.get("msisdn"), decrypt(p.get("encpasswd")));
            case "NS":
                return setNickname(decrypt(p.get("encloginid")), base64(p.get("nickname")));
            case "QU":
                return userInfo(decrypt(p.get("encloginid")));
            case "BD":
                return bindPhone(decrypt(p.get("encID")), decrypt(p.get("encmsisdnNew")), p.get("validcode"));
            case "CV_UBD":
                return verifyPhone(decrypt(p.get("encmsisdn")), p.get("validcode"));
            case "AS":
                return setAvatar(decrypt(p.get("encloginid")), r.param("encavatar"));
            case "LT":
                return reply(OK);
            default:
                return reply("102222");
        }
    }

    // ---- requests ----

    private String checkApp(String appid) throws Exception {
        String[] app = appid == null ? null : apps.get(appid);
        if (app == null) {
            return reply(APP_NOT_FOUND);
        }
        String query = "CK sourceId=\"" + appid.substring(0, Math.min(6, appid.length())) + "\",isSipApp=\"1\","
                + "epackage=\"" + aes(app[1], app[0]) + "\",esign=\"" + aes(app[2], app[0]) + "\"";
        return reply(OK, "Query-Result", query);
    }

    private String sendSmsCode(String msisdn) {
        if (!isPhone(msisdn)) {
            return reply("103106");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(msisdn, code);
        System.out.println("sign-in stand-in: SMS code for " + msisdn + " is " + code);
        return reply(OK);
    }

    private boolean takeSmsCode(String msisdn, String code) {
        return code != null && msisdn != null && smsCodes.remove(msisdn, code);
    }

    private String registerAccount(String msisdn, String password, String code) {
        if (accounts.containsKey(String.valueOf(msisdn))) {
            return reply(USER_EXISTS);
        }
        if (!takeSmsCode(msisdn, code)) {
            return reply(SMS_CODE_WRONG);
        }
        accounts.put(msisdn, new Account(msisdn, password));
        return reply(OK);
    }

    private String resetPassword(String msisdn, String password, String code) {
        Account a = msisdn == null ? null : accounts.get(msisdn);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (!takeSmsCode(msisdn, code)) {
            return reply(SMS_CODE_WRONG);
        }
        a.password = password;
        return reply(OK);
    }

    private String changePassword(String msisdn, String oldPassword, String password) {
        Account a = find(msisdn);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (a.password != null && !a.password.equals(oldPassword)) {
            return reply(WRONG_PASSWORD);
        }
        a.password = password;
        return reply(OK);
    }

    private String checkPassword(String msisdn, String password) {
        Account a = find(msisdn);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (a.password != null && !a.password.equals(password)) {
            return reply(WRONG_PASSWORD);
        }
        a.password = password;
        return reply(OK);
    }

    private String passwordLogin(String username, String password) {
        Account a = find(username);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (a.password == null || !a.password.equals(password)) {
            return reply(WRONG_PASSWORD);
        }
        return loggedIn(a, username, "UP");
    }

    private String smsLogin(String username, String code) {
        Account a = find(username);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (!takeSmsCode(a.msisdn, code)) {
            return reply(SMS_CODE_WRONG);
        }
        return loggedIn(a, username, "DUP");
    }

    /** A login: the key material the client makes its keys and tokens from. */
    private String loggedIn(Account a, String username, String authtype) {
        lastLogin = a;
        String btid = UUID.randomUUID().toString().replace("-", "") + "@" + a.passid + "@sso";
        String www = authtype + " Nonce=\"" + UUID.randomUUID().toString().replace("-", "") + "\",BTID=\"" + btid
                + "\",lifetime=\"86400\",sqn=\"1\",username=\"" + username + "\",passid=\"" + a.passid
                + "\",authtype=\"" + authtype + "\",msisdn=\"" + (a.msisdn == null ? "" : a.msisdn)
                + "\",implicit=\"" + (a.password == null ? "1" : "0") + "\"";
        String mac = Integer.toHexString(www.hashCode());
        return reply(OK, "WWW-Authenticate", www, "mac", mac,
                "resultString", Base64.getEncoder().encodeToString("{}".getBytes(StandardCharsets.UTF_8)));
    }

    private String setNickname(String loginId, String nickname) {
        Account a = find(loginId);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (nickname == null || nickname.trim().isEmpty()) {
            return reply(NICKNAME_INVALID);
        }
        a.nickname = nickname.trim();
        return reply(OK);
    }

    private String userInfo(String loginId) throws Exception {
        Account a = find(loginId);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("nickname", a.nickname == null ? "" : Base64.getEncoder().encodeToString(
                a.nickname.getBytes(StandardCharsets.UTF_8)));
        info.put("avatar", a.avatar == null ? "" : a.avatar);
        info.put("implicit", a.password == null ? "1" : "0");
        if (clientKey != null) {
            info.put("msisdn", a.msisdn == null ? "" : encryptForClient(a.msisdn));
            info.put("email", a.email == null ? "" : encryptForClient(a.email));
        }
        return reply(OK, "Query-Result", Json.write(info));
    }

    private String bindPhone(String loginId, String newMsisdn, String code) {
        Account a = find(loginId);
        if (a == null) {
            return reply(USER_NOT_FOUND);
        }
        if (!isPhone(newMsisdn)) {
            return reply("103106");
        }
        Account other = accounts.get(newMsisdn);
        if (other != null && other != a) {
            return reply(PHONE_BOUND);
        }
        if (!takeSmsCode(newMsisdn, code)) {
            return reply(SMS_CODE_WRONG);
        }
        if (a.msisdn != null) {
            accounts.remove(a.msisdn);
        }
        a.msisdn = newMsisdn;
        accounts.put(newMsisdn, a);
        return reply(OK);
    }

    private String verifyPhone(String msisdn, String code) {
        if (find(msisdn) == null) {
            return reply(USER_NOT_FOUND);
        }
        return reply(takeSmsCode(msisdn, code) ? OK : SMS_CODE_WRONG);
    }

    private String setAvatar(String loginId, String avatarHex) throws Exception {
        Account a = find(loginId);
        if (a == null || avatarHex == null || avatarHex.isEmpty()) {
            return reply(a == null ? USER_NOT_FOUND : "102402");
        }
        a.avatar = "avatar/" + a.passid + "/" + Integer.toHexString(avatarHex.hashCode()) + ".jpg";
        return clientKey == null ? reply(OK) : reply(OK, "Query-Result", encryptForClient(a.avatar));
    }

    private String tokenInfo(String token) {
        if (token == null || token.isEmpty()) {
            return Json.write(Json.obj("result", false, "errorCode", TOKEN_INVALID, "errorString", "凭证已失效或不存在"));
        }
        Account a = tokens.get(token);
        if (a == null && lastLogin != null) {
            a = lastLogin;
            lastLogin = null;
            tokens.put(token, a);
        }
        if (a == null) {
            return Json.write(Json.obj("result", false, "errorCode", TOKEN_INVALID, "errorString", "凭证已失效或不存在"));
        }
        return Json.write(Json.obj("result", true, "passid", a.passid, "msisdn", nz(a.msisdn), "email", nz(a.email),
                "nickname", nz(a.nickname), "avatar", nz(a.avatar), "lifetime", 86400));
    }

    // ---- helpers ----

    private Account find(String loginId) {
        if (loginId == null) {
            return null;
        }
        Account a = accounts.get(loginId);
        if (a != null) {
            return a;
        }
        for (Account each : accounts.values()) {
            if (loginId.equals(each.passid) || loginId.equals(each.email)) {
                return each;
            }
        }
        return null;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean isPhone(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    private static String reply(String code, String... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("resultCode", code);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return Json.write(m);
    }

    private String decrypt(String hex) throws Exception {
        if (hex == null || hex.isEmpty()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, serverKey);
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private String encryptForClient(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, clientKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** AES/CBC with a zero IV and the app key, Base64, as the app's check expects. */
    private static String aes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String base64(String s) {
        return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static byte[] pem(File f) throws Exception {
        StringBuilder b64 = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.US_ASCII)) {
            if (!line.startsWith("-----")) {
                b64.append(line.trim());
            }
        }
        return Base64.getDecoder().decode(b64.toString());
    }
}
