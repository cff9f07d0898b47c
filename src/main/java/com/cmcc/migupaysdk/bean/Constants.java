/*
 * Constants shared by the payment SDK: relative server endpoint paths, a signing public key and
 * request keys, payment-type names, string result codes with matching messages, int message ids,
 * payment status values, and entrance and account type ids. Classes read the fields directly; the
 * success screen, for instance, sends CODE_SUCCESS, MESSAGE_SUCCESS and OTHER_PAYTYPE_MIGUMONEY.
 */
package com.cmcc.migupaysdk.bean;

/**
 * Interface fields are implicitly public static final, so the repeated modifiers change nothing.
 * Endpoint paths start with a slash, and the two that end in '?' expect a query string to be
 * appended. URL_ASK_PAY and URL_ASK_CHARGE share one path.
 */
public interface Constants {

	/**Token验证**/
	public static final String URL_TOKEN_VALIDATE = "/user/checkToken.do";
	/**账号密码验证**/
	public static final String URL_VERIFY_PASSWORD = "/user/verifyNewPasswd.do";
	/**设置密码**/
	public static final String URL_SET_PASSWORD = "/usercenter/userSetPwdNew.do";
	/**发送验证码**/
	public static final String URL_SEND_SMS = "/user/sendNewSMS.do";
	/**验证验证码**/
	public static final String URL_VALIDATE_SMS = "/user/validateNewSMS.do";
	/**支付*/
	public static final String URL_ASK_PAY = "/pay/ask-for.html";
	/**支付确认*/
	public static final String URL_CONFIRM_PAY = "/pay/confirm/other.html";
	/**充值 */
	public static final String URL_ASK_CHARGE = "/pay/ask-for.html";
	/**获取咪果余额**/
	public static final String URL_GET_MIGU="/query/queryNewBalance.do";
	/**充值确认*/
	public static final String URL_CONFIRM_CHARGE = "/recharge/confirm.html";
	/**微信查单*/
	public static final String URL_QUERY_WXPAY = "/pay/wx/query_result.xml";
	/**充值成功,CMCC用户,移动充值成功*/
	public static final String URL_CMCC_PAY_SUCCESS = "/recharge/success.html";
	/**设置支付历史*/
	public static final String URL_SET_PAYTYPE = "/usercenter/setPayTypeNew.do?";
	/**获取支付列表*/
	public static final String URL_GET_USER_PAY_INFO = "/query/queryNewPayInfo.do";
	/**重置支付历史**/
	public static final String URL_RESET_PAYTYPE = "/usercenter/resetPayTypeNew.do?";
	/**咪咕支付确认*/
	public static final String URL_MIGU_CONFIRM_PAY = "/pay/confirm/migu.html";
	/**签名公钥*/
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	/**密码加密KEY*/
	public static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	/**请求key*/
	public static final String ASK_KEY = "ASK_KEY_PLACEHOLDER";
	/**签名Key*/
	public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	
	
	/**
	 * Payment channel names as strings, separate from the numeric-string OTHER_PAYTYPE codes
	 * below; identifiers are used as they stand.
	 */
	public static final String PAYTYPE_CMCC = "cmpay";
	public static final String PAYTYPE_MIGUMOENY = "migumoney";
	public static final String PAYTYPE_WECHAT = "wechatpay";
	public static final String PAYTYPE_ALIPAY = "alipay";
	
	//第三方支付类型
	public static final String OTHER_PAYTYPE_CMCCPAY = "1";
	/**
	 * Other-pay codes are strings and skip 3 and 5: 1 is cmpay, 2 Alipay, 4 WeChat and 6 Migu
	 * money, the value the success screen sends.
	 */
	public static final String OTHER_PAYTYPE_ALIPAY = "2";
	public static final String OTHER_PAYTYPE_WECHATPAY = "4";
	public static final String OTHER_PAYTYPE_MIGUMONEY = "6";
	
	/**
	 * Key strings for the error code, error message, params and ask-pay XML entries.
	 */
	public static final String ERR_CODE = "errcode";
	public static final String ERR_MSG = "errmsg";
	public static final String PARAMS = "params";
	public static final String ASKPAY_XML = "askPayXml";
	
	/**
	 * These are ints, unlike the string CODE_* values, so the two sets can't be compared directly.
	 * The int ids further down don't overlap: message ids run from 0x01 to 0x07 and verify results
	 * from 0x08 to 0x0b.
	 */
	public static final int NETERROR = 9999;
	public static final int SYSTEM_ERROR = 9998;
	/**用户不存在**/
	public static final String CODE_USER_NOT_EXIST = "5000";
	/**解析XML错误**/
	public static final String CODE_PARSEXML_ERROR = "9007";
	/**验签失败**/
	public static final String CODE_SIGNERROR = "9104";
	/**系统内部错误**/
	public static final String CODE_INTERNALERROR = "9000";
	/**支付宝网络错误**/
	public static final String CODE_NETERROR_ALI = "6002";
	/**支付宝信息无效错误**/
	public static final String CODE_MESSAGEERROR_ALI = "7001";
	/**网络错误**/
	public static final String CODE_NETERROR = "7002";
	/**成功**/
	public static final String CODE_SUCCESS = "200";
	/**订单处理中**/
	public static final String CODE_ORDERPROCESSING = "8000";
	/**用户中途取消**/
	public static final String CODE_PAY_CANCEL = "6001";
	/**订单处理失败**/
	public static final String CODE_PAY_ERROR = "4000";
	
