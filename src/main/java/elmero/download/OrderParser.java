/*
 * Handles the ordering step that comes before a download. The download pipeline calls
 * beforeExecute, then one of the response handlers, then afterExecute. When the order and download
 * URLs are both HTTP, the handler passes the response to the plain DownloadParser path and sets
 * usedDirectUrl so afterExecute does the same. Otherwise a successful order builds new
 * DownloadParams from the order result, marks this task PAUSE and dispatches a new request.
 * Failures mark the task ERROR in the download database and report to the error control. Most
 * steps re-check isChainCancelled before writing state, so a cancelled chain does not overwrite
 * the stored record.
 */
package elmero.download;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.uiframe.activity.WapBrowserActivity;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;
import elmero.util.Utils;

public class OrderParser extends DownloadParser {

	/**
	 * Reset in beforeExecute and set in handleSuccessResponse; tells afterExecute to use the
	 * base-class completion.
	 */
	private boolean usedDirectUrl = false;

	public OrderParser(DownloadDelegate delegate, Uri task, DownloadParams params) {
		super(delegate, task, params);
	}
	
	@Override
	protected DownloadParser cloneWith(CompletionSignal retry) {
		// Builds a fresh parser for the same task and params, so state from one attempt, such as
		// usedDirectUrl, does not carry into a retry.
		DownloadParser result = new OrderParser(mDownloadDelegate, mTaskUri, mDownloadParams);
		result.setRetryControl(retry);
		return result;
	}

	@Override
	protected void beforeExecute(String responseBody, Object prevResult) {

		usedDirectUrl = false;

		// Thread name marks silent or normal mode and the download id, e.g. "order_silent@12".
		Thread.currentThread().setName(String.format("order_%s@%d", mDownloadParams.type == DownloadField.DOWNLOAD_SILENT ? "silent" : "normal", mDownloadId));
		// The base setup runs only when a download URL is already known; an order-only task skips
		// it.
		if (!TextUtils.isEmpty(mDownloadParams.downloadUrl)) {
			super.beforeExecute(responseBody, prevResult);
		}
	}

