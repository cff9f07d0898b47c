/*
 * Timer task that ticks the SMS countdown on the timer's background thread. It touches no views
 * itself. While seconds remain it posts message 17 to the activity's handler, which updates the
 * button, and once they reach zero it posts 18.
 */
package app.auth;

import com.cmcc.migusso.sdk.activity.SmsLoginActivity;

import java.util.TimerTask;

/**
 * 倒计时
 * 
 */
final class SmsLoginCountdownTask extends TimerTask {
    
    private SmsCodeListener listener;
    
    SmsLoginCountdownTask(SmsCodeListener listener) {
    	this.listener = listener;
    }

    @Override
    public final void run() {
        //剩余时间大于0，发送更新倒计时消息；否则，发送获取验证码按钮可点击消息
        if (SmsLoginActivity.getRemainingSeconds(listener.activity) > 0) {
            if(SmsLoginActivity.getHandler(listener.activity) != null) {
                SmsLoginActivity.getHandler(listener.activity).sendEmptyMessage(17);
            }
        } else {
            if(SmsLoginActivity.getHandler(listener.activity) != null) {
                SmsLoginActivity.getHandler(listener.activity).sendEmptyMessage(18);
            }
        }
    }
    
}
