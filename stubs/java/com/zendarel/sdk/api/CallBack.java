package com.zendarel.sdk.api;

/**
 * Stand-in for the callbacks of the pay SDK (not served by any registry; see MiguSdk).
 * Result code 1 is success for all of them.
 */
public class CallBack {
    public interface IInitCallBack {
        void onResult(int resultCode, String msg);
    }

    public interface IPolicyCallback {
        void onResult(int resultCode, String msg, String policy, boolean redFlag);
    }

    public interface IPayCallback {
        void onResult(int resultCode, String msgCode, String msg);
    }

    public interface ISmsCallBack {
        void onResult(int resultCode, String msg, String smsToken);
    }

    public interface IPicCallBack {
        void onResult(int resultCode, String msg, String picToken, String picUrl);
    }
}
