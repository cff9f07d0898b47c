/*
 * Runs one worker thread that takes authentication commands from a bounded queue and handles them
 * one at a time. submit wraps a bundle and IPC callback into a Command, and run copies each one
 * into the shared requestBundle and callback fields before switching on its commandid. Most
 * branches start a request whose handler, given this thread, later writes its answer into that
 * same bundle through reportResult, finishLogin or notifyCallback. init must be called first: it
 * stores the Context, prepares native key storage and starts the thread.
 */
package app.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcc.migusso.auth.http.KeyHandlerNative;
import com.cmcc.migusso.service.IPCCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusinessThread extends Thread implements SsoTask {
  /**
   * Loop flag for run; stopRunning clears it, but run reads it only after take returns, so an idle
   * worker stays blocked until one more command arrives.
   */
  private boolean running = true;
  /**
   * Holds at most 30 pending commands; put in submit blocks the caller while the queue is full.
   */
  private BlockingQueue<Command> commandQueue;
  Context context;
  /**
   * Bundle of the command being handled; results are written into it and the whole bundle is sent
   * back, so every reply also carries the request's own fields.
   */
  Bundle requestBundle;
  /**
   * Callback of the current command; notifyCallback sends nothing while it is null.
   */
  IPCCallback callback;

  public BusinessThread() {
    commandQueue = new LinkedBlockingQueue<Command>(30);
  }

  /**
   * Picks the login channel allowed by the request's logintype, tested by substring: the detected
   * network type if it appears, otherwise a fallback. Example: netType wap with logintype
   * "datasms,mannal" gives datasms; netType datasms with "wap,mannal" gives mannal; a null
   * logintype, or a type with no listed fallback, gives disabled.
   */
  @SuppressWarnings("deprecation")
  String chooseLoginChannel(String netType) {
    String loginChannel = requestBundle.getString("logintype");
    SdkLog.info("loginChannel is " + loginChannel);

    if (loginChannel == null) {
      return "disabled";
    }

    if (loginChannel.contains(netType)) {
      return netType;
    }

    if ("wap".equals(netType)) {
      if (loginChannel.contains("datasms")) {
        return "datasms";
      }

      if (loginChannel.contains("mannal")) {
        return "mannal";
      }
    } else if ("datasms".equals(netType)) {
      if (loginChannel.contains("mannal")) {
        return "mannal";
      }
    }

    return "disabled";
  }

  /**
   * Ends the current command with a result code: any code other than 102000 also gets a
   * resultString from ErrorMessages, and a non-empty userInfo is added as userlist before the
   * bundle goes to the callback.
   */
  void reportResult(int code, String userInfo) {
    requestBundle.putInt("resultCode", code);
    if (102000 != code) {
      requestBundle.putString("resultString", ErrorMessages.getErrorMessage(code));
    }

    if (!TextUtils.isEmpty(userInfo)) {
      requestBundle.putString("userlist", userInfo);
    }
    final long randomsso = 0;
    if (randomsso > 0) {
      requestBundle.putLong("randomsso", randomsso);
    }
    notifyCallback(requestBundle);
  }

  /**
   * Sends a bundle to the current IPC callback and, only after that call returns, passes its
   * resultCode as text to TrackPointLogger.saveTrackPoint; an exception in either step is logged
   * and not rethrown, so the worker loop keeps going.
   */
  void notifyCallback(Bundle _args) {
    if (callback != null) {
      try {
        callback.callback(_args);
        TrackPointLogger.getInstance(context)
            .saveTrackPoint(Integer.toString(_args.getInt("resultCode")));
      } catch (Exception _e) {
        SdkLog.errorWithThrowable(_e.getLocalizedMessage(), _e);
      }
    }
  }

  /**
   * Starts the network login for the chosen channel: wap uses SipAuthRequest and datasms uses
   * SmsAuthTask, both answered through BusinessLoginResultHandler, while mannal replies at once
   * with 102201 and the stored user list. Any other channel sends nothing.
   */
  final void handleShake(String key, String loginUrl, String username, String channel) {
    SdkLog.info("key handleShake start, loginChannel is [" + channel + "].");

    if ("wap".equals(channel)) {
      SipAuthRequest request =
          new SipAuthRequest(context, loginUrl, requestBundle.getString("appid"));
      request.execute(new BusinessLoginResultHandler(this, key, loginUrl, username, channel));
    } else if ("datasms".equals(channel)) {
      SmsAuthTask task;
      task = new SmsAuthTask(context, loginUrl, requestBundle.getString("appid"));
      task.execute(new BusinessLoginResultHandler(this, key, loginUrl, username, channel));
    } else if ("mannal".equals(channel)) {
      notifyManualLogin(SsoUtils.getUserInfoString(context));
    }
  }

  /**
   * Adds implicit and resultString before the normal success reply; finishLogin then sets code
   * 102000 but leaves that resultString in the bundle.
   */
  final void finishImplicitLogin(String username, String password, String passid, String token,
      String implicit, String resultString) {
    requestBundle.putString("implicit", implicit);
    requestBundle.putString("resultString", resultString);
    finishLogin(username, password, passid, token);
  }

  /**
   * Tries to log in without user input. It classifies the network, reports 102101 when there is
   * none, then tries to make a token from stored keys for the given or master user, and only when
   * that yields nothing falls back to chooseLoginChannel and handleShake. appInfo[0] is used as
   * the token key and appInfo[1] as the login URL.
   */
  private void startLogin(String[] appInfo, String username) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
    // 1: no network, 2: other network, 3: mobile network over cmwap or cmnet
    int netType;
    if (activeInfo != null && activeInfo.isAvailable()) {
      // A mobile connection counts as type 3 only when its extra info is cmwap or cmnet, compared
      // ignoring case; other mobile extra info, non-mobile networks and a missing extra info all
      // give type 2.
      if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE
          && !TextUtils.isEmpty(activeInfo.getExtraInfo())) {
        String extraInfo = activeInfo.getExtraInfo();
        SdkLog.debug("netType = " + extraInfo);
        if ("cmwap".equalsIgnoreCase(extraInfo) || "cmnet".equalsIgnoreCase(extraInfo)) {
          netType = 3;
        } else {
          SdkLog.debug("network type not cmnet or cmwap");
          netType = 2;
        }
      } else {
        netType = 2;
      }
    } else {
      netType = 1;
    }

    String channel;
    if (1 == netType) {
      SdkLog.info("network disabled.");
      channel = "disabled";
    } else if (3 == netType) {
      SdkLog.info("wap type.");
      channel = "wap";
    } else {
      // Type 2 chooses datasms only with a ready SIM, the airplane-mode setting not equal to 1 and
      // an IMSI accepted by isCmccImsi; otherwise the mannal channel is used.
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      boolean isAirPlane = false;
      if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
          && Settings.System.getInt(context.getContentResolver(),
              Settings.Global.AIRPLANE_MODE_ON, 0) != 1) {
        isAirPlane = true;
      }

      if (isAirPlane && SsoUtils.isCmccImsi(SsoUtils.getImsi(context))) {
        SdkLog.info("smshttp type.");
        channel = "datasms";
      } else {
        SdkLog.info("UP type.");
        channel = "mannal";
      }
    }

    if ("disabled".equals(channel)) {
      SdkLog.info("no network.");
      reportResult(102101, null);
      return;
    }

    // With a username, a stored token is tried only when that user has saved info and a positive
    // sequence number.
    if (!TextUtils.isEmpty(username)) {
      TrackPointLogger.getInstance(context).startTrackPoint("TOKEN", null, username, null);
      JSONObject userInfo = SsoUtils.getUserInfoByUsername(context, username);
      long sqn = SsoUtils.getLongByUsername(context, username);
      if ((null != userInfo) && (sqn > 0)) {
        // The sequence number advances by one per token, e.g. stored 5 asks for a token with 6,
        // and 6 is saved only if the token is non-empty; an empty token falls through to the
        // channel login.
        sqn++;
        String token = KeyHandlerNative.getToken(context, username, appInfo[0], sqn);
        if (!TextUtils.isEmpty(token)) {
          SsoUtils.saveLongForUser(context, username, sqn);
          SsoUtils.setLastUsername(context, username);
          JSONObject result = new JSONObject();
          try {
            result.put("token", token);
          } catch (Exception ex) {
            SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
          }
          TrackPointLogger.getInstance(context).setResultMessage(result.toString());
          this.finishLogin(username, null, userInfo.optString("passid"), token);
          return;
        }
      } else {
        // The user has no usable stored key: if a different master user exists and logintype is
        // set, the command ends with 102201 when mannal is listed or 102210 otherwise; in every
        // other case it goes on to the channel login.
        JSONObject masterUser = SsoUtils.getMasterUserJson(context);
        if (masterUser != null && !username.equals(masterUser.optString("username"))
            && requestBundle != null && requestBundle.getString("logintype") != null) {
          if (requestBundle.getString("logintype").contains("mannal")) {
            notifyManualLogin(null);
            return;
          }
          this.reportResult(102210, null);
          return;
        }
      }
    } else {
      // username is empty, got master user.
      JSONObject masterUser = SsoUtils.getMasterUserJson(context);
      // Without a username the master user's stored name and passid are used with the same
      // sequence-number step; a missing master user or an empty token falls through to the channel
      // login.
      if (masterUser != null) {
        username = masterUser.optString("username");
        String passid = masterUser.optString("passid");

        long sqn = SsoUtils.getLongByUsername(context, username);
        TrackPointLogger.getInstance(context).startTrackPoint("TOKEN", null, username, null);
        if (sqn > 0) {
          sqn++;
          String token = KeyHandlerNative.getToken(context, username, appInfo[0], sqn);
          if (!TextUtils.isEmpty(token)) {
            SsoUtils.saveLongForUser(context, username, sqn);
            SsoUtils.setLastUsername(context, username);
            JSONObject result = new JSONObject();
            try {
              result.put("token", token);
            } catch (Exception ex) {
              SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
            }
            TrackPointLogger.getInstance(context).setResultMessage(result.toString());
            this.finishLogin(username, null, passid, token);
            return;
          }
        }
      }
    }

    // logintype is non-null past the disabled check, since chooseLoginChannel returns disabled for
    // null. A datasms choice is refused with 102010 when logintype also lists wap.
    String channelChoosed = chooseLoginChannel(channel);
    if ("disabled".equals(channelChoosed)) {
      reportResult(102205, null);
    } else if ("datasms".equals(channelChoosed)
        && requestBundle.getString("logintype").contains("wap")) {
      reportResult(102010, null);
    } else {
      handleShake(appInfo[0], appInfo[1], username, channelChoosed);
    }
  }

  /**
   * Stores the context, points the native key store at the ks folder under the app's files
   * directory and starts the worker; commands submitted earlier wait in the queue until then.
   * Calling it a second time makes Thread.start throw IllegalThreadStateException.
   */
  @Override
  public final void init(Context ctx) {
    context = ctx;
    KeyHandlerNative.initEnv(context.getFilesDir().getPath() + "/ks");
    this.start();
  }

  /**
   * Verifies the calling app: epackage is decrypted with the request's appkey and must equal its
   * packagename exactly, then that package's signature, hex-encoded and encrypted with the same
   * key, must match esign ignoring case. Any decrypt, encrypt or lookup failure returns false.
   */
  boolean checkAppSign(String epackage, String esign) {
    boolean bRet = false;

    String key = requestBundle.getString("appkey");
    String packageName = requestBundle.getString("packagename");

    String package_nf;
    try {
      package_nf = SsoUtils.aesCbcDecrypt(epackage, key);
    } catch (Exception ex) {
      SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
      return bRet;
    }

    if (packageName == null || !packageName.equals(package_nf)) {
      SdkLog.info("checkAppSign, package is error.");
      return bRet;
    }
    byte[] signByte = SsoUtils.getPackageSignature(context, package_nf);
    if (signByte == null) {
      SdkLog.info("checkAppSign, signByte is null.");
      return bRet;
    }

    String sign_f;
    try {
      sign_f = SsoUtils.aesCbcEncrypt(SsoUtils.bytesToHex(signByte), key);
    } catch (Exception ex) {
      SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
      return bRet;
    }

    if (sign_f == null || !sign_f.equalsIgnoreCase(esign)) {
      SdkLog.info("checkAppSign, sign is error.");
      return bRet;
    }

    SdkLog.info(" app ckeck ok.");
    bRet = true;

    return bRet;
  }

  /**
   * Deletes the requested username from the stored user list and replies 102000 with what remains.
   * Example: stored [{"username":"a"},{"username":"b"}] with username a saves and replies
   * [{"username":"b"}]; removing the last entry stores an empty string. An empty list, empty
   * username, failed precheck or JSON error replies with the list unchanged.
   */
  private void removeAccount() {
    String userInfo = SsoUtils.getUserInfoString(context);
    String username = requestBundle.getString("username");

    // contains is only a quick substring precheck; the loop matches whole usernames, and entries
    // without a username key read as empty and are kept.
    if (!TextUtils.isEmpty(userInfo) && !TextUtils.isEmpty(username) && userInfo.contains(username)) {
      try {
        JSONArray retJson = new JSONArray();
        final JSONArray json = new JSONArray(userInfo);

        final int size = json.length();
        final String usernameKey = "username";
        final String emptyString = "";

        for (int i = 0; i < size; ++i) {
          final JSONObject obj = json.getJSONObject(i);
          final String user = obj.optString(usernameKey, emptyString);
          if (!user.equals(username)) {
            retJson.put(obj);
          }
        }

        userInfo = emptyString;
        if (retJson.length() > 0) {
          userInfo = retJson.toString();
        }
        SsoUtils.putEncryptedConfig(context, "username", userInfo);
      } catch (JSONException ex) {
        SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
      }
    }
    reportResult(102000, userInfo);
  }

  /**
   * Code 102201 asks the caller for manual login; the optional user list goes along as userlist.
   */
  final void notifyManualLogin(String userInfo) {
    reportResult(102201, userInfo);
  }

  /**
   * Success reply for a login: code 102000 plus username, passid, token and password; the
   * stored-key token paths in this class pass null for the password.
   */
  final void finishLogin(String username, String password, String passid, String token) {
    requestBundle.putInt("resultCode", 102000);
    requestBundle.putString("username", username);
    requestBundle.putString("passid", passid);
    requestBundle.putString("token", token);
    requestBundle.putString("password", password);
    notifyCallback(requestBundle);
  }

  /**
   * Copies the profile fields of a user-info answer into the current request and replies with
   * 102000.
   */
  void reportUserInfo(Bundle userInfo) {
    requestBundle.putInt("resultCode", 102000);
    requestBundle.putString("avatar", userInfo.getString("avatar"));
    requestBundle.putString("nickname", userInfo.getString("nickname"));
    requestBundle.putString("msisdn", userInfo.getString("msisdn"));
    requestBundle.putString("email", userInfo.getString("email"));
    requestBundle.putString("implicit", userInfo.getString("implicit"));
    notifyCallback(requestBundle);
  }

  @Override
  public final void stopRunning() {
    running = false;
  }

  /**
   * Queues a command for the worker; if the blocking put is interrupted, the error is logged and
   * 102299 is sent through reportResult.
   */
  @Override
  public final void submit(Bundle command, IPCCallback callback) {
    Command cmd = new Command(command, callback);
    try {
      commandQueue.put(cmd);
    } catch (InterruptedException ex) {
      SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
      reportResult(102299, null);
    }
  }

  /**
   * Handles commands strictly in order. Each taken Command replaces requestBundle and callback
   * before its commandid selects a branch; unknown ids, 64 and 33 send no reply.
   */
  @Override
  public final void run() {
    SdkLog.info("BusinessThread start.");
    Command cmd;
    while (running) {
      try {
        cmd = commandQueue.take();
        requestBundle = cmd.bundle;
        callback = cmd.callback;
        int commandId = requestBundle.getInt("commandid");
        SdkLog.info("commandid = " + commandId);

        String sdkVersion = requestBundle.getString("sdkVersion");
        SdkLog.info("excuteVersionCheck() sdkVersion: " + sdkVersion);

        switch (commandId) {
          // Command 3 logs in by token after checking whether the SIM changed.
          case 3: {
            SdkLog.info("startGetToken start");
            // check imsi
            SdkLog.info("checkSimSame start.");
            String newImsi = SsoUtils.getImsi(context);
            String storedImsi = SsoUtils.getEncryptedConfig(context, "IMSI", null);
            SdkLog.info("OLD SIM SUB ID [" + storedImsi + "]");
            SdkLog.info("NEW SIM SUB ID [" + newImsi + "]");
            // The first IMSI seen is only stored. A different one removes the master user by
            // passid, deletes its native key data when a user was removed, clears lastusername if
            // it named that user, and stores the new IMSI.
            if (TextUtils.isEmpty(storedImsi)) {
              SsoUtils.putEncryptedConfig(context, "IMSI", newImsi);
            } else if (!newImsi.equals(storedImsi)) {
              SdkLog.info(
                  "local simcard is changed, imei [" + storedImsi + "] to [ " + newImsi + " ].");
              Context ctx = context;
              String passid = SsoUtils.getMasterPassid(ctx);
              if (!TextUtils.isEmpty(passid)) {
                String username = SsoUtils.removeUserByPassid(ctx, passid);
                if (!TextUtils.isEmpty(username)) {
                  KeyHandlerNative.deleteUserInfo(passid);
                }

                final String last = SsoUtils.getEncryptedConfig(ctx, "lastusername", "");
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(last)
                    && username.equals(last)) {
                  SsoUtils.putEncryptedConfig(ctx, "lastusername", "");
                }
              }

              SsoUtils.putEncryptedConfig(context, "IMSI", newImsi);
            }

            String appId = requestBundle.getString("appid");
            String[] appInfo = SsoUtils.getConfigStringArray(context, appId);
            if (appInfo != null) {
              String username = requestBundle.getString("username");
              String isSipApp = requestBundle.getString("issipapp");
              // startLogin runs when the stored app entry's index 1 is "1" or, failing that, when
              // the request's issipapp is "1"; if neither holds, no reply is sent.
              if ("1".equals(appInfo[1])) {
                startLogin(appInfo, username);
              } else {
                if ("1".equals(isSipApp)) {
                  startLogin(appInfo, username);
                }
              }
            } else {
              SdkLog.info("appinfo is null.");
              reportResult(102299, null);
            }
            break;
          }
          case 13: {
            // Command 13 requests a verification code for a valid phone number, giving
            // ResultLogger the time taken before the request; an invalid number gets 103106.
            long reqTime = System.currentTimeMillis();
            String phone = requestBundle.getString("username");
            String busiType = requestBundle.getString("busitype");
            if (StringUtils.isPhoneNumber(phone)) {
              VerifyCodeRequest request =
                      new VerifyCodeRequest(context, phone, busiType, requestBundle.getString("appid"));
              ResultLogger callback = new ResultLogger(this, phone, reqTime);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          // Command 10 sends phone, password and validcode to RegisterTask; an invalid phone
          // number gets 103106.
          case 10: {
            String phone = requestBundle.getString("username");
            String password = requestBundle.getString("password");
            String validCode = requestBundle.getString("validcode");
            if (StringUtils.isPhoneNumber(phone)) {
              RegisterTask request =
                      new RegisterTask(context, phone, password, validCode, requestBundle.getString("appid"));
              request.execute(new ResultCodeMapperB(this));
            } else {
              reportResult(103106, null);
            }
            break;
          }
          // Command 5 logs in with username and password, passing appInfo[1] and the
          // secVerifyFlag, sessionid, validcode and rcflag values to PasswordLoginTask; the result
          // handler gets appInfo[0], issipapp and the mannal channel.
          case 5: {
            SdkLog.info("procGetTokenByPassword start");
            String appId = requestBundle.getString("appid");
            String username = requestBundle.getString("username");
            String password = requestBundle.getString("password");
            String isSipApp = requestBundle.getString("issipapp");
            String[] appInfo = SsoUtils.getConfigStringArray(context, appId);
            boolean isSecVerify = requestBundle.getBoolean("secVerifyFlag", false);
            String encryptSessionId = requestBundle.getString("sessionid");
            String encrptValidCodeStr = requestBundle.getString("validcode");
            final String simChange = requestBundle.getString("rcflag");
            if (appInfo != null) {
              PasswordLoginTask request = new PasswordLoginTask(context, username,
                  password, appInfo[1], requestBundle.getString("appid"), isSecVerify, encryptSessionId,
                      encrptValidCodeStr, simChange);
              BusinessLoginResultHandler callback =
                  new BusinessLoginResultHandler(this, appInfo[0], isSipApp, username, "mannal");
              request.execute(callback);
            } else {
              SdkLog.info("appinfo is null.");
              reportResult(102299, null);
            }
            break;
          }
          // Command 4 logs in as an already stored account: it needs an app entry, saved user info
          // and a nonzero sequence number, which is advanced by one and saved only when a token
          // comes back; a null token gives 102206 and missing data 102299.
          case 4: {
            SdkLog.info("procGetTokenBySelected start");
            String appId = requestBundle.getString("appid");
            String username = requestBundle.getString("username");
            String[] appInfo = SsoUtils.getConfigStringArray(context, appId);
            JSONObject userInfo = SsoUtils.getUserInfoByUsername(context, username);
            long sqn = SsoUtils.getLongByUsername(context, username);
            if (appInfo != null && userInfo != null && sqn != 0) {
              sqn++;
              String token = KeyHandlerNative.getToken(context, username, appInfo[0], sqn);
              if (token != null) {
                SsoUtils.saveLongForUser(context, username, sqn);
                SsoUtils.setLastUsername(context, username);
                finishLogin(username, null, userInfo.optString("passid"), token);
              } else {
                reportResult(102206, null);
              }
            } else {
              SdkLog.info("appinfo is null or sqn is 0 or username is no exist.");
              reportResult(102299, null);
            }
            break;
          }
          // Command 6 follows command 5's pattern with VerifyCodeLoginTask and only the
          // secVerifyFlag extra.
          case 6: {
            SdkLog.info("procGetTokenBySmsCode start");
            String appId = requestBundle.getString("appid");
            String username = requestBundle.getString("username");
            String password = requestBundle.getString("password");
            String isSipApp = requestBundle.getString("issipapp");
            final boolean isSecVerify = requestBundle.getBoolean("secVerifyFlag", false);
            String appInfo[] = SsoUtils.getConfigStringArray(context, appId);
            if (appInfo != null) {
              VerifyCodeLoginTask request = new VerifyCodeLoginTask(context, username,
                  password, appInfo[1], requestBundle.getString("appid"), isSecVerify);
              BusinessLoginResultHandler callback =
                  new BusinessLoginResultHandler(this, appInfo[0], isSipApp, username, "mannal");
              request.execute(callback);
            } else {
              SdkLog.info("appinfo is null.");
              reportResult(102299, null);
            }
            break;
          }
          // Command 22 logs in with a third-party openID, type, nickname and head image URL; the
          // openID takes the username slot of the result handler.
          case 22: {
            SdkLog.info("procGetTokenByThird start");
            String appId = requestBundle.getString("appid");
            final String openID = requestBundle.getString("openID");
            final String openIDType = requestBundle.getString("openIDType");
            final String nickName = requestBundle.getString("nickname");
            final String headImgUrl = requestBundle.getString("headImageUrl");
            String isSipApp = requestBundle.getString("issipapp");
            String[] appInfo = SsoUtils.getConfigStringArray(context, appId);
            if (appInfo != null) {
              ThirdPartyLoginTask request = new ThirdPartyLoginTask(context, openID,
                  openIDType, nickName, headImgUrl, requestBundle.getString("appid"));
              BusinessLoginResultHandler callback =
                  new BusinessLoginResultHandler(this, appInfo[0], isSipApp, openID, "mannal");
              request.execute(callback);
            } else {
              SdkLog.info("appinfo is null.");
              reportResult(102299, null);
            }
            break;
          }
          // Command 23 fetches device ids; DeviceIdCallback writes them into this request.
          case 23: {
            DeviceIdRequest request =
                new DeviceIdRequest(context, requestBundle.getString("appid"));
            DeviceIdCallback callback = new DeviceIdCallback(this);
            request.execute(callback);
            break;
          }
          // Commands 21, 18, 20, 19 and 17 each build one request and its handler; each replies
          // 103106 when its key field is empty (username, plus newmsisdn for 20, or oldmsisdn for
          // 19), and 21 replies 102401 without an avatar file path.
          case 21: {
            String username = requestBundle.getString("username");
            String filePath = requestBundle.getString("avatarfilepath");
            if (!StringUtils.isEmpty(username)) {
              if (!StringUtils.isEmpty(filePath)) {
                AvatarUploadTask request = new AvatarUploadTask(context, username,
                    filePath, requestBundle.getString("appid"));
                AvatarCallback callback = new AvatarCallback(this);
                request.execute(callback);
              } else {
                reportResult(102401, null);
              }
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 18: {
            String username = requestBundle.getString("username");
            String newNickname = requestBundle.getString("nickname");
            if (!StringUtils.isEmpty(username)) {
              SetNicknameRequest request = new SetNicknameRequest(context, username,
                  newNickname, requestBundle.getString("appid"));
              ErrorDispatcherA callback = new ErrorDispatcherA(this);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 20: {
            String username = requestBundle.getString("username");
            String msisdn = requestBundle.getString("newmsisdn");
            String validCode = requestBundle.getString("validcode");
            if (!StringUtils.isEmpty(username)) {
              if (!StringUtils.isEmpty(msisdn)) {
                BindPhoneRequest request = new BindPhoneRequest(context, username, msisdn,
                        validCode, requestBundle.getString("appid"));
                ErrorDispatcherC callback = new ErrorDispatcherC(this);
                request.execute(callback);
              } else {
                reportResult(103106, null);
              }
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 19: {
            String msisdn = requestBundle.getString("oldmsisdn");
            String validCode = requestBundle.getString("validcode");
            if (!StringUtils.isEmpty(msisdn)) {
              UnbindTask request = new UnbindTask(context, msisdn,
                  validCode, requestBundle.getString("appid"));
              ErrorDispatcherB callback = new ErrorDispatcherB(this);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 17: {
            String username = requestBundle.getString("username");
            if (!StringUtils.isEmpty(username)) {
              UserInfoQuery request =
                  new UserInfoQuery(context, username, requestBundle.getString("appid"));
              BundleOrErrorDispatcher callback = new BundleOrErrorDispatcher(this);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          // Command 7 replies 102000 with the stored user list as userlist when that list is
          // non-empty.
          case 7: {
            reportResult(102000, SsoUtils.getUserInfoString(context));
            break;
          }
          case 8: {
            removeAccount();
            break;
          }
          // Command 9 replies 102000 at once when passid is empty; otherwise LoginTokenRequest
          // runs and LastUserUpdater, holding the passid, replies later.
          case 9: {
            String appId = requestBundle.getString("appid");
            String passid = requestBundle.getString("passid");
            if (TextUtils.isEmpty(passid)) {
              reportResult(102000, null);
            } else {
              SdkLog.info("startCleanSSO, passid = " + passid);
              LoginTokenRequest request = new LoginTokenRequest(context, passid, appId);
              LastUserUpdater callback = new LastUserUpdater(this, passid);
              request.execute(callback);
            }
            break;
          }
          case 14: {
            reportResult(102301, null);
            break;
          }
          // Command 11 checks the phone number like 10 and replies through ResultForwardCallback;
          // command 12 below only needs a non-empty phone.
          case 11: {
            String phone = requestBundle.getString("username");
            String password = requestBundle.getString("password");
            String validCode = requestBundle.getString("validcode");
            if (StringUtils.isPhoneNumber(phone)) {
              ResetPasswordTask request =
                      new ResetPasswordTask(context, phone, password, validCode, requestBundle.getString("appid"));
              request.execute(new ResultForwardCallback(this));
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 12: {
            String phone = requestBundle.getString("username");
            String oldPassword = requestBundle.getString("password");
            String newPassword = requestBundle.getString("newpassword");
            if (!TextUtils.isEmpty(phone)) {
              ChangePasswordRequest request = new ChangePasswordRequest(context,
                  phone, oldPassword, newPassword, requestBundle.getString("appid"));
              ResultCodeMapper callback = new ResultCodeMapper(this);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          // Commands 25 and 32 need abc_account and msisdn, 32 also validcode, or reply 102203;
          // the upgradetype value goes to the request as is.
          case 25: {
            String abc = requestBundle.getString("abc_account");
            String msisdn = requestBundle.getString("msisdn");
            String upgradeType = requestBundle.getString("upgradetype");
            if (!TextUtils.isEmpty(abc) && !TextUtils.isEmpty(msisdn)) {
              UpgradeAccountRequest request = new UpgradeAccountRequest(context,
                  abc, msisdn, requestBundle.getString("appid"), upgradeType);
              CommandIdResultHandler callback = new CommandIdResultHandler(this);
              request.execute(callback);
            } else {
              reportResult(102203, null);
            }
            break;
          }
          // Command 26 checks a password for a non-empty username, replying 103106 otherwise.
          case 26: {
            String username = requestBundle.getString("username");
            String password = requestBundle.getString("password");
            if (!StringUtils.isEmpty(username)) {
              PasswordVerifyTask request = new PasswordVerifyTask(context, username,
                  password, requestBundle.getString("appid"));
              ResultCodeMapperC callback = new ResultCodeMapperC(this);
              request.execute(callback);
            } else {
              reportResult(103106, null);
            }
            break;
          }
          case 32: {
            String abc = requestBundle.getString("abc_account");
            String msisdn = requestBundle.getString("msisdn");
            String operator = requestBundle.getString("upgradetype");
            String validCode = requestBundle.getString("validcode");
            String password = requestBundle.getString("password");
            String nickname = requestBundle.getString("nickname");
            if (!TextUtils.isEmpty(abc) && !TextUtils.isEmpty(msisdn)
                && !TextUtils.isEmpty(validCode)) {
              UserManageRequest request = new UserManageRequest(context, abc, msisdn,
                      operator, validCode, password, nickname, requestBundle.getString("appid"));
              ResultDispatcher callback = new ResultDispatcher(this);
              request.execute(callback);
            } else {
              reportResult(102203, null);
            }
            break;
          }
          // Command 2 checks the calling app. With a stored app entry, indices 2 and 3 are checked
          // locally; on success a request with a non-empty sdkVersion is re-queued under its
          // nextcommandid so the real command follows, while one without sdkVersion gets 102000. A
          // failed local check, or no entry, goes to the network query, which replies 102101
          // without connectivity.
          case 2: {
            SdkLog.info("procAppSignCheck start");
            String appId = requestBundle.getString("appid");
            String appInfo[] = SsoUtils.getConfigStringArray(context, appId);
            if (appInfo != null) {
              SdkLog.info("procAppSignCheck, not first login.");
              if (checkAppSign(appInfo[2], appInfo[3])) {
                String sdkVer = requestBundle.getString("sdkVersion");
                SdkLog.info("SSO Local sign check success, sdkVersion: " + sdkVer);
                if(sdkVer != null && sdkVer.length()>0) {
                  SdkLog.info("++++++++App Sign Check NEW VERSION starting next process");
                  int nextId = requestBundle.getInt("nextcommandid");
                  requestBundle.putInt("commandid", nextId);
                  // submit puts the same bundle and callback back on the queue; the worker takes
                  // it as a new command after this one returns.
                  submit(requestBundle, callback);
                } else {
                  SdkLog.info("++++++++App Sign Check OLD VERSION starting callback");
                  reportResult(102000, null);
                }
                // Leaves the switch so the network check below is skipped after a local pass.
                break;
              } else {
                SdkLog.info("procAppSignCheck, loacl app check sign failed, go network check.");
              }
            }
            SdkLog.info("procAppSignCheck, first login.");

            if (!SsoUtils.isNetworkAvailable(context)) {
              SdkLog.info("procAppSignCheck, network unavailable.");
              reportResult(102101, null);
            } else {
              AppSignQueryRequest request = new AppSignQueryRequest(context, appId);
              SignCheckCallback callback = new SignCheckCallback(this, appId);
              request.execute(callback);
            }
            break;
          }
          // Command 64 sets the SDK log level only for values 0 to 6 inclusive, e.g. 7 or -1 is
          // ignored, and sends no reply.
          case 64: {
            int sdkLogLevel = requestBundle.getInt("ssologlevel");
            final int max = 6;
            final int min = 0;
            if (sdkLogLevel >= min && sdkLogLevel <= max) {
              SdkLog.setLogLevel(sdkLogLevel);
            }
            break;
          }
          // Command 33 passes the connect URL and SMS port to AppConfig without replying.
          case 33: {
            AppConfig.setConnectConfig(requestBundle.getString("connectUrl"),
                requestBundle.getString("connectSmsPort"));
            break;
          }
          default: {
            break;
          }
        }
      } catch (Exception ex) {
        // Any exception thrown while handling a command is logged here; that command gets no reply
        // and the loop goes on to the next one.
        SdkLog.errorWithThrowable(ex.getLocalizedMessage(), ex);
      }
    }
  }
}
