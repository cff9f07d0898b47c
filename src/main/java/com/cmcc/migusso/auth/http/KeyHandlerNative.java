/*
 * Bridges Java callers to the khmigu native library, which is loaded when the class initializes.
 * Static wrappers log, hash a user name or pass id with StringUtils.md5, and forward to private
 * native methods for token generation, key generation over HTTP, SMS or WAP, user-info deletion
 * and environment setup. getSecretByIndex maps integer indexes to native getters and
 * Base64-decodes their results into strings. The class declares no Java fields; its methods only
 * reshape arguments and results around the native calls.
 */
package com.cmcc.migusso.auth.http;

import android.content.Context;
import android.text.TextUtils;

import app.auth.Base64Util;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.StringUtils;

/**
 * Java front for the native library. The public wrappers turn the user name into a key name with
 * StringUtils.md5 before calling native code.
 */
public class KeyHandlerNative
{
  static
  {
    // Runs once when the class is first initialized. If the library cannot be found,
    // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize, so every
    // later use of it fails as well.
    System.loadLibrary("khmigu");
  }
  
  /**
   * @return Keytoken
   * @Description 生成Http中的keytoken值
   */
  public static String getToken(Context context,String uname, String sourceid, long sqn)
  {
    SdkLog.info("uname[" + uname + "], sourceid[" + sourceid + "], sqn[" +sqn + "].");
    // The native call is keyed by the pass id looked up for uname, not by uname itself. The md5 of
    // the pass id goes into the keyFilePath slot and the raw pass id into the uname slot.
    String passid =  SsoUtils.getPassidByUserName(context, uname);
    SdkLog.info("passid[" + passid + "]");
    String token = "";
    // With no pass id the native call is skipped and token stays empty, so the method returns
    // null.
    if (!TextUtils.isEmpty(passid))
    {
      token = getTokenNative(StringUtils.md5(passid), passid, sourceid, sqn);
    }
    // Logs only whether a token was produced, masking its value as ***.
    SdkLog.info("token[" + (TextUtils.isEmpty(token) ? "" : "***") + "].");
    // Null is returned both for an empty result and for the four-character text "null" coming back
    // from native code.
    if (TextUtils.isEmpty(token) || token.equals("null"))
    {
      return null; 
    } else {
      // Drops the final character of the native result, e.g. "abcd" becomes "abc". The emptiness
      // check above guarantees a length of at least 1, so substring cannot throw.
      token = token.substring(0, token.length() - 1);
      return token;
    }
  }
  
  /**
   * @Description 初始化native环境
   */
  public static void initEnv(String path)
  {
    SdkLog.debug("initNativeEnv: " + path);
    // Passes path straight to native code; nothing here checks the path or records that
    // initialization happened.
    initNative(path);
  }
  
  private static native String getPaySecret1();
  
  private static native String getPaySecret2();
  
  private static native String getPaySecretE();
  
  private static native String getPaySecretG1();
  
  private static native String getPaySecretG2();
  
  private static native String getPaySecretG3();
  
  private static native String getPaySecretG4();
  
  private static native String getPaySecretG5();
  
  private static native String getSecret1();
  
  private static native String getSecret2();
  
  private static native String getSecret3();
  
  private static native String getSecret4();
  
  private static native String getSecret5();
  
  private static native String getSecret6();
  
  private static native String getSecret7();
  
  private static native String getSecret8();
  
  private static native String getSecret9();
  
  private static native String getSecretA();
  
  private static native String getSecretB();
  
  private static native String getSecretC();
  
  private static native String getSecretD();
  
  private static native String getSecretE();
  
  /**
   * Native worker behind getToken, which supplies the md5 of the pass id as keyFilePath and its
   * sqn as timestamp.
   */
  private static native String getTokenNative(String keyFilePath, String uname, String sourceid, long timestamp);
  
  private static native void initNative(String path);
  
  public static boolean generateKeyBySms(String uname, String appid, String appkey, long sqn, String sourceid, long sqn2, String code, String info)
  {
    // Only uname is hashed; the other arguments go through unchanged, with sqn landing in the
    // native imsi parameter and sqn2 in timestamp. The native success flag is returned as is.
    return generateKeyHTTPSms(StringUtils.md5(uname), appid, appkey, sqn, sourceid, sqn2, code, info);
  }
  
  public static boolean generateKeyHttp(String uname, String appid, String appkey, String qdasid, long sqn, String sourceid, long sqn2, String code, String info){
	  // Same hashing and argument mapping as generateKeyBySms, with qdasid also passed through to
	  // the HTTP native variant.
	  return generateKeyHTTPNative(StringUtils.md5(uname), appid, appkey, qdasid, sqn, sourceid, sqn2, code, info); 
  }
  
