/*
 * Downloads one block of a multi-part file download for a parent DownloadParser, sharing its
 * service, delegate, parameters and task Uri. The URL loader drives each run. beforeExecute names
 * the thread and may stop the run while the delegate says to wait for network.
 * handleSuccessResponse validates the response and hands the stream to
 * DownloadControl.downloadData, while the error callbacks mark the block's ErrorControl as failed.
 * afterExecute then uses the block's state to retry the same URL, shut the loader down or reset
 * the counters. Cancellation combines this parser's own flag with the shared DownloadControl.
 */
package elmero.download;

import android.content.ContentValues;
import android.net.Uri;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import elmero.download.db.DownloadDBTool;
import elmero.download.db.DownloadField;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.AspLog;

public class ChildDownloadParser extends DownloadBaseParser {
    private Uri taskUri;
    /**
     * Holds the task row's authentic column, which is passed to shouldWaitForNetwork together with
     * the download type; it is 6 when the row cannot be read.
     */
    private int authentic;
    private DownloadService downloadService;
    private DownloadDelegate downloadDelegate;
    /**
     * The thread that built this parser; its id is part of the names given to the threads that run
     * it.
     */
    private Thread workerThread;
    private DownloadBlock downloadBlock;
    private DownloadControl downloadControl;
    private DownloadParams downloadParams;
    private DownloadParser downloadParser;
    private DownloadUrlLoader urlLoader;

    protected ChildDownloadParser(DownloadParser parentParser, DownloadControl downloadControl, DownloadParams downloadParams, DownloadBlock downloadBlock,
            DownloadUrlLoader urlLoader) {
        super(parentParser.mDownloadService);
        this.downloadParser = parentParser;
        this.downloadService = this.downloadParser.mDownloadService;
        this.downloadDelegate = this.downloadParser.mDownloadDelegate;
        this.urlLoader = urlLoader;
        this.downloadControl = downloadControl;
        this.downloadParams = this.downloadParser.mDownloadParams;
        this.downloadBlock = downloadBlock;
        this.taskUri = this.downloadParser.mTaskUri;
        ContentValues contentValues = DownloadDBTool.getContentValues(downloadService, taskUri);
        this.authentic = 6;
        if (contentValues != null) {
            authentic = contentValues.getAsInteger("authentic");
        }
        this.workerThread = Thread.currentThread();
    }

    public DownloadBlock getDownloadBlock() {
        return this.downloadBlock;
    }

    private boolean isCancelled() {
        // True when this parser was cancelled directly or the whole download was cancelled through
        // the shared DownloadControl.
        return mBeCancelled || downloadControl.isCancel();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Clears the local cancel flag so that a parser cancelled earlier can run again.
        this.mBeCancelled = false;
    }

    @Override
    public void cancel() {
        super.cancel();
        cancelRunTask();
        mBeCancelled = true;
    }

    @Override
    protected void beforeExecute(String url, Object parseData) {
        super.beforeExecute(url, parseData);
        Thread thread = Thread.currentThread();
        // Builds a name such as childdown_normal@tid(12)_3 from the download type, the creating
        // thread's id and the block's read index; the log lines below start with it.
        String name = String.format("childdown_%s@tid(%d)_%d", downloadParams.type == DownloadField.DOWNLOAD_SILENT ? "silent" : "normal", workerThread.getId(),
                downloadControl.getReadBlockIndex(downloadBlock));
        thread.setName(name);
        // This is checked before any bytes are read, so a block does not start while the delegate
        // requires waiting for network.
        if (this.downloadDelegate.shouldWaitForNetwork(this.authentic, this.downloadParams.type)) {
            AspLog.i("ChildDownloadParser", name + " downloadblock is wating for WLAN to continue(beforeExecute in child)");
            cancelRunTask();
        }
    }

