package com.cmcc.migupaysdk.interfaces;

import org.json.JSONObject;

/**
 * Host's callback of ConfirmPay.goToPay: the pay result as JSON (message, code, statusCode).
 */
public interface MiguPayCallBack {
    void miguPayCallBack(JSONObject result);
}
