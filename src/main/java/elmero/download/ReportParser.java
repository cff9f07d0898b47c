/*
 * Handles the response to a download report request and decides between success, retry and
 * failure. A 200 or 206 status posts a success event through the shared DownloadParser. A missing
 * response or any other status re-issues the same URL through DataLoader, with this parser as the
 * callback, up to three times. Only when those retries are used up does it post the failure event.
 * Success, final failure and cancel each release the CompletionSignal, so a thread waiting on it
 * is woken.
 */
package elmero.download;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.IHttpHeaderMaker;
import elmero.util.AspLog;

public class ReportParser extends AbstractDataParser {

	private String tag = getClass().getSimpleName();
	
	private DownloadService service = null;

	private CompletionSignal completion = null;
	private DownloadParser parser = null;

	/**
	 * Counts requests already re-issued; it only grows, so one parser instance allows three
	 * retries in total.
	 */
	private int retryCount = 0;
	

	public ReportParser(DownloadService service, DownloadParser parser, CompletionSignal completion) {
		super();
		this.service = service;
		this.parser = parser;
		this.completion = completion;
		this.retryCount = 0;
	}

	/**
	 * Releasing here keeps a thread waiting on the signal from blocking forever after a cancel.
	 */
	@Override
	public void cancel() {
		if (completion != null) {
			completion.release();
		}
		
		super.cancel();
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
	}

	@Override
	public void doParse(String url, HttpResponse httpResponse_, InputStream is,
			String encoding) {

		// A null stream, response or status line is treated like a failed status and goes through
		// the same retry path.
		if (is == null || httpResponse_ == null || httpResponse_.getStatusLine() == null) {
			AspLog.i(tag,"report fail, is="+is+",httpresp="+httpResponse_);
			boolean ret = scheduleRetry(url, encoding, "HttpResponse is null");
			if (ret ==false ){
				AspLog.e("DownloadService", Log.getStackTraceString(new NullPointerException("ReportParser error InputStream or HttpResponse is null")));

				parser.setUpdateEvent("event_downloadreport_failed", url);
				if (completion != null) {
					completion.release();
				}
			}			
			return;
		}
				
		int responseCode = httpResponse_.getStatusLine().getStatusCode();
		AspLog.i(tag,"ReportParser responseCode = " + responseCode);

		if ((responseCode == HttpStatus.SC_OK || responseCode== HttpStatus.SC_PARTIAL_CONTENT )) {
			parser.setUpdateEvent("event_downloadreport_successed", url);
			if (completion != null) {
				completion.release();
			}
		} 
		else {
			boolean ret = scheduleRetry(url, encoding, "responseCode = " + responseCode);
			if (ret == false) {

				parser.setUpdateEvent("event_downloadreport_failed", url);
				if (completion != null) {
					completion.release();
				}
			}
		}
	}
	
	/**
	 * Re-issues the request and returns true, or returns false once three retries are used or the
	 * thread was interrupted. Delays grow with the count: the first retry is immediate, the second
	 * waits 1000 ms and the third 2000 ms. The second argument is passed straight to loadUrl;
	 * doParse supplies its encoding argument here.
	 */
	private boolean scheduleRetry(String url, String filepath, String message) {
		if (retryCount < 3) {
			try {
				if (retryCount > 0)
					Thread.sleep(1000L * retryCount);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			retryCount++;

			// Thread.interrupted clears the flag; an interrupted thread gets no new request, and
			// the false result makes the caller post failure.
			if (!Thread.interrupted()) {
				// 另外一次重备机会
				AspLog.w("DownloadService", "Report error, " + message + ", retry " + retryCount);								
				// Reusing the last header maker lets the retry carry the same headers; the service
				// builds one only when none was recorded.
				IHttpHeaderMaker headerMaker = getLastHttpHeaderMaker();
				if (headerMaker == null) {
					headerMaker = service.getHeaderMaker(-1L, 0L, 1, 0);
				}
				DataLoader.getDefault(service).loadUrl(url, filepath, headerMaker, this);
				
				return true;
			}
		}

		return false;
	}

}
