/*
 * Drives one payment confirmation. A constructor stores the context, host and request XML, then
 * goToPay or charge parses that XML and posts it in the background with the main-looper handler.
 * handlePayResult parses the reply into payAskResponse and refills payRequestParams, checks the
 * signature, then reports a coupon-only result, hands off to a channel confirmer or the pay-type
 * screen, or throws. Failures become an OrderResult sent through PayResultNotifier, whose code and
 * message come from SsoUtils.appId and SsoUtils.appSecret, so those must be set first. The static
 * methods taking a ConfirmPay give the handler and callbacks built with this instance access to
 * private state.
 */
package com.cmcc.migupaysdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcc.migupaysdk.activity.PayTypeActivity;
import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.interfaces.MiguPayCallBack;
import com.cmcc.migupaysdk.payutil.SunEnum;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;
import com.zendarel.sdk.api.PayInfo;
import com.zendarel.sdk.api.ReadingContinuousBean;

import java.io.IOException;
import java.util.HashMap;

import app.auth.SsoUtils;
import app.auth.PayResultNotifier;
import app.auth.PayAskResponse;
import cn.zendarel.miguhui.pay.PayRequestParams;
import app.auth.OrderResult;
import app.auth.PayCallBackHolder;
import app.auth.PayErrorException;
import app.auth.PayResponseException;
import app.auth.AlipayConfirm;
import app.auth.CmccPayConfirm;
import app.auth.ConfirmPayHandler;
import app.auth.ConfirmPayCallback;
import app.auth.PolicyCallback2;
import app.auth.WechatPayConfirm;
import app.auth.HttpUtil;
import app.auth.PayProgressDialog;
import app.auth.SunPlanManager;
import app.auth.KeyProvider;
import app.auth.SdkLog;

import org.xmlpull.v1.XmlPullParserException;

public class ConfirmPay {
	private Context context;
	private PayProgressDialog progressDialog;
	/**
	 * Refilled from payParamString on every charge or goToPay; only the price and coupon keys are
	 * read from it here.
	 */
	private HashMap<String, String> paramMap;
	private String urlHost;
	private String payParamString;//待支付的xml，对应于PayParam
	/**
	 * Written and read only through the static setResponseData and getResponseData.
	 */
	private String responseData;
	private String message;//一些特殊信息需要显示，通过该字段传递
	private boolean redFlagOpen;//红色标记打开则为true，否则为false
	private boolean phonePayNeeded = true;//表示是否启用话费支付
	private PayRequestParams payRequestParams = new PayRequestParams();//表示请求的参数，对应于请求xml报文
	private PayAskResponse payAskResponse = new PayAskResponse();//表示返回的支付参数
	/**
	 * Null unless the seven-argument constructor is used; startPolicyQuery and callSdkPay need it
	 * non-null.
	 */
	private PhonePayBean phonePayBean = null;
	private SunEnum sunEnum = null;
	private String orderId;
	/**
	 * Set only by goToPay, so charge keeps whatever value the previous call left, false at first.
	 */
	private boolean couponOnly = false; //指明是否只有优惠券支付

	public CallBack.IPayCallback payCallback = new ConfirmPayCallback(this);

