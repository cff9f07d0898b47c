/*
 * Runs one resumable HTTP download task stored as a database row, writing the response body into a
 * local file and deciding after each response whether to finish, fetch the next byte range, retry,
 * wait for a network or fail. The root parser, whose parent is null, handles the first response.
 * Each partial success or retry clones a child parser linked to the root, which requests from the
 * current file length. All parsers in a chain share the root's CompletionSignal, cancellation
 * state, schedule-later flag and learned file length. Control runs beforeExecute, then doParse
 * into one handle method, then afterExecute. Only the root, after blocking on the signal until the
 * last child releases it, finishes the task by installing, patching or rescheduling.
 */
package elmero.download;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.download.util.InstallHelper;
import elmero.download.util.Utils;
import elmero.loader.dataloader.DataLoader;
import elmero.util.AspLog;
import elmero.util.BSDiffUtils;
import elmero.util.FileUtil;
import elmero.util.NetworkManager;
import elmero.util.PackageUtil;

public class DownloadParser extends DownloadBaseParser {

	/**
	 * Link to the root parser for clones made by requestFragment; null on the root itself.
	 * Cancellation, the retry signal and the schedule-later flag are all resolved through this
	 * link.
	 */
	private DownloadParser parent = null;
	protected DownloadDelegate mDownloadDelegate;
	protected DownloadService mDownloadService;
	protected Uri mTaskUri;
	/**
	 * Expected total byte count of the file. It is refreshed from the Content-Range in
	 * handleSuccessResponse and copied to the root, so later children start from the same size.
	 */
	protected long mFileLength;
	protected String mLocalFile;
	protected String mFileName;
	protected int    mDownloadId;
	/**
	 * Set on the root by markScheduleLater; handleRootCompletion reschedules the task only when
	 * this is set and the last error asked for a retry.
	 */
	protected boolean mScheduleLater;

	/**
	 * Event name and tag handed to onNotifyDownloadListeners when the root sees the file complete.
	 * With no report URL, afterExecute sets the report-success event directly.
	 */
	protected String mUpdateEventName;
	protected String mUpdateEventTag; 
	protected DownloadParams mDownloadParams;
	/**
	 * Only the copy held by the root is consulted by getRetryControl. Its count holds consecutive
	 * retries across the whole chain, and its condition is what the root waits on.
	 */
	private CompletionSignal retryControl;
	/**
	 * Outcome of the latest response. It is reset at the start of every doParse and read by
	 * afterExecute and handleRootCompletion to choose between continuing, retrying, rescheduling
	 * or stopping.
	 */
	private ErrorControl errorControl;
	/**
	 * File size when this parser was built. A cancelled run compares against it so startoffset is
	 * written only if bytes were actually added.
	 */
	private long initialFileLength;

	/**
	 * Uid of the hosting service, or 0 if its ApplicationInfo is null; installPackage compares the
	 * caller's uid against it.
	 */
	private int serviceUid;
	
	/**
	 * Marks IOExceptions raised while writing to the local file, so handleSuccessResponse can
	 * treat them as fatal while read failures stay retryable.
	 */
	static final class StreamWriteException extends IOException {
		StreamWriteException(){
			
		}
		StreamWriteException(Throwable cause){
			super(cause);
		}
	}

