/*
 * Handles the SMS code request started by PhoneSendCodeClickListener. Code 1 stores the returned
 * token on the phone pay screen. Any other code shows the verification code error toast.
 */
package app.auth;

import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PhonePayActivity;
import com.zendarel.sdk.api.CallBack;

/**
 * 获取短信验证码回调接口
 */
final class SmsCodeCallback implements CallBack.ISmsCallBack {

    /**
     * 获取短信验证码类
     */
    private PhoneSendCodeClickListener sender;

    SmsCodeCallback(PhoneSendCodeClickListener sender) {
        this.sender = sender;
    }

    @Override
    public void onResult(int resultCode, String result, String smsToken) {
        if (resultCode == 1) {
            PhonePayActivity.setSmsToken(this.sender.activity, smsToken);
        } else {
            Toast.makeText(this.sender.activity, SsoUtils
                    .getStringId(PhonePayActivity.getContext(this.sender.activity), "pay_ver_code_error"),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

}