	/**
	 * Built on the main looper, so messages the background request posts to it are handled on the
	 * UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new ConfirmPayHandler(this,
			Looper.getMainLooper());

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it; the cast to T is
	 * erased, so the original exception propagates unchanged, and the return type only lets
	 * callers write throw sneakyThrow(t).
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
	
	/**
	 * Leaves urlHost, payParamString and progressDialog null, so charge and goToPay need one of
	 * the other constructors.
	 */
	public ConfirmPay(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 支付确认初始化
	 * 
	 * @param context 上下文环境
	 * @param urlHost 请求地址的主机
	 * @param payParamString 请求xml报文
	 * @param phonePayNeeded 表示是否启用话费支付
	 */
	public ConfirmPay(Context context, String urlHost, String payParamString,
			boolean phonePayNeeded) {
		super();
		this.context = context;
		this.urlHost = urlHost;
		// Saved through SsoUtils so charge and goToPay can read the host back with getUrlHost.
		SsoUtils.setUrlHost(context, urlHost);
		this.payParamString = payParamString;
		this.phonePayNeeded = phonePayNeeded;
		this.progressDialog = new PayProgressDialog(context);
	}
	/**
	 * 支付确认初始化，话费支付信息不完整时不启用话费支付
	 * @param context
	 * @param urlHost
	 * @param payParamString
	 * @param phonePayNeeded
	 * @param phonePayBean
	 * @param sunEnum
	 * @param orderId
	 */
	public ConfirmPay(Context context,String urlHost,String payParamString,boolean phonePayNeeded,PhonePayBean phonePayBean,SunEnum sunEnum,String orderId){
		super();
		this.context = context;
		this.urlHost = urlHost;
		SsoUtils.setUrlHost(context, urlHost);
		this.payParamString = payParamString;
		
		// Phone pay is forced off when the bean, its common info or its pay info is missing;
		// otherwise the caller's flag is kept.
		if(phonePayBean == null || phonePayBean.getCommonInfo() == null || phonePayBean.getPayInfo() == null){
			this.phonePayNeeded = false;
		}else{
			this.phonePayNeeded = phonePayNeeded;
		}
		
		this.progressDialog = new PayProgressDialog(context);
		this.phonePayBean = phonePayBean;
		this.sunEnum = sunEnum;
		
		this.orderId = orderId;
	}
	
	/**
	 * Sends the request only when totalPrice is a whole multiple of 100: "500" gives 500 % 100 ==
	 * 0 and is posted, "250" reports a failure with code "303". A missing or non-numeric price
	 * makes parseInt throw NumberFormatException and takes the same failure path.
	 */
	public void charge(){
		PayResultNotifier.setCaller(context);
		SsoUtils.urlHost = SsoUtils.getUrlHost(context);
		
		// The dialog is shown before parsing, so every failure branch below dismisses it before
		// reporting.
		progressDialog.showProgress(SsoUtils.getStringId(context,
				"app_progress_msg"));
		try {
			paramMap = (HashMap<String, String>) SsoUtils.parseXmlToMap(payParamString);
			String totalPrice = paramMap.get("totalPrice");
			if (Integer.parseInt(totalPrice) % 100 == 0) {
				sendRequest(SsoUtils.urlHost + "", payParamString);
				
				HashMap<String, String> phonepayParamMap = (HashMap<String, String>) SsoUtils.parseXmlToMap(payParamString);
				// Filled after the request is posted; handlePayResult fills it again from
				// payParamString anyway.
				SsoUtils.populateFromMap(payRequestParams, phonepayParamMap);	
			} else {
				// These static fields become the code and message of the OrderResult that
				// sendPayResult builds.
				SsoUtils.appId = "303";
				SsoUtils.appSecret = "";
				progressDialog.dismissProgress();
				sendPayResult();
			}
		} catch (NumberFormatException e) {
			SsoUtils.appId = "303";
			SsoUtils.appSecret = "";
			progressDialog.dismissProgress();
			sendPayResult();
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			SsoUtils.appId = "303";
			SsoUtils.appSecret = "";
			progressDialog.dismissProgress();
			sendPayResult();
		}
	}
	
	/**
	 * The callback goes into the shared PayCallBackHolder singleton, so a later call on any
	 * instance replaces it until removeMiguPayCallBack clears it.
	 */
	public void goToPay(MiguPayCallBack callBack) {
		
		PayCallBackHolder.getInstance().miguPayCallBack = callBack;
		PayResultNotifier.setCaller(context);
		
		SsoUtils.urlHost = SsoUtils.getUrlHost(context);
		
		progressDialog.showProgress(SsoUtils.getStringId(context,
				"app_progress_msg"));
		
			try {
				paramMap = (HashMap<String, String>) SsoUtils
						.parseXmlToMap(payParamString);
				String totalPrice = paramMap.get("totalPrice");
				String couponNum = paramMap.get("couponNum");
				String couponActivityId = paramMap.get("couponActivityId");
				// Coupon-only means a price of exactly "0" with a coupon number or activity id:
				// "0" with couponNum "2" gives true, while "00", or "0" with both empty, gives
				// false.
				if ("0".equals(totalPrice) && (!TextUtils.isEmpty(couponNum) || !TextUtils.isEmpty(couponActivityId)))
					couponOnly = true;
				else
					couponOnly = false;
				sendRequest(SsoUtils.urlHost + "/pay/ask-for.html", payParamString);
				HashMap<String, String> phonepayParamMap = (HashMap<String, String>) SsoUtils.parseXmlToMap(payParamString);
				SsoUtils.populateFromMap(payRequestParams, phonepayParamMap);	
			} catch (Exception e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				SsoUtils.appId = "303";
				SsoUtils.appSecret = "";
				progressDialog.dismissProgress();
				sendPayResult();
			}
		
	}
	
	public void removeMiguPayCallBack(){
		if(PayCallBackHolder.getInstance().miguPayCallBack != null){
			PayCallBackHolder.getInstance().miguPayCallBack = null ;
		}
	}

	/**
	 * The body is "xml=" plus the raw XML plus "&nav=sdk"; replies arrive through handler, not as
	 * a return value.
	 */
	private void sendRequest(String urlHost, String xml) {
		HttpUtil.requestInBackground("xml=" + xml
				+ "&nav=sdk", urlHost,
				8, handler);
	}



	/**
	 * Hands all gathered state to PayTypeActivity; message and redFlagOpen hold whatever the
	 * static setters stored before this runs.
	 */
	private void startPayActivity() {
		Intent intent = new Intent(context, PayTypeActivity.class);
		intent.putExtra("urlHost", urlHost);// 传入URL
		intent.putExtra("entrance_type", 4);
		intent.putExtra("payRequestParams", payRequestParams);// 传入支付请求参数
		intent.putExtra("payAskResponseParams", payAskResponse);// 传入支付请求应答数据
		intent.putExtra("phonePayBean", phonePayBean);
		intent.putExtra("orderId", orderId);
		intent.putExtra("sunEnum", sunEnum);
		intent.putExtra("message", message);//提示信息
		intent.putExtra("redFlagOpen", redFlagOpen);
		context.startActivity(intent);
	}

	/**
	 * Each static setter returns the value it stored, so callers can assign and use it in one
	 * expression.
	 */
	public static String setResponseData(ConfirmPay confirmPay, String responseData) {
		confirmPay.responseData = responseData;
		return responseData;
	}

	public static String getResponseData(ConfirmPay confirmPay) {
		return confirmPay.responseData;
	}

	public static PayProgressDialog getProgressDialog(ConfirmPay confirmPay) {
		return confirmPay.progressDialog;
	}

	public static Context getContext(ConfirmPay confirmPay) {
		return confirmPay.context;
	}

	public static String setMessage(ConfirmPay confirmPay, String message) {
		confirmPay.message = message;
		return message;
    }

	public static boolean setRedFlagOpen(ConfirmPay confirmPay,
			boolean redFlagOpen) {
		confirmPay.redFlagOpen = redFlagOpen;
		return redFlagOpen;
	}
	
	public static void sendPayResult(ConfirmPay confirmPay) {
		confirmPay.sendPayResult();
		
	}
	
	/**
	 * Always reports orderResult "0" and uses totalPrice for both price fields; init runs before
	 * each send.
	 */
	private void sendPayResult() {
		OrderResult payResult = new OrderResult();
		payResult.setTransactionID(payRequestParams.getTransactionId());
		payResult.setOrderResult("0");
		payResult.setCode(SsoUtils.appId);
		payResult.setMessage(SsoUtils.appSecret);
		payResult.setBizEXT(payRequestParams.getBizEXT());
		payResult.setTotalPrice(payRequestParams.getTotalPrice());
		payResult.setOtherPrice(payRequestParams.getTotalPrice());
		PayResultNotifier.init();
		PayResultNotifier.sendResult(context, payResult);
		
	}

	/**
	 * Queries the policy only when the first PayInfo's bean is a ReadingContinuousBean, with
	 * PolicyCallback2 getting the answer; any other bean opens the pay-type screen. The array must
	 * have at least one element, and query failures are only logged.
	 */
	private void startPolicyQuery() {
		PayInfo[] commonInfo = phonePayBean.getPayInfo();
		if(commonInfo != null && commonInfo[0].getPayBean() instanceof ReadingContinuousBean){
			PolicyCallback2 callback = new PolicyCallback2(this);
			try {
                MiguSdk.queryPolicy(this.context, phonePayBean.getCommonInfo(), phonePayBean.getPayInfo(), callback);
			} catch (Exception e) {
                SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
			}
		}else{
			startPayActivity();
		}
	}
	
	/**
	 * Exits the SDK only while the sun plan is on, then turns the flag off so a second call does
	 * nothing.
	 */
	public void exitSunPlan(){
		if(SunPlanManager.getInstance().sunPlanEnabled){
    		MiguSdk.exitApp(context);
    		SunPlanManager.getInstance().sunPlanEnabled = false;
    	}
    }
	
	/**
	 * Handles the request's reply. With couponOnly, it reports straight away: orderResult "1"
	 * gives code "200" unless the signature fails, which sets "9104" and throws before sending.
	 * Otherwise code "200" needs a valid signature and then dispatches on payType, and any other
	 * code copies code and message into SsoUtils and throws PayResponseException with the raw
	 * reply. Parse errors become PayErrorException("9104") without setting SsoUtils. The outer
	 * catch rethrows everything unchanged through sneakyThrow.
	 */
	public static void handlePayResult(ConfirmPay confirmPay, String responseData) {
		try {
			try {
				HashMap<String, String> responseParams = (HashMap<String, String>) SsoUtils
						.parseXmlToMap(responseData);
				SsoUtils.populateFromMap(confirmPay.payAskResponse , responseParams);
				
				String code = responseParams.get("code");
				String orderResult = responseParams.get("orderResult");
				SdkLog.debug("orderResult = "+orderResult);
				SdkLog.debug("code = "+code);
					
				HashMap<String, String> payParamMap = (HashMap<String, String>) SsoUtils
						.parseXmlToMap(confirmPay.payParamString);
				SsoUtils.populateFromMap(confirmPay.payRequestParams, payParamMap);
				
				// Stored as the string "true" or "false".
				confirmPay.payRequestParams.setIsPhonePayNeeded(confirmPay.phonePayNeeded + "");
					
				// Checked before any branch, but only the coupon-only success and code "200"
				// branches act on it.
				Boolean verifyFlag = SsoUtils.verifySign(
						responseParams, KeyProvider.getKeyPart2());
				if (confirmPay.couponOnly) {
					//只有优惠券支付时直接返回支付结果
					OrderResult payResult = new OrderResult();
					payResult.setOrderId(confirmPay.payAskResponse.getOrderId());
					payResult.setTransactionID(confirmPay.payRequestParams.getTransactionId());
					if ("1".equals(orderResult)) {
						payResult.setCode("200");
						payResult.setMessage("");
						payResult.setOrderResult("1");
						if (!verifyFlag) {
							SsoUtils.appId = "9104";
							SsoUtils.appSecret = "";
							throw new PayErrorException("9104");
						}
					} else {
						payResult.setCode(responseParams.get("code"));
						payResult.setMessage(responseParams.get("message"));
						payResult.setOrderResult("0");
					}
					payResult.setBizEXT(confirmPay.payRequestParams.getBizEXT());
					payResult.setTotalPrice(confirmPay.payRequestParams.getTotalPrice());
					payResult.setOtherPrice(confirmPay.payRequestParams.getTotalPrice());
					PayResultNotifier.init();
					PayResultNotifier.sendResult(confirmPay.context, payResult);
				} else if (TextUtils.equals(code, "200")) {
					if (!verifyFlag) {
						SsoUtils.appId = "9104";
						SsoUtils.appSecret = "";
						throw new PayErrorException("9104");
					}
					
					// The real price is set equal to the total before any channel confirmer or the
					// pay screen reads it.
					confirmPay.payRequestParams.setRealPrice(confirmPay.payRequestParams.getTotalPrice());
					
					HashMap<String, String> phonepayParamMap = (HashMap<String, String>) SsoUtils
							.parseXmlToMap(confirmPay.payParamString);
					
					String payType =  phonepayParamMap.get("");
					
					// An empty payType and an unknown one take the same path: the policy query
					// when the sun plan is on and a phone-pay bean exists, else the pay-type
					// screen; "1", "2" and "4" go to their channel confirmers.
					if(TextUtils.isEmpty(payType)){
						if(SunPlanManager.getInstance().sunPlanEnabled 
								&& confirmPay.phonePayBean != null){
							confirmPay.startPolicyQuery();
						}else{
							confirmPay.startPayActivity();
						}
						
					}else if("1".equals(payType)){
						new CmccPayConfirm(confirmPay.context,confirmPay.payRequestParams, confirmPay.payAskResponse).sendConfirm();	

					}else if("2".equals(payType)){
								new AlipayConfirm(confirmPay.context, confirmPay.payRequestParams, confirmPay.payAskResponse).sendConfirm();	
					}else if("4".equals(payType)){
						new WechatPayConfirm(confirmPay.context, confirmPay.payRequestParams, confirmPay.payAskResponse).sendConfirm();	
					}else{
						if(SunPlanManager.getInstance().sunPlanEnabled 
								&& confirmPay.phonePayBean != null){
							confirmPay.startPolicyQuery();
						}else{
							confirmPay.startPayActivity();
						}
					}
				} else {
					SsoUtils.appId = responseParams.get("code");
					SsoUtils.appSecret = responseParams.get("message");
					throw new PayResponseException(responseData);
					
				}
			} catch (XmlPullParserException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				throw new PayErrorException("9104");
			} catch (IOException e) {
				SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
				throw new PayErrorException("9104");
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	/**
	 * Pays with the phone number from the ask reply, choice code "0" and no verify info; any
	 * exception is only logged.
	 */
	public static void callSdkPay(ConfirmPay confirmPay, Context context,
			CallBack.IPayCallback payCallback) {
		try {
			String cpParam = confirmPay.phonePayBean.getCpparam();
			String reservedParam = confirmPay.phonePayBean.getReservedParam();
			MiguSdk.pay(context, false, confirmPay.payAskResponse.getPhoneNo(), "0",
					null, cpParam, reservedParam, payCallback);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}
		
	}
	
	
	public static void launchPayActivity(ConfirmPay confirmPay) {
		confirmPay.startPayActivity();
	}

	/**
	 * Always reports a failed order with the caller's code and message; the order id comes from
	 * the constructor, not from the reply.
	 */
	public static void notifyResult(ConfirmPay confirmPay, String code, String message) {
		OrderResult payResult = new OrderResult();
		
		payResult.setOrderId(confirmPay.orderId);
		payResult.setTransactionID(confirmPay.payRequestParams.getTransactionId());
		payResult.setOrderResult("0");
		payResult.setCode(code);
		payResult.setMessage(message);
		payResult.setBizEXT(confirmPay.payRequestParams.getBizEXT());
		payResult.setTotalPrice(confirmPay.payRequestParams.getTotalPrice());
		payResult.setOtherPrice(confirmPay.payRequestParams.getTotalPrice());
		PayResultNotifier.init();
		PayResultNotifier.sendResult(confirmPay.context, payResult);
		
	}

}
