/*
 * Runs one resumable download as several byte-range blocks fetched in parallel, with one root
 * request steering them from a control thread. beforeExecute checks the task's database row and
 * the network policy before the root request. handleSuccessResponse reads the Content-Range, sizes
 * a DownloadControl, feeds the already-open response into the matching block and submits one child
 * request per other incomplete block to a shared DownloadUrlLoader. afterExecute retries the root
 * request while no control exists, then re-submits incomplete blocks in rounds and passes the
 * final state to handleRootCompletion. The error handlers only mark the current block's
 * ErrorControl, and the retry loops act on those marks.
 */
package elmero.download;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.download.util.Utils;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.PackageUtil;

public class MultiThreadDownloadParser extends DownloadParser implements DownloadControl.WriteEventListener, DownloadUrlLoader.DownloadEventListener {
    private static String logTag = MultiThreadDownloadParser.class.getSimpleName();
    /**
     * Number of re-submit rounds afterExecute has run for incomplete blocks. The loop stops at 14
     * rounds, and the round also sets the pause before each round: (1 + retryRound) * 3000 ms, so
     * 3 s before round 0 and 42 s before round 13.
     */
    private int retryRound = 0;
    private Timer timer;
    /**
     * Number of child requests the child loader may run at once. The constructor caps it at 6, so
     * a request for 8 threads runs 6.
     */
    private int simultaneousCount = 3;
    /**
     * Block the root request is working on. Its retry count and ErrorControl are what the error
     * handlers mark and what the first retry loop in afterExecute reads.
     */
    private DownloadBlock currentBlock; // Default null;
    /**
     * First thread to enter beforeExecute. Only that thread runs the root-level state handling,
     * the waits and the final cleanup.
     */
    private Thread controlThread; // Default null;
    /**
     * Set once a usable response has been handed to the blocks. The first retry loop in
     * afterExecute ends when it is set.
     */
    private boolean stopped; // Default false;
    /**
     * Stays null until a file length is known, either from an existing partial local file or from
     * a server Content-Range.
     */
    private DownloadControl control; // Default null;
    /**
     * Created lazily under the lock on this. Every shutdown path takes it and sets it to null
     * under that lock, so only one caller shuts a given loader down.
     */
    private DownloadUrlLoader childUrlLoader; // Default null;
    /**
     * Time of the last throttled progress report, used by onProgressChanged.
     */
    private long lastProgressTime = 0; // Default 0;
    /**
     * Starts with zero permits and is handed to every DownloadControl built here, so all controls
     * of this download share it.
     */
    private Semaphore blockSemaphore; // Default null;

    /**
     * A partial local file is resumed: a control is built from the file's current length, and its
     * first incomplete block becomes the current block. With no data on disk, the current block is
     * a new one whose end offset is 1048576 (1 MiB).
     */
    protected MultiThreadDownloadParser(DownloadDelegate delegate, int threadCount, Uri uri, DownloadParams params) {
        super(delegate, uri, params);
        long length = new File(mLocalFile).length();
        this.simultaneousCount = threadCount;
        if (this.simultaneousCount > 6)
            this.simultaneousCount = 6;
        blockSemaphore = new Semaphore(0);
        this.timer = DataLoader.getTimer();
        if (length > 0) {
            control = new DownloadControl(mLocalFile, length, DownloadBlocks.createBlockName(mDownloadService, mLocalFile), 6, blockSemaphore, mDownloadParams.type, this, this);
            control.attachTimer(this.timer);
            currentBlock = getFirstNotCompleteBlock();
            // No incomplete block was found, so a fresh 1 MiB block is used, as for an empty file.
            if (currentBlock == null) {
                currentBlock = new DownloadBlock();
                currentBlock.setEndOffset(1048576);
            }
        } else {
            currentBlock = new DownloadBlock();
            currentBlock.setEndOffset(1048576);
        }
    }

    /**
     * With no block, the header covers the range from 0 to the known file length. Otherwise the
     * header covers that block's range.
     */
    public IHttpHeaderMaker getHeaderMaker(DownloadBlock downloadBlock) {
        return downloadBlock == null ? mDownloadService.getHeaderMaker(0, mFileLength, mDownloadParams.resType, mDownloadParams.resSubtype, mDownloadParams.getReferer()) : mDownloadService.getHeaderMaker(downloadBlock, mDownloadParams.resType, mDownloadParams.resSubtype, mDownloadParams.getReferer());
    }

    public DownloadControl getMultiThreadDownloadControl() {
        return control;
    }

    public DownloadBlock getCurrentDownloadBlock() {
        return this.currentBlock;
    }

    public DownloadBlock getFirstNotCompleteBlock() {
        return control == null ? null : control.getFirstNotCompleteBlock();
    }

    /**
     * Cancels the base task and its run task, then tears down child requests and the control.
     */
    @Override
    public void cancel() {
        super.cancel();
        cancelRunTask();
        DownloadUrlLoader urlLoader;
        // The loader is taken and cleared under the lock, so afterExecute's cleanup later finds
        // null and does not shut it down a second time.
        synchronized (this) {
            urlLoader = childUrlLoader;
            childUrlLoader = null;
        }
        if (urlLoader != null) {
            urlLoader.cancelAll();
            urlLoader.shutdownNow();
        }
        if (this.control != null) {
            this.control.stop();
            this.control.releaseAll();
        }
    }

