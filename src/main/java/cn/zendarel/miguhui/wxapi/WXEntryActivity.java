/*
 * Receives callbacks from the IWXAPI SDK. onCreate and onNewIntent each pass the delivered intent
 * to handleIntent with this activity as handler, which leads to onReq or onResp. onResp turns a
 * share outcome into a toast and a report through MiguShareUtil.sendShareResult, then closes the
 * activity, so every response ends this screen. The transaction string does the routing: it must
 * contain "wx" to count as a share, and "wx_session" or "wx_timeline" picks the target code sent
 * on.
 */
package cn.zendarel.miguhui.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.zendarel.miguhui.share.MiguShareUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;

public class WXEntryActivity extends ActivityV11 implements IWXAPIEventHandler {
	private IWXAPI api;
	public static final String TAG = "WXEntryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle is built with the app id from MiguShareUtil; if no handle is returned, the
		// null checks below skip intent handling and the activity only logs.
		api = WXAPIFactory.createWXAPI(this,  MiguShareUtil.getAppInWXId(), false);
		if (api != null) {
			api.handleIntent(getIntent(), this);
		}
		AspLog.i(TAG, "onCreate");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery to this reused instance.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
		AspLog.i(TAG, "onNewIntent");
	}
	
	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged, and none of them closes the activity.
		switch (req.getType()) {
		case 3:
			AspLog.i(TAG, "onReq COMMAND_GETMESSAGE_FROM_WX");
			break;
		case 4:
			AspLog.i(TAG, "onReq COMMAND_SHOWMESSAGE_FROM_WX");
			break;
		default:
			AspLog.i(TAG, "onReq default");
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// The four branches differ only in the toast and the success flag, and only ERR_OK passes
		// true. Target code 1 is sent for wx_session and 0 for wx_timeline. A transaction that
		// contains "wx" but neither marker still gets the toast but no report.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			AspLog.i(TAG, "onResp ERR_OK");
			if (isFromWXShare(resp.transaction)) {
				ToastUtil.showCommonToast(this, "分享成功", Toast.LENGTH_LONG);
				if (resp.transaction.contains("wx_session")) {
					MiguShareUtil.sendShareResult(this, true, 1, resp.transaction);
				} else if (resp.transaction.contains("wx_timeline")) {
					MiguShareUtil.sendShareResult(this, true, 0, resp.transaction);
				}
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			AspLog.i(TAG, "onResp ERR_USER_CANCEL");
			if (isFromWXShare(resp.transaction)) {
				ToastUtil.showCommonToast(this, "分享取消", Toast.LENGTH_LONG);
				if (resp.transaction.contains("wx_session")) {
					MiguShareUtil.sendShareResult(this, false, 1, resp.transaction);
				} else if (resp.transaction.contains("wx_timeline")) {
					MiguShareUtil.sendShareResult(this, false, 0, resp.transaction);
				}
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			AspLog.i(TAG, "onResp ERR_AUTH_DENIED");
			if (isFromWXShare(resp.transaction)) {
				ToastUtil.showCommonToast(this, "分享认证失败", Toast.LENGTH_LONG);
				if (resp.transaction.contains("wx_session")) {
					MiguShareUtil.sendShareResult(this, false, 1, resp.transaction);
				} else if (resp.transaction.contains("wx_timeline")) {
					MiguShareUtil.sendShareResult(this, false, 0, resp.transaction);
				}
			}
			break;
		default:
			AspLog.i(TAG, "onResp default");
			if (isFromWXShare(resp.transaction)) {
				ToastUtil.showCommonToast(this, "分享失败", Toast.LENGTH_LONG);
				if (resp.transaction.contains("wx_session")) {
					MiguShareUtil.sendShareResult(this, false, 1, resp.transaction);
				} else if (resp.transaction.contains("wx_timeline")) {
					MiguShareUtil.sendShareResult(this, false, 0, resp.transaction);
				}
			}
			break;
		}
		// Runs for every outcome, share or not, so this activity never outlives a response.
		finish();
	}
	
	/**
	 * A null transaction returns false, so the contains checks in onResp never see null; for
	 * example "wx_timeline1" passes and "abc" does not.
	 */
	private boolean isFromWXShare(String transaction) {
		if (transaction == null || !transaction.contains("wx")) {
			return false;
		}
		return true;
	}
}
