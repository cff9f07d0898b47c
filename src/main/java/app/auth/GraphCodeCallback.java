/*
 * Handles the answer to a picture verification code request on the phone pay screen. Code 1 stores
 * the returned token and downloads the picture on a new thread into the screen's code image. Any
 * other code clears the token and shows an error drawable instead.
 */
package app.auth;

import com.cmcc.migupaysdk.activity.PhonePayActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 获取图片验证码回调接口
 */
public final class GraphCodeCallback implements CallBack.IPicCallBack {

    /**
     * 支付界面
     */
    private PhonePayActivity activity;

    public GraphCodeCallback(PhonePayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int resultCode, String result, String picToken, String picUrl) {
        if (resultCode == 1) {
            PhonePayActivity.setPicToken(this.activity, picToken);
            // 后台返回的图片Url下载图片
            GraphCodeImageHandler handler = new GraphCodeImageHandler(PhonePayActivity.getGraphCodeImage(this.activity));
            // Every successful result starts its own thread, so the download never runs on the
            // callback's thread.
            new Thread(new BitmapDecodeTask(picUrl, handler)).start();
        } else {
            // An empty token marks that no valid picture is available.
            PhonePayActivity.setPicToken(this.activity, "");
            PhonePayActivity.getGraphCodeImage(this.activity)
                    .setBackgroundResource(SsoUtils.getDrawableId(PhonePayActivity.getContext(this.activity),
                            "graph_error"));
        }
    }

}