    @Override
    protected void finalize()
            throws Throwable {
        // The loader reference is read but not cleared. Its listener is removed before shutdown so
        // the loader stops calling back into this parser.
        DownloadUrlLoader urlLoader;
        synchronized (this) {
            urlLoader = childUrlLoader;
        }
        AspLog.i(logTag, "call finalize downloadurl=" + urlLoader);
        if (urlLoader != null) {
            urlLoader.setDownloadEventListener(null);
            urlLoader.shutdownNow();
        }
        super.finalize();
    }

    /**
     * Returns true when no control thread is recorded yet, or when the caller is that thread.
     * Before beforeExecute runs, every thread therefore counts as the control thread.
     */
    private boolean isControlThread() {
        return (controlThread != null ? controlThread.getId() : Thread.currentThread().getId()) == Thread.currentThread().getId();
    }

    /**
     * Creates the child loader once, named "DOWN" plus the download id. It gets the current
     * concurrency and this parser as its event listener. Later callers get the same instance until
     * it is cleared.
     */
    public DownloadUrlLoader ensureChildDownloadUrlLoader() {
        synchronized (this) {
            if (childUrlLoader == null) {
                childUrlLoader = DownloadUrlLoader.createDownloadUrlLoader("DOWN" + mDownloadId, mDownloadService);
                childUrlLoader.setSimultaneousCount(this.simultaneousCount);
                childUrlLoader.setDownloadEventListener(this);
            }
            return childUrlLoader;
        }
    }

    @Override
    protected void beforeExecute(String url, Object value) {
        Thread thread = Thread.currentThread();
        // The first thread to reach this point becomes the control thread. Later requests
        // re-issued with this parser run on other threads and only get a name here.
        if (controlThread == null)
            controlThread = Thread.currentThread();
        String type = mDownloadParams.type == DownloadField.DOWNLOAD_SILENT ? "silent" : "normal";
        String str;
        // The root thread's name carries its tid, thread id and download id. Child thread names
        // carry the download id and, when a current block exists, its retry count.
        if (isControlThread()) {
            str = String.format("rootdown_%s@tid(%d).thread(%d)_%d", type, android.os.Process.myTid(), thread.getId(), mDownloadId);
        } else if (currentBlock == null) {
            str = String.format("childdown_%s_%d", type, mDownloadId);
        } else {
            str = String.format("childdown_%s_%d_%d", type, mDownloadId, currentBlock.getRetryCount());
        }
        thread.setName(str);
        // A cancelled chain still gets its thread named, but no state work is done.
        if (isChainCancelled())
            return;
        if (!isControlThread()) {
            AspLog.i(logTag, "beforeExecute current thread isn't main control thread, just return.");
        } else {
            ContentValues taskInfos = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
            // The task's row is gone, so the whole download is cancelled.
            if (taskInfos == null) {
                cancel();
                return;
            }
            int authenticState = taskInfos.getAsInteger("authentic").intValue();
            // Silent downloads are checked against the allowed network types. When the check fails
            // they are parked in WAIT_FOR_WIFI and scheduled for later.
            if (mDownloadParams.getType() == DownloadField.DOWNLOAD_SILENT) {
                boolean ok = mDownloadDelegate.isNetworkTypeAllowed(4, 1);
                if (!ok) {
                    taskInfos.put("state", Integer.valueOf(DownloadField.WAIT_FOR_WIFI));
                    saveValues(taskInfos);
                    scheduleLaterDownload();
                    cancelRunTask();
                    return;
                }
            } else if (!mDownloadDelegate.shouldWaitForNetwork(authenticState, mDownloadParams.type)) {
                int state = DownloadField.START;
                File localFile = new File(mLocalFile);
                File parent = localFile.getParentFile();
                if ((parent != null) && (!parent.exists()))
                    parent.mkdirs();
                if (!localFile.exists()) {
                    try {
                        localFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        AspLog.e(logTag, "createNewFile file=" + mLocalFile + ",reason=" + e);
                        cancel();
                        state = DownloadField.ERROR;
                    }
                }
                long readLength = 0;
                // A resumed download reports the bytes its control already holds, so progress does
                // not restart at 0.
                if (control != null)
                    readLength = control.getReadLength();
                taskInfos.put("state", Integer.valueOf(state));
                saveValues(taskInfos);
                updateProgressNow(mDownloadId, mDownloadParams, readLength, mFileLength, state);
            } else {
                AspLog.i(logTag, str + " downloadblock is wating for WLAN to continue(beforeExecute in root)");
                taskInfos.put("state", Integer.valueOf(DownloadField.WAIT_FOR_WIFI));
                saveValues(taskInfos);
                scheduleLaterDownload();
                cancelRunTask();
            }
        }
    }

