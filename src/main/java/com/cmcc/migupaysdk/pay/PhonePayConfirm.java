/*
 * Wraps MiguSdk phone-bill payment and its verification-code queries: pay, getGraphCode and
 * getVerificationCode each make one MiguSdk call, with the caller's OnCallBack wrapped in
 * PhonePayCallback or an adapter. The sdkSeq and feeRequestSeq fields are shared state. The code
 * queries reuse the caller's sequences when choiceCode is "10" and otherwise make fresh
 * 30-character random ones, while pay makes new ones whenever choiceCode is not "1". Exceptions
 * are logged, except in getGraphCode, which drops them.
 */
package com.cmcc.migupaysdk.pay;

import android.content.Context;

import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.payutil.OnCallBack;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.VerifyInfo;

import app.auth.SsoUtils;
import app.auth.PicCallbackAdapter;
import app.auth.SmsCallbackAdapter;
import app.auth.PhonePayCallback;
import app.auth.SdkLog;

public class PhonePayConfirm {

	private String sdkSeq;
	private String feeRequestSeq;
	private OnCallBack callBack;
	private CallBack.IPayCallback sdkPayCallback = null;
	/**
	 * Never changed in this class, so querySmsCode always receives false.
	 */
	private Boolean verifyFlag = false;

	/**
	 * Returns the callback stored by the last pay, getGraphCode or OnCallBack overload of
	 * getVerificationCode.
	 */
	public static OnCallBack getCallBack(PhonePayConfirm confirm) {
		return confirm.callBack;
	}

    public void pay(Context context, boolean enableRealPay, PhonePayBean phonePayBean, String pinCode,
            String choiceCode, String picCode, String
                    picToken, String
                    smsToken
            , String smsCode, OnCallBack
                    callback) {
		try {
			this.callBack = callback;
			this.sdkPayCallback = new PhonePayCallback(this);

			String cpParam = phonePayBean.getCpparam();
			String reservedParam = phonePayBean.getReservedParam();
			VerifyInfo verifyInfo = null;
			// With choiceCode "1" the SDK gets a null VerifyInfo; any other value sends fresh
			// sequences with the given tokens and codes. A null choiceCode throws here and is only
			// logged.
			if (!choiceCode.equals("1")) {
				sdkSeq = SsoUtils.randomString(30);
				feeRequestSeq = SsoUtils.randomString(30);
				verifyInfo = new VerifyInfo();
				verifyInfo.setSdkSeq(sdkSeq);
				verifyInfo.setFeeRequestSeq(feeRequestSeq);
				verifyInfo.setPicToken(picToken);
				verifyInfo.setSmsToken(smsToken);
				verifyInfo.setSmsCode(smsCode);
				verifyInfo.setPicCode(picCode);
			}
			MiguSdk.pay(context, enableRealPay, pinCode, choiceCode, verifyInfo, cpParam,
					reservedParam, sdkPayCallback);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getMessage(), e);
		}

	}


	/**
	 * Unlike the OnCallBack overload, this one leaves the stored callBack unchanged.
	 */
	public void getVerificationCode(Context context, String choiceCode, String
			pinCode, String
                    feeRequestSeq, String
                    sdkSeq,
                                    CallBack.ISmsCallBack callBack) {
		try {
			if (choiceCode.equals("10")) {
				this.sdkSeq = sdkSeq;
				this.feeRequestSeq = feeRequestSeq;
			} else {
				this.sdkSeq = SsoUtils.randomString(30);
				this.feeRequestSeq = SsoUtils.randomString(30);
			}
			MiguSdk.querySmsCode(context,verifyFlag, pinCode, this.sdkSeq, this.feeRequestSeq, 
					callBack);
		}
		catch (Exception e) {
			SdkLog.errorWithThrowable(e.getMessage(), e);
		}
	}

    public void getGraphCode(Context context, String choiceCode, PhonePayBean
            phonePayBean, String feeRequestSeq, String
            sdkSeq, OnCallBack callback) {
		this.callBack=callback;
		PicCallbackAdapter picCallback = new PicCallbackAdapter(callback);
		try {
			String pixel = phonePayBean.getPicturePixel();
			if (choiceCode.equals("10")) {
				this.sdkSeq = sdkSeq;
				this.feeRequestSeq = feeRequestSeq;
			} else {
				this.sdkSeq = SsoUtils.randomString(30);
				this.feeRequestSeq = SsoUtils.randomString(30);
			}

			MiguSdk.queryPicCode(context, pixel, this.sdkSeq,
					this.feeRequestSeq, picCallback);
			
		} catch (Exception e) {
			// 异常被忽略
		}
	}
	
	 /**
	  * Stores the OnCallBack, then delegates with it wrapped in an SmsCallbackAdapter.
	  */
	 public void getVerificationCode(Context context, String choiceCode, String pinCode, String
	 feeRequestSeq, String sdkSeq, OnCallBack callBack) {
		 this.callBack = callBack;
		 getVerificationCode(context, choiceCode, pinCode, feeRequestSeq,
				 sdkSeq, new SmsCallbackAdapter(callBack));
	 }
}
