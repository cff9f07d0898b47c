/*
 * Builds the charge screen's payment-type list from a message: code 8 carries the server's
 * ordering text in obj. Any other code, or a code-8 payload that fails to parse, falls back to a
 * built-in JSON default passed to the same buildPayTypesFor call.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;

import com.cmcc.migupaysdk.activity.MiGuChargePayActivity;

import org.json.JSONException;

public final class ChargePayHandler extends Handler {
	
	private MiGuChargePayActivity activity;
	
	public ChargePayHandler(MiGuChargePayActivity chargePayActivity) {
		activity = chargePayActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Only code 8 tries the server payload; the return skips the fallback on success, while an
		// exception drops through to it.
		if (msg.what == 8) {
			try {
				SdkLog.error("服务器返回支付顺序" + msg.obj);
				MiGuChargePayActivity.buildPayTypesFor(activity, String.valueOf(msg.obj));
				return;
			} catch (Exception e) {
				SdkLog.errorTaggedWithThrowable(MiGuChargePayActivity.logTag, e.getLocalizedMessage(), e);
				SdkLog.error("解析支付类型出错，使用默认配置重试");
			}
		}
		
		try {
			if (false) {
				throw new JSONException("");
			}
			// 默认配置
			String defaultInfo = "{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\"}}," + 
					"\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\"}}}";
			MiGuChargePayActivity.buildPayTypesFor(activity, defaultInfo);
		} catch (JSONException e) {
			SdkLog.errorTaggedWithThrowable(MiGuChargePayActivity.logTag, e.getLocalizedMessage(), e);
			SdkLog.error("默认配置仍然出错");
		}
	}

}
