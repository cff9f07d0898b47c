/*
 * Shows the outcome of a top-up: a success view with the amount paid and the coins credited, or a
 * failure view with retry and cancel buttons. onCreate reads the success flag, pass ID and
 * entrance type from the Intent. It attaches ChargeResultClickListener in NEXT_PAGE or
 * CHARGE_AGAIN mode to the controls and switches visibility for the outcome. In both cases it then
 * starts a balance query whose callback is given this activity. openChargePage and openNextPage
 * perform the two navigations. The static accessors expose the three balance views and the
 * balance, charged and gift coin counts to code outside the class.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.ChargeResultBalanceCallback;
import app.auth.BalanceQuery;
import app.auth.ChargeResultClickListener;
import app.auth.SsoUtils;

/**
 * 咪咕币充值支付结果反馈
 */
@SuppressLint("HandlerLeak")
public class MiGuChargePayResultActivity extends BaseActivity {
    
    private TextView titleView;

    private ImageView successImage;
    private ImageView failImage;
    private TextView resultView;
    
    private Button confirmButton;
    
    private TextView continueChargeTextView;
    private Button continueChargeButton;
    private Button cancelButton;
    
    private LinearLayout successLayout; // 充值成功，其下包含下面每个布局
    private TextView chargeAccountView; // 充值账户
    private TextView accountAvailableChargeView;
    private TextView accountAvailableView;
    private TextView accountAvailableSendView;
    private TextView chargeMiguMoneyView; // 充值咪咕币金额
    private TextView chargeMiguNumView; // 充值咪咕币数量
    
    private boolean isSuccess; // 扣款是否成功
    /**
     * Boxed Double set only on the success path; after a failure it stays null and is never
     * formatted.
     */
    private Double chargeAmount; // 用户输入要充值的金额
    /**
     * Coins credited, computed from chargeAmount only when the charge succeeded.
     */
    private int miguNum; // 充值得到的咪咕币
    private Intent intent;
    private int entranceType; // 表示从哪个界面进入的
    private String passId;
    
    /**
     * Set to this at the start of onCreate and null before it, so the static navigation helpers
     * must run after onCreate.
     */
    private Context context;
    
    // 加载咪咕币信息用
    private long balanceMigu;
    /**
     * Coin counts written through the static setters and 0 until then; openNextPage reads
     * chargedMigu.
     */
    private long chargedMigu;
    private long sendMigu;
    
    /**
     * Empty override: the system back key does nothing, and the title back icon is hidden below,
     * so the user can leave only through the result buttons.
     */
    @Override
    public void onBackPressed() {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        context =this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_migu_charge_result"));
        
        // The extra is read under the key exactly as written, and a missing extra counts as
        // failure.
        isSuccess = getIntent().getBooleanExtra("isSucess", false);  // 获取是否支付成功
        passId = getIntent().getStringExtra("passId");
        if (isSuccess) {
            // Same parsing rule as the payment screen: a missing or non-numeric amount throws
            // here, but only when the charge succeeded.
            chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount")); // 充值金额转成double
            // The cast truncates: 10.0 gives 1100 coins, and 0.99 gives 108.9, which becomes 108.
            miguNum = (int) (chargeAmount * 110); // 系数110
        }
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        
        ImageView backButton = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back"));
        backButton.setVisibility(View.INVISIBLE); // 禁止使用返回键
        
        titleView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name")); // 标题
        
        successImage = (ImageView) findViewById(SsoUtils.getIdResId(context, "image_charge_success")); // 成功logo
        failImage = (ImageView) findViewById(SsoUtils.getIdResId(context, "image_charge_fail")); // 失败logo
        
        resultView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_charge_result")); // 支付结果文本
        
        successLayout = (LinearLayout) findViewById(SsoUtils.getIdResId(context, "charge_success_layout"));
        
        chargeAccountView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_charge_account"));
        chargeAccountView.setText(SsoUtils.getAccountName(context)); // 设置用户名
        
        accountAvailableChargeView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_account_available_charge"));
        accountAvailableView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_account_available"));
        accountAvailableSendView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_account_available_send"));
        
        continueChargeTextView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_continue_charge")); // 继续充值文本，在充值成功时可见
        
        chargeMiguMoneyView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_charge_migu_money"));
        chargeMiguNumView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_charge_migu_num"));
        
        confirmButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_confirm_pay"));
        // Confirm button and continue text are the success controls; the cancel and continue
        // buttons below are their failure counterparts, wired with the same two modes.
        confirmButton.setOnClickListener(new ChargeResultClickListener(this, ChargeResultClickListener.NEXT_PAGE));
        continueChargeTextView.setOnClickListener(new ChargeResultClickListener(this, ChargeResultClickListener.CHARGE_AGAIN));
        
        cancelButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_cancel"));
        continueChargeButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_continue_charge"));
        cancelButton.setOnClickListener(new ChargeResultClickListener(this, ChargeResultClickListener.NEXT_PAGE));
        continueChargeButton.setOnClickListener(new ChargeResultClickListener(this, ChargeResultClickListener.CHARGE_AGAIN));
        
        // One set of controls is visible per outcome: success shows confirm, continue text and the
        // detail layout, while failure shows the continue and cancel buttons and hides the detail
        // layout.
        if (isSuccess) {
            titleView.setText(SsoUtils.getStringId(context, "migu_charge_success"));
            
            resultView.setText(SsoUtils.getStringId(context, "migu_charge_success"));
            resultView.setTextColor(getResources().getColor(SsoUtils.getColorId(context, "main_theme_color"))); // 设置文本成功状态色
            
            successImage.setVisibility(View.VISIBLE);
            failImage.setVisibility(View.GONE);
            
            confirmButton.setVisibility(View.VISIBLE); // 扣款成功时，确认按钮可见
            continueChargeTextView.setVisibility(View.VISIBLE); // 扣款成功时可以继续充值
            continueChargeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            
            successLayout.setVisibility(View.VISIBLE); // 不隐藏
            
            // Shows the count computed in onCreate, e.g. 1100 for an amount of 10.
            chargeMiguNumView.setText(SsoUtils.formatInt(miguNum));
            chargeMiguMoneyView.setText(SsoUtils.formatDouble(chargeAmount));
        } else {
            titleView.setText(SsoUtils.getStringId(context, "migu_charge_fail"));
            
            resultView.setText(SsoUtils.getStringId(context, "migu_charge_fail"));
            resultView.setTextColor(getResources().getColor(SsoUtils.getColorId(context, "darker_gray"))); // 设置文本失败状态色
            
            successImage.setVisibility(View.GONE);
            failImage.setVisibility(View.VISIBLE);
            
            confirmButton.setVisibility(View.GONE);
            continueChargeTextView.setVisibility(View.GONE);
            continueChargeButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            
            successLayout.setVisibility(View.GONE);
        }
        
        // 不论成功或失败，都加载咪咕币数量
        BalanceQuery query = new BalanceQuery(context, passId);
        // The callback receives this activity, through which the static setters and view getters
        // below can be reached; passId is passed on even if the extra was absent and it is null.
        query.query(new ChargeResultBalanceCallback(this));
    }
    
