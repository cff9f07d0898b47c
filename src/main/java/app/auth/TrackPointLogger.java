/*
 * Keeps one current TrackRecord per action, fills it from an action code and a user name, and on
 * save appends it AES-encrypted as one line to a private app file, counting saved records in the
 * "logSum" config. When the count reaches 10 with any network, or 3 on Wi-Fi, it starts a
 * background LogUploadTask. That task reads and decrypts the file through readTrackData and, on
 * success, deletes the file and zeroes the count. startTrackPoint must come before
 * setResultMessage and saveTrackPoint, since both do nothing without a record and saving clears
 * it. A session id is shared across records and renewed according to the verification type each
 * action passes.
 */
package app.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 埋点日志服务
 */
public class TrackPointLogger {

	/** 日志文件名 */
	private static final String LOG_FILENAME = "TrackPointData";
	/**
	 * SimpleDateFormat is not thread-safe; this single instance is shared by all of the
	 * singleton's methods.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss:SSS");
	/**
	 * The current record; null until startTrackPoint runs and again after saveTrackPoint.
	 */
	public TrackRecord trackRecord;
	 /**
	  * Package-private so LogUploadTask and deleteTrackData can reach it; holds the application
	  * context rather than the caller's, so the singleton keeps no Activity alive.
	  */
	 Context context;
	private String sessionId;
	/**
	 * Verification type of the previous "VC" action; applySessionId compares against it but only
	 * the "VC" branch sets it.
	 */
	private String lastVerifyCode;
	
	private static TrackPointLogger instance;