    @Override
    protected void afterExecute(String url, Object parseData) {
        // Runs after each attempt. It picks the block's next step by checking, in order: shared
        // cancel, completeness, network wait, network availability, the fatal flag and the retry
        // count.
        DownloadParser.ErrorControl errorControl = downloadBlock.getErrorControl();
        String name = Thread.currentThread().getName();
        if (downloadControl.isCancel()) {
            AspLog.i("ChildDownloadParser", name + " downloadblock is cancel.");
            // A cancelled block starts its retry budget from zero next time.
            downloadBlock.setRetryCount(0);
        } else {
            if (!downloadBlock.isComplete()) {
                if (downloadDelegate.shouldWaitForNetwork(this.authentic, this.downloadParams.type)) {
                    AspLog.i("ChildDownloadParser", name + " downloadblock is wating for WLAN to continue.");
                    // Shuts the loader down at once, instead of retrying, while the delegate says
                    // to wait for network.
                    this.urlLoader.shutdownNow();
                } else {
                    if (!this.downloadService.isNetworkAvailable()) {
                        AspLog.i("ChildDownloadParser", name + " downloadblock is wating for Network to continue.");
                        errorControl.markFailed(true, false);
                    } else {
                        if (!errorControl.fatal) {
                            // Reloads the same URL with this parser while the count is 0, 1 or 2,
                            // so at most three retries run between resets. Each retry rebuilds the
                            // request headers from the block.
                            if (downloadBlock.getRetryCount() < 3) {
                                AspLog.i("ChildDownloadParser", name + " downloadblock is trying again, count=" + downloadBlock.getRetryCount());
                                IHttpHeaderMaker headerMaker = downloadService.getHeaderMaker(downloadBlock, downloadParams.resType, downloadParams.resSubtype, downloadParams.getReferer());
                                downloadBlock.setRetryCount(downloadBlock.getRetryCount() + 1);
                                this.urlLoader.loadUrl(url, (String) null, headerMaker, (AbstractDataParser) this);
                            } else {
                                AspLog.i("ChildDownloadParser", name + " downloadblock tried fail, count=" + downloadBlock.getRetryCount());
                                errorControl.markFailed(true, false);
                            }
                        } else {
                            // A fatal error gets no retry and no further marking here.
                            AspLog.i("ChildDownloadParser", name + " downloadblock download fail, count=" + downloadBlock.getRetryCount());
                        }
                    }
                }
            } else {
                AspLog.i("ChildDownloadParser", name + " downloadblock is complete.");
                errorControl.reset();
                // 完成后重试次数清零
                downloadBlock.setRetryCount(0);
            }
        }

    }