    @Override
    protected void afterExecute(String url, Object value) {
        try {
            if (isChainCancelled()) {
                return;
            }
            // Child requests end here. Only the root thread decides retries and the final state.
            if (!isControlThread()) {
                AspLog.i(logTag, "afterExecute current thread isn't main control thread, just return.");
                return;
            }
            ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
            if (values == null) {
                AspLog.w(logTag, "afterExecute task cancelled value=null");
                return;
            }
            int authenticState = values.getAsInteger("authentic").intValue();
            int stateNew = values.getAsInteger("state").intValue();
            // A null control means no response has produced a file length yet, neither from disk
            // nor from the server.
            if (control == null) {
                // no usable response yet: retry the first request until it succeeds or fails for good
                while ((!(stopped))
                        && (!(isChainCancelled()))
                        && ((!(Thread.interrupted())))) {
                    values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
                    if (values == null) {
                        AspLog.w(logTag, "afterExecute task cancelled value=null,in while loop");
                        return;
                    }
                    // The error handlers record their decision on the current block's
                    // ErrorControl. With none present there is nothing to act on, so this method
                    // returns.
                    ErrorControl errorControl = (currentBlock == null ? null : currentBlock.getErrorControl());
                    AspLog.w(logTag, "afterExecute ErrorControl=" + errorControl);
                    if (errorControl == null) {
                        return;
                    }
                    // The failure is fatal or not retryable. A non-fatal failure that must wait
                    // for the network becomes WAIT_FOR_WIFI and a later run; anything else becomes
                    // ERROR.
                    if ((errorControl.fatal) || (!(errorControl.needRetry))) {
                        if (!errorControl.fatal && mDownloadDelegate.shouldWaitForNetwork(authenticState, mDownloadParams.type)) {
                            values.put("state", Integer.valueOf(DownloadField.WAIT_FOR_WIFI));
                            saveValues(values);
                            markScheduleLater(true);
                            stateNew = DownloadField.WAIT_FOR_WIFI;
                        } else {
                            values.put("state", Integer.valueOf(DownloadField.ERROR));
                            saveValues(values);
                            stateNew = DownloadField.ERROR;
                        }
                        break;
                    }
                    // Retryable, but the network policy now requires waiting, so the download is
                    // marked for a later run instead of retrying now.
                    if (mDownloadDelegate.shouldWaitForNetwork(authenticState, mDownloadParams.type)) {
                        markScheduleLater(true);
                        stateNew = DownloadField.WAIT_FOR_WIFI;
                        break;
                    }
                    // After 14 retries, or with no network at all, the task becomes ERROR and
                    // finishes through handleRootCompletion with the code 255.
                    if ((currentBlock.getRetryCount() >= 14) || (!mDownloadService.isNetworkAvailable())) {
                        values.put("state", Integer.valueOf(DownloadField.ERROR));
                        saveValues(values);
                        markScheduleLater(true);
                        handleRootCompletion(255);
                        return;
                    }
                    try {
                        int retryCount = currentBlock.getRetryCount();
                        // The pause grows with the retry count but is at least 6 s. Counts 0 to 2
                        // wait 6 s, a count of 3 waits 9 s, and a count of 13 waits 39 s.
                        if (retryCount < 2) {
                            retryCount = 2;
                        }
                        Thread.sleep(retryCount * 3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Cancellation or an interrupt during the pause ends the loop without a
                    // further request.
                    if ((Thread.interrupted()) || (isChainCancelled()) || (values == null)) {
                        return;
                    }
                    // Still no control: one is built using the current block's size as the length,
                    // and its first incomplete block is taken as current.
                    if (control == null) {
                        control = new DownloadControl(mLocalFile, currentBlock.getBlockSize(), DownloadBlocks.createBlockName(mDownloadService, mLocalFile), 6, blockSemaphore, mDownloadParams.type, this, this);
                        control.attachTimer(timer);
                        currentBlock = getFirstNotCompleteBlock();
                    }
                    if (currentBlock == null) {
                        currentBlock = new DownloadBlock();
                        currentBlock.setEndOffset(1048576);
                    }
                    // Each retry raises both the block's retry count and the row's failcount. It
                    // then marks the ErrorControl the same way the retryable-error handlers do.
                    currentBlock.setRetryCount(currentBlock.getRetryCount() + 1);
                    values.put("failcount", Integer.valueOf(values.getAsInteger("failcount").intValue() + 1));
                    saveValues(values);
                    errorControl.markFailed(true, false);
                    IHttpHeaderMaker headerMaker = getHeaderMaker(currentBlock);
                    // The root request is sent again with this parser, so handleSuccessResponse or
                    // an error handler runs for it. The loop then acquires one unit from the
                    // control before checking again.
                    ensureChildDownloadUrlLoader().loadUrl(url, (String) null, headerMaker, (AbstractDataParser) this);
                    control.acquire(1);
                }
                if (!isControlThread() || isChainCancelled()) {
                    return;
                }
            }

            // Without a control, or after cancellation, the state read from the row is reported as
            // it stands.
            if ((control == null) || (isChainCancelled())) {
                handleRootCompletion(stateNew);
                return;
            }

            // The control is stopped and jointMe is called before its blocks are inspected, as at
            // the end of each round below.
            control.stop();
            control.jointMe();

            DataLoader loader = DataLoader.getDefault(mDownloadService);

            // Retry rounds continue while blocks remain incomplete, no block is fatal, fewer than
            // 14 rounds have run, and the chain is neither cancelled nor interrupted.
            while ((!(isChainCancelled()))
                    && (!(control.isAllComplete()))
                    && (!(control.isBlockFatal()))
                    && (this.retryRound < 14)
                    && (!(Thread.interrupted()))) {
                values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
                if (values == null) {
                    AspLog.w(logTag, "afterExecute2 task cancelled value=null");
                    return;
                }
                // A network policy that requires waiting, or a lost network, ends the rounds. The
                // outcome is then decided after the loop.
                if (mDownloadDelegate.shouldWaitForNetwork(authenticState, mDownloadParams.type)) {
                    break;
                }
                if (!mDownloadService.isNetworkAvailable())
                    break;
                try {
                    Thread.sleep((1 + this.retryRound) * 3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (isChainCancelled()) {
                    break;
                }
                // Each round submits one child parser per incomplete block between
                // beginSubmitTasks and endSubmitTasks.
                DownloadBlock[] blocks = control.getReadBlocks();
                DownloadUrlLoader urlLoader = ensureChildDownloadUrlLoader();
                urlLoader.setSimultaneousCount(this.simultaneousCount);
                urlLoader.beginSubmitTasks();

                boolean childSubmitted = false;
                for (DownloadBlock block : blocks) {
                    if (!block.isComplete()) {
                        ChildDownloadParser childParser = new ChildDownloadParser(this, control, mDownloadParams, block, urlLoader);
                        urlLoader.loadUrl(url, (String) null, getHeaderMaker(block), (AbstractDataParser) childParser);
                        childSubmitted = true;
                    }
                }

                urlLoader.endSubmitTasks();

                // No block needed fetching, so nothing is left to retry.
                if (!childSubmitted) {
                    break;
                }

                this.retryRound = this.retryRound + 1;

                if ((Thread.interrupted()) || (isChainCancelled()) || (values == null)) {
                    control.stop();
                    control.jointMe();
                    AspLog.w(logTag, "after download retry step2");
                    break;
                }

                // Each round that submitted work counts as one failure in the row. The control
                // thread then acquires one unit from the control and stops it before the next
                // round.
                values.put("failcount", Integer.valueOf(values.getAsInteger("failcount").intValue() + 1));
                saveValues(values);
                AspLog.w(logTag, "after download retry step1");
                control.acquire(1);
                control.stop();
                control.jointMe();

            }

            // The child loader is detached before the outcome is recorded, so no child request
            // keeps running after this point.
            DownloadUrlLoader urlLoader = null;

            synchronized (this) {
                urlLoader = childUrlLoader;
                childUrlLoader = null;
            }
            if (urlLoader != null) {
                urlLoader.setDownloadEventListener(null);
                urlLoader.shutdownNow();
            }

            // The known file length and the bytes written so far are stored, so a later run can
            // resume from this offset.
            values.put("filelength", Long.valueOf(mFileLength));
            values.put("startoffset", Long.valueOf(control.getWroteLength()));
            saveValues(values);

            if (isChainCancelled()) {
                return;
            }

            // The download is complete. A report URL, if present, is loaded through a ReportParser
            // on the default DataLoader; otherwise the success update event is set directly.
            if (control.isAllComplete()) {
                AspLog.i(logTag, "afterExecute uri=" + mTaskUri + ",detected download completed,reporturl=" + mDownloadParams.reportUrl);
                if (!(TextUtils.isEmpty(mDownloadParams.reportUrl))) {
                    ReportParser rParser = new ReportParser(mDownloadService, this, null);
                    ReportHttpHeader reportHttpHeader = new ReportHttpHeader(mDownloadService.getHeaderMaker(-1, 0, mDownloadParams.resType, mDownloadParams.resSubtype, mDownloadParams.getReferer()));
                    loader.loadUrl(mDownloadParams.reportUrl, (String) null, (IHttpHeaderMaker) reportHttpHeader, (AbstractDataParser) rParser);
                } else {
                    setUpdateEvent("event_downloadreport_successed", url);
                }
            } else if (mDownloadDelegate.shouldWaitForNetwork(authenticState, mDownloadParams.type)) {
                stateNew = DownloadField.WAIT_FOR_WIFI;
                values.put("state", Integer.valueOf(stateNew));
                saveValues(values);
                markScheduleLater(true);
            } else if (control.isBlockFatal()) {
                stateNew = DownloadField.ERROR;
                values.put("state", Integer.valueOf(stateNew));
                saveValues(values);
                AspLog.e(logTag, "uri=" + this.mTaskUri + " write ERROR in afterExecute tag1");
            } else {
                markScheduleLater(true);
            }

            handleRootCompletion(stateNew);
        } catch (Exception e) {
            // any failure ends the task; the final state is recorded below
        } finally {
            // Cleanup runs only on the control thread: the control is closed with false, then a
            // state left unfinished is corrected.
            if (isControlThread()) {
                if (control != null) {
                    try {
                        control.stop();
                        control.jointMe();
                        control.close(false);
                    } catch (Exception e) {
                    }
                }
                ContentValues values = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
                // A missing row is treated as ERROR for the checks below.
                int state = values != null ? values.getAsInteger("state").intValue() : DownloadField.ERROR;
                long startOffset = DownloadDBTool.getDownloadStartOffset(mFileName);
                // A cancelled run left in WAIT or WAIT_FOR_WIFI becomes PAUSE. A run that was not
                // cancelled but is still in START or WAIT becomes ERROR. Either change is reported
                // with the stored start offset.
                if (isChainCancelled()) {
                    if ((values != null) && ((state == DownloadField.WAIT) || (state == DownloadField.WAIT_FOR_WIFI))) {
                        AspLog.w(logTag, "##### afterExecute change state to PAUSE, uri=" + mTaskUri);
                        values.put("state", Integer.valueOf(DownloadField.PAUSE));
                        saveValues(values);
                        updateProgress(mDownloadId, mDownloadParams, startOffset, mFileLength, DownloadField.PAUSE);
                    }
                } else if ((values != null) && ((state == DownloadField.START) || (state == DownloadField.WAIT))) {
                    AspLog.w(logTag, "##### afterExecute change state to ERROR, uri=" + mTaskUri);
                    values.put("state", Integer.valueOf(DownloadField.ERROR));
                    saveValues(values);
                    updateProgress(mDownloadId, mDownloadParams, startOffset, mFileLength, DownloadField.ERROR);
                }
                // Any loader still attached at this point is detached and shut down, the same way
                // as after the retry rounds.
                DownloadUrlLoader urlLoader;
                synchronized (this) {
                    urlLoader = childUrlLoader;
                    childUrlLoader = null;
                }
                if (urlLoader != null) {
                    urlLoader.setDownloadEventListener(null);
                    urlLoader.shutdownNow();
                }
            }
        }

    }

    /**
     * Turns the root outcome into the final task state. A finished file is completed and possibly
     * installed. An unfinished one reports progress and may be scheduled again.
     */
    @Override
    final void handleRootCompletion(int state) {
        try {
            ContentValues values = DownloadDBTool.getContentValues(this.mDownloadService, this.mTaskUri);
            // Reaching completion while still in START means the download never finished, so START
            // is turned into ERROR.
            if (state == DownloadField.START) {
                state = DownloadField.ERROR;
                values.put("state", Integer.valueOf(state));
                saveValues(values);
                AspLog.w(this.logTag, "onTaskExit state change to ERROR.uri=" + this.mTaskUri);
            }
            if ((values == null) || (isChainCancelled()))
                return;
            // The length is refreshed from the row, which handleSuccessResponse updates when the
            // server reports a new size.
            this.mFileLength = values.getAsLong("filelength").longValue();
            AspLog.i(this.logTag, "afterExecute uri=" + this.mTaskUri + ",root task completed ,cancel=" + isChainCancelled() + ",values=" + values);
            long wroteLength = 0L;
            int siteType = 0;
            if (this.control != null)
                wroteLength = this.control.getWroteLength();
            if ((Thread.interrupted()) || (isChainCancelled())) {
                isChainCancelled();
                return;
            }
            if (values == null) {
                return;
            }
            int failcount = values.getAsInteger("failcount").intValue();
            // Every block is complete. The control is closed with true, and listeners are told
            // through the update event name and tag.
            if ((this.control != null) && (this.control.isAllComplete())) {
                this.control.close(true);
                siteType = values.getAsInteger("resource_type").intValue();
                int siteSubType = values.getAsInteger("resource_subtype").intValue();
                this.mDownloadService.onNotifyDownloadListeners(this.mUpdateEventName, this.mUpdateEventTag);
                // A diff APK is assembled into a full package. Every other file is marked END, and
                // the package name and version code are read from the file when possible; failing
                // to read them is only logged.
                if ((siteType == DownloadField.RESTYPE_APK) && (siteSubType == DownloadField.RES_SUB_DIFF_APK)) {
                    assembleApk();
                    this.mDownloadDelegate.reportDownloadStatus(this.mDownloadId, this.mDownloadParams, "finish", this.mDownloadParams.starttime);
                } else {
                    values.put("state", Integer.valueOf(DownloadField.END));
                    String packagename = null;
                    try {
                        PackageInfo info = PackageUtil.archievePackageInfo(this.mDownloadService, this.mLocalFile);
                        packagename = info.applicationInfo.packageName;
                        int versionCode = info.versionCode;
                        AspLog.d(this.logTag, "achievePackageInfo packageName = " + packagename + " versionCode = " + versionCode);
                        values.put("packagename", packagename);
                        values.put("versioncode", Integer.valueOf(versionCode));
                    } catch (Exception e) {
                        AspLog.w(this.logTag, "achievePackageInfo file=" + this.mLocalFile + " fail reason=" + e);
                    }
                    saveValues(values);
                    updateProgress(this.mDownloadId, this.mDownloadParams, wroteLength, this.mFileLength, DownloadField.END);
                    this.mDownloadDelegate.reportDownloadStatus(this.mDownloadId, this.mDownloadParams, "finish", this.mDownloadParams.starttime);
                    // Installation is started when a package name was read or the file name ends
                    // in ".apk". For one specific package name, a "finishActivity" broadcast is
                    // first sent to this app's own package.
                    if ((!isChainCancelled()) && (((!TextUtils.isEmpty(packagename)) || (this.mLocalFile
                            .endsWith(".apk"))))) {
                        if ("kvpioneer.safecenter".equalsIgnoreCase(packagename)) {
                            Intent intent = new Intent("finishActivity");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        }
                        installPackage();
                    }
                }
            } else {
                // Not complete. A later run is scheduled only if the control says blocks need a
                // retry, and progress is reported with the given state.
                if (isChainCancelled())
                    return;
                if ((this.control != null) && (this.control.needRetry())) {
                    AspLog.i(this.logTag, "afterExecute offset=" + wroteLength + ", filelength=" + this.mFileLength + ",failcount=" + failcount + ",scheduleLater ...");
                    markScheduleLater(true);
                }
                updateProgress(this.mDownloadId, this.mDownloadParams, wroteLength, this.mFileLength, state);
            }
            // Rescheduling happens only if some earlier step set the schedule-later flag through
            // markScheduleLater.
            if ((!isChainCancelled()) && (this.mScheduleLater)) {
                scheduleLaterDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The control is closed with false whether or not completion succeeded.
            if (this.control != null)
                this.control.close(false);
        }
    }

    /**
     * Reports 0 until a control exists, and otherwise the bytes it has written.
     */
    @Override
    protected long getFileCurrentLength() {
        return control != null ? control.getWroteLength() : 0L;
    }

    /**
     * Runs for each successful root response. It validates the length and content type, applies
     * the Wi-Fi-only policy, then starts the block downloads.
     */
    @Override
    protected void handleSuccessResponse(final String url, final HttpResponse response, final InputStream inputStream, String content) {
        ContentValues taskInfos = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
        Header[] headers = response.getAllHeaders();
        String downloadThreadName = Thread.currentThread().getName();
        AspLog.h(logTag, downloadThreadName, headers);
        final ContentRange range = ContentRange.parseFrom(response);
        AspLog.i(logTag, downloadThreadName + " handleSuccessResponse values=" + taskInfos + ", cancel=" + isChainCancelled() + " " + range);
        currentBlock.getErrorControl();
        if ((taskInfos == null) || (isChainCancelled()))
            return;
        // A response without a parsable Content-Range cannot be mapped to a block, so it takes the
        // length-error path, which counts toward retries.
        if (range == null) {
            AspLog.e(logTag, downloadThreadName + " handleSuccessResponse fatal! contentRange=null, It is impossible!");
            handleErrorLength(taskInfos);
            return;
        }

        Header contentTypeHeader = response != null ? response.getFirstHeader("Content-Type") : null;
        String contentTypeStr = contentTypeHeader != null ? contentTypeHeader.getValue() : "";
        contentTypeStr = contentTypeStr != null ? contentTypeStr : "";

        AspLog.i(logTag, downloadThreadName + " " + mFileName + " downloadFileLength: " + mFileLength);
        // A text/html body is taken as a page served instead of the file, and is handled as a
        // length error.
        boolean htmlContent = contentTypeStr.lastIndexOf("text/html") >= 0;
        if (htmlContent) {
            AspLog.e(logTag, downloadThreadName + " download fail, reason is :filelength=" + mFileLength + ",contenttype=" + contentTypeStr);
            handleErrorLength(taskInfos);
            return;
        }

        int authenticState = taskInfos.getAsInteger("authentic").intValue();
        long oldFileLength = mFileLength;
        mFileLength = range.getContentLength();
        long queryOffset = DownloadDBTool.getDownloadStartOffset(mLocalFile);
        // Applies only when authentic is 6, nothing has been stored yet and the Wi-Fi-only setting
        // is on. A non-silent download whose length was unknown before, or is within the limited
        // size, may proceed. Only the unknown-length case writes authentic 16 and onlywifi false.
        if ((authenticState == 6)
                && (queryOffset == 0L)
                && (Utils.isOnlyForWiFiChecked(mDownloadService))) {
            if ((mDownloadParams.type != DownloadField.DOWNLOAD_SILENT)
                    && ((oldFileLength <= 0L)
                    || (mFileLength <= Utils.getDownloadLimitedSize(mDownloadService)))) {
                if (oldFileLength <= 0L) {
                    taskInfos.put("authentic", Integer.valueOf(16));
                    taskInfos.put("filelength", Long.valueOf(mFileLength));
                    mDownloadParams.onlywifi = false;
                    saveValues(taskInfos);
                }
            } else {
                // Any other case becomes Wi-Fi-only, with authentic 4. If the delegate then
                // requires waiting, the download waits for Wi-Fi without starting the blocks.
                taskInfos.put("authentic", Integer.valueOf(4));
                taskInfos.put("filelength", Long.valueOf(mFileLength));
                mDownloadParams.onlywifi = true;
                saveValues(taskInfos);
                if (mDownloadDelegate.shouldWaitForNetwork(4, mDownloadParams.type)) {
                    handleWaitWiFi(url, taskInfos, getHttpRequest());
                    return;
                }
            }
        }

        int rolloverFile = 0;
        // The server length differs from the known positive length while data is already stored.
        // The local file is zeroed, and the rollover forces the length-error path, so the next
        // attempt starts over at the new size.
        if ((mFileLength != oldFileLength) && (mFileLength > 0L)) {
            if ((oldFileLength > 0L) && (queryOffset > 0L)) {
                Utils.zeroFileLength(mLocalFile);
                rolloverFile = 1;
            }
            taskInfos.put("filelength", Long.valueOf(mFileLength));
            saveValues(taskInfos);
        }

        // A zero-length range or a rollover goes to the error path. Too little storage for the
        // full length goes to reportNoEnoughSpace.
        if ((range.getRangeLength() == 0L) || (rolloverFile != 0)) {
            handleErrorLength(taskInfos);
        } else if (!DownloadDBTool.storageEnough(mLocalFile, mFileLength, mContext)) {
            reportNoEnoughSpace(taskInfos);
        } else {
            // Setting stopped ends afterExecute's first retry loop once this response has been
            // taken.
            stopped = true;
            // A control is built when none exists, or rebuilt when its length differs from the
            // server's. For example, a resumed control sized from a 2 MB partial file is replaced
            // by one for a 10 MB Content-Range.
            if (control == null) {
                control = new DownloadControl(mLocalFile, mFileLength, DownloadBlocks.createBlockName(mDownloadService, mLocalFile), 6, blockSemaphore, mDownloadParams.type, this, this);
                control.attachTimer(timer);
            } else if (control.getFileLength() != mFileLength) {
                control = new DownloadControl(mLocalFile, mFileLength, DownloadBlocks.createBlockName(mDownloadService, mLocalFile), 6, blockSemaphore, mDownloadParams.type, this, this);
                control.attachTimer(timer);
            }

            DownloadBlock[] blocks = control.getReadBlocks();

            // The block matching the returned range becomes current, so the open response body is
            // written into that block.
            this.currentBlock = control.findMatchBlock(range);

            int childTaskCount = 0;

            final int selectState = taskInfos.getAsInteger("authentic").intValue();
            // A usable response resets the row's failcount to 0.
            if ((!Thread.interrupted()) && (!isChainCancelled()) && (taskInfos != null)) {
                taskInfos.put("failcount", Integer.valueOf(0));
                saveValues(taskInfos);
            }

            final DownloadUrlLoader urlLoader = ensureChildDownloadUrlLoader();
            urlLoader.beginSubmitTasks();

            // When the network policy requires waiting, the download waits for Wi-Fi and
            // submission is closed without work. Otherwise the first task writes the open response
            // into the current block.
            if (currentBlock != null) {
                if (mDownloadDelegate.shouldWaitForNetwork(selectState, mDownloadParams.type)) {
                    handleWaitWiFi(url, taskInfos, getHttpRequest());
                    urlLoader.endSubmitTasks();
                    return;
                }
                urlLoader.submit(new Runnable() {
                    @Override
                    public final void run() {
                        // When the stream ends before the block is complete, and no wait is
                        // required, a child parser requests the rest of that block.
                        control.downloadData(currentBlock, getHttpRequest(), response, inputStream, range);
                        if (currentBlock.isComplete()) {
                            return;
                        }
                        if (mDownloadDelegate.shouldWaitForNetwork(selectState, mDownloadParams.type)) {
                            AspLog.i(logTag, "waitForWifiDownload return true, just return it.");
                            return;
                        }
                        ChildDownloadParser childDownloadParser = new ChildDownloadParser(MultiThreadDownloadParser.this, control, mDownloadParams, currentBlock, urlLoader);
                        IHttpHeaderMaker headerMaker = getHeaderMaker(currentBlock);
                        urlLoader.loadUrl(url, (String) null, headerMaker, (AbstractDataParser) childDownloadParser);
                    }
                });
                childTaskCount++;
            }

            // Every other incomplete block gets its own child request on the same loader.
            if (blocks != null) {
                for (DownloadBlock downloadBlock : blocks) {
                    if (!downloadBlock.equals(this.currentBlock) && !downloadBlock.isComplete()) {
                        childTaskCount++;
                        ChildDownloadParser childDownloadParser = new ChildDownloadParser(this, this.control, this.mDownloadParams, downloadBlock, urlLoader);
                        IHttpHeaderMaker httpHeaderMaker = getHeaderMaker(downloadBlock);
                        urlLoader.loadUrl(url, (String) null, httpHeaderMaker, (AbstractDataParser) childDownloadParser);
                    }
                }
            }
            urlLoader.endSubmitTasks();

            // Only the control thread waits, and only when at least one task was submitted.
            if ((childTaskCount <= 0) || (!(isControlThread()))) {
                return;
            }
            control.acquire(1);
        }
    }

    /**
     * The ErrorControl is captured before the base handler runs and then marked retryable, so
     * afterExecute's loop sees a decision for this response.
     */
    @Override
    final void handleWaitWiFi(String url, ContentValues values, HttpRequestBase tHttpRequest) {
        ErrorControl errorControl = currentBlock != null ? currentBlock.getErrorControl() : null;
        super.handleWaitWiFi(url, values, tHttpRequest);
        if (errorControl != null) {
            errorControl.markFailed(true, false);
        }
    }

    /**
     * A request with no response is retried until the block's retry count exceeds 14. The count 15
     * is the first that becomes fatal: ERROR is written and a toast is shown unless the download
     * is silent.
     */
    @Override
    protected void handleNoResponse(String url, HttpResponse response, String content) {
        String downloadThreadName = Thread.currentThread().getName();
        ContentValues taskInfos = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
        ErrorControl errorControl = currentBlock != null ? currentBlock.getErrorControl() : null;
        int retry = currentBlock != null ? currentBlock.getRetryCount() : 0;
        AspLog.w(logTag, downloadThreadName + " handleNoResponse values=" + taskInfos + ", cancel=" + isChainCancelled() + " retry=" + retry);
        if((taskInfos == null) || (errorControl == null) || (isChainCancelled()))
            return;

        boolean networkAvailable = mDownloadService.isNetworkAvailable();
        if (retry > 14) {
            String toastMessage = mDownloadService.getString(R.string.download_noresponse);
            if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
                mDownloadDelegate.showToastMessage(99, toastMessage);
            }
            taskInfos.put("state", Integer.valueOf(DownloadField.ERROR));
            saveValues(taskInfos);
            AspLog.e(logTag, downloadThreadName + " write ERROR in doParser tag1, networkavail=" + networkAvailable);
            errorControl.markFailed(false, true);
        } else {
            errorControl.markFailed(true, false);
        }
    }

    /**
     * A 403, 500 or 503 status is fatal at once, and so is any status after more than 2 retries. A
     * missing status line counts as 500, so it is fatal too. For example, a 404 at retry 1 is
     * retried, while any status at retry 3 is fatal.
     */
    @Override
    protected void handleErrorResponse(String url, HttpResponse response, String content) {
        String downloadThreadName = Thread.currentThread().getName();
        ContentValues taskInfos = DownloadDBTool.getContentValues(mDownloadService, mTaskUri);
        int retry = currentBlock != null ? currentBlock.getRetryCount() : 0;
        AspLog.w(logTag, downloadThreadName + " handleErrorResponse values=" + taskInfos + ", cancel=" + isChainCancelled() + " retry=" + retry);
        ErrorControl errorControl = currentBlock != null ? currentBlock.getErrorControl() : null;
        if ((taskInfos == null) || (errorControl == null) || (isChainCancelled())) {
            return;
        }
        StatusLine statusLine = response.getStatusLine();
        int responseCode = statusLine != null ? statusLine.getStatusCode() : 500;
        boolean networkAvailable = mDownloadService.isNetworkAvailable();
        if ((retry > 2) || (responseCode == 403) || (responseCode == 500) || (responseCode == 503)) {
            String toastMessage = mDownloadService.getString(R.string.download_errorreponsecode) + responseCode;
            if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
                mDownloadDelegate.showToastMessage(99, toastMessage);
            }
            taskInfos.put("state", Integer.valueOf(DownloadField.ERROR));
            saveValues(taskInfos);
            AspLog.e(logTag, downloadThreadName + " write ERROR in doParser tag2 ,netavail=" + networkAvailable);
            errorControl.markFailed(false, true);
        } else {
            errorControl.markFailed(true, false);
        }
    }

    /**
     * A bad length or content is retried until the block's retry count exceeds 14, the same
     * threshold as a missing response. Past that point ERROR is written and a toast is shown
     * unless the download is silent.
     */
    @Override
    final void handleErrorLength(ContentValues values) {
        String downloadThreadName = Thread.currentThread().getName();
        ErrorControl errorControl = currentBlock != null ? currentBlock.getErrorControl() : null;
        int retry = currentBlock != null ? currentBlock.getRetryCount() : 0;
        AspLog.w(logTag, downloadThreadName + " handleErrorResponse values=" + values + ", cancel=" + isChainCancelled() + " retry=" + retry);
        if ((values == null) || (errorControl == null) || (isChainCancelled())) {
            return;
        }

        AspLog.w(logTag, "handleErrorLength values=" + values + ", cancel=" + isChainCancelled());
        if (retry > 14) {
            String toastMessage = mDownloadService.getString(R.string.download_nolength);
            if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
                mDownloadDelegate.showToastMessage(99, toastMessage);
            }
            values.put("state", Integer.valueOf(DownloadField.ERROR));
            saveValues(values);
            AspLog.e(logTag, downloadThreadName + " write ERROR in doParser tag3");
            errorControl.markFailed(false, true);
        } else {
            errorControl.markFailed(true, false);
        }
    }

    /**
     * Lack of storage is always fatal. The toast text depends on whether external storage is
     * mounted, and the row gets ERROR, a fixed fail-reason text and reason code 1.
     */
    @Override
    final void reportNoEnoughSpace(ContentValues values) {
        String downloadThreadName = Thread.currentThread().getName();
        AspLog.w(logTag, downloadThreadName + " reportNoEnoughSpace values=" + values + ", cancel=" + isChainCancelled());
        ErrorControl errorControl = currentBlock != null ? currentBlock.getErrorControl() : null;
        String toastMessage = FileUtil.isExternalStorageMounted() ? mDownloadService.getString(R.string.download_outofextstorage) : mDownloadService.getString(R.string.download_outofrootstorage);
        if (mDownloadParams.getType() != DownloadField.DOWNLOAD_SILENT) {
            mDownloadDelegate.showToastMessage(99, toastMessage);
        }

        values.put("state", Integer.valueOf(DownloadField.ERROR));
        values.put("failreason", "存储空间不够");
        values.put("reasoncode", Integer.valueOf(1));
        saveValues(values);
        AspLog.e(logTag, downloadThreadName + " write ERROR in doParser tag4");
        // With no current block there is no ErrorControl to mark, but the row still records the
        // error.
        if (errorControl != null) {
            errorControl.markFailed(false, true);
        }
    }

    /**
     * Progress is reported at most once per 1200 ms unless forced. For example, calls 500 ms and
     * 1300 ms after the last report are dropped and sent, respectively.
     */
    @Override
    public void onProgressChanged(long l, boolean force) {
        if ((!isChainCancelled()) && (force || System.currentTimeMillis() - lastProgressTime > 1200)) {
            lastProgressTime = System.currentTimeMillis();
            updateProgress(mDownloadId, mDownloadParams, l, mFileLength, DownloadField.START);
        }
    }

    /**
     * Only logs. Progress is reported through onProgressChanged instead.
     */
    @Override
    public void onEvent(DownloadControl.ProgressEvent event) {
        String downloadThreadName = Thread.currentThread().getName();
        AspLog.i(logTag, downloadThreadName + " onEvent event=0");
    }

    @Override
    public void onDownloadStart(DownloadUrlLoader loader) {
    }

    /**
     * Called when the child loader finishes its tasks. The control is stopped and joined, then
     * released.
     */
    @Override
    public void onDownloadCompleted(DownloadUrlLoader loader) {
        if (control != null) {
            control.stop();
            control.jointMe();
        }
        control.release();
    }
}