	/**
	 * Loads the task row for the uri and copies size, path, name and id into fields; the row is
	 * read without a null check, so it must exist. A report URL already present on the params
	 * takes precedence over the stored one.
	 */
	public DownloadParser(DownloadDelegate dd, Uri uri, DownloadParams dparam) {
		super(dd.service);
		mDownloadDelegate = dd;
		TAG = DownloadDelegate.logTag;
		mDownloadService = mDownloadDelegate.service;
		mTaskUri = uri;
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, uri);
		mFileLength = values.getAsLong("filelength");
		mLocalFile = values.getAsString("localfile");
		mFileName = values.getAsString("fileName");
		mDownloadId = values.getAsInteger("_id");
		if (TextUtils.isEmpty(dparam.reportUrl)) {
			dparam.reportUrl = values.getAsString("report_url");
		}
		mDownloadParams = dparam;
		// The params object is passed on unchanged to every clone, so they all see this local
		// path.
		mDownloadParams.localFileName = mLocalFile;
		retryControl  = null;
		errorControl = new ErrorControl();
		parent = null;
		// Must run after mLocalFile is set, since getFileCurrentLength reads that path.
		initialFileLength = getFileCurrentLength();
		ApplicationInfo info = mDownloadService.getApplicationInfo();
		serviceUid = 0;
		if (info != null) {
			serviceUid = info.uid;
		}

	}

	/**
	 * Builds a fresh parser for the same task and params carrying the given signal. The caller
	 * must attachParent it so it joins the root's chain.
	 */
	protected DownloadParser cloneWith(CompletionSignal sig) {
		DownloadParser dp = new DownloadParser(mDownloadDelegate, mTaskUri, mDownloadParams);
		dp.retryControl = sig;
		return dp;
	}

	/**
	 * Adopts the parent's current file length so the clone's completion and truncation checks use
	 * the size learned from earlier responses.
	 */
	private void attachParent(DownloadParser p) {
		parent = p;
		mFileLength = parent.mFileLength;
	}

	/**
	 * Removes the partial file and its block file. The stored startoffset is reset to 0 only when
	 * a file was actually there to delete.
	 */
	public void deleteOldFile() {
		File dfile = new File(mLocalFile);
		if (dfile.exists()) {
			dfile.delete();

			ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
			values.put("startoffset", 0);
			saveValues(values);
		}
		DownloadBlocks.deleteBlkFile(mDownloadService, mLocalFile);
	}

	final void setUpdateEvent(String tag, String actiontag) {
		mUpdateEventName = tag;
		mUpdateEventTag = actiontag;
	}

	/**
	 * Records true on the root (this parser when parent is null), where handleRootCompletion reads
	 * it.
	 */
	final void markScheduleLater(boolean schedule) {
		if (parent == null) {
			mScheduleLater = true;
		} else {
			parent.mScheduleLater = true;
		}
	}


	/**
	 * Creates the shared signal on the root the first time a child or a report request is about to
	 * start, so every parser that later calls getRetryControl sees the same object.
	 */
	private void ensureRetryControl() {
		DownloadParser dp = this;
		while (dp.parent != null) {
			dp = dp.parent;
		}
		if (dp.retryControl == null) {
			dp.retryControl = new CompletionSignal();
		}
	}

	/**
	 * Returns the root's signal, which is null until ensureRetryControl runs or a signal is
	 * injected. Callers treat null as no retries so far.
	 */
	final CompletionSignal getRetryControl() {
		DownloadParser dp = this;
		while (dp.parent != null) {
			dp = dp.parent;
		}
		return dp.retryControl;
	}

	public void setRetryControl(CompletionSignal signal) {
		retryControl = signal;
	}
	
	public ErrorControl getErrorControl(){
		return errorControl;
	}

	@Override    
	protected void beforeExecute(String host,Object arg) {    
		super.beforeExecute(host, arg);
		
		// Nothing is prepared for a chain that is already cancelled. A deleted row cancels this
		// request.
		if (isChainCancelled()){
			return ;
		}
		
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		if (values == null) {
			this.cancel();
			return;
		}

		// Silent downloads may only proceed on an allowed network. Otherwise the row goes to
		// WAIT_FOR_WIFI, a later run is scheduled and this request is cancelled.
		if (mDownloadParams.getType() == DownloadField.DOWNLOAD_SILENT) {
			if (!mDownloadDelegate.isNetworkTypeAllowed(4, 1)) {
				values.put("state", DownloadField.WAIT_FOR_WIFI);
				saveValues(values);
				scheduleLaterDownload();
				this.cancel();
			}
		} else {
			// Foreground downloads make sure the folder and file exist. An existing file's length
			// becomes the reported start, so a 40000-byte partial file reports 40000 of
			// mFileLength. If the file cannot be created, the state becomes ERROR and the request
			// is cancelled.
			File dfile = new File(mLocalFile);
			long rangeStart = 0;
			File parent = dfile.getParentFile();
			int state = DownloadField.START;
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			if (!dfile.exists()) {
				try {
					dfile.createNewFile();
				} catch (IOException e) {
					state = DownloadField.ERROR;
					e.printStackTrace();
					this.cancel();
				}    			
			} else {
				rangeStart = dfile.length();
			}
			values.put("state", state);
			saveValues(values);
			updateProgressNow(mDownloadId, mDownloadParams, rangeStart, mFileLength, state);
		}
	}    

	/**
	 * Decides the next step once this parser's response is done. The cancelled path only records a
	 * changed offset. While the row is START, the normal path picks the first match among:
	 * complete, longer than expected, must wait for a network, continue with a new range, retry
	 * the same range, fatal, or schedule later. A child that starts a follow-up returns early
	 * without releasing the signal, so the root keeps waiting until the last child ends.
	 */
	@Override    
	protected void afterExecute(String host,Object arg) {
		try{
			super.afterExecute(host, arg);
			ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
			int state = DownloadField.START;
			DataLoader dm = DataLoader.getDefault(mDownloadService);
			long offset = getFileCurrentLength();

			if (values == null || isChainCancelled()) {
				AspLog.i(TAG, "afterExecute2 uri=" + mTaskUri + ",roottask=" + (parent == null) + ", state=2" + ",offset="+offset + ",filelength="+mFileLength+" errctrl=" + errorControl + ",retryControl="+getRetryControl());
				if (values != null) {
					if (offset != initialFileLength) {
						values.put("startoffset", offset);
						saveValues(values);
					}
				}
			} else {
				state = values.getAsInteger("state");
				int authentic = values.getAsInteger("authentic");
				// These go only into the in-memory copy; they reach the database only in the
				// branches below that call saveValues.
				values.put("filelength", mFileLength);
				values.put("startoffset", offset);
				
				AspLog.i(TAG, "afterExecute uri=" + mTaskUri + ",roottask=" + (parent == null) + ", state=" + state + ",offset="+offset + ",filelength="+mFileLength+" errctrl=" + errorControl+ ",retryControl="+getRetryControl());
				if (state == DownloadField.START) {

					// Complete means the length on disk equals a positive mFileLength. With a
					// report URL, the report is sent through a ReportParser tied to the shared
					// signal, so the root also waits for it.
					if (isDownloadComplete(offset)) {
						// 下载完成
						AspLog.i(TAG, "afterExecute uri=" + mTaskUri + ",detected download completed,reporturl=" + mDownloadParams.reportUrl);

						if (!TextUtils.isEmpty(mDownloadParams.reportUrl)) {
							// 提交信令
							ensureRetryControl();
							ReportParser rp = new ReportParser(mDownloadService, this, getRetryControl());
							
							ReportHttpHeader headerMaker = new ReportHttpHeader(mDownloadService.getHeaderMaker(-1l, 0, mDownloadParams.resType, mDownloadParams.resSubtype, mDownloadParams.getReferer()));
							dm.loadUrl(mDownloadParams.reportUrl, (String) null, headerMaker, rp);
						} else {
							setUpdateEvent("event_downloadreport_successed", host);
						}
					} else if ((offset >= mFileLength) && mFileLength != 0) {
						state = DownloadField.ERROR;
						errorControl.markFailed(false, true);
						values.put("state", DownloadField.ERROR);
						saveValues(values);
						AspLog.e(TAG, "Fatal error uri=" + mTaskUri + " offset=" + offset + ",mFileLength=" + mFileLength);
					} else if (mDownloadDelegate.shouldWaitForNetwork(authentic,mDownloadParams.type)) {
						values.put("state", DownloadField.WAIT_FOR_WIFI);
						saveValues(values);
						markScheduleLater(true);
					} else {
						// Retries are gated on the shared count: with no signal yet, or 14 or
						// fewer retries so far, another attempt is made; beyond that only the
						// error flags decide.
						CompletionSignal cls = getRetryControl();
						if (errorControl.succeeded && NetworkManager.isNetworkAvailable(mDownloadService)) {
							// 部分传送完成，ok
							requestFragment(host, offset);
							// A child hands over to its new child and returns before
							// handleRootCompletion, so it does not release the signal. The root
							// instead falls through and waits.
							if (parent != null) {
								return;
							}
						} else if (NetworkManager.isNetworkAvailable(mDownloadService)
								&& errorControl.needRetry
								&& (cls == null || cls.count <= 14)) {
							// 传送错误，重试
							redownloadCurrentFragment(host, offset);
							if (parent != null) {
								return;
							}
						} else if (errorControl.fatal) {
							values.put("state", DownloadField.ERROR);
							saveValues(values);
							AspLog.e(TAG, "uri=" + mTaskUri + " write ERROR in afterExecute tag1");
						} else if (errorControl.needRetry) {
							// 网络发生错误，设置为等待
							markScheduleLater(true);
						}
					}
				} else if (state == DownloadField.ERROR) {
					//检测到文件出错
					if (errorControl.needRetry) {
						markScheduleLater(true);
					}
				} 
			}

			// Passes the state held in the in-memory copy, which may have been changed above, or
			// the default START when the row is gone.
			handleRootCompletion(values!=null?values.getAsInteger("state"):state);

			AspLog.i(TAG, "afterExecute uri="+ mTaskUri + ",roottask=" + (parent == null) + " exit.");
        }catch(Exception e ){
        	// logged; the state is checked in the finally block
        	AspLog.e(TAG, "afterExecute fail uri=" + mTaskUri + ", reason=" + e);
        	// A failing child still releases the signal so the waiting root is not left blocked.
        	if (parent != null) {
        		CompletionSignal cls = getRetryControl();
        		if (cls != null) {
        			cls.release();
        		}
        	}
        }finally {
	        // For a cancelled chain, a row still in WAIT or WAIT_FOR_WIFI is handed to saveValues
	        // with PAUSE.
	        if (isChainCancelled()) {
	        	ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
	
				if (values != null) {
		
					int state = values.getAsInteger("state");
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
	 * Finishes the task on the root and releases the signal on children. The root first blocks on
	 * the shared signal's condition, which children release in their finally block. It then
	 * reloads the stored length and, unless interrupted or cancelled, either completes the task or
	 * reports progress and may reschedule.
	 */
	void handleRootCompletion(int state) {
		CompletionSignal cls = getRetryControl();

		try{
            if (parent == null) {
    			if (cls != null) {
    				AspLog.i(TAG, "afterExecute uri=" + mTaskUri + ",wait for child task to completed");
    				synchronized (cls.condition) {
					cls.condition.block();
				}
    			}

    			ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
    			if (values != null) {
    				mFileLength = values.getAsLong("filelength");
    				AspLog.i(TAG, "afterExecute uri=" + mTaskUri + ",root task completed ,cancel=" + isChainCancelled() + ",values=" + values);

    				// Thread.interrupted also clears this thread's interrupt flag, so the check
    				// consumes a pending interrupt.
    				if (Thread.interrupted() || isChainCancelled()) {
    					if (isChainCancelled()) {
    					}
    				} else {
    					if (values != null) {
    						long offset = getFileCurrentLength();
    						int failcount = values.getAsInteger("failcount").intValue();
    						if (isDownloadComplete(offset)) {
    							// 下载完成
    							int	 resourceType = values.getAsInteger("resource_type");
    							int  resourceSubType = values.getAsInteger("resource_subtype");
    							mDownloadService.onNotifyDownloadListeners(mUpdateEventName, mUpdateEventTag);

    							// 增量包需要先还原，否则直接安装APK
    							if ((resourceType == DownloadField.RESTYPE_APK)
    									&& (resourceSubType == DownloadField.RES_SUB_DIFF_APK)) {
    								mDownloadDelegate.reportDownloadStatus(mDownloadId, mDownloadParams, "finish", mDownloadParams.starttime);
    								assembleApk();
    							} else {
    								String packagename = null;
    								values.put("state", DownloadField.END);
    								try {
    								    // Package name and version are read from the downloaded
    								    // file when it parses as a package. A failure is only
    								    // logged, and then install is tried only for paths ending
    								    // in .apk.
    								    PackageInfo info = PackageUtil.archievePackageInfo(mDownloadService, mLocalFile);
    								    packagename = info.applicationInfo.packageName;
    								    int versionCode = info.versionCode;
    								    AspLog.d(TAG, "achievePackageInfo packageName = " + packagename + " versionCode = " + versionCode);
    								    values.put("packagename", packagename);
    								    values.put("versioncode", versionCode);
    								} catch (Exception e1) {
    								    AspLog.w(TAG, "achievePackageInfo file=" + mLocalFile + " fail reason=" + e1);
    								}
    								saveValues(values);
    								updateProgress(mDownloadId, mDownloadParams, offset, mFileLength, DownloadField.END);
    								mDownloadDelegate.reportDownloadStatus(mDownloadId, mDownloadParams, "finish", mDownloadParams.starttime);
    								
    								if (!isChainCancelled()) {
    									if (!TextUtils.isEmpty(packagename) || mLocalFile.endsWith(".apk")) {
    										installPackage();
    									}
    								}
    							}
    						} else {
    							if (!isChainCancelled()) {
    								// An incomplete file with a retryable error flags the root for
    								// rescheduling; progress is reported with the state passed in.
    								if (errorControl.needRetry) {
    									AspLog.i(TAG, "afterExecute offset=" + offset + ", filelength="+mFileLength+",failcount="+failcount+",scheduleLater ...");
    									markScheduleLater(true);
    								}
    								updateProgress(mDownloadId, mDownloadParams, offset, mFileLength, state);
    							}
    						}

    						if (!isChainCancelled()) {
    							// Rescheduling needs both the flag collected from the chain and a
    							// retryable last error.
    							if (mScheduleLater && errorControl.needRetry) {
    								scheduleLaterDownload();
    							}
    						}
    					}
    				}

    			}

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // Children always release here, including after an exception above.
            if (parent != null) {
    			if(cls != null) {
    				AspLog.i(TAG, "uri=" + mTaskUri + ",afterExecute child task completed");
    				cls.release();
    			}
    		}
        }
		return;
	}

	/**
	 * Resumes a partial transfer on a new connection with a clone chained to the root. For
	 * example, after 30000 of 100000 bytes, the header maker gets offset 30000 and length 100000.
	 */
	private void requestFragment(String host, long offset) {
        ensureRetryControl();

		if (!isChainCancelled() && !Thread.interrupted()) {
			DataLoader dm = DataLoader.getDefault(mDownloadService);

			// 下载了部分数据,更换新连接
			DownloadParser fmcp = cloneWith(getRetryControl());
			if (parent != null) {
				fmcp.attachParent(parent);
			} else {
				fmcp.attachParent(this);
			}
			updateProgressNow(mDownloadId, mDownloadParams, offset, mFileLength, DownloadField.START);
			dm.loadUrl(host, (String) null, mDownloadService.getHeaderMaker(offset, mFileLength, mDownloadParams.resType, mDownloadParams.resSubtype, mDownloadParams.getReferer()), fmcp);
			updateProgressNow(mDownloadId, mDownloadParams, offset, mFileLength, DownloadField.START);
		}
	}

	/**
	 * Retries from the same offset after a linear back-off. The shared count is raised first, and
	 * the wait is (count - 1) x 5000 ms, so the first retry starts at once, the second after 5000
	 * ms and the third after 10000 ms. The stored failcount is raised too. Nothing is sent if the
	 * thread was interrupted, the chain cancelled or the row deleted during the wait.
	 */
	private void redownloadCurrentFragment(String url, long offset) {
		if (!isChainCancelled()) {
	        ensureRetryControl();
	        CompletionSignal cls = getRetryControl();
            cls.count++;
    		
            AspLog.i(TAG, "will redownloadCurrentFragement after " + (cls.count - 1) * 5000 + " ms");
            if (cls.count > 0) {
                try {
                    Thread.sleep((cls.count - 1)  * 5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

			ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
			
			if (Thread.interrupted() || isChainCancelled() || values == null) {
				return;
			}

			// 更新失败次数
			values.put("failcount", values.getAsInteger("failcount") + 1);
			saveValues(values);
			requestFragment(url, offset);
		}
	}

	/**
	 * Parks the task for a later run. Rows in WAIT, START or ERROR move to WAIT_FOR_WIFI when the
	 * network rule says to wait, and to ERROR otherwise; rows already in WAIT_FOR_WIFI keep their
	 * state. In both cases the delegate is asked to schedule the uri. Other states, such as PAUSE
	 * or END, are left alone.
	 */
	final void scheduleLaterDownload() {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		if (!isChainCancelled() && values != null) {
			int state = values.getAsInteger("state");
    	    AspLog.i(TAG, "scheduleLaterDownload state=" + state);
			if (state == DownloadField.WAIT
					|| state == DownloadField.START
					|| state == DownloadField.ERROR) {
				int state_next;
				int authentic = values.getAsInteger("authentic");

				if (mDownloadDelegate.shouldWaitForNetwork(authentic, mDownloadParams.getType())) {
					state_next = DownloadField.WAIT_FOR_WIFI;
				} else {
					state_next = DownloadField.ERROR;
				}
				values.put("state", state_next);
				saveValues(values);
				updateProgress(mDownloadId, mDownloadParams, getFileCurrentLength(), mFileLength, state_next);
				mDownloadDelegate.scheduleLaterDownload(mTaskUri);
			} else if (state == DownloadField.WAIT_FOR_WIFI) {
				updateProgress(mDownloadId, mDownloadParams, getFileCurrentLength(), mFileLength, state);
				mDownloadDelegate.scheduleLaterDownload(mTaskUri);
			}
		}
	}

	/**
	 * Installs only when the callingUid is 0 or this service's own uid and the type is DOWNLOAD.
	 * Silent downloads and requests from other uids stop here; null params skip both checks.
	 */
	final void installPackage() {

		if (mDownloadParams != null) {
			if (mDownloadParams.callingUid != 0 && mDownloadParams.callingUid != serviceUid) {
				return;
			} else if (mDownloadParams.type != DownloadField.DOWNLOAD) {
				return;
			}
		}

		// set permission
		FileUtil.setPermissions(new java.io.File(mLocalFile).getParent(), 0755, -1, -1);
		FileUtil.setPermissions(mLocalFile, 0555, -1, -1);

		try {
			InstallHelper.installPackage(mDownloadService, mLocalFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		mBeCancelled = false;
	}

	@Override
	protected void handleOrderSuccess(String host, String url, String method, String mime, int statusCode) {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal cls = getRetryControl();

		AspLog.w(TAG, "Error! handleOrderSuccess values=" + values + ", cancel=" + isChainCancelled() + " retry=" + cls);
		if (values != null && !isChainCancelled()) {
			// 订购地址
			String sugestString = mDownloadService.getString(elmero.uiframe.R.string.text_urlerror) + url + ",不可以用订购地址";
			if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
				mDownloadDelegate.showToastMessage(99, sugestString);
			}

			values.put("state", DownloadField.ERROR);
			saveValues(values);

			AspLog.e(TAG, "Download url is wrong, it can't be order url!");
			errorControl.markFailed(false, true);	
		}

	}

	@Override
	protected void handleOrderFail(String host, String url, String method) {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal cls = getRetryControl();
		AspLog.w(TAG, "Error! handleOrderFail values=" + values + ", cancel=" + isChainCancelled() + " retry=" + cls);
		if (values != null && !isChainCancelled()) {
			// 取消订购地址
			String sugestString = mDownloadService.getString(elmero.uiframe.R.string.text_urlerror) + host + ",不可以用订购地址";
			if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
				mDownloadDelegate.showToastMessage(99, sugestString);
			}

			values.put("state", DownloadField.ERROR);
			saveValues(values);

			AspLog.e(TAG, "Download url is wrong, it can't be order url!");
			errorControl.markFailed(false, true);	
		}
	}


	@Override
	protected void handleNoResponse(String host, HttpResponse response, String mime)  {
		// 连接不成功
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal cls = getRetryControl();
		AspLog.w(TAG, "handleNoResponse values=" + values + ", cancel=" + isChainCancelled() + " retry=" + cls);
		if (values == null || isChainCancelled()) {
		} else {
			if (cls != null && cls.count > 14) {
				String sugestString = mDownloadService.getString(R.string.download_noresponse);
				if (this.mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
					mDownloadDelegate.showToastMessage(99, sugestString);
				}

				values.put("state", DownloadField.ERROR);
				saveValues(values);
				AspLog.e(TAG, "write ERROR in doParser tag1");
				errorControl.markFailed(false, false);
			} else {
				errorControl.markFailed(true,false);
			}
		}
	}

	@Override
	protected void handleErrorResponse(String host, HttpResponse response, String mime)  {
		// 连接不成功
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal cls = getRetryControl();
		AspLog.w(TAG, "handleErrorResponse values=" + values + ", cancel=" + isChainCancelled() + " retry=" + cls);
		if (values == null || isChainCancelled()) {
		} else {
			if (cls != null && cls.count > 14) {
				StatusLine statusLine = response.getStatusLine();
				int statusCode = 500;
				if (statusLine != null) {
					statusCode = statusLine.getStatusCode();
				}
				String sugestString = mDownloadService.getString(R.string.download_errorreponsecode) + statusCode;
				if (this.mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
					mDownloadDelegate.showToastMessage(99, sugestString);
				}

				values.put("state", DownloadField.ERROR);
				saveValues(values);
				AspLog.e(TAG, "write ERROR in doParser tag2");
				errorControl.markFailed(false, false);
			} else {
				errorControl.markFailed(true,false);
			}
		}
	}

	/**
	 * Writes the body into the local file at the range the server returned. It first records the
	 * announced full length and applies the Wi-Fi-only rule to a fresh download. It then rejects
	 * HTML bodies and zeroes the file when the size changed or the range skips past what is on
	 * disk. Rejections go to handleErrorLength, so the next attempt starts from the new file
	 * length.
	 */
	@Override
	protected void handleSuccessResponse(String host, HttpResponse response,
			InputStream inputStream, String mime) {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		CompletionSignal cls = getRetryControl();

		Header[] httpheaders = response.getAllHeaders();
		AspLog.h(TAG, "download", httpheaders);

		ContentRange contentRange = ContentRange.parseFrom(response);

		AspLog.i(TAG, "handleSuccessResponse values=" + values + ", cancel=" + isChainCancelled() + " retry=" + cls + " " + contentRange);

		if (values == null || isChainCancelled()) {
		} else if (contentRange == null) {//never happen,real response error
			AspLog.e(TAG, "handleSuccessResponse fatal! contentRange=null, It is impossible!");

			handleErrorLength(values);
		} else {
			int authenication = values.getAsInteger("authentic");

			Header contentTypeHeader = response != null ? response.getFirstHeader("Content-Type") : null;
			String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : "";
			if (contentType == null) {
				contentType = "";
			}
			long oldFileLen = mFileLength;
			// Both this parser and the root take the server's length, so later children and the
			// root's completion check agree.
			mFileLength = contentRange.getContentLength();
			if (parent != null) {
				parent.mFileLength = mFileLength;
			}
			long offset = getFileCurrentLength();
			// 仅限WIFI的下载
			if (authenication == 6 && offset==0 && Utils.isOnlyForWiFiChecked(mDownloadService)) {
				if (mDownloadParams.type != DownloadField.DOWNLOAD_SILENT && (oldFileLen <= 0 || mFileLength <= Utils.getDownloadLimitedSize(mDownloadService))) {
					values.put("authentic", 16);
					values.put("filelength", mFileLength);
					mDownloadParams.onlywifi = false;
					saveValues(values);
				} else {
					// only for wifi
					values.put("authentic", NetworkManager.APN_TYPE_WIFI);
					values.put("filelength", mFileLength);
					mDownloadParams.onlywifi = true;
					saveValues(values);
					
					if (mDownloadDelegate.shouldWaitForNetwork(4, mDownloadParams.type)) {
		                 handleWaitWiFi(host, values, this.getHttpRequest());
		                 return;
					}	
				}
			}

			AspLog.i(TAG, mFileName  + " downloadFileLength: "+ mFileLength);
			if ((contentType.lastIndexOf("text/html") >= 0) ) {
				// error
				AspLog.e(TAG, "download fail, reason is :filelength=" + mFileLength + ",contenttype=" + contentType);
				handleErrorLength(values);
			} else {
				
				boolean needClearOldFile = false;

				// A changed size with bytes already on disk means the partial file cannot be
				// continued, so it is zeroed rather than appended to.
				if (mFileLength != oldFileLen && mFileLength > 0) {
					if (oldFileLen > 0 && offset>0) {//不第一次下载
						Utils.zeroFileLength(mLocalFile);
						needClearOldFile = true;
					}
					values.put("filelength", mFileLength);

					saveValues(values);
				}


				// A range starting past the end of the file would leave a gap, for example 5000
				// bytes on disk and a range from 6000, so the file is zeroed instead.
				if (!needClearOldFile && (offset > 0) && (contentRange.getRangeStart() > offset)) {
					//zero the filelength
					Utils.zeroFileLength(mLocalFile);
					needClearOldFile = true;
				}

				// 是否继续下载:
				if (contentRange.getRangeLength() != 0 && !needClearOldFile) {
					// 继续下载
					// 剩余空间是否足够
					if (!DownloadDBTool.storageEnough(mLocalFile, mFileLength, mContext)) {
						reportNoEnoughSpace(values);
					} else {
						FileOutputStream fileOutputStream = null;

						// Data arrived, so the chain's retry count and the stored failcount start
						// over, and the back-off in redownloadCurrentFragment returns to no wait.
						int state = isChainCancelled() ? DownloadField.PAUSE : DownloadField.START;
						if (cls != null) {
							cls.count = 0;
						}
						values.put("failcount", 0);
						saveValues(values);
						try {
							// Opens in append mode unless the range starts at 0, in which case
							// opening truncates the file.
							fileOutputStream = new FileOutputStream(mLocalFile, contentRange.getRangeStart() != 0);
							writeDataToFile(inputStream, fileOutputStream, contentRange);
						} catch (FileNotFoundException fileNotFoundException) {
							state = DownloadField.ERROR;
							errorControl.markFailed(false, true);
							String sugestString = mDownloadService.getString(R.string.download_writefilefailed);
							if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
								mDownloadDelegate.showToastMessage(99, sugestString);
							}
							AspLog.e(TAG, "write ERROR in doParser tag5, reason=" + fileNotFoundException);
						} catch (StreamWriteException fatal1) {
							state = DownloadField.ERROR;
							errorControl.markFailed(false, true);
							String sugestString = mDownloadService.getString(R.string.download_writefilefailed);
							if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
								mDownloadDelegate.showToastMessage(99, sugestString);
							}
							AspLog.e(TAG, "write ERROR in doParser tag7, reason=" + fatal1);
						} catch (Exception exception) {
							errorControl.markFailed(true,false);
							AspLog.e(TAG, "write ERROR in doParser tag6, reason=" + exception);
						} finally {
							if (fileOutputStream != null) {
								try {
									// 关闭文件流
									fileOutputStream.close();
								} catch (Exception ex) {
									AspLog.e(TAG, "close outputStream  in doParser , reason=" + ex);
								}
							}

							// Unless cancelled, the offset is re-read from disk so the row and
							// progress reflect what was actually written.
							if (!isChainCancelled()) {
								offset = getFileCurrentLength();
								values.put("state", state);
								values.put("startoffset", offset);
								values.put("filelength", mFileLength);
								saveValues(values);
								updateProgress(mDownloadId, mDownloadParams, offset, mFileLength, state);
							}
						}
					}
				} else {
					handleErrorLength(values);
				}
			}
		}

	}

	/**
	 * Parks the task in WAIT_FOR_WIFI with a retryable failure and aborts the HTTP request so no
	 * body is read.
	 */
	void handleWaitWiFi(String host,ContentValues values,HttpRequestBase request) {
		AspLog.w(TAG, "handleSuccessResponse-->handleWaitWiFiState");
		values.put("state", DownloadField.WAIT_FOR_WIFI);
		saveValues(values);
		if (errorControl != null) {
			errorControl.markFailed(true,false);
		}
		if (request != null) {
			request.abort();
		}
        return;
	}

	/**
	 * Retryable while the shared count is 14 or less, or no signal exists yet. After that the row
	 * is set to ERROR with a toast, and the failure is neither retried nor fatal.
	 */
	void handleErrorLength(ContentValues values) {
		CompletionSignal cls = getRetryControl();

		AspLog.w(TAG, "handleErrorLength values=" + values + ", cancel=" + isChainCancelled());
		if (cls == null || cls.count <= 14) {
			errorControl.markFailed(true, false);
		} else {
			String sugestString = mDownloadService.getString(R.string.download_nolength);
			if (this.mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
				mDownloadDelegate.showToastMessage(99, sugestString);
			}

			values.put("state", DownloadField.ERROR);
			saveValues(values);
			AspLog.e(TAG, "write ERROR in doParser tag3");
			errorControl.markFailed(false, false);	

		}
	}

	/**
	 * Picks the external or internal storage message depending on whether external storage is
	 * mounted. It stores ERROR with reason code 1 and marks a fatal failure without retry.
	 */
	void reportNoEnoughSpace(ContentValues values) {

		AspLog.w(TAG, "reportNoEnoughSpace values=" + values + ", cancel=" + isChainCancelled());

		String sugestString = FileUtil.isExternalStorageMounted() ?
				mDownloadService.getString(R.string.download_outofextstorage):
				mDownloadService.getString(R.string.download_outofrootstorage);

		if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
			mDownloadDelegate.showToastMessage(99, sugestString);
		}

		values.put("state", DownloadField.ERROR);
		values.put("failreason", "存储空间不够");
		values.put("reasoncode", 1);
		saveValues(values);
		AspLog.e(TAG, "write ERROR in doParser tag4");
		errorControl.markFailed(false, true);	

	}

	/**
	 * Resets the error flags for each response and runs the base dispatch at low thread priority
	 * for silent downloads. Priority returns to normal even when dispatch throws, and exceptions
	 * are only logged.
	 */
	@Override
	public void doParse(final String host, HttpResponse response,
			InputStream inputStream, final String mime)  {

		if (errorControl != null) errorControl.reset();

		if (isChainCancelled()) {
			DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		} else {

			Thread currentThread = Thread.currentThread();
			try {
				if (mDownloadParams.type == DownloadField.DOWNLOAD_SILENT) {
					currentThread.setPriority(Thread.MIN_PRIORITY);
				} else {
					currentThread.setPriority(Thread.NORM_PRIORITY);
				}
					super.doParse(host, response, inputStream, mime);
				} catch(Exception e) {
					AspLog.e(TAG, "doParse occured fail,reason=" + e);
				}finally {
					currentThread.setPriority(Thread.NORM_PRIORITY);
				}
		}
	}

	/**
	 * Guards against a stalled transfer. On each timer run it checks the time since the last
	 * updatePosition. While activity is recent, it posts progress at the last known position. Once
	 * more than timeoutMillis has passed, it aborts the request and closes the stream so a blocked
	 * read in writeDataToFile ends.
	 */
	static final class StallWatchdog extends TimerTask {
		private DownloadParser owner;
		private String logTag = "";
		private InputStream stream;
		private HttpRequestBase request;
		private long lastActivityTime;
		private long timeoutMillis;
		private long position;
		private boolean timedOut;

		StallWatchdog(DownloadParser dp,HttpRequestBase req, InputStream stream, long timeout) {
			owner = dp;
			logTag = owner.TAG;
			this.stream = stream;
			request = req;
			// The stall limit is set to 20 seconds here, whatever value is passed in.
			timeout = 20 * 1000L;
			timeoutMillis = timeout;
			lastActivityTime = System.currentTimeMillis();
		}

		final void updatePosition(long offset) {
			position = offset;
			lastActivityTime = System.currentTimeMillis();
		}

		@Override
		public final void run() {
			if ((System.currentTimeMillis() - lastActivityTime) > timeoutMillis) {

				cancel();
				// timedOut makes the abort and close happen once, even if another run was already
				// queued when cancel was called.
				if (!timedOut) {
					timedOut = true;
					cancel();
					if (request != null) {
						try {
							AspLog.w(logTag, "Server not response , cancel request it");
							if (!request.isAborted()) {
								request.abort();
							}
						} catch (Exception e) {
							AspLog.w(logTag, "Server not response , cancel request fail, reason=" + e);
						}
					}

					try {
						AspLog.w(logTag, "Server not response , close inputstream ");
						if (stream != null) {
							stream.close();
						}
					} catch (Exception e) {
						AspLog.w(logTag, "Server not response , close inputstream fail, reason=" + e);
					}
				}
			} else {
				owner.updateProgress(owner.mDownloadId, owner.mDownloadParams, position, owner.mFileLength, DownloadField.START);
			}
		}
	}

	/**
	 * Copies the stream in 8192-byte reads until the file is complete, the chain is cancelled, the
	 * thread is interrupted, the stream ends, or reads return 0 for more than 20 seconds. A
	 * watchdog timer runs every 100 ms alongside and is always stopped in finally.
	 */
	private void writeDataToFile(final InputStream inputStream, final FileOutputStream fileOutputStream, final ContentRange contentRange)
			throws IOException {
		long currentoffset = 0;
		FileChannel fChannel = fileOutputStream.getChannel();
		fChannel.position(contentRange.getRangeStart());
		// currentoffset starts at the server's range start and counts written bytes from there, so
		// it is compared with mFileLength as an absolute position.
		currentoffset = fChannel.position();
		long lastActTime = System.currentTimeMillis();
		
		AspLog.i(TAG, "writeDataToFile startoffset="+currentoffset+",endoffset=" + contentRange.rangeEnd);
		
		long lastUpdateTime = 0;
		
		Timer timeout = null;
		StallWatchdog watchdog = null;
		try {
			int INPUT_BUFFER_SIZE = 8192;
			byte[] data = new byte[INPUT_BUFFER_SIZE];
			int bytesRead = -1;

			final String threadName = Thread.currentThread().getName();
			timeout = new Timer(threadName + "_timer");
			watchdog = new StallWatchdog(this, this.getHttpRequest(), inputStream, 20 * 1000L);
			timeout.schedule(watchdog, 100L, 100L);
			watchdog.updatePosition(currentoffset);
            while (!isChainCancelled() && 
            		!isDownloadComplete(currentoffset) && 
            		!Thread.interrupted()) {
                bytesRead = inputStream.read(data);
                if ((bytesRead < 0) || isChainCancelled() || Thread.interrupted()) {
                    AspLog.w(TAG, "writeDataToFile exit , readBytes=" + bytesRead + ",cancel=" + mBeCancelled +",interrupted=" + Thread.interrupted());
                	break;
                } else if (bytesRead == 0) {
                	 if (System.currentTimeMillis() - lastActTime > 20 * 1000L) {
                		 //20 seconds not response,quit;
	                     AspLog.e(TAG, "writeDataToFile wait for " +20*1000 + "ms still no response,cancel it.");
	                     break;
	                 } else {
	                	 try {
	                		 Thread.sleep(100);
	                	 } catch (InterruptedException iex1) {
	                		 AspLog.e(TAG, "writeDataToFile ,current thread is interrupted.");
	                		 break;
	                	 }
	                 }
                } else if (bytesRead > 0 && !isChainCancelled()) {
                	try {
                		// Never writes past mFileLength. With 10000 total, offset 9000 and 8192
                		// bytes read, only 1000 bytes are written and currentoffset becomes 10000,
                		// which ends the loop.
                		long realfileLen = mFileLength - currentoffset;
                		// Feeding the watchdog before each write restarts its 20-second stall
                		// timer.
                		watchdog.updatePosition(currentoffset);
                    	if (bytesRead > realfileLen) {
                    		AspLog.e(TAG, "writeDataToFile data length greater than filesize fileoffset="+currentoffset + ",filesize="+mFileLength);
                    		fileOutputStream.write(data, 0, (int) realfileLen);
                    		currentoffset += realfileLen;
                    	} else {
                    		fileOutputStream.write(data, 0, bytesRead);
                    		currentoffset += bytesRead;
                    	}
                    	fileOutputStream.flush();
            		} catch (IOException fileWriteException) {
                		// Wrapping write errors lets handleSuccessResponse tell a local write
                		// failure (fatal) from a network read failure (retryable).
                		throw new StreamWriteException(fileWriteException);
                    }
                	lastActTime = System.currentTimeMillis();
                }

                //防止界面刷的太快
                if (!isDownloadComplete(currentoffset) && lastActTime - lastUpdateTime > 1200) {
                    updateProgress(mDownloadId, mDownloadParams, currentoffset, mFileLength, DownloadField.START);
                    lastUpdateTime = lastActTime;
                }
                
            }
		} finally {
    		AspLog.i(TAG, "writeDataToFile finished current offset="+fChannel.position() + ",fileoffset="+currentoffset);
			if (watchdog != null) {
				watchdog.cancel();
				if (timeout != null) {
					timeout.purge();
					timeout.cancel();
				}
			}
		}
	}

	/**
	 * Complete only when the offset equals a positive expected length; with an unknown length of
	 * 0, nothing counts as complete.
	 */
	private boolean isDownloadComplete(long offset) {
		return (offset == mFileLength) && (offset > 0);
	}

	/**
	 * Cancels this parser and every ancestor, so isChainCancelled turns true for the whole chain.
	 * A row still in WAIT is first stored as ERROR with a cancel reason; this must happen before
	 * the flag is set, because saveValues drops writes once the chain is cancelled. The signal
	 * held here is released so a waiting root wakes. A still-running task gets a 100 ms pause to
	 * notice.
	 */
	@Override
	public void cancel() {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		if (values != null) {
			int state = values.getAsInteger("state");
			if (state == DownloadField.WAIT) {
				values.put("state", DownloadField.ERROR);
				values.put("failreason", 6);
				values.put("failreason", "取消下载");
				
				saveValues(values);
			}
		}

		mBeCancelled = true;

		DownloadParser dp = parent;
		while (dp != null) {
			dp.mBeCancelled = true;
			dp = dp.parent;
		}

		if (retryControl != null) {
			retryControl.release();
		}

		super.cancel();

		Future f = getRunTask();
		if (f != null && !f.isDone() && !f.isCancelled()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks toward the root and stops at the first cancelled parser, so a cancel on any ancestor
	 * is seen by every descendant.
	 */
	final boolean isChainCancelled() {
		DownloadParser dp = this;
		while (!dp.mBeCancelled && dp.parent != null) {
			dp = dp.parent;
		}

		return dp.mBeCancelled;
	}

	/**
	 * Returns 0 when the file does not exist, which makes a missing file look like a fresh
	 * download.
	 */
	protected long getFileCurrentLength() {
		File f = new File(mLocalFile);

		if (f.exists()) {
			return f.length();
		}
		return 0;
	}

	/**
	 * Every write is dropped once the chain is cancelled, so state meant to survive cancellation
	 * must be saved before the flag is raised.
	 */
	final synchronized void saveValues(ContentValues values) {
		if (values != null && !isChainCancelled()) {
			DownloadDBTool.updateByUri(mDownloadService, mTaskUri, values);
		}
	}

	/**
	 * Rebuilds a full APK from a downloaded diff against the installed copy of the app, then
	 * installs it. Progress is first moved to ASSEMBLING. Space for realfilelength, the installed
	 * source path and the patch format are then checked in turn. On a failure, tryInstallPatchApk
	 * installs the file itself if it parses as a package; otherwise the row gets ERROR with a
	 * reason code (1 space, 3 bad patch, 4 app missing, 5 patch failed).
	 */
	final void assembleApk() {
		ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
		String sourceFile = null;
		if (values == null) {
			AspLog.e(TAG, "assembleAPK fail, task not exist!");
		} else {
			int state = values.getAsInteger("state");
			// Rows in WAIT or PAUSE report intermediate states before ASSEMBLING is posted.
			if (state == DownloadField.WAIT) {
				updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.START);
			} else if (state == DownloadField.PAUSE) { 
				updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.WAIT);
				updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.START);
			}
			updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.ASSEMBLING);
			values.put("state", DownloadField.ASSEMBLING);
			saveValues(values);

			long realFileLen = values.getAsLong("realfilelength");
			// 存储空间不够，失败退出
			if (!DownloadDBTool.storageEnough(mLocalFile, realFileLen, mContext)) {
				AspLog.e(TAG, "assembleAPK fail, not enough space!");
				if (!tryInstallPatchApk(values)) {
					reportNoEnoughSpace(values);
					updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.ERROR);
					values.put("state", DownloadField.ERROR);
					saveValues(values);
				}

			} else {
				String packageName = values.getAsString("packagename");
				sourceFile = PackageUtil.getPackageSourceDir(mDownloadService, packageName);
				if (TextUtils.isEmpty(sourceFile)) {
					AspLog.e(TAG, "assembleAPK fail, sourcefile not found! packagename="+packageName);
					//try sys install;
					if (!tryInstallPatchApk(values)) {
						values.put("state", DownloadField.ERROR);
						values.put("failreason", "应用已被卸载，不能升级");
						values.put("reasoncode", 4);
						saveValues(values);
						if (errorControl != null) errorControl.markFailed(false, true);
						updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.ERROR);
					}
				} else {

					boolean patchSuc = false;
					if (BSDiffUtils.isPatchFile(mLocalFile)) {
						// The patched output goes to a unique path and replaces the diff only
						// after a successful patch, so a failed patch leaves the downloaded file
						// in place for the fallback.
						String tempFile =  mDownloadDelegate.makeUniqueFileName(mLocalFile);
						String realLocalFile = mDownloadDelegate.buildDownloadPath(tempFile);
						patchSuc = BSDiffUtils.bspatch(sourceFile, mLocalFile, realLocalFile);
						if (!patchSuc) {
							AspLog.e(TAG, "assembleAPK fail, recovery fail with patch!");
							if (!tryInstallPatchApk(values)) {
								values.put("state", DownloadField.ERROR);
								values.put("failreason", "增量还原出错，不能升级");
								values.put("reasoncode", 5);
								saveValues(values);
								if (errorControl != null) errorControl.markFailed(false, true);
								updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.ERROR);
							}
						} else {
							String newpackname = null;
							try {
							    PackageInfo info = PackageUtil.archievePackageInfo(mDownloadService, realLocalFile);
        					    int versionCode = info.versionCode;
        					    AspLog.d(TAG, "achievePackageInfo in assamble packageName = " + newpackname + " versionCode = " + versionCode);
            					values.put("versioncode", versionCode);
							} catch (Exception ex) {
							    AspLog.w(TAG, "achievePackageInfo file=" + mLocalFile + " fail reason=" + ex);
							}
							File patchedFile = new File(realLocalFile);
							patchedFile.renameTo(new File(mLocalFile));
							values.put("state", DownloadField.END);
							saveValues(values);
							updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.END);
							installPackage();
						}
					} else {
						//error,can not assemble;
						AspLog.e(TAG, "assembleAPK fail, invalid patchfile !");
						if (!tryInstallPatchApk(values)) {
							values.put("state", DownloadField.ERROR);
							values.put("failreason", "增量包有错，不能升级");
							values.put("reasoncode", 3);
							saveValues(values);
							if (errorControl != null) errorControl.markFailed(false, true);
							updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.ERROR);
						}
					}
				} 
			}
		}
	}
	
	/**
	 * Fallback that treats the downloaded file as a complete package. If its package info can be
	 * read, the row is marked END, the file is installed and true is returned. If not, nothing
	 * changes and false is returned.
	 */
	private boolean tryInstallPatchApk(ContentValues values) {
		boolean dealed = false;
		AspLog.w(TAG, "tryInstallPatchApk file=" + mLocalFile);
		int versionCode;
		try {
		    versionCode = PackageUtil.archievePackageInfo(mDownloadService, mLocalFile).versionCode;
		} catch (Exception e2) {	
			return dealed;
		}
		values.put("versioncode", versionCode);
		values.put("state", DownloadField.END);
		saveValues(values);
		updateProgress(mDownloadId, mDownloadParams, mFileLength, mFileLength, DownloadField.END);
		installPackage();
		dealed = true;
		return dealed;

	}

	/**
	 * Both progress methods post only while a run task exists and is not cancelled, and the chain
	 * is not cancelled; this one uses notifyProgress, while updateProgress uses the silent
	 * variant.
	 */
	protected void updateProgressNow(int taskId, DownloadParams dparams, long downloadLength, long fileLen, int state) {
		Future f = getRunTask();
		if (f != null && !f.isCancelled()) {
			if (!isChainCancelled()) {
				mDownloadDelegate.notifyProgress(taskId, dparams,downloadLength, fileLen, state);
			}
		}
	}

	protected void updateProgress(int taskId, DownloadParams dparams, long downloadLength, long fileLen, int state) {
		Future f = getRunTask();
		if (f != null && !f.isCancelled()) {
			if (!isChainCancelled()) {
				mDownloadDelegate.notifyProgressSilently(taskId, dparams,downloadLength, fileLen, state);
			}
		}
	}

	/***
	 * 下载错误控制器
	 */

	final static class ErrorControl {
		/**
		 * succeeded stays true until markFailed. afterExecute then retries on needRetry and stores
		 * ERROR on fatal; markFailed(false, false) is used where the handler has already stored
		 * ERROR itself.
		 */
		boolean succeeded;
		boolean needRetry;
		boolean fatal;
		private int sleepTime = 0;

		ErrorControl() {
			succeeded = true;
			needRetry = false;
			fatal = false;
		}

		final void reset() {
			succeeded = true;
			needRetry = false;
			fatal = false;
		}

		/**
		 * retry asks for another attempt and regard marks the failure fatal. sleepTime is set to
		 * 3000 and appears in toString.
		 */
		final void markFailed(boolean retry, boolean regard) {
			succeeded = false;
			needRetry = retry;
			fatal = regard;
			sleepTime = 3000;
		}

		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append('{');
			builder.append("succ=" + succeeded).append(",needrty="+needRetry).append(",fatal=" + fatal).append(",sleeptime=" + sleepTime);
			builder.append('}');
			return builder.toString();
		}
	}
}
