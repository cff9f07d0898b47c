/*
 * Decides how, or whether, the user is told about an error response from a request. handle splits
 * the response into expired-token errors and all other errors. Both paths read the requestid query
 * parameter from the request URL and check it against the toast list first, then against the
 * silent list. For any other expired token, the code starts a new login through LoginVerifier, and
 * the error is shown only if that login fails. Any other general error appears in the error area
 * of a TitleBarActivity when the context is one, and otherwise as a long toast.
 */
package cn.zendarel.miguhui.proto;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import cn.zendarel.miguhui.login.LoginResultHandler;
import cn.zendarel.miguhui.login.LoginVerifier;

import elmero.uiframe.baseactivity.TitleBarActivity;
import elmero.uiframe.proto.UniformErrorHandler;
import elmero.uiframe.proto.UniformErrorResponse;
import elmero.uiframe.util.ToastUtil;

public class DefaultUniformErrorHandler implements UniformErrorHandler {
	// Request_id参数键
	private static final String REQUESTID = "requestid";
	// 需要toast提示用户的requestid
	final String[] NEED_SHOW_TOAST_REQUESTID = new String[] {
			  "bread_add_and_del_favorite",
			  "comicnew_caiman_show",
			  "comicnew_caiman_submit"};
	// 不需要提示用户的requestid
	final String[] NEED_NOT_SHOW_MSG_REQUESTID = new String[] {};

	Context mContext;

	public DefaultUniformErrorHandler(Context context) {
		mContext = context;
	}

	@Override
	public void handle(String requestUrl, UniformErrorResponse response) {
		if (response.checkTokenIfExpired())// token过期
			handleExpiredToken(requestUrl, response);
		else
			handleGeneralError(requestUrl, response);
	}

	boolean showAsNone(String requestUrl) {
		
		Uri uri = Uri.parse(requestUrl);
		// When the URL has no requestid, this is null and no list entry matches, so the default
		// handling applies.
		String requestId = uri.getQueryParameter(REQUESTID);

		for (String i : NEED_NOT_SHOW_MSG_REQUESTID) {
			if (i.equals(requestId)) {
				return true;
			}
		}
		return false;
	}
	
	boolean showAsToast(String requestUrl) {
		
		Uri uri = Uri.parse(requestUrl);
		String requestId = uri.getQueryParameter(REQUESTID);

		for (String i : NEED_SHOW_TOAST_REQUESTID) {
			if (i.equals(requestId)) {
				return true;
			}
		}
		return false;
	}

	void handleExpiredToken(final String requestUrl,
			final UniformErrorResponse error) {

		// 判断是否为需要toast提示的接口的token过期的错误码
		if (showAsToast(requestUrl)) {
			ToastUtil.showCommonToast(mContext, error.errorMessage,
					Toast.LENGTH_LONG);
		} else if (showAsNone(requestUrl)) {
			// do nothing
		} else {
			// 如果token失效,则重新登录
			LoginResultHandler handler = new LoginResultHandler() {
				@Override
				public void onLoggedSuccess() {
				}

				@Override
				public void onLoggedFail() {
					// Uses the same display choice as handleGeneralError.
					if (mContext instanceof TitleBarActivity) {
						((TitleBarActivity) mContext).showErrorMsg(
								error.errorMessage, error.errorCode, false);
					} else {
						ToastUtil.showCommonToast(mContext, error.errorMessage,
								Toast.LENGTH_LONG);
					}
				}
			};
			LoginVerifier verifier = new LoginVerifier(mContext);
			verifier.ensureLoggedUsing(0, true, handler);
		}
	}

	void handleGeneralError(final String requestUrl,
			final UniformErrorResponse response) {


		if (showAsToast(requestUrl)) {
			ToastUtil.showCommonToast(mContext, response.errorMessage,
					Toast.LENGTH_LONG);
		} else if(showAsNone(requestUrl)){
			// do nothing
		} else {
			if (mContext instanceof TitleBarActivity) {
				((TitleBarActivity) mContext).showErrorMsg(
						response.errorMessage, response.errorCode, false);
			} else {
				ToastUtil.showCommonToast(mContext, response.errorMessage,
						Toast.LENGTH_LONG);
			}
		}

	}

}
