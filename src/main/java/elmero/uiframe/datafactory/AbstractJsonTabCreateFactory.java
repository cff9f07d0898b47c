/*
 * Base class for tab screens whose tab set is loaded as JSON from the content URL in the launching
 * intent. loadContent starts a DataLoader request with a TabDataParser. That parser calls the
 * subclass's readTabs under mLockObj. It retries failed loads from the same parser, and on success
 * posts onActivityCreate to the main looper. mLoading marks a request in flight and mContentLoaded
 * marks that tabs have been read. These two flags stop the network-available and post-create paths
 * from starting a duplicate load. Destroy cancels any pending request.
 */
package elmero.uiframe.datafactory;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.android.json.stream.JsonObjectReader;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.activity.TabBrowserActivity;
import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;
import elmero.util.Utils;

public abstract class AbstractJsonTabCreateFactory extends PrimaryTabCreateFactory {
	/**
	 * Read once in the constructor from the calling activity's intent.
	 */
	protected String mContentUrl;
	/**
	 * True from loadContent until the parser starts handling a response, or until cancelLoading
	 * runs.
	 */
	protected boolean mLoading;
	protected boolean mContentLoaded;
	/**
	 * Shared by TabDataParser.cancel and parseJsonData, so a cancel cannot run while a response is
	 * being parsed.
	 */
	protected Object mLockObj = new Object();
	
	protected AbstractJsonTabCreateFactory(TabBrowserActivity activity) {
		super(activity);
		
		mContentUrl = IntentUtil.getContentUrl(mCallerActivity.getIntent());
	}
	
