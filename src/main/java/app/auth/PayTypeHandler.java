/*
 * Handler on the pay type screen that loads the list of pay channels. A message whose what is 8
 * carries the server's channel order as text in obj, and the screen parses it. If parsing throws,
 * or the message is of any other kind, a built-in JSON configuration is parsed instead.
 */
package app.auth;

import android.os.Handler;
import android.os.Message;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

import org.json.JSONException;

/**
 * 支付类型界面线程处理类
 */
public final class PayTypeHandler extends Handler {

    /**
     * 支付类型页面
     */
    private PayTypeActivity activity;

    public PayTypeHandler(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        String jsonStr;
        // 获取服务器返回的支付渠道顺序
        if (msg.what == 8) {
            try {
                jsonStr = String.valueOf(msg.obj);
                SdkLog.debug("服务器返回支付顺序" + msg.obj);

                PayTypeActivity.initPayTypesFor(this.activity, jsonStr);
                // Returning here skips the default; without this return, the server order would be
                // replaced by the built-in one.
                return;
            } catch (Exception e) {
                SdkLog.errorTaggedWithThrowable(PayTypeActivity.getTag(), e.getLocalizedMessage(), e);
                SdkLog.error("解析支付类型出错，使用默认配置重试");

            }
        }
        // 其他消息或解析失败时使用默认配置
        try {
            // The default holds two groups of channels, each with an availability flag, an order
            // and a discount string. An error here is only logged.
            jsonStr = "{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\",\"discount\":\"0.11\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\",\"discount\":\"0.1\",\"unionPay\":\"true\",\"oneKeyPay\":\"true\"}},\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\",\"discount\":\"0.7\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\",\"discount\":\"\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\",\"discount\":\"0.3\"}}}";
            PayTypeActivity.initPayTypesFor(this.activity, jsonStr);
        } catch (JSONException e) {
            SdkLog.errorTaggedWithThrowable(PayTypeActivity.getTag(), e.getLocalizedMessage(), e);
            SdkLog.error("默认配置仍然出错");
        }
    }

}