    @Override
    protected void handleSuccessResponse(String responseUrl, HttpResponse response, InputStream inputStream, String charset) {
        String name = Thread.currentThread().getName();
        AspLog.h("ChildDownloadParser", name, response.getAllHeaders());
        // The range comes from Content-Range, or from Content-Length as the whole body. The error
        // state is reset as soon as a response arrives, and the checks below may mark it failed
        // again.
        ContentRange contentRange = ContentRange.parseFrom(response);
        downloadBlock.getErrorControl().reset();
        AspLog.i("ChildDownloadParser", name + " handleSuccessResponse values=null, cancel=" + isCancelled() + " " + contentRange);
        if (isCancelled()) {
            return;
        }

        if (contentRange == null) {
            AspLog.e("ChildDownloadParser", name + " handleSuccessResponse fatal! contentRange=null, It is impossible!");
            handleErrorLength(null);
            return;
        }

        String contentType = null;
        Header header = response != null ? response.getFirstHeader("Content-Type") : null;
        contentType = header != null ? header.getValue() : "";
        if (contentType == null) {
            contentType = "";
        }
        // A text/html body is handled as a failure rather than as file data.
        if (contentType.lastIndexOf("text/html") >= 0) {
            AspLog.e("ChildDownloadParser", name + name + " download fail, reason is contenttype=" + contentType);
            handleErrorLength(null);
            return;
        }

        // The server's range must start inside the block, at or before what has already been
        // written. E.g. with block start 0 and current offset 500, start 300 is accepted, but
        // start 600 is rejected because bytes 500 to 599 would be missing.
        if (contentRange.rangeStart < downloadBlock.getStartOffset() || contentRange.rangeStart > downloadBlock.getCurrentOffset()) {
            AspLog.e("ChildDownloadParser", name + "  " + contentRange + " is out of DownloadBlock " + downloadBlock);
            handleErrorLength(null);
            return;
        }

        // Free space is checked against the whole file length before any data is written.
        if (!DownloadDBTool.storageEnough(downloadControl.getFileName(), downloadControl.getFileLength(), mContext)) {
            String threadName = Thread.currentThread().getName();
            AspLog.w("ChildDownloadParser", threadName + " reportNoEnoughSpace values=null, cancel=" + isCancelled());
            downloadBlock.getErrorControl().markFailed(false, true);
            return;
        }

        ContentValues contentValues = DownloadDBTool.getContentValues(downloadService, taskUri);
        // Thread.interrupted also clears the interrupt flag. The failcount column is reset only
        // when the thread was not interrupted, the task is not cancelled and the row exists.
        if (!Thread.interrupted() && !isCancelled() && contentValues != null) {
            contentValues.put("failcount", 0);
            this.downloadParser.saveValues(contentValues);
        }

        // The network wait is checked again after the response arrives. In the waiting case the
        // request is fetched but not used, and the block is marked failed instead of reading the
        // stream.
        if (this.downloadDelegate.shouldWaitForNetwork(this.authentic, this.downloadParams.type)) {
            getHttpRequest();
            String threadName = Thread.currentThread().getName();
            AspLog.w("ChildDownloadParser", threadName + " handleWaitWiFiState values=" + contentValues + ", cancel=" + isCancelled());
            downloadBlock.getErrorControl().markFailed(true, false);
        } else {
            this.downloadControl.downloadData(downloadBlock, getHttpRequest(), response, inputStream, contentRange);
        }
    }

    private void handleErrorLength(ContentValues v) {
        String name = Thread.currentThread().getName();
        AspLog.w("ChildDownloadParser", name + " handleErrorLength values=" + v + ", cancel=" + isCancelled());
        // Used for a missing range, HTML bodies and out-of-block ranges, with the same (true,
        // false) arguments as no response and exhausted retries.
        downloadBlock.getErrorControl().markFailed(true, false);
    }

    @Override
    protected void handleNoResponse(String url, HttpResponse response, String charSet) {
        String name = Thread.currentThread().getName();
        AspLog.w("ChildDownloadParser", name + " handleNoResponse cancel=" + isCancelled());
        downloadBlock.getErrorControl().markFailed(true, false);
    }

    @Override
    protected void handleErrorResponse(String url, HttpResponse errorResponse, String charSet) {
        String name = Thread.currentThread().getName();
        AspLog.w("ChildDownloadParser", name + " handleErrorResponse cancel=" + isCancelled());
        // HTTP error responses, low storage and both order callbacks use markFailed(false, true)
        // rather than (true, false).
        downloadBlock.getErrorControl().markFailed(false, true);
    }

    @Override
    protected void handleOrderSuccess(String orderUrl, String dwnurl, String rpturl, String fileName, int appType) {
        String name = Thread.currentThread().getName();
        AspLog.w("ChildDownloadParser", name + " handleOrderSuccess dwnurl=" + dwnurl + ",rpturl=" + rpturl + ",filename=" + fileName + ",apptype=" + appType);
        // Order success is still recorded as a block failure, with the same arguments as an error
        // response.
        downloadBlock.getErrorControl().markFailed(false, true);
    }

    @Override
    protected void handleOrderFail(String orderUrl, String returnUrl, String contentName) {
        String name = Thread.currentThread().getName();
        AspLog.w("ChildDownloadParser", name + " handleOrderFail ordurl=" + orderUrl + ",errurl=" + returnUrl + ",reason=" + contentName);
        downloadBlock.getErrorControl().markFailed(false, true);
    }

}
