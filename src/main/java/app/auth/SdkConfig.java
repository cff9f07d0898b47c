/*
 * Process-wide holder of SDK settings and callbacks, created on first use and read and written
 * directly through its public fields.
 */
package app.auth;

import com.cmcc.migusso.sdk.common.BoolCallBack;
import com.cmcc.migusso.sdk.common.ICallBack;
import com.cmcc.migusso.sdk.common.TokenProcess;

import java.util.Map;

public final class SdkConfig {
    private static SdkConfig instance;

    public Map<Integer, ThirdEventWrapper> listenerMap;
    public BoolCallBack authCallBack;
    public BoolCallBack smsCallBack;
    public TokenProcess tokenProcess;
    public String appId;
    public String appSecret;
    public String appName;
    public int timeout;
    public ICallBack callBack;
    public ICallBack fallbackCallBack;
    public int retryCount;
    public boolean useSso;
    public boolean useSmsLogin ;
    public boolean cancelable ;

    /**
     * Defaults are SSO on, SMS login off and not cancelable; the other fields stay null or 0 until
     * callers set them.
     */
    public SdkConfig() {
        this.useSso = true;
        this.useSmsLogin = false;
        this.cancelable = false;
    }

    public static SdkConfig getInstance() {
        // Creates the instance on the first call and returns that same object on later calls.
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