  public static void deleteUserInfo(String uname)
  {
    // The native boolean result is discarded, so callers cannot tell whether the deletion
    // succeeded.
    deleteUserInfoNative(StringUtils.md5(uname));
  }
  
  public static boolean generateKeyByWap(String uname, String appid, String appkey, long sqn, String sourceid, long sqn2, String code, String info)
  {
    return generateKeyWap(StringUtils.md5(uname), appid, appkey, sqn, sourceid, sqn2, code, info);
  }

  private static native boolean generateKeyHTTPSms(String uname,String appid, String appkey, long imsi, String sourceid, long timestamp, String cmd, String devinfo);
  
  private static native boolean generateKeyHTTPNative(String uname,String appid, String appkey, String qdasid, long imsi, String sourceid, long timestamp, String cmd, String devinfo);
  
  private static native boolean deleteUserInfoNative(String uname);
  
  private static native boolean generateKeyWap(String uname, String appid, String appkey, long imsi, String sourceid,
      long timestamp, String cmd, String devinfo);
  
  /**
   * Each supported idx picks one native getter, Base64-decodes its result and builds a String with
   * the platform default charset. Indexes 1–9 map to getSecret1–getSecret9 and 10–13 to
   * getSecretA–getSecretD. Indexes 21–28 map to getPaySecret1, getPaySecret2, getPaySecretE and
   * getPaySecretG1–G5 in that order, and 29 maps to getSecretE. Any other idx, such as 0, 14–20 or
   * a negative value, returns null.
   */
  public static String getSecretByIndex(int idx){
	  switch(idx){
	  case 1:
		  try {
			  // Any exception from the native getter or the decoder is swallowed. The break then
			  // reaches the final return null, so a failure and an unknown index look the same to
			  // the caller.
			  return new String(Base64Util.decodeBytes(getSecret1()));
		  } catch (Exception e) {
		  }
		  break;
	  case 2:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret2()));
		  } catch (Exception e) {
		  }
		  break;
	  case 3:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret3()));
		  } catch (Exception e) {
		  }
		  break;
	  case 4:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret4()));
		  } catch (Exception e) {
		  }
		  break;
	  case 5:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret5()));
		  } catch (Exception e) {
		  }
		  break;
	  case 6:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret6()));
		  } catch (Exception e) {
		  }
		  break;
	  case 7:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret7()));
		  } catch (Exception e) {
		  }
		  break;
	  case 8:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret8()));
		  } catch (Exception e) {
		  }
		  break;
	  case 9:
		  try {
			  return new String(Base64Util.decodeBytes(getSecret9()));
		  } catch (Exception e) {
		  }
		  break;
	  case 10:
		  try {
			  return new String(Base64Util.decodeBytes(getSecretA()));
		  } catch (Exception e) {
		  }
		  break;
	  case 11:
	      try {
	    	  return new String(Base64Util.decodeBytes(getSecretB()));
	      } catch (Exception e) {
	      }
		  break;
	  case 12:
	      try {
	    	  return new String(Base64Util.decodeBytes(getSecretC()));
	      } catch (Exception e) {
	      }
		  break;
	  case 13:
	      try {
	    	  return new String(Base64Util.decodeBytes(getSecretD()));
	      } catch (Exception e) {
	      }
		  break;
	  case 21:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecret1()));
		  } catch (Exception e) {
		  }
		  break;
	  case 22:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecret2()));
		  } catch (Exception e) {
		  }
		  break;
	  case 23:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretE()));
		  } catch (Exception e) {
		  }
		  break;
	  case 24:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretG1()));
		  } catch (Exception e) {
		  }
		  break;
	  case 25:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretG2()));
		  } catch (Exception e) {
		  }
		  break;
	  case 26:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretG3()));
		  } catch (Exception e) {
		  }
		  break;
	  case 27:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretG4()));
		  } catch (Exception e) {
		  }
		  break;
	  case 28:
		  try {
			  return new String(Base64Util.decodeBytes(getPaySecretG5()));
		  } catch (Exception e) {
		  }
		  break;
	  case 29:
		  try {
			  return new String(Base64Util.decodeBytes(getSecretE()));
		  } catch (Exception e) {
		  }
		  break;
	  default:
		  break;
	  }
	  // Reached only through the default branch or after a swallowed exception.
	  return null;
  }

  /**
   * Identical to generateKeyHttp: same hashing and the same native HTTP call with the same
   * argument order.
   */
  public static boolean generateKeyHttpSecondary(String uname, String appid, String appkey, String qdasid, long sqn, String sourceid, long sqn2, String code, String info){
     return generateKeyHTTPNative(StringUtils.md5(uname), appid, appkey, qdasid, sqn, sourceid, sqn2, code, info);
  }

}
