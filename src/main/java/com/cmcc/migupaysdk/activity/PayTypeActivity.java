/*
 * Runs the payment-method screen: it reads the order, account and SDK state from the launching
 * intent, loads the offered pay types from the cashier query or a built-in default, and shows
 * prices with each method's discount. The private flow runs initPayTypes, then refreshPrices, then
 * selectPayType or showMiguMoneyPay, then applyDiscount. These share mutable fields such as
 * discountRate, toUseCount, canUseCount and enoughBalance, so call order decides what is shown.
 * The public static methods let the listener and callback objects built with this activity read
 * and set its private state. Payment leaves through MiguSdk.pay or a phone-pay activity, and
 * results, cancellation and failures are reported as an OrderResult through PayResultNotifier
 * before finish().
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.bean.PhonePayBean;
import com.cmcc.migupaysdk.customview.passwordview.GridPasswordView;
import com.cmcc.migupaysdk.payutil.SunEnum;
import com.zendarel.sdk.api.CallBack;
import com.zendarel.sdk.api.MiguSdk;

import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.SsoUtils;
import app.auth.ChargeQueryCallback;
import app.auth.ShowDialogClickListener;
import app.auth.TitleBackClickListener;
import app.auth.PasswordChangedListener;
import app.auth.CreditCardLinkClickListener;
import app.auth.PayTypeClickListener;
import app.auth.InitCallback;
import app.auth.PolicyCallback;
import app.auth.PasswordInputCallback;
import app.auth.ForgetPasswordPhoneListener;
import app.auth.ForgetPasswordOtherListener;
import app.auth.PayResultNotifier;
import app.auth.BalanceCallback;
import app.auth.ChargeClickListener;
import app.auth.PayTypeResultCallback;
import app.auth.BackConfirmCallback;
import app.auth.PayTypeHandler;
import app.auth.PhonePayItemView;
import app.auth.AlipayItemView;
import app.auth.WechatPayItemView;
import app.auth.CmPayItemView;
import app.auth.MiguMoneyPayClickListener;
import app.auth.PayAskResponse;
import cn.zendarel.miguhui.pay.PayRequestParams;
import app.auth.OrderResult;
import app.auth.PayType;
import app.auth.PayCallBackHolder;
import app.auth.PayConfirmDialog;
import app.auth.PasswordVerifier;
import app.auth.PopupDialog;
import app.auth.NetworkException;
import app.auth.BalanceQuery;
import app.auth.HttpUtil;
import app.auth.SdkInitState;
import app.auth.PayItemView;
import app.auth.KeyProvider;
import app.auth.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTypeActivity extends BaseActivity {

	/**
	 * Row views for the four non-coin pay types; initPayTypes creates them, so they are null until
	 * it runs.
	 */
	private PayItemView alipayItem;
	private PayItemView wechatPayItem;
	private PayItemView cmPayItem;
	private PayItemView phonePayItem;

	private LinearLayout payTypeContainer, noMiguUserLayout;
	private LinearLayout miguMoneyUserLayout;
	private FrameLayout miguMoneyDetailLayout;
	private LinearLayout accountDescLayout;
	private LinearLayout passwordLayout;
	private LinearLayout discountLayout;
	private LinearLayout miguFrameLayout, miguMoneyPayLayout, paySumPreLayout;
	/**
	 * Separator inside the coin-pay view, hidden when that view is the last pay type in the list.
	 */
	private View miguMoneyDivider;
	private TextView miguMoneyDescText; // 咪咕币描述
	private Button goToPayButton;
	private Button miguMoneyPayButton;

	private TextView titleText;
	private TextView goodsNameText;
	private TextView paySumText, paySumPreText, paySumUnitPreText;
	private TextView miguMoneySumText, miguMoneySumPreText, miguMoneyAvailableText, forgetPasswordText, discountText;
	private TextView passwordStatusText;
	private ImageView miguMoneyCheck, showDialogIcon;
	private GridPasswordView passwordInput;
	/**
	 * The activity itself, kept as a field so the static helpers can hand it to dialogs and
	 * resource lookups.
	 */
	private Context context = this;

	private static final String tag = PayTypeActivity.class.getSimpleName();
	/**
	 * Key of the pay type currently chosen, such as "migumoney"; showMiguMoneyPay writes it and it
	 * can also be set from outside through setSelectedPayType.
	 */
	private String selectedPayType = "";
	/**
	 * Multiplier applied to the price, kept as text; "1" means no discount, and applyDiscount
	 * resets it to "1" when the map has no usable rate.
	 */
	private String discountRate = "1", account;

	private ImageView pufaImage;
	private View miguMoneyPayView;

	/**
	 * Discount rates keyed by pay type name, taken from PayType.discountList after parsing;
	 * applyDiscount does nothing while it is null or empty.
	 */
	private Map<String, String> discountMap;

	private PayRequestParams payRequestParams;
	private PhonePayBean phonePayBean;
	private PayAskResponse payAskResponse;

	private boolean isMiguUser, isPhoneNoMatched; // 是不是咪咕用户&电话号码是否匹配配置文件中的cmccPhoneNum
	/**
	 * passwordExists says whether the account has a pay password; passwordRequired says whether it
	 * must be entered for this payment. Together they pick which coin-pay panel showMiguMoneyPay
	 * displays.
	 */
	private boolean passwordExists, passwordRequired;
	/**
	 * hasDiscount is overwritten on every pass of the initPayTypes loop and on every applyDiscount
	 * call, so it only reflects the last pay type handled. isPayTypeReady gates the coin section
	 * in refreshPrices.
	 */
	private boolean hasDiscount = false, isPayTypeReady, isSpecialChannel;
	/**
	 * enoughBalance compares canUseCount with toUseCount and is recomputed in applyDiscount.
	 * payEnabled is the enabled state given to the pay button when coin pay is shown.
	 */
	private boolean enoughBalance, payEnabled;

	private String token, orderId;
	/**
	 * message comes from the intent only when the SDK was already initialized; startPayFlow treats
	 * it as the policy value. passIdEncrypted holds the output of SsoUtils.aesDecryptHex on the
	 * response passid and is passed to balance and password queries.
	 */
	private String message, passIdEncrypted;
	/**
	 * Coin counts. toUseCount is the discounted price in coins and starts at 0. canUseCount is the
	 * usable balance and stays null until onCreate or setCanUseCount fills it.
	 */
	private Long toUseCount = 0L, canUseCount;
	
	/**
	 * Both flags come from the parsed cashier info and steer startPayFlow between the direct SDK
	 * pay and the phone-pay activities.
	 */
	private boolean isOneKeyPay;
	private boolean isUnionPay;

	private int entranceType = -1;// 标记后续流程的入口

	private PayConfirmDialog confirmDialog = null;
	private PayConfirmDialog payDialog = null;
	private ProgressDialog progressDialog;

	/**
	 * Top-level cashier settings parsed from the same response as payTypeList; only its unionPay
	 * and oneKeyPay flags are used here.
	 */
	private PayType cashierInfo;
	private List<PayType> payTypeList;
	private boolean hasMiguMoneyItem = false; // 是否包含咪咕币支付
	private boolean hasPhonePayItem = false; // 是否包含话费支付
	private boolean hasThirdPayItem = false; // 是否包含非咪咕支付（包括支付宝，微信支付，和包支付）
	private SunEnum sunEnum;
	private boolean sdkInitialized; // 标注sdk是否初始化成功
	/**
	 * Result sink passed to MiguSdk.pay; it is built with this activity so it can report back
	 * through the static helpers.
	 */
	public CallBack.IPayCallback mIPayCallback = new PayTypeResultCallback(this);
	
	/**
	 * The static accessors and setters below give code outside the instance access to private
	 * fields. Each setter returns the value it stored.
	 */
	public static boolean isUnionPay(PayTypeActivity payTypeActivity){
		return payTypeActivity.isUnionPay;
	}

	public static PhonePayBean getPhonePayBean(PayTypeActivity payTypeActivity){
		return payTypeActivity.phonePayBean;
	}
	
	public static boolean isOneKeyPay(PayTypeActivity payTypeActivity){
		return payTypeActivity.isOneKeyPay;
	}
	
	public static String getAccount(PayTypeActivity payTypeActivity){
		return payTypeActivity.account;
	}
	
	public static SunEnum setSunEnum(PayTypeActivity payTypeActivity, SunEnum sunEnum){
		payTypeActivity.sunEnum = sunEnum;
		return sunEnum;
	}
	
	public static Long setCanUseCount(PayTypeActivity payTypeActivity, Long n){
		payTypeActivity.canUseCount = n;
		return n;
	}
	
	/**
	 * Loads cmccUser.properties from the app assets and returns the named key. Any failure, such
	 * as a missing asset, is logged and yields null. A missing key also gives null.
	 */
	private static String readCmccUserProperty(Context context, String name) {
		Properties props = new Properties();
		String property = null;
		try {
			InputStream in = context.getAssets().open(
					"cmccUser.properties");
			props.load(in);
			property = props.getProperty(name);
		} catch (Exception e) {
			SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
		}

		return property;
	}

	public static PayRequestParams getPayRequestParams(PayTypeActivity payTypeActivity){
		return payTypeActivity.payRequestParams;
	}

	public static PayConfirmDialog setPayDialog(PayTypeActivity payTypeActivity, PayConfirmDialog payDialog){
		payTypeActivity.payDialog = payDialog;
		return payDialog;
	}
	
	/**
	 * Starts the SDK payment with the bean's cpparam and reservedParam and the phone number from
	 * the pay-ask response. The boolean and null arguments are fixed. Exceptions, including a null
	 * bean or response, are only logged, so the caller gets no signal that the pay call failed.
	 */
	private void payWithMigu(Context context, String payChannel ,CallBack.IPayCallback iPayCallback) {
		try {
			String cpparam = phonePayBean.getCpparam();
			String reservedParam = phonePayBean.getReservedParam();
			String phoneno = payAskResponse.getPhoneNo();
			MiguSdk.pay(context, false, phoneno, payChannel, null, cpparam, reservedParam,
					 iPayCallback);
		} catch (Exception e) {
			SdkLog.errorTaggedWithThrowable(tag, e.getLocalizedMessage(), e);
		}
	}
	
	public static void payWithMiguStatic(PayTypeActivity payTypeActivity, Context context, String payChannel ,CallBack.IPayCallback iPayCallback){
		payTypeActivity.payWithMigu(context, payChannel, iPayCallback);
	}
	
	/**
	 * Opens the popup dialog anchored near the top end of the screen, offset from the clicked
	 * view's on-screen position.
	 */
	public static void showPopupAtView(PayTypeActivity payTypeActivity, View view){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
		
		Resources res = payTypeActivity.getResources();
		// The system dimen status_bar_height is looked up by name; if it is absent,
		// statusBarHeight stays -1.
		int resourceId = res.getIdentifier("status_bar_height", "dimen",
				"android"); // 标准分辨率状态栏高度
		int statusBarHeight = -1;// 状态栏高度
		if (resourceId > 0) {
			statusBarHeight = res.getDimensionPixelSize(resourceId);
		}
		SdkLog.infoTagged("状态栏", "状态栏高度:" + statusBarHeight);
		
		PopupDialog popupDialog = new PopupDialog(payTypeActivity.context);
		Window window = popupDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setGravity(Gravity.END | Gravity.TOP);// 右上角
		// x is 16% of the view's left edge: a view at x=500 gives params.x=80. Because gravity is
		// END, this offset counts from the right.
		params.x = (int) ((location[0]) * 0.16);// 设置x坐标
		// The shift doubles the bar height: with a 48px bar and a view at y=600, params.y = 600 -
		// 96 = 504.
		params.y = location[1] - (statusBarHeight << 1); // 设置y坐标
		window.setAttributes(params);
		popupDialog.show();
	}
	
	public static void initPayTypesFor(PayTypeActivity payTypeActivity, String json) throws JSONException {
		payTypeActivity.initPayTypes(json);
	}
	
	public static void sendPayResult(PayTypeActivity payTypeActivity, String code, String statusCode, String message){
		payTypeActivity.reportPayResult(code, statusCode, message);
	}
	
	/**
	 * Builds the final OrderResult for a finished payment, sends it, forwards a short JSON to any
	 * registered host callback, and closes the screen.
	 */
	private void reportPayResult(String code , String statusCode, String message){
		// 进行上报
		OrderResult payResultBean = new OrderResult();
		// Without a SunEnum the order id comes from the pay-ask response; otherwise it comes from
		// the orderId intent extra.
		if (sunEnum == null || "".equals(sunEnum)) {
			payResultBean.setOrderId(payAskResponse.getOrderId());
		} else {
			payResultBean.setOrderId(orderId);
		}
		payResultBean.setTransactionID(payRequestParams
				.getTransactionId());
		payResultBean.setCode(code);
		// Only code "1" counts as success (orderResult "1"); any other code, null included,
		// reports "0".
		if("1".equals(code)){
			payResultBean.setOrderResult("1");
		}else{
			payResultBean.setOrderResult("0");
		}
		payResultBean.setStatusCode(statusCode);
		payResultBean.setMessage(message);
		payResultBean.setBizEXT(payRequestParams
				.getBizEXT());
		payResultBean.setTotalPrice(payRequestParams
				.getRealPrice());
		// Both total and other price carry the real price from the request.
		payResultBean.setOtherPrice(payRequestParams
				.getRealPrice());

		PayResultNotifier.init();
		PayResultNotifier.sendResult(context, payResultBean);
		// The JSON callback only fires when a holder instance and its miguPayCallBack both exist.
		// A JSONException skips the callback but still reaches finish().
		if (PayCallBackHolder.getInstance() != null) {
			if (PayCallBackHolder.getInstance().miguPayCallBack != null) {
				JSONObject jso = new JSONObject();
				try {
					jso.put("message", message);
					jso.put("code", code);
					jso.put("statusCode", statusCode);
					PayCallBackHolder.getInstance().miguPayCallBack.miguPayCallBack(jso);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		finish();
	}
	
	public static boolean setEnoughBalance(PayTypeActivity payTypeActivity, boolean enoughBalance){
		payTypeActivity.enoughBalance = enoughBalance;
		return enoughBalance;
	}
	
	public static Long getCanUseCount(PayTypeActivity payTypeActivity){
		return payTypeActivity.canUseCount;
	}

	public static String getTag(){
		return tag;
	}
	
	public static void updateDiscount(PayTypeActivity payTypeActivity, String payType){
		
		payTypeActivity.applyDiscount(payType);
	}
	
	public static boolean setPayEnabled(PayTypeActivity payTypeActivity, boolean payEnabled){
		payTypeActivity.payEnabled = payEnabled;
		return payEnabled;
	}
	
	public static Long getToUseCount(PayTypeActivity payTypeActivity){
		return payTypeActivity.toUseCount;
	}
	
	public static String setSelectedPayType(PayTypeActivity payTypeActivity,String payType){
		payTypeActivity.selectedPayType = payType;
		return payType;
	}
	
	/**
	 * Shown on back press instead of leaving. The text setters run after show(), and
	 * BackConfirmCallback decides what confirm and cancel do.
	 */
	private void showBackConfirmDialog() {
		confirmDialog = new PayConfirmDialog(context, new BackConfirmCallback(this));
		confirmDialog.show();
		confirmDialog.setConfirmText(SsoUtils.getStringId(context, "migusdk_dialog_confirm"));
		confirmDialog.setCancelText(SsoUtils.getStringId(context, "migusdk_dialog_cancel"));
		confirmDialog.setTitleUp(SsoUtils.getStringId(context, "migusdk_dialog_title_pay_up"));
		confirmDialog.setTitleDown(SsoUtils.getStringId(context, "migusdk_dialog_title_pay_down"));
	}

	/**
	 * Builds the pay-type rows from the cashier JSON, adds them to the container in list order,
	 * preselects the first entry and then refreshes prices. With an empty or null list it only
	 * fills in the title, goods name and undiscounted price.
	 */
	private void initPayTypes(String cashierResponse) throws JSONException {
		this.phonePayItem = new PhonePayItemView(this, context,
				SsoUtils.getDrawableId(context, "icon_phonepay"),
				"话费支付");
		
		this.alipayItem = new AlipayItemView(this, context, SsoUtils.getDrawableId(context, "icon_alipay"),
				"支付宝");
		
		this.wechatPayItem = new WechatPayItemView(this, context,
				SsoUtils.getDrawableId(context, "icon_wechatpay"), "微信支付");
		
		this.cmPayItem = new CmPayItemView(this, context,
				SsoUtils.getDrawableId(context, "icon_cmccpay"), 
				"和包支付");
				

		SdkLog.debug("是否咪咕用户：" + isMiguUser);
		// 号码不匹配或不需要话费支付时排除话费支付，非咪咕用户排除咪咕币支付
		this.payTypeList = PayType.parseJson(cashierResponse, !isPhoneNoMatched || !"true".equals(payRequestParams.getIsPhonePayNeeded()) ? "phonepay" : "", !isMiguUser ? "migumoney" : "");
		
		this.cashierInfo = PayType.parseJson(cashierResponse);
		if(cashierInfo != null && !"".equals(cashierInfo)){
			isUnionPay = cashierInfo.isUnionPay();
			isOneKeyPay = cashierInfo.isOneKeyPay();
			SdkLog.info("unionPay value is " + isUnionPay);
			SdkLog.info("oneKeyPay value is " + isOneKeyPay);
		}
		
		// Uses the static discount list filled while parsing, so it reflects the most recent
		// parse.
		this.discountMap = PayType.discountList;
		if (this.payTypeList != null && this.payTypeList.size() > 0) {
			for (int i = 0; i < this.payTypeList.size(); i++) {
				PayType payType = this.payTypeList.get(i);
				if (payType != null) {
					// 是否有折扣，若无折扣则默认为1
					String discount = payType.getDiscount();
					// An empty discount or "1" means no discount and is treated as rate "1" for
					// formatting.
					if (!TextUtils.isEmpty(discount) && !"1".equals(discount)) {
						hasDiscount = true;
					} else {
						hasDiscount = false;
						discount = "1";
					}
					DecimalFormat df = new DecimalFormat("##0.0"); // 折扣保留一位小数
					// The rate is shown as a tenths figure with one decimal, then trimmed: "0.7"
					// becomes 7.0, then "7.0", then "7"; "0.85" gives "8.5".
					String disountParam = trimTrailingZeros(df
							.format(Double.parseDouble(discount) * 10));

					// 默认选中第一个
					if (i == 0) {
						// The first entry is selected before its row is added; selectPayType works
						// on the row objects, so their views need not be attached yet.
						selectPayType(payType.getName());
					}
					switch (payType.getName()) {
					case "alipay":
						// Third-party rows are appended at the end of the container, while the
						// coin and phone rows below are inserted at index i, their position in the
						// sorted list.
						this.payTypeContainer.addView(this.alipayItem.getView());
						hasThirdPayItem = true;
						// The last row in the list is shown deselected. If it is also the first,
						// the earlier select() is undone.
						if (i == payTypeList.size() - 1) { 
							alipayItem.setSelected(false);
						}
						if (hasDiscount)
							this.alipayItem.setDiscount(true, disountParam); // 设置支付方式折扣，参数是折扣率
						break;
					case "wechatpay":
						this.payTypeContainer.addView(this.wechatPayItem
								.getView());
						hasThirdPayItem = true;
						if (i == payTypeList.size() - 1) {
							wechatPayItem.setSelected(false);
						}
						if (hasDiscount)
							this.wechatPayItem.setDiscount(true, disountParam);
						break;
					case "cmpay":
						this.payTypeContainer.addView(this.cmPayItem
								.getView());
						hasThirdPayItem = true;
						if (i == payTypeList.size() - 1) {
							cmPayItem.setSelected(false);
						}
						if (hasDiscount)
							this.cmPayItem.setDiscount(true, disountParam);
						break;
					case "migumoney":
						// Coin pay shows its discount in its own discount label instead of a row
						// badge. When it is last in the list, its divider is hidden.
						this.payTypeContainer.addView(this.miguMoneyPayView, i);
						hasMiguMoneyItem = true;
						if (i == payTypeList.size() - 1) {
							miguMoneyDivider.setVisibility(View.GONE);
						}
						if (hasDiscount) {
							discountLayout.setVisibility(View.VISIBLE);
							discountText.setVisibility(View.VISIBLE);
							this.discountText.setText(disountParam);
						}
						break;
					case "phonepay":
						this.payTypeContainer.addView(this.phonePayItem.getView(), i);
						hasPhonePayItem = true;
						if (i == payTypeList.size() - 1) {
							phonePayItem.setSelected(false);
						}
						if (hasDiscount)
							this.phonePayItem.setDiscount(true, disountParam);
						break;
					}
				}
			}

			// 同时包含咪咕支付（咪咕币或话费）和第三方支付时显示
			if ((hasMiguMoneyItem || hasPhonePayItem) && hasThirdPayItem) {
				this.noMiguUserLayout.setVisibility(View.VISIBLE);
			}

			// This must be set before refreshPrices, which only shows the coin section once the
			// list is ready.
			isPayTypeReady = true;

			refreshPrices(); // ** 切记 ** 此方法位于isPayTypeReady以后
		} else {
			this.titleText.setText(SsoUtils.getStringId(context,
					"payactivity_title_name"));
			this.goodsNameText.setText(payRequestParams
					.getProducatInfo());
			// totalPrice is in cents: "1990" shows as "19.9" in currency units and "1,990" as the
			// coin count.
			double paySum = Double.parseDouble(payRequestParams
					.getTotalPrice()) / 100;
			DecimalFormat df = new DecimalFormat("#,##0.00");
			this.paySumText.setText(trimTrailingZeros(df.format(paySum)));
			df = new DecimalFormat("#,###");
			this.miguMoneySumText.setText(df.format(paySum * 100));
		}
	}

	public static boolean setRedFlagOpen(PayTypeActivity payTypeActivity, boolean flag){
		payTypeActivity.redFlagOpen = flag;
		return flag;
	}
	
	public static String setToken(PayTypeActivity payTypeActivity, String token){
		payTypeActivity.token = token;
		return token;
	}

	/**
	 * Redraws the title, goods name and discounted price, then either hides the coin section and
	 * selects the first listed type, or shows the available balance and selects coin pay. When
	 * coin pay is offered to a coin user, it therefore wins over the first-entry choice made in
	 * initPayTypes.
	 */
	private void refreshPrices() {
		this.titleText.setText(SsoUtils.getStringId(context,
				"payactivity_title_name"));
		this.goodsNameText.setText(payRequestParams.getProducatInfo());
		double paySum = Double.parseDouble(payRequestParams.getTotalPrice())
				/ 100;
		DecimalFormat df = new DecimalFormat("#,##0.00");
		// With totalPrice "1990" and discountRate "0.7": 19.9 × 0.7 = 13.93, shown as "13.93". The
		// coin text below still uses the undiscounted paySum.
		String sumStr = df.format(Double.parseDouble(discountRate) * paySum);
		if ("0".equals(sumStr)) {
			sumStr = "0.01";
			paySum = 0.01;
		}
		this.paySumText.setText(trimTrailingZeros(sumStr));

		df = new DecimalFormat("#,###");
		this.miguMoneySumText.setText(df.format(paySum * 100));
		// The else branch reads canUseCount and calls showMiguMoneyPay, which depends on coin-user
		// fields filled in onCreate.
		if (!isMiguUser || !isPayTypeReady || !hasMiguMoneyItem) {
			this.miguMoneyUserLayout.setVisibility(View.GONE);
			selectPayType(this.payTypeList.get(0).getName());
		} else {
			df = new DecimalFormat("#,###");
			miguMoneyAvailableText.setText(df.format(canUseCount));
			showMiguMoneyPay();
		}

		// 话费折扣选项
		if (!TextUtils.isEmpty(payRequestParams.getCouponNum())
				&& !TextUtils
						.isEmpty(payRequestParams.getCouponActivityId())) {

			Boolean showTag = false;
			if (phonePayItem != null && phonePayItem.tagView != null) {
				if (showTag) {
					phonePayItem.tagView.setVisibility(View.VISIBLE);
				} else {
					phonePayItem.tagView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public static void refreshPricesOf(PayTypeActivity payTypeActivity){
		payTypeActivity.refreshPrices();
	}

	/**
	 * Selects the row matching the key. Coin pay also reveals its frame and user layouts and runs
	 * showMiguMoneyPay. An unknown key does nothing.
	 */
	private void selectPayType(String payType) {
		if ("alipay".equals(payType)) {
			this.alipayItem.select();
		}
		if ("phonepay".equals(payType)) {
			this.phonePayItem.select();
		}
		if ("migumoney".equals(payType)) {
			this.miguFrameLayout.setVisibility(View.VISIBLE);
			this.miguMoneyUserLayout.setVisibility(View.VISIBLE);
			// 若选中咪咕币支付
			showMiguMoneyPay();
		}
		if ("wechatpay".equals(payType)) {
			this.wechatPayItem.select();
		}
		if ("cmpay".equals(payType)) {
			this.cmPayItem.select();
		}
	}

	/**
	 * Reports a user cancel (orderResult "2", code "6001") with the same order-id rule as
	 * reportPayResult. Unlike that method, it does not call the host JSON callback.
	 */
	private void sendCancelResult(){
		
		OrderResult payResultBean = new OrderResult();
		if (sunEnum == null || "".equals(sunEnum)) {
			payResultBean.setOrderId(payAskResponse.getOrderId());
		} else {
			payResultBean.setOrderId(orderId);
		}
		payResultBean.setTransactionID(payRequestParams
				.getTransactionId());
		payResultBean.setOrderResult("2");
		payResultBean.setCode("6001");
		payResultBean.setMessage("用户中途取消");
		payResultBean.setBizEXT(payRequestParams.getBizEXT());
		payResultBean.setTotalPrice(payRequestParams.getRealPrice());
		payResultBean.setOtherPrice(payRequestParams.getRealPrice());

		PayResultNotifier.init();
		PayResultNotifier.sendResult(context, payResultBean);
		// 关闭当前Activity
		finish();
	}
	
	public static void sendCancelResultOf(PayTypeActivity payTypeActivity){
		
		payTypeActivity.sendCancelResult();
	}
	
	/**
	 * Looks up the rate for payType, recomputes the shown currency and coin prices and the coin
	 * amount to spend, and refreshes enoughBalance for coin users. A type missing from the map
	 * gets rate "1".
	 */
	private void applyDiscount(String payType) {
		if (this.discountMap != null && !this.discountMap.isEmpty()) {
			this.discountRate = this.discountMap.get(payType);
			SdkLog.debug(payType + "支付，折扣为：" + this.discountRate);
			if (TextUtils.isEmpty(discountRate) || "1".equals(discountRate)) {
				discountRate = "1";
				hasDiscount = false;
				this.paySumPreLayout.setVisibility(View.GONE);
				this.miguMoneySumPreText.setVisibility(View.GONE);
			} else {
				hasDiscount = true;
			}

			double paySum = Double.parseDouble(payRequestParams
					.getTotalPrice()) / 100;
			// Example: totalPrice "1000" and rate "0.85" give paySum 10.0 and paySum2 8.5, so the
			// texts are "10" and "8.5".
			double paySum2 = Double.parseDouble(payRequestParams
					.getTotalPrice())
					* Double.parseDouble(discountRate) / 100;
			DecimalFormat df = new DecimalFormat("#,##0.00");
			df.setRoundingMode(RoundingMode.HALF_UP);
			String paySumStr = trimTrailingZeros(df.format(paySum));
			String sumStr = trimTrailingZeros(df.format(paySum2));
			// A discounted price that rounds to zero is raised to the smallest charge: totalPrice
			// "1" at rate "0.1" gives 0.001, which formats as "0.00", trims to "0", and becomes
			// 0.01 (one coin).
			if ("0".equals(sumStr)) {
				sumStr = "0.01";
				paySum2 = 0.01;
			}
			DecimalFormat df2 = new DecimalFormat("##0.00");
			df2.setRoundingMode(RoundingMode.HALF_UP);
			// Rounds to cents before converting to coins, so 8.5 becomes "8.50" and then 850.0
			// coins.
			paySum2 = Double.parseDouble(df2.format(paySum2)) * 100;

			// For coin pay the currency line shows the undiscounted price, and the coin line shows
			// the discounted coins with the original coin price struck through when discounted.
			if (payType.equals("migumoney")) {
				this.paySumPreLayout.setVisibility(View.GONE);
				this.paySumText.setText(paySumStr);
				this.miguMoneySumText
						.setText(trimTrailingZeros(df.format(paySum2)));

				if (hasDiscount) {
					// 咪咕币显示折前价格
					this.miguMoneySumPreText.setVisibility(View.VISIBLE);
					this.miguMoneySumPreText.setText(trimTrailingZeros(df
							.format(paySum * 100)));
					this.miguMoneySumPreText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				}
			} else {
				this.paySumText.setText(sumStr);
				if (hasDiscount) {
					this.paySumPreLayout.setVisibility(View.VISIBLE);
					this.paySumPreText.setText(paySumStr);

					this.paySumPreText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					this.paySumUnitPreText.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}

			// The "#" pattern drops the fraction, giving the whole coin count, for example "850",
			// to parse into toUseCount.
			DecimalFormat dfFinal = new DecimalFormat("#"); // 当前的折扣价转换为咪咕币数量
			this.toUseCount = Long.parseLong(dfFinal.format(paySum2));

			// Balance is only rechecked for coin users, so non-coin users keep the enoughBalance
			// set earlier.
			if (isMiguUser) {
				this.enoughBalance = this.canUseCount >= this.toUseCount;
			}
		}
	}

	/**
	 * Strips trailing zeros and a bare trailing point from decimal text, recursing one zero at a
	 * time: "12.50" becomes "12.5", and "12.00" becomes "12.0", then "12.", then "12". Text
	 * without a point, such as "100", is returned unchanged.
	 */
	private String trimTrailingZeros(String value) {
		if (value.indexOf(".") != -1) {
			if ("0".equals(value.substring(value.length() - 1)))
				value = trimTrailingZeros(value.substring(0,
						value.length() - 1));
			if (".".equals(value.substring(value.length() - 1)))
				value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Makes coin pay the selected method and picks its panel: the password entry, the pay button
	 * alone, or the recharge prompt. The choice depends on balance and password state.
	 */
	private void showMiguMoneyPay() {

		// Outside the special channel, every other row is deselected first. hideMiguMoneyPay also
		// hides the coin frame, which the next lines show again.
		if (!isSpecialChannel) {
			hideMiguMoneyPay();
		}
		this.miguMoneyUserLayout.setVisibility(View.VISIBLE);
		this.miguFrameLayout.setVisibility(View.VISIBLE);
		this.selectedPayType = "migumoney";
		this.miguMoneyCheck.setSelected(true);
		this.miguMoneyPayLayout.setSelected(true);
		this.goToPayButton.setEnabled(payEnabled);
		// 当前选择支付方式折扣
		applyDiscount("migumoney");
		this.miguMoneyDetailLayout.setVisibility(View.VISIBLE);
		if (enoughBalance) {
			if (passwordExists) {
				this.accountDescLayout.setVisibility(View.GONE);
				if (passwordRequired) {
					this.passwordLayout.setVisibility(View.VISIBLE);
					this.forgetPasswordText.setVisibility(View.VISIBLE);
					// 按账号类型为忘记密码添加监听事件，其他类型隐藏
					if (SsoUtils.getAccountType(context) == 1) {
						this.forgetPasswordText
								.setOnClickListener(new ForgetPasswordPhoneListener(this));
					} else if (SsoUtils.getAccountType(context) == 3) {
						this.forgetPasswordText
								.setOnClickListener(new ForgetPasswordOtherListener(this));
					} else {
						this.forgetPasswordText.setVisibility(View.INVISIBLE);
					}
				} else {
					this.goToPayButton.setEnabled(true);
					this.passwordLayout.setVisibility(View.GONE);
					this.accountDescLayout.setVisibility(View.GONE);
				}
			} else {
				this.miguMoneyDetailLayout.setVisibility(View.GONE);
				this.goToPayButton.setEnabled(true);
			}
		} else {
			this.passwordLayout.setVisibility(View.GONE);
			this.accountDescLayout.setVisibility(View.VISIBLE);
			this.miguMoneyDescText.setText(SsoUtils.getStringId(context,
					"payactivity_migu_money_unenough"));
			this.miguMoneyPayButton.setText(SsoUtils.getStringId(context,
					"charge")); // 去充值
			this.miguMoneyPayButton
					.setOnClickListener(new ChargeClickListener(this));
		}
	}
	
	public static void showMiguMoneyPayFor(PayTypeActivity payTypeActivity){
		payTypeActivity.showMiguMoneyPay();
	}

	/**
	 * Deselects every row and the coin option, hides the coin detail and frame, and re-enables the
	 * pay button.
	 */
	private void hideMiguMoneyPay() {
		// 选择除咪咕币以外其他支付方式，那么咪咕币失效
		this.alipayItem.setSelected(false);
		this.cmPayItem.setSelected(false);
		this.wechatPayItem.setSelected(false);
		this.miguMoneyPayLayout.setSelected(false);
		this.phonePayItem.setSelected(false);
		this.miguMoneyCheck.setSelected(false);
		this.miguMoneyDetailLayout.setVisibility(View.GONE);
		this.miguFrameLayout.setVisibility(View.GONE);
		this.goToPayButton.setEnabled(true);
	}
	
	public static void hideMiguMoneyPayFor(PayTypeActivity payTypeActivity){
		payTypeActivity.hideMiguMoneyPay();
	}
	
	/**
	 * Cancels and forgets the dialog, so repeated calls, or calls with no dialog shown, do
	 * nothing.
	 */
	private void dismissProgress(){
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	public static void showBackConfirm(PayTypeActivity payTypeActivity){
		payTypeActivity.showBackConfirmDialog();
	}
	public static void queryOrder(PayTypeActivity payTypeActivity){
		// Checks the entered password against the account using the decrypted pass id and token;
		// the outcome goes to PasswordInputCallback.
		new PasswordVerifier(payTypeActivity.context, payTypeActivity.passIdEncrypted, payTypeActivity.token).verifyPassword(new PasswordInputCallback(payTypeActivity));
	}
	
	public static boolean isPayEnabled(PayTypeActivity payTypeActivity){
		return payTypeActivity.payEnabled;
	}
	
	public static Button getGoToPayButton(PayTypeActivity payTypeActivity){
		return payTypeActivity.goToPayButton;
	}
	
	public static TextView getPasswordStatusText(PayTypeActivity payTypeActivity){
		return payTypeActivity.passwordStatusText;
	}
	
	public static Context getContext(PayTypeActivity payTypeActivity){
		return payTypeActivity.context;
	}
	
	public static String getSelectedPayType(PayTypeActivity payTypeActivity){
		return payTypeActivity.selectedPayType;
	}
	
	public static PayAskResponse getPayAskResponse(PayTypeActivity payTypeActivity){
		return payTypeActivity.payAskResponse;
	}
	
	public static boolean isPasswordExists(PayTypeActivity payTypeActivity){
		return payTypeActivity.passwordExists;
	}
	
	public static GridPasswordView getPasswordInput(PayTypeActivity payTypeActivity){
		return payTypeActivity.passwordInput;
	}
	
	public static String getPassIdEncrypted(PayTypeActivity payTypeActivity){
		return payTypeActivity.passIdEncrypted;
	}
	
	public static PayConfirmDialog getPayDialog(PayTypeActivity payTypeActivity){
		return payTypeActivity.payDialog;
	}
	
	/**
	 * Replaces any stored dialog with a new spinner. It can be cancelled with back but not by
	 * touching outside, and dismissProgress closes whichever one is stored.
	 */
	public static void showProgressDialog(PayTypeActivity payTypeActivity){
		payTypeActivity.progressDialog = new ProgressDialog(payTypeActivity);  
		payTypeActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		payTypeActivity.progressDialog.setMessage(payTypeActivity.getString(SsoUtils.getStringId(payTypeActivity.context, "common_progress_content")));
		payTypeActivity.progressDialog.setCancelable(true);
		payTypeActivity.progressDialog.setCanceledOnTouchOutside(false);
		payTypeActivity.progressDialog.setIndeterminate(false);
		payTypeActivity.progressDialog.show();
	}
	
	public static SunEnum getSunEnum(PayTypeActivity payTypeActivity){
		return payTypeActivity.sunEnum;
	}
	
	/**
	 * If the SDK is not initialized yet, it starts initialization and leaves sdkInitialized
	 * unchanged, so the policy query below is skipped in that call. With a message already
	 * present, it skips the query and pays directly, using message as the policy.
	 */
	public static void startPayFlow(PayTypeActivity payTypeActivity){
		
		if(!SdkInitState.getInstance().initialized){
			MiguSdk.initializeApp(payTypeActivity, new InitCallback(payTypeActivity));
		}else{
			payTypeActivity.sdkInitialized = true;
		}
		

		if (!TextUtils.isEmpty(payTypeActivity.message)) {

			payTypeActivity.dismissProgress();

			// Union pay, or no custom phone-pay activity name, uses the built-in path. Message "1"
			// without one-key pay goes straight to the SDK on channel "1"; anything else opens
			// PhonePayActivity.
			if (payTypeActivity.isUnionPay || TextUtils.isEmpty(payTypeActivity.phonePayBean.getPhonePayActivityName())) {
				if ("1".equals(payTypeActivity.message) && !payTypeActivity.isOneKeyPay) {
					payTypeActivity.payWithMigu(payTypeActivity.context, "1", payTypeActivity.mIPayCallback);
				} else {
					payTypeActivity.startPhonePayActivity(payTypeActivity.message);
				}
			} else {
				try {
					payTypeActivity.startPhonePayByName(payTypeActivity.message); // message就表示政策号
				} catch (Exception e) {
					SdkLog.errorTaggedWithThrowable(tag, e.getLocalizedMessage(), e);
				}
			}
		} else {
			if (payTypeActivity.sdkInitialized) {
				PolicyCallback queryPolicyCallback = new PolicyCallback(payTypeActivity);
				try {
					// The policy query runs only with a phone-pay bean; its answer arrives in
					// PolicyCallback.
					if (payTypeActivity.phonePayBean != null)
						MiguSdk.queryPolicy(payTypeActivity, payTypeActivity.phonePayBean.getCommonInfo(),
								payTypeActivity.phonePayBean.getPayInfo(), queryPolicyCallback);
				} catch (Exception e) {
					SdkLog.errorTaggedWithThrowable(tag, e.getLocalizedMessage(), e);
				}

			}
		}
	}
	
	/**
	 * Reports an unsupported version (orderResult "0", code "112") and closes the screen.
	 */
	public static void reportUnsupportedVersion(PayTypeActivity payTypeActivity){
		OrderResult payResultBean = new OrderResult();
		if (payTypeActivity.sunEnum == null || "".equals(payTypeActivity.sunEnum)) {
			payResultBean.setOrderId(payTypeActivity.payAskResponse.getOrderId());
		} else {
			payResultBean.setOrderId(payTypeActivity.orderId);
		}
		payResultBean.setTransactionID(payTypeActivity.payRequestParams.getTransactionId());
		payResultBean.setOrderResult("0");
		payResultBean.setCode("112");
		payResultBean.setMessage("不支持该版本！");
		payResultBean.setBizEXT(payTypeActivity.payRequestParams.getBizEXT());
		payResultBean.setTotalPrice(payTypeActivity.payRequestParams.getRealPrice());
		payResultBean.setOtherPrice(payTypeActivity.payRequestParams.getRealPrice());

		PayResultNotifier.init();
		PayResultNotifier.sendResult(payTypeActivity.context, payResultBean);
		payTypeActivity.finish();
	}
	
	public static boolean markSdkInitialized(PayTypeActivity payTypeActivity){
		payTypeActivity.sdkInitialized = true;
		return true;
	}
	
	public static void dismissProgressDialog(PayTypeActivity payTypeActivity){
		payTypeActivity.dismissProgress();
	}
	
	/**
	 * Reports an initialization failure (orderResult "2", code "111") using the same order-id rule
	 * as the other reports.
	 */
	public static void reportInitFailure(PayTypeActivity payTypeActivity){
		// 进行上报
		OrderResult payResultBean = new OrderResult();
		if (payTypeActivity.sunEnum == null || "".equals(payTypeActivity.sunEnum)) {
			payResultBean.setOrderId(payTypeActivity.payAskResponse.getOrderId());
		} else {
			payResultBean.setOrderId(payTypeActivity.orderId);
		}
		payResultBean.setTransactionID(payTypeActivity.payRequestParams
				.getTransactionId());
		payResultBean.setOrderResult("2");
		payResultBean.setCode("111");
		payResultBean.setMessage("初始化失败！");
		payResultBean.setBizEXT(payTypeActivity.payRequestParams
				.getBizEXT());
		payResultBean.setTotalPrice(payTypeActivity.payRequestParams
				.getRealPrice());
		payResultBean.setOtherPrice(payTypeActivity.payRequestParams
				.getRealPrice());

		PayResultNotifier.init();
		PayResultNotifier.sendResult(payTypeActivity.context, payResultBean);
		// 关闭当前Activity
		payTypeActivity.finish();
	}

	/**
	 * Opens the built-in phone-pay screen with the request, response, bean and policy. Request
	 * code 1 matches the result handling in onActivityResult.
	 */
	public final void startPhonePayActivity(String policy) {
		Intent paytypeIntent = new Intent(context, PhonePayActivity.class);
		paytypeIntent.putExtra("payRequestParams", payRequestParams);
		paytypeIntent.putExtra("payAskResponseParams", payAskResponse);
		paytypeIntent.putExtra("phonePayBean", phonePayBean);
		paytypeIntent.putExtra("policy", policy);
		paytypeIntent.putExtra("isRedFlagOpen", redFlagOpen);
		startActivityForResult(paytypeIntent, 1);
	}

	// 通过跳转界面名字跳转
	public final void startPhonePayByName(String policy) {
		Intent paytypeIntent = new Intent();
		paytypeIntent.setClassName(context.getPackageName(),
				phonePayBean.getPhonePayActivityName());
		paytypeIntent.putExtra("totalPrice", payRequestParams.getRealPrice());
		paytypeIntent.putExtra("phoneNo", payAskResponse.getPhoneNo());
		paytypeIntent.putExtra("phonePayBean", phonePayBean);
		paytypeIntent.putExtra("policy", policy);
		paytypeIntent.putExtra("isRedFlagOpen", redFlagOpen);
		startActivityForResult(paytypeIntent, 1);
	}

	/**
	 * Passed on to both phone-pay screens. It is read from the intent only when the SDK was
	 * initialized at creation, or set through setRedFlagOpen.
	 */
	private boolean redFlagOpen;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			String result = data.getStringExtra("result");
			// 取消支付时返回的result是cancel
			if ("cancel".equals(result)) {
				SdkInitState.getInstance().cancelFlag = true;
				sendCancelResult();
			} else {
				String code = data.getStringExtra("resultCode");
				String message = data.getStringExtra("message");
				reportPayResult(code,data.getStringExtra("statusCode"),message);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		showBackConfirmDialog();
	}

	/**
	 * Binds views from the main layout and from the separately inflated coin-pay view, reads the
	 * intent, fills the coin-user state and starts loading pay types. The listeners at the end are
	 * set even when loading is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutid = SsoUtils.getLayoutId(context, "pay_activity_paytype");
		setContentView(layoutid);
		// This view is not attached yet; it is added to the pay-type container later, by the
		// special-channel branch or by initPayTypes.
		this.miguMoneyPayView = View.inflate(context, SsoUtils.getLayoutId(context,
				"pay_migu_money_pay"), null);

		this.payTypeContainer = (LinearLayout) findViewById(SsoUtils.getIdResId(
				context, "ll_paytype"));
		this.noMiguUserLayout = (LinearLayout) findViewById(SsoUtils
				.getIdResId(context, "ll_nomiguuser_hide"));
		this.miguFrameLayout = (LinearLayout) findViewById(SsoUtils
				.getIdResId(context, "ll_migu_frame"));
		this.paySumPreLayout = (LinearLayout) findViewById(SsoUtils
				.getIdResId(context, "ll_pay_sum_pre"));
		this.titleText = (TextView) findViewById(SsoUtils.getIdResId(context,
				"tv_title_name"));
		this.goodsNameText = (TextView) findViewById(SsoUtils.getIdResId(
				context, "tv_goods_name"));
		this.paySumText = (TextView) findViewById(SsoUtils.getIdResId(context,
				"tv_pay_sum"));
		this.paySumPreText = (TextView) findViewById(SsoUtils.getIdResId(
				context, "tv_pay_sum_pre"));
		this.paySumUnitPreText = (TextView) findViewById(SsoUtils.getIdResId(
				context, "tv_pay_unit_yuan_symbol_pre"));
		this.miguMoneySumText = (TextView) findViewById(SsoUtils.getIdResId(
				context, "tv_pay_migumoney_sum"));
		this.miguMoneySumPreText = (TextView) findViewById(SsoUtils
				.getIdResId(context, "tv_pay_migumoney_sum_pre"));

		this.miguMoneyAvailableText = (TextView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context,
						"tv_pay_migumoney_available"));
		this.forgetPasswordText = (TextView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "tv_forget_password"));
		this.passwordStatusText = (TextView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "tv_password_status"));
		this.miguMoneyDescText = (TextView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "tv_pay_migu_money_desc"));
		this.passwordInput = (GridPasswordView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "gv_password_input"));
		this.miguMoneyPayLayout = (LinearLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "ll_migu_money_pay"));
		this.passwordLayout = (LinearLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "ll_password"));
		this.accountDescLayout = (LinearLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context,
						"ll_migu_money_account_desc"));
		this.miguMoneyUserLayout = (LinearLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "ll_migu_money_user"));
		this.miguMoneyDetailLayout = (FrameLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context,
						"fl_migu_money_detail"));
		this.miguMoneyCheck = (ImageView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "iv_migu_money"));
		this.showDialogIcon = (ImageView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "iv_show_dialog"));
		this.miguMoneyPayButton = (Button) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context,
						"btn_migu_money_pay"));
		this.miguMoneyDivider = this.miguMoneyPayView.findViewById(SsoUtils
				.getIdResId(context, "xian"));
		this.discountLayout = (LinearLayout) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context, "ll_discount"));
		this.discountText = (TextView) this.miguMoneyPayView
				.findViewById(SsoUtils.getIdResId(context,
						"tv_pay_discount"));
		this.goToPayButton = (Button) findViewById(SsoUtils.getIdResId(context,
				"bt_goToPay"));
		this.pufaImage = (ImageView) findViewById(SsoUtils.getIdResId(context,
				"iv_pufa"));

		entranceType = getIntent().getIntExtra("entrance_type", -1);
		sunEnum = (SunEnum) getIntent().getExtras().get("sunEnum");
		phonePayBean = (PhonePayBean) getIntent().getExtras().get("phonePayBean");
		orderId = getIntent().getExtras().getString("orderId");
	    
		if (SdkInitState.getInstance().initialized) {
			message = getIntent().getExtras().getString("message");
			redFlagOpen = getIntent().getBooleanExtra("redFlagOpen",false);
		}
		// 账户数据不完整时跳过支付方式的加载
		loadPayTypes: {
		if (entranceType == 4) {
			payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
			payAskResponse = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
			if(payAskResponse!=null){
			if(payAskResponse.getPassid()!=null){
			// All three counts must be present. Otherwise the response is logged and loading
			// stops, leaving the user as a non-coin user.
			if (TextUtils.isEmpty(payAskResponse.getCanUseCount())
					|| TextUtils.isEmpty(payAskResponse.getToUseCount())
					|| TextUtils.isEmpty(payAskResponse.getTotalCount())) {
				SdkLog.errorTagged(tag,"payAskResponseParams = " + payAskResponse.toString());
				break loadPayTypes;
			}else{

			this.isMiguUser = true;
			this.toUseCount = Long.parseLong(payAskResponse.getToUseCount());

			if (payAskResponse.getIsPasswdExsit() != null) {
				this.passwordExists = "true".equals(payAskResponse
						.getIsPasswdExsit());
			} else {
				this.passwordExists = false;
			}
			if (payAskResponse.getIsPasswdRequired() != null) {
				this.passwordRequired = "true".equals(payAskResponse
						.getIsPasswdRequired());
			} else {
				// Without an explicit flag, a password is assumed required; without an explicit
				// existence flag, none is assumed to exist.
				this.passwordRequired = true;
			}
			this.canUseCount = Long.parseLong(payAskResponse
					.getCanUseCount());
			// Both counts are parsed as whole coins, so a balance of 900 against a price of 850 is
			// enough.
			this.enoughBalance = this.canUseCount >= this.toUseCount;
			try {
				this.passIdEncrypted = SsoUtils.aesDecryptHex(
						payAskResponse.getPassid(),
						KeyProvider.getKeyPart1());
			} catch (Exception e) {
				SdkLog.errorTaggedWithThrowable(tag, e.getLocalizedMessage(), e);
			}

			// idEXT "6" marks the special channel, which shows only coin pay and skips the cashier
			// query.
			if (payRequestParams.getIdEXT() != null&&"6".equals(payRequestParams.getIdEXT())) {
				this.isSpecialChannel = true;
			} else {
				this.isSpecialChannel = false;
			}

			// The account name comes from the nickname first, then the email, then the phone
			// number, each with its own account type. Only the phone path checks the configured
			// number pattern.
			if (payAskResponse.getNickname() != null) {
				SsoUtils.setAccountType(context, 4);
				this.account = payAskResponse.getNickname();
			} else if (payAskResponse.getEmail() != null) {
				SsoUtils.setAccountType(context, 3);
				this.account = payAskResponse.getEmail();
			} else if (payAskResponse.getPhoneNo() != null) {
				SsoUtils.setAccountType(context, 1);
				this.account = payAskResponse.getPhoneNo();
					String cmccPhoneNum = this.account;
					if (cmccPhoneNum != null) {
						String regex = "^"
								+ readCmccUserProperty(context,
										"cmccPhoneNum");
						SdkLog.debugTagged("#############",regex);
						// matches() needs the whole number to fit the configured pattern, so the
						// added "^" only anchors the start.
						Pattern pattern = Pattern.compile(regex);
						Matcher matcher = pattern.matcher(cmccPhoneNum);
						if (matcher.matches()) {
							isPhoneNoMatched = true;
						} else {
							isPhoneNoMatched = false;
						}
					} else {
						isPhoneNoMatched = false;
					}
			}
			SsoUtils.setAccountName(context, this.account);
			}
			}else{
				isMiguUser = false;
			}
				
			}
			
		} else if (entranceType == 3) {
			this.passwordExists = getIntent().getBooleanExtra("setresult", false);
			this.passwordRequired = getIntent().getBooleanExtra("paytype", true);
		} else if (entranceType == 2) {
			this.passwordExists = getIntent().getBooleanExtra("setresult", false);
		}
		// payRequestParams is assigned only in the entrance-type-4 branch, so every other entrance
		// type stops here.
		if (payRequestParams == null) {
			SdkLog.errorTagged(tag, "payRequestParams = null");
			break loadPayTypes;
		}
		// The special channel sets the coin flags by hand before refreshPrices, so refreshPrices
		// takes the coin branch without a parsed pay-type list.
		if (this.isSpecialChannel) {
			this.hasMiguMoneyItem = true;
			this.isPayTypeReady = true;
			this.payTypeContainer.addView(this.miguMoneyPayView);
			this.refreshPrices();
		} else {
			try {
				// Requests the cashier settings for this company and product in the background;
				// PayTypeHandler receives the reply.
				HttpUtil.requestInBackground(
						"companyID=" + payRequestParams.getCompanyID()
								+ "&productID=" + payRequestParams.getProductID()
								+ "&nav=sdk&type=pay",
						SsoUtils.getUrlHost(this) + "/query/queryCashier.do",
						8, new PayTypeHandler(this));
			} catch (NetworkException e) { 
				// If the request cannot be sent, the built-in JSON below is parsed instead, so the
				// screen still lists pay types.
				SdkLog.error("访问网络出错，使用默认配置重试");
				try {
					initPayTypes("{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\",\"discount\":\"0.11\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\",\"discount\":\"0.1\",\"unionPay\":\"true\",\"oneKeyPay\":\"true\"}},\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\",\"discount\":\"0.7\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\",\"discount\":\"\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\",\"discount\":\"0.3\"}}}");
				} catch (JSONException e1) {
					SdkLog.errorTaggedWithThrowable(tag, e1.getLocalizedMessage(), e1);
					SdkLog.error("默认配置仍然出错");
				}
			}
		}
		}
		
		this.miguMoneyPayLayout.setOnClickListener(new MiguMoneyPayClickListener(this));
		this.showDialogIcon.setOnClickListener(new ShowDialogClickListener(this));
		ImageView back = (ImageView) findViewById(SsoUtils.getIdResId(context,
				"iv_title_back"));
		back.setOnClickListener(new TitleBackClickListener(this));
		
		this.passwordInput.setOnPasswordChangedListener(new PasswordChangedListener(this));
		this.pufaImage.setOnClickListener(new CreditCardLinkClickListener(this));
		this.goToPayButton.setOnClickListener(new PayTypeClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs still showing are dismissed, so they do not outlive the activity's window.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		if (payDialog != null && payDialog.isShowing()) {
			payDialog.dismiss();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.goToPayButton.setEnabled(true);
		if (intent != null) {
			int entranceType = intent.getIntExtra("entrance_type", -1);
			if (entranceType == 3) {
				this.passwordExists = intent.getBooleanExtra("setresult", false);
				// A limit below the order total forces the password: a limit of 5000 against a
				// total of "10000" sets passwordRequired. Without a limit extra (-1), the
				// "paytype" extra decides.
				if (intent.getIntExtra("limitamount", -1) != -1
						&& intent.getIntExtra("limitamount", -1) < Integer
								.valueOf(payRequestParams.getTotalPrice())) {
					this.passwordRequired = true;

				} else {
					this.passwordRequired = intent.getBooleanExtra("paytype",
							true);
				}
				refreshPrices();
			} else if (entranceType == 2) {
				this.passwordExists = intent.getBooleanExtra("setresult", false);
				// After a password change, the typed digits are cleared and the hint is restored
				// before prices and panels are redrawn.
				this.passwordInput.setPassword("");
				passwordStatusText.setTextColor(SsoUtils.getColorId(context,
						"main_text_color"));
				passwordStatusText.setText(SsoUtils.getStringId(context,
						"payactivity_password_hint"));
				refreshPrices();
			} else if (entranceType == 6) {
				this.passwordInput.setPassword("");
				passwordStatusText.setTextColor(SsoUtils.getColorId(context,
						"main_text_color"));
				passwordStatusText.setText(SsoUtils.getStringId(context,
						"payactivity_password_hint"));
				refreshPrices();
			} else if (entranceType == 5) {
				// After a recharge, the balance is queried again and ChargeQueryCallback receives
				// the charged coin count, 0 if absent.
				long chargeMiguNum = intent.getLongExtra("chargeMiguNum", 0);
				new BalanceQuery(context, passIdEncrypted)
						.query(new ChargeQueryCallback(this, chargeMiguNum));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When SsoUtils reports this is not the first return from charging, the coin flags that
		// refreshPrices checks are set before the balance is queried again.
		if (!SsoUtils.isFirstFromPayToCharge(context)) {
			// 从支付去充值
			this.hasMiguMoneyItem = true;
			this.isPayTypeReady = true;
			new BalanceQuery(context, passIdEncrypted)
					.query(new BalanceCallback(this));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the request under "params" so it is part of the saved state bundle.
		outState.putSerializable("params", payRequestParams);
	}

}