	/**
	 * Each MESSAGE_* belongs to the CODE_* with the same suffix; for example, CODE_SUCCESS "200"
	 * goes with MESSAGE_SUCCESS. Payment status uses 1 for success, 0 for failure and 2 for
	 * cancel. Entrance types run from 0 to 5 and account types from 1 to 4.
	 */
	public static final String MESSAGE_USER_NOT_EXIST = "用户不存在";
	public static final String MESSAGE_PARSEXML_ERROR = "解析XML错误";
	public static final String MESSAGE_SIGNERROR = "验证支付信息失败";
	public static final String MESSAGE_INTERNALERROR = "系统内部错误";
	public static final String MESSAGE_NETERROR_ALI = "网络连接出错(支付宝)";
	public static final String MESSAGE_MESSAGEERROR_ALI = "信息无效";
	public static final String MESSAGE_NETERROR = "网络连接出错";
	public static final String MESSAGE_SUCCESS = "支付成功";
	public static final String MESSAGE_ORDERPROCESSING = "订单处理中";
	public static final String MESSAGE_PAY_CANCEL = "用户中途取消";
	public static final String MESSAGE_PAY_ERROR = "订单处理失败";
	
	/** 服务器返回验签问题 */
	public static final int	RESULT_VERIFY_SERVER_SIGNERROR 	= 0x09;
	/** 服务器返回验签正常的  */
	public static final int	RESULT_VERIFY_NORMAL				= 0x08;
	/** 客户端生成验签异常问题 */
	public static final int	RESULT_INNEER_SIGN_ERROR 		= 0x0b;
	/**服务器返回错误*/
	public static final int	RESULT_ERROR 					= 0x0a;

	/**展示对话框**/
	public static final int SHOWDIALOG_WECHATPAY 				= 0x01;
	/**微信支付成功**/
	public static final int SUCCESS_WECHATPAY 					= 0x02;
	/**微信支付失败**/
	public static final int FAILD_WECHATPAY 					= 0x03;
	/**查询结果**/
	public static final int GOTO_RESULT_WECHATPAY 				= 0x04;
	/**显示Toast**/
	public static final int SHOWTOAST_WECHATPAY 				= 0x05;
	/**客户端发送服务器出错**/
	public static final int SEND_CLIENT_ERROR 					= 0x06;
	/**服务器返回错误**/
	public static final int SEND_SERVER_ERROR 					= 0x07;
	
	//咪咕公司ID
	public static final String MIGU_COMPANY_ID = "06";
	
	/**
	 * 支付状态：成功
	 */
	public static final String PAYMENT_STATUS_SUCCESS = "1";
	/**
	 * 支付状态：失败
	 */
	public static final String PAYMENT_STATUS_FAILURE = "0";
	/**
	 * 支付状态：取消
	 */
	public static final String PAYMENT_STATUS_CANCEL = "2";
	
	/**
	 * 入口类型：我的咪咕
	 */
	public static final int ENTRANCE_MYMIGU = 0;
	/**
	 * 入口类型：支付
	 */
	public static final int ENTRANCE_PAY = 1;
	/**
	 * 入口类型：忘记密码
	 */
	public static final int ENTRANCE_FORGET_PASSWORD = 2;
	/**
	 * 入口类型：设置密码
	 */
	public static final int ENTRANCE_SET_PASSWORD = 3;
	/**
	 * 入口类型：外应用
	 */
	public static final int ENTRANCE_OUT_APP = 4;
	/**
	 * 入口类型：外部充值
	 */
	public static final int ENTRANCE_MIGU_CHARGE = 5;
	
	/**
	 * 入口类型
	 */
	public static final String ENTRANCE_TYPE = "entrance_type";
	
	/**
	 * 账户类型：手机号
	 */
	public static final int ACCOUNT_TYPE_PHONE = 1;
	/**
	 * 账户类型：代理
	 */
	public static final int ACCOUNT_TYPE_AGENT = 2;
	/**
	 * 账户类型：邮箱
	 */
	public static final int ACCOUNT_TYPE_EMAIL = 3;
	/**
	 * 账户类型：第三方登录账号
	 */
	public static final int ACCOUNT_TYPE_THIRD_LOGIN = 4;
	
}