	private TrackPointLogger(Context context) {
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Double-checked creation; the first caller's Context is used and later Contexts are ignored.
	 */
	public static TrackPointLogger getInstance(Context context){
		if(instance==null){
			synchronized(TrackPointLogger.class){
				if(instance==null){
					instance = new TrackPointLogger(context);
				}
			}
		}
		
		return instance;
	}

	/**
	 * 异步上传日志文件
	 */
	private void startUpload() {
		// Each call spawns a new thread that runs one LogUploadTask.
		new Thread(new LogUploadTask(this)).start();
	}
	
	/**
	 * 读取日志数据
	 * @return 读取到的日志
	 */
	final String readTrackData() {
		// Wraps each decrypted line in angle brackets and concatenates them, e.g. two records give
		// "<r1><r2>"; a missing file or a decryption error is logged, and whatever was read so far
		// is returned, possibly an empty string.
		StringBuffer sb = new StringBuffer();
		FileInputStream in = null;
		BufferedReader reader = null;
		try {
			in = context.openFileInput(LOG_FILENAME);
			reader = new BufferedReader(new InputStreamReader(in));
			String readLine = null;
			while ((readLine = reader.readLine()) != null) {
				// 解密数据
				readLine = SsoUtils.aesCbcDecrypt(readLine,
						KeyProvider.getKeyPart1());
				sb.append("<" + readLine + ">");
			}
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}

		return sb.toString();
	}

	/**
	 * 判断是否需要重新创建新的会话ID
	 * 
	 * @param nextVC
	 *            本次验证类型,可为null
	 */
	private void applySessionId(String nextVC) {
		// Keeps the current sessionId only when nextVC is non-null, equals lastVerifyCode and an
		// id already exists; otherwise it makes a new one. E.g. "BD" passes "6": if the last VC
		// was "6" and an id exists, that id is reused. Does nothing without a record.
		boolean generateNew = false;
		if (trackRecord != null) {
			if (nextVC != null) {
				if (!(nextVC.equals(lastVerifyCode))) {
					generateNew = true;
				}
			} else {
				generateNew = true;
			}
			if (sessionId == null) {
				generateNew = true;
			}
			if (generateNew) {
				generateSessionId();
			}

			// 设置会话ID
			trackRecord.sessionId = sessionId;
		}
	}

	/**
	 * 清理日志文件
	 */
	static void deleteTrackData(TrackPointLogger t) {
		t.context.deleteFile(LOG_FILENAME);
	}

	/**
	 * 生成新的会话ID
	 */
	private void generateSessionId() {
		// Produces 32 hex characters: a random UUID with its four hyphens removed.
		sessionId = (UUID.randomUUID()).toString().replace("-", "");
	}

	/**
	 * 获取最新的token
	 */
	public final String getToken() {
		// Returns the current record's session id, so it returns null after saveTrackPoint clears
		// the record.
		return (trackRecord == null) ? null : trackRecord.sessionId;
	}

	/**
	 * 设置埋点结束时判断结果
	 * 
	 * @param msg
	 *            判断结果
	 */
	public final void setResultMessage(String msg) {
		// Stamps endTime here; a second call overwrites both the message and the time.
		if (trackRecord != null) {
			trackRecord.resultMessage = msg;
			trackRecord.endTime = dateFormat.format(new Date(System
					.currentTimeMillis()));
		}
	}

	/**
	 * 开始记录埋点
	 * 
	 * @param actionCode
	 *            功能代码
	 */
	public final void startTrackPoint(String actionCode, String encryptResult,
			String userName, String verifyCode) {
		// Replaces any record from an earlier start that was not saved.
		trackRecord = new TrackRecord();
		trackRecord.ip = SsoUtils.getLocalIpAddress();
		trackRecord.logType = 2;
		trackRecord.account = encryptResult;
		// 用户名和用户类型
		if (!StringUtils.isEmpty(userName)) {
			trackRecord.userName = userName;
			if (StringUtils.isPhoneNumber(userName)) {
				// 手机登录
				trackRecord.accountType = "1";
			} else if (StringUtils.isEmail(userName)) {
				trackRecord.accountType = "2";
			} else {
				trackRecord.accountType = "0";
			}
		}
		// 接口类型
		if (trackRecord != null) {
			// 确认是什么功能 并设置会话ID
			if ("TOKEN".equals(actionCode)) {
				trackRecord.actionCode = "10400400";
				// 取以'@'分隔的第三段作为会话ID
				String basicInfo = SsoUtils.getBtidByUsername(context,
						trackRecord.userName);
				// When getBtidByUsername gives no value or does not split into exactly three
				// parts, the record's sessionId stays unset; the shared sessionId field is not
				// changed in this branch.
				if (!TextUtils.isEmpty(basicInfo)) {
					String[] arrayInfo = basicInfo.split("@");
					if (arrayInfo.length == 3) {
						String token = arrayInfo[2];
						trackRecord.sessionId = token;
					}
				}
			} else if ("RG".equals(actionCode)) {
				trackRecord.actionCode = "10400001";
				// Actions that pass a verify code ("1", "2", "3", "6", "7", "8") can reuse the
				// session id only if that code equals the last VC; actions that pass null always
				// get a new id.
				applySessionId("1");
			} else if ("CP".equals(actionCode)) {
				trackRecord.actionCode = "10400101";
				applySessionId(null);
			} else if ("RP".equals(actionCode)) {
				trackRecord.actionCode = "10400201";
				applySessionId("2");
			} else if ("UP".equals(actionCode)) {
				trackRecord.actionCode = "10400401";
				applySessionId(null);
			} else if ("DUP".equals(actionCode)) {
				trackRecord.actionCode = "10400402";
				applySessionId("3");
			} else if ("WP".equals(actionCode)) {
				trackRecord.actionCode = "10400403";
				applySessionId(null);
			} else if ("HS".equals(actionCode)) {
				trackRecord.actionCode = "10400404";
				applySessionId(null);
			} else if ("CK".equals(actionCode)) {
				trackRecord.actionCode = "10400405";
				applySessionId(null);
			} else if ("TPL".equals(actionCode)) {
				trackRecord.actionCode = "10400406";
				applySessionId(null);
			} else if ("VC".equals(actionCode)) {
				trackRecord.actionCode = "10401701";
				if (trackRecord != null) {
					// 判断是否需要使用新的会话ID
					boolean create = false;
					// == compares references, so this branch holds only when both values are the
					// same String object, such as identical literals; in every other case a new id
					// is generated.
					if (verifyCode == "6" && lastVerifyCode == "7")
					{
						if (sessionId == null) {
							create = true;
						}
					} else {
						create = true;
					}
					if (create) {
						generateSessionId();
					}
					// 上次的验证类型
					lastVerifyCode = verifyCode;
					// 设置会话ID
					trackRecord.sessionId = sessionId;
				}
			} else if ("LT".equals(actionCode)) {
				trackRecord.actionCode = "10499901";
				applySessionId(null);
			} else if ("QU".equals(actionCode)) {
				trackRecord.actionCode = "10410101";
				applySessionId(null);
			} else if ("AS".equals(actionCode)) {
				trackRecord.actionCode = "10410201";
				applySessionId(null);
			} else if ("NS".equals(actionCode)) {
				trackRecord.actionCode = "10410301";
				applySessionId(null);
			} else if ("BD".equals(actionCode)) {
				trackRecord.actionCode = "10410401";
				applySessionId("6");
			} else if ("CV_UBD".equals(actionCode)) {
				trackRecord.actionCode = "10410501";
				applySessionId("7");
			} else if ("UG".equals(actionCode)) {
				trackRecord.actionCode = "10410601";
				applySessionId(null);
			} else if ("UC".equals(actionCode)) {
				trackRecord.actionCode = "10410701";
				applySessionId(null);
			} else if ("UG_CV".equals(actionCode)) {
				trackRecord.actionCode = "10410801";
				applySessionId("8");
			}
		}

		// An unknown actionCode leaves actionCode and sessionId unset, but startTime is still
		// stamped.
		trackRecord.startTime = dateFormat.format(new Date(System
				.currentTimeMillis()));
	}

	/**
	 * 保存埋点
	 * 
	 * @param kv
	 *            附加信息
	 */
	public final void saveTrackPoint(String kv) {
		// Does nothing when no record has been started.
		if (trackRecord != null) {
			trackRecord.extraInfo = kv;
			// 保存时间
			trackRecord.saveTime = dateFormat.format(new Date(System
					.currentTimeMillis()));
			// 加密数据
			String ciphertext = SsoUtils.aesCbcEncrypt(trackRecord.toString(),
					KeyProvider.getKeyPart1());
			FileOutputStream out = null;
			BufferedWriter writer = null;
			// 记录到文件中，可上传
			try {
				// MODE_APPEND adds one encrypted line per record, matching the line-by-line
				// decryption in readTrackData; a write failure is logged, but the counter below
				// still increments.
				out = context.openFileOutput(LOG_FILENAME,
						Context.MODE_PRIVATE | Context.MODE_APPEND);
				writer = new BufferedWriter(new OutputStreamWriter(out));
				writer.write(ciphertext.toString() + "\n");
				SdkLog.debug("TrackPoint = " + trackRecord.toString());
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				}
			}
			// 埋点计数自增
			long logSum = SsoUtils.getConfigLong(context, "logSum");
			// The count persists in config across restarts, and only LogUploadTask resets it; e.g.
			// after the 10th save logSum is 10.
			logSum++;
			SsoUtils.saveLongConfig(context, "logSum", logSum);
			// 设置交易日志失效
			trackRecord = null;
			// 判断是否需要上传日志文件
			if (logSum >= 10 && SsoUtils.isNetworkAvailable(context)) {
				// 网络可用时上传文件
				startUpload();
			} else if (logSum >= 3) {
				// 仅在WIFI环境上传文件
				ConnectivityManager connectManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// The Wi-Fi path is reached with logSum 3 to 9, or with 10 or more when
				// isNetworkAvailable is false; e.g. at logSum 5 the upload starts only on Wi-Fi.
				boolean isWifiConnect = false;
				if (connectManager != null
						&& connectManager.getActiveNetworkInfo() != null) {
					isWifiConnect = (connectManager.getActiveNetworkInfo()
							.getType() == ConnectivityManager.TYPE_WIFI) ? true
							: false;
				}
				if (isWifiConnect) {
					// WIFI环境
					startUpload();
				}
			}
		}
	}
}