	@Override
	public void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityPostCreate(Bundle savedInstanceState) {
		super.onActivityPostCreate(savedInstanceState);

		// Only the loading indicator is shown here. Loading itself starts from doRefresh or
		// onNetworkAvailable.
		if (!mContentLoaded && !mLoading && Utils.isUrlString(mContentUrl)) {
			mCallerActivity.showLoadingIndicator();
		}
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
	}
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}
	
	@Override
	public void onActivityDestroy() {
		// The pending request is cancelled before the base teardown, while mContentUrl and the
		// activity are still valid.
		cancelLoading();
		super.onActivityDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void doRefresh(boolean bQuietly) {
		Activity curActivity = mCallerActivity.getCurrentActivity();
		// When the current child is a FrameActivity, the base refresh handles it. Otherwise the
		// tab data itself is reloaded, and the indicator is shown unless the refresh is quiet.
		if (null != curActivity && curActivity instanceof FrameActivity){
			super.doRefresh(bQuietly);
		}
		else{
			if (!bQuietly)
				mCallerActivity.showLoadingIndicator();
			
			mCallerActivity.hideErrorMsg();
			loadContent(null);
		}
	}
	
	@Override
	public void onNetworkAvailable(NetworkInfo info) {
		// Loads only if nothing has been loaded yet, no load is pending, and the URL is usable.
		if (!mContentLoaded && !mLoading && Utils.isUrlString(mContentUrl)) {
			mCallerActivity.showLoadingIndicator();
			loadContent(null);
		}
	}
	
	protected abstract boolean readTabs(JsonObjectReader json) throws UniformErrorException, Exception;	
	
	private void cancelLoading() {
		if (mLoading) {
			// Cancels by the same URL and null key that loadContent used, then clears mLoading.
			DataLoader.getDefault(mCallerActivity).cancel(mContentUrl, (String)null);
			mLoading = false;
		}
	}
	
	private void loadContent(AbstractDataParser parser) {
		// A null parser starts a fresh TabDataParser with its retry count at 0. A retry passes the
		// existing parser so its count carries over.
		if (null == parser)
			parser = new TabDataParser();
		if (mLoading)
			cancelLoading();
		mLoading = true;
		AspLog.w(TAG, "startLoadContent url=" + mContentUrl);
	
		DataLoader.getDefault(mCallerActivity).loadUrl(mContentUrl, (String)null, mCallerActivity.getHttpHeaderMaker(),
				parser, false);
	}
	
	final class TabDataParser extends JsonBaseParser {
		private AbstractJsonTabCreateFactory owner;
		/**
		 * Counts retries of the same parser. It is reset to 0 whenever no retry is made.
		 */
		private int retryCount = 0;
		
		public TabDataParser() {
			super(mCallerActivity);
			owner = AbstractJsonTabCreateFactory.this;
		}
		
		@Override
		public final void cancel() {
			synchronized(owner.mLockObj) {
				super.cancel();
			}
		}
		
		@Override
		protected final boolean parseJsonData(JsonObjectReader json, String msg, boolean bLoadedFromCache) throws UniformErrorException {
			boolean bSucceed = false;
			boolean result = false;
			int errCode = getErrorCode();
			// Cleared before taking the lock, so a retry's loadContent call does not cancel the
			// request that just finished.
			owner.mLoading = false;
			
			synchronized(owner.mLockObj) {
				if (!mBeCancel) {
					try {
						if (null != json) {
							bSucceed = owner.readTabs(json);
							if (!bSucceed) {
								msg = "缺TAB页数据";
								// readTabs returning false keeps any error code already present,
								// and -302 is used only when the code is 0.
								errCode = (errCode == 0) ? -302 : errCode;
							}
						}
						
					}
					catch (UniformErrorException e) {
						// Passed on unchanged, so no error message is shown and no retry happens
						// for this exception.
						throw e;
					}
					catch (IOException e) {
						HttpRequestBase request = getHttpRequest();
						URI uri = (null != request ? request.getURI() : null);
						AspLog.e(TAG, "readFromJson fail2:reason=" + e + ",uri=" + uri);
						if (null != request)
							AspLog.h(TAG, "readFromJsonfail2", request.getAllHeaders());
						msg = "获取数据失败，请点击刷新重试";
						errCode = (errCode == 0) ? -301 : errCode;
					}
					catch (Exception e) {
						msg = "获取数据失败，请点击刷新重试";
						if (AspLog.isPrintLog) msg += "," + e;
						errCode = (errCode == 0) ? -301 : errCode;
					}

					// 失败时最多重试3次
					boolean bNeedTryAgain = (!bSucceed && (errCode < 0) && (retryCount < 3) && !mBeCancel);
					if (bNeedTryAgain) {
						// A retry needs a failure that came from cache or a non-200 response. A
						// fresh 200 response that failed to parse shows the error instead.
						if (bLoadedFromCache || mRespCode != HttpStatus.SC_OK) {
							retryCount++;
							AspLog.w(TAG, "parseJsonData fail,try again.url=" + owner.mContentUrl + ",reason=" + msg);
							owner.loadContent(this);
							return bSucceed;
						}
						else
							retryCount = 0;
					}
					else
						retryCount = 0;
			
					if (!mBeCancel) {
						if (bSucceed) {
							final TabDataParser parser = this;
							// Success handling is posted to the main looper, and cancellation is
							// checked again there because the parser may be cancelled before the
							// post runs.
							new Handler(owner.mCallerActivity.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (!parser.mBeCancel) {
										parser.owner.onActivityCreate(null);
										parser.owner.mContentLoaded = true;
										parser.owner.mCallerActivity.hideLoadingIndicator();
									}
								}
							});
						}
						else {
							// On failure the indicator is hidden and the error is shown directly
							// from this method, not through the main-looper post.
							owner.mCallerActivity.hideLoadingIndicator();
							owner.mCallerActivity.showErrorMsg(msg, errCode, false);
						}
						
						if (!mBeCancel && bSucceed) {
							// True only when tabs were read, nothing was cancelled, and
							// Utils.isHttpUrl accepts the content URL.
							result = Utils.isHttpUrl(owner.mContentUrl);
						}
					}
				}	
			}
			return result;
		}
	}
}
