/*
 * Runnable that posts a TrackPointLogger's decrypted log text to AppConfig.getUrl(). Only when the
 * post reports success does it delete the log file and reset the stored "logSum" counter to 0, so
 * a failed upload keeps the data for a later attempt.
 */
package app.auth;

/**
 * 日志上传任务
 */
final class LogUploadTask implements Runnable {

	private TrackPointLogger owner;

	// 构造方法
	LogUploadTask(TrackPointLogger owner) {
		this.owner = owner;
	}

	/**
	 * 覆盖 Run 执行上传任务
	 */
	@Override
	public final void run() {
		// 读取日志内容
		String jsonData = owner.readTrackData();

		SdkLog.debugTagged("TrackPoint URL : ", AppConfig.getUrl());
		SdkLog.debugTagged("logData : ", jsonData);

		if (HttpClient2.post(owner.context, AppConfig.getUrl(), jsonData)) {
			// 删除日志
			TrackPointLogger.deleteTrackData(owner);
			// 埋点计数重置
			SsoUtils.saveLongConfig(owner.context, "logSum", 0L);
		}
	}
}
