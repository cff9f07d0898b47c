/*
 * Success screen for a payment made with Migu money. onCreate loads the layout by resource name;
 * initData reads two parameter objects from the intent extras and finds the views; initView fills
 * the title and the amount; initEvent wires the confirm button. That button is the only way out:
 * it builds an OrderResult from both parameter objects and passes it to PayResultNotifier.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.PayResultNotifier;
import com.cmcc.migupaysdk.bean.Constants;
import app.auth.PayAskResponse;
import cn.zendarel.miguhui.pay.PayRequestParams;
import app.auth.OrderResult;
import app.auth.SsoUtils;

/**
 * 咪咕币支付成功页面
 */
public class MiguMoneyPaySuccessActivity	 extends BaseActivity {
	
	private PayRequestParams payRequestParams;//传进来的基本参数
	private PayAskResponse payAskResponseParams;//askfor后的返回参数
	private Context context = this;
	private TextView tvTitleName;
	private TextView tvPayNumber;
	private ImageView ivTitleBack;
	private Button btnConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(SsoUtils.getLayoutId(context, "activity_migu_money_pay_success"));
		// Order matters: initData finds the views and reads the extras that initView and initEvent
		// then use.
		initData();
		initView();
		initEvent();
		
	}
	
	/**
	 * Empty override, so the back key does nothing and the user leaves only through the confirm
	 * button.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void initData(){
		// Both extras are required, because initView and sendPaySuccess dereference these fields.
		payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
		payAskResponseParams = (PayAskResponse) getIntent().getExtras().get("payAskResponseParams");
		
		ivTitleBack = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back"));
		tvTitleName = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
		tvTitleName = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
		tvPayNumber = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_pay_number"));
		btnConfirm = (Button) findViewById(SsoUtils.getIdResId(context, "btn_confirm"));
	}

	/**
	 * The total price is a numeric string: it is parsed as a long, formatted by
	 * SsoUtils.formatLong and placed between the label and unit strings, so a non-numeric price
	 * throws NumberFormatException here.
	 */
	private void initView(){
		//隐藏返回按钮
		ivTitleBack.setVisibility(View.INVISIBLE);
		//设置标题
		tvTitleName.setText(SsoUtils.getStringId(context, "pay_success_title"));
		//设置标准文案区域
		tvPayNumber.setText(getString(SsoUtils.getStringId(context, "pay_migu_money_number")) + 
				SsoUtils.formatLong(Long.valueOf(Long.parseLong(payRequestParams.getTotalPrice())))
				 + getString(SsoUtils.getStringId(context, "migu_money_unit")));
	}
	
	private void initEvent(){
		//点击确定按钮监听
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//发送支付成功结果
				sendPaySuccess();
			}
		});
	}
	
	//发送支付成功结果，otherType为6，code为200
	private void sendPaySuccess(){
		// Order result 1 is the same value as PAYMENT_STATUS_SUCCESS. Code 200, the success
		// message and other type 6 come from Constants, and the request's total price is sent as
		// both the total and the other price.
		OrderResult payResultXMLParams = new OrderResult();
		payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
		payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
		payResultXMLParams.setOrderResult("1");
		payResultXMLParams.setCode(Constants.CODE_SUCCESS);
		payResultXMLParams.setMessage(Constants.MESSAGE_SUCCESS);
		payResultXMLParams.setOtherType(Constants.OTHER_PAYTYPE_MIGUMONEY);
		payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
		payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());
		PayResultNotifier.init();
		PayResultNotifier.sendResult(context, payResultXMLParams);
	}
}