	@Override
	protected void afterExecute(String currentOrderUrl, Object prevResult) {

		try {
			if (usedDirectUrl) {
				super.afterExecute(currentOrderUrl, prevResult);
			} else {
				// Silent patch orders retry themselves: failcount 0, 1 and 2 each schedule a
				// re-dispatch, and once it reaches 3 no further retry is made.
				if (OrderUrl.isOrderPatchUrl(currentOrderUrl) && mDownloadParams.getType() == DownloadField.DOWNLOAD_SILENT) {
					if (!isChainCancelled()) {
						ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
						int state = values.getAsInteger("state");
						int failcount = values.getAsInteger("failcount");
						if (state == DownloadField.ERROR && failcount < 3) {
							values.put("failcount", failcount + 1);
							saveValues(values);
							// Re-dispatches on the service's main looper after 3 seconds;
							// cancellation is checked again when the delay ends because the chain
							// may be cancelled meanwhile.
							new Handler(mDownloadService.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!isChainCancelled()){
										mDownloadDelegate.dispatchDownloadRequest(mDownloadParams, false);
									}
								}
							}, 3 * 1000);
						}
					}
				} else {
					if (isChainCancelled()) {
						ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
						// Only a task still in state 0 is turned into an error; any other stored
						// state is left as it is.
						if (values != null && values.getAsInteger("state").intValue() == 0) {
							values.put("state", DownloadField.ERROR);
							values.put("failreason", 6);
							values.put("failreason", "取消下载");
							saveValues(values);
						}
					}
				}

			}
		} catch(Exception e) {
			// the state is reset to pause in the finally block
		} finally {
			if (isChainCancelled()) {
				ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
				if (values != null) {
					int state = values.getAsInteger("state");
					// Only waiting tasks are moved to PAUSE; running, finished or failed states
					// are not touched.
					if (state == DownloadField.WAIT || state == DownloadField.WAIT_FOR_WIFI) {
						AspLog.w(TAG, "##### afterExecute change state to PAUSE, uri=" + mTaskUri);
						values.put("state", DownloadField.PAUSE);
						saveValues(values);
					}
				}
			}
		}
	}

	/**
	 * Called with the result of a successful order: reqorder becomes the new download URL, and the
	 * auth code and error URL go into the new params.
	 */
	protected void handleOrderSuccess(final String reqorder, final String reqorder_orderurl, final String reqorder_errorurl, String authcode, int totlen) {

		int resSubType = mDownloadParams.resSubtype;
		int resType = mDownloadParams.resType;
		if (OrderUrl.isOrderPatchUrl(reqorder)) {
			resType = DownloadField.RESTYPE_APK;
			resSubType = DownloadField.RES_SUB_DIFF_APK;

		}
		// The new params copy the length, notification, extra data and task type of the current
		// task; the type, Wi-Fi, caller and batch settings are copied below.
		DownloadParams params = new DownloadParams(reqorder, reqorder_orderurl, authcode, null, mDownloadParams.length,
				mDownloadParams.notification, reqorder_errorurl, resType, resSubType, mDownloadParams.extendData,
				mDownloadParams.taskType);

		//加入DownloadTag参数
		if (TextUtils.isEmpty(params.downloadTag) && !TextUtils.isEmpty(mDownloadParams.downloadTag)) {

			params.downloadTag = mDownloadParams.downloadTag;
		}
		params.setReferer(mDownloadParams.getReferer());
		params.setRealLength(mDownloadParams.getRealLength());
		params.setOnlyWifi(mDownloadParams.isOnlyWifi());
		params.setPackageName(mDownloadParams.getPackageName());
		params.setOnlyWifi(mDownloadParams.isOnlyWifi());
		params.setType(mDownloadParams.getType());
		params.setCallingUid(mDownloadParams.getCallingUid());
		params.setBatchDownload(mDownloadParams.getBatchDownload());
		// Checked after the params are built but before any database write, so a cancelled chain
		// leaves the record and dispatches nothing.
		if (isChainCancelled()) {
			return;
		}
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		// The current task is parked as PAUSE before the follow-up request is dispatched for the
		// ordered content.
		values.put("state", DownloadField.PAUSE);
		saveValues(values);
		mDownloadDelegate.dispatchDownloadRequest(params, false);
	}

	protected void handleOrderFail(String currentOrderUrl, String errorurl, String reason) {

		AspLog.e(TAG,"handleOrderFail orderurl="+currentOrderUrl+",errorurl="+errorurl+",reason="+reason);
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		// A cancelled chain or a missing database row ends here, with no state change and no
		// browser page.
		if (isChainCancelled() || (values == null)) {
			return;
		}

		if (values != null){
			values.put("state", DownloadField.ERROR);
			values.put("failreason", 6);
			values.put("failreason", "订购失败");
			saveValues(values);

			getErrorControl().markFailed(false, true);

			// Reports progress 0 of mFileLength with ERROR state to listeners.
			updateProgress(mDownloadId, mDownloadParams, 0, mFileLength, DownloadField.ERROR);
		}

		// The error page opens only for normal downloads with a URL-shaped errorurl, so silent
		// tasks never start an activity.
		if (Utils.isUrlString(errorurl) && mDownloadParams.getType() == DownloadField.DOWNLOAD) {

			Intent intent = WapBrowserActivity.getLaunchMeIntent(mContext, errorurl, null);
			IntentUtil.setTitleText(intent, mContext.getString(elmero.uiframe.R.string.remind));
			mContext.startActivity(intent);
		}
	}

	protected void handleSuccessResponse(String currentOrderUrl, HttpResponse response, InputStream inputStream, String contentDisposition) {

		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		AspLog.e(TAG,"handleSuccessResponse orderurl="+currentOrderUrl);
		if (isChainCancelled() || (values == null)) {
			return;		
		}

		// Only when both URLs are HTTP is the response streamed directly by the base parser;
		// otherwise it is treated as an order result and redispatched.
		if (Utils.isHttpUrl(mDownloadParams.orderUrl) && Utils.isHttpUrl(mDownloadParams.downloadUrl)) {
			/* 订购地址与下载地址均为HTTP地址时直接下载。 */
			usedDirectUrl = true;
			super.handleSuccessResponse(currentOrderUrl, response, inputStream, contentDisposition);
		} else {
			int resSubType = mDownloadParams.resSubtype;
			int resType = mDownloadParams.resType;
			if (OrderUrl.isOrderPatchUrl(currentOrderUrl)) {
				resType = DownloadField.RESTYPE_APK;
				resSubType = DownloadField.RES_SUB_DIFF_APK;
			}

			// The current order URL serves as both the download and the order URL, and mLocalFile
			// is passed in the third argument.
			DownloadParams params = new DownloadParams(currentOrderUrl, currentOrderUrl, mLocalFile, null,
					mDownloadParams.length, mDownloadParams.notification, null, resType, resSubType,
					mDownloadParams.extendData, mDownloadParams.taskType);

			//加入DownloadTag参数
			if (!TextUtils.isEmpty(mDownloadParams.downloadTag)) {
				params.downloadTag = mDownloadParams.downloadTag;
			}
			params.setReferer(mDownloadParams.getReferer());
			params.setRealLength(mDownloadParams.getRealLength());
			params.setOnlyWifi(mDownloadParams.isOnlyWifi());
			params.setPackageName(mDownloadParams.getPackageName());
			params.setOnlyWifi(mDownloadParams.isOnlyWifi());
			params.setType(mDownloadParams.getType());
			params.setCallingUid(mDownloadParams.getCallingUid());
			params.setBatchDownload(mDownloadParams.getBatchDownload());

			if (isChainCancelled()) {
				return;
			}
			values.put("state", DownloadField.PAUSE);
			saveValues(values);
			mDownloadDelegate.dispatchDownloadRequest(params, false);
		}
	}

	protected void handleErrorResponse(String currentOrderUrl, HttpResponse response, String contentDisposition) {

		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal r = getRetryControl();
		AspLog.w(TAG,"handleErrorResponse values="+values+", cancel="+isChainCancelled()+" retry="+r);
		if (values == null || isChainCancelled()) {
			return;
		}

		StatusLine line = response.getStatusLine();
		// A response without a status line is reported as code 500.
		int code = line != null ? line.getStatusCode() : 500;

		String fmt = mDownloadService.getString(R.string.download_errorreponsecode);
		String msg = fmt + code;
		// Silent downloads get no toast but are still marked as failed.
		if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
			mDownloadDelegate.showToastMessage(99, msg);
		}

		values.put("state", DownloadField.ERROR);
		saveValues(values);

		updateProgress(mDownloadId, mDownloadParams, 0, mFileLength, DownloadField.ERROR);
		AspLog.e(TAG,"write ERROR in doParser tag2");
		getErrorControl().markFailed(false, true);
	}

	protected void handleNoResponse(String currentOrderUrl, HttpResponse response, String contentDisposition) {

		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal r = getRetryControl();
		AspLog.w(TAG,"handleNoResponse values="+values+", cancel="+isChainCancelled()+" retry="+r);
		if (values == null || isChainCancelled()) {
			return;
		}

		String msg = mDownloadService.getString(R.string.download_noresponse);
		if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
			mDownloadDelegate.showToastMessage(99, msg);
		}
		values.put("state", DownloadField.ERROR);
		saveValues(values);

		updateProgress(mDownloadId, mDownloadParams, 0, mFileLength, DownloadField.ERROR);
		AspLog.e(TAG,"write ERROR in doParser tag1");
		getErrorControl().markFailed(false, true);
	}
}