    public static void openChargePage(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        // Returns to the top-up screen: CLEAR_TOP finishes the activities above an existing
        // instance, and with SINGLE_TOP that instance receives the Intent through onNewIntent
        // instead of being recreated.
        migu_charge_pay_result_activity.intent = new Intent(migu_charge_pay_result_activity.context, ChargeMiguMoneyActivity.class);
        migu_charge_pay_result_activity.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        migu_charge_pay_result_activity.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 返回原来Activity前先清除栈顶活动
        migu_charge_pay_result_activity.startActivity(migu_charge_pay_result_activity.intent);
    }
    
    public static void openNextPage(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        // Entrance type 0, which is also the default when the extra was missing, leads to the
        // account screen; any other value leads to the payment-type screen.
        if (migu_charge_pay_result_activity.entranceType == 0) {
            migu_charge_pay_result_activity.intent = new Intent(migu_charge_pay_result_activity.context, MyMiGuActivity.class);
        }
        else {
            migu_charge_pay_result_activity.intent = new Intent(migu_charge_pay_result_activity.context, PayTypeActivity.class);
            // 传递计算出来的：当前咪咕币数-初始咪咕币数
            long initPayMigu = migu_charge_pay_result_activity.context.getSharedPreferences("params", Context.MODE_PRIVATE).getLong("initPayMigu", 0); // 初始咪咕币数
            // Sends the coins gained since the initial count, e.g. chargedMigu 1500 and
            // initPayMigu 400 give 1100; chargedMigu is 0 until setChargedMigu runs, which would
            // make the value 0 minus initPayMigu.
            migu_charge_pay_result_activity.intent.putExtra("chargeMiguNum",
                    (migu_charge_pay_result_activity.chargedMigu - initPayMigu));
            // Passes entrance type 5 to the payment-type screen.
            migu_charge_pay_result_activity.intent.putExtra("entrance_type", 5);
        }
        // Same back-stack flags as openChargePage, so an existing instance of the target is
        // reused.
        migu_charge_pay_result_activity.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        migu_charge_pay_result_activity.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 返回原来Activity前先清除栈顶活动
        migu_charge_pay_result_activity.startActivity(migu_charge_pay_result_activity.intent);
    }
    
    /**
     * Each setter stores the value and returns it unchanged.
     */
    public static long setSendMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity, long addDouble) {
        migu_charge_pay_result_activity.sendMigu = addDouble;
        return addDouble;
    }

    

    public static long setBalanceMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity, long balanceDouble) {
        migu_charge_pay_result_activity.balanceMigu = balanceDouble;
        return balanceDouble;
    }

    public static long setChargedMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity, long chargedDouble) {
        migu_charge_pay_result_activity.chargedMigu = chargedDouble;
        return chargedDouble;
    }

    public static TextView getAccountAvailableChargeView(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.accountAvailableChargeView;
    }

    public static TextView getAccountAvailableView(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.accountAvailableView;
    }

    public static TextView getAccountAvailableSendView(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.accountAvailableSendView;
    }

    public static long getSendMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.sendMigu;
    }

    public static long getBalanceMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.balanceMigu;
    }

    public static long getChargedMigu(MiGuChargePayResultActivity migu_charge_pay_result_activity) {
        return migu_charge_pay_result_activity.chargedMigu;
    }
}
