/*
 * Shows the top-up payment screen for the charge amount and order passed in the launching Intent,
 * and builds its list of payment options from a cashier configuration. onCreate reads the Intent
 * extras and fills the account, title and amount views. It then requests the configuration in the
 * background, with a ChargePayHandler for this activity as receiver. If that call throws
 * NetworkException, it builds the options at once from a built-in JSON default instead.
 * buildPayTypes turns the parsed list into Alipay, WeChat and CMCC pay rows, selecting the first
 * and hiding the last row's divider. The selection, order data and the three payment task objects
 * are reached from outside through the static accessors, and onDestroy dismisses the confirm
 * dialog and any task progress dialogs.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.auth.AlipayChargePay;
import app.auth.AlipayItemView;
import app.auth.CmPayItemView;
import app.auth.CMCCChargePay;
import app.auth.ClickListener;
import app.auth.ConfirmDialogListener;
import app.auth.HttpUtil;
import app.auth.NetworkException;
import app.auth.PayConfirmDialog;
import app.auth.PayItemView;
import app.auth.PayType;
import app.auth.ChargePayHandler;
import app.auth.SdkLog;
import app.auth.SsoUtils;
import app.auth.WechatChargePay;
import app.auth.WechatPayItemView;

import org.json.JSONException;

/**
 * 咪咕币充值支付
 */
public class MiGuChargePayActivity extends BaseActivity {
    
    public static final String logTag = PayTypeActivity.class.getSimpleName();
    
    private TextView accountNameView;
    private TextView titleView;
    private ImageView backView;
    
    private LinearLayout payTypeContainer;
    private PayItemView wechatPayItem;
    private PayItemView aliPayItem;
    private PayItemView cmPayItem;
    /**
     * Row currently chosen; buildPayTypes sets it to the row at index 0, and it stays null if the
     * entry at index 0 is not one of the three known names.
     */
    private PayItemView selectedPayItem;
    
    private TextView paySumView;
    private ImageView pufaView; // 浦发提示
    private Button payButton;
   
    
    private double chargeAmount; // 充值金额
    private String orderId; // 订单号
    /**
     * When set by buildPayTypes it is "alipay", "wechatpay" or "cmpay", kept in step with
     * selectedPayItem.
     */
    private String selectedPayType  = ""; // 选中支付方式的编号
    private int entranceType; // 从哪个界面进入的
    /**
     * Assigned at construction, so it already refers to the activity before onCreate runs.
     */
    private Context context = this; // 方便内部类访问Context
    private PayConfirmDialog confirmDialog = null; // 确认是否放弃支付对话框
    /**
     * The three payment tasks are assigned from outside through the static setters and each stays
     * null until then, which is why onDestroy checks them one by one.
     */
    private CMCCChargePay cmccPayTask;
    private WechatChargePay wechatPayTask;
    private String passId;
    private AlipayChargePay alipayPayTask  = null;
    

    /**
     * Static setters store the task and return it, like a Java assignment expression, so a caller
     * can assign and use it in one step.
     */
    public static CMCCChargePay setCmccPayTask(MiGuChargePayActivity activity, CMCCChargePay chargePay) {
        return activity.cmccPayTask = chargePay;
    }

    public static AlipayChargePay setAlipayPayTask(MiGuChargePayActivity activity, AlipayChargePay alipayPayTask) {
        return activity.alipayPayTask = alipayPayTask;
    }
    public static WechatChargePay setWechatPayTask(MiGuChargePayActivity activity, WechatChargePay wechatChargePay) {
        return activity.wechatPayTask = wechatChargePay;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this screen directly; it opens the give-up-payment confirm dialog,
        // and its ConfirmDialogListener receives the user's choice.
        showConfirmDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_migu_charge_pay")); // 加载布局
        
        // The amount arrives as a String extra: a missing extra makes parseDouble throw
        // NullPointerException, and a non-numeric one throws NumberFormatException, either of
        // which ends onCreate.
        chargeAmount = Double.parseDouble(getIntent().getStringExtra("chargeAmount")); // 充值金额转成double
        orderId = getIntent().getStringExtra("orderId");
        passId = getIntent().getStringExtra("passId");
        // Falls back to 0 when the launcher did not supply the extra.
        entranceType = getIntent().getIntExtra("entrance_type", 0); // 从哪个界面进入的
        
        accountNameView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_account_name"));
        accountNameView.setText(SsoUtils.getAccountName(context)); // 获取用户名
        
        titleView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name"));
        titleView.setText(SsoUtils.getStringId(context, "migu_money_charge_title")); // 设置标题
        
        paySumView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_pay_sum"));
        paySumView.setText(SsoUtils.formatDouble(Double.valueOf(chargeAmount))); // 设置金额文本
        
        backView = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_title_back")); //返回
        payButton = (Button) findViewById(SsoUtils.getIdResId(context, "bt_goToPay")); // 支付按钮
        pufaView = (ImageView) findViewById(SsoUtils.getIdResId(context, "iv_pufa")); // 浦发提示
        payTypeContainer = (LinearLayout) findViewById(SsoUtils.getIdResId(context, "ll_paytype")); // 支付方式容器
        
        try {
            if (false) {
                throw (NetworkException) null;
            }
            // userToken is sent as the product ID and sessionToken as the company ID of the
            // cashier query.
            String productId = SsoUtils.userToken;
            // 用于查询收银台配置的请求参数
            String params = "";
            params += "companyID=" + SsoUtils.sessionToken;
            // productID is appended only when the token is non-empty, so with no user token the
            // body is companyID=<session token>&nav=sdk&type=recharge.
            if (productId != null && !productId.equals("")) { // productId
                params += "&productID=" + productId;
            }
            params += "&nav=sdk";
            params += "&type=recharge"; // 充值
            // The request runs in the background and onCreate continues at once, so on this path
            // no payment rows are built here; the reply goes to ChargePayHandler.
            HttpUtil.requestInBackground(params, SsoUtils.getUrlHost(this) + "/query/queryCashier.do", 8,
                    new ChargePayHandler(this));
        }
        catch (NetworkException e) {
            SdkLog.errorTaggedWithThrowable(logTag, e.getLocalizedMessage(), e);
            SdkLog.error("访问网络出错，使用默认配置重试");
            try {
                if (false) {
                    throw (JSONException) null;
                }
                // Fallback configuration marking migumoney, phonepay, alipay, wechatpay and cmpay
                // as available with their order values; which entries become rows, and in what
                // order, is decided by PayType.parseJson.
                buildPayTypes("{\"miguModule\":{\"migumoney\":{\"isaVa\":true,\"order\":\"1\"},\"phonepay\":{\"isaVa\":true,\"order\":\"2\"}},"
                        + "\"thirdModule\":{\"alipay\":{\"isaVa\":true,\"order\":\"3\"},\"wechatpay\":{\"isaVa\":true,\"order\":\"2\"},\"cmpay\":{\"isaVa\":true,\"order\":\"1\"}}}");
            }
            catch (JSONException e1) {
                SdkLog.errorTaggedWithThrowable(logTag, e1.getLocalizedMessage(), e1);
                SdkLog.error("默认配置仍然出错");
            }
        }

        // 设置点击监听器
        ClickListener listener = new ClickListener(this);
        // Listeners are attached after the configuration step on every path, so back, pay and the
        // hint image respond even when the fallback also fails.
        backView.setOnClickListener(listener);
        payButton.setOnClickListener(listener);
        pufaView.setOnClickListener(listener);
    }

    /**
     * 解析查询到的信息,设置支付方式按钮
     * @param resultJson 主配置模块文件
     */
    private void buildPayTypes(String resultJson) {
        // All three rows are created on every call, but only rows named in the parsed list are
        // added to the container; after this runs, the row getters return non-null views even for
        // rows not shown.
        aliPayItem = new AlipayItemView(this, context, SsoUtils.getDrawableId(context, "icon_alipay"), getString(SsoUtils.getStringId(context, "pay_type_ali")));
        wechatPayItem = new WechatPayItemView(this, context, SsoUtils.getDrawableId(context, "icon_wechatpay"), getString(SsoUtils.getStringId(context, "pay_type_wechat")));
        cmPayItem = new CmPayItemView(this, context, SsoUtils.getDrawableId(context, "icon_cmccpay"), getString(SsoUtils.getStringId(context, "cmcc_pay")));
        // Arguments are passed as given; a null or empty result leaves the container empty and
        // nothing selected.
        List<PayType> result = PayType.parseJson(resultJson, "", "", 1);
        if (result != null && !result.isEmpty()) {
            // Index i counts every entry, known or not: for [wechatpay, cmpay], wechatpay is
            // selected and cmpay loses its divider, while an unknown name at index 0 leaves no row
            // selected.
            for (int i = 0; i < result.size(); i++) {
                PayType tmpPayType = null;
                try {
                    tmpPayType = result.get(i);
                } catch (Exception e) {
                    SdkLog.errorTaggedWithThrowable(logTag, e.getLocalizedMessage(), e);
                }
                if (tmpPayType != null) {
                    // Names other than the three cases match no branch and add nothing.
                    switch (tmpPayType.getName()) {
                        case "alipay":
                            payTypeContainer.addView(aliPayItem.getView());
                            if (i == 0) { // 第一个设为选中状态
                                aliPayItem.setSelected(true);
                                selectedPayType = "alipay";
                                selectedPayItem = aliPayItem;
                            }
                            if (i == result.size() - 1) { // 最后一个不显示分隔线
                                aliPayItem.setShowDivider(Boolean.valueOf(false));
                            }
                            break;
                        case "wechatpay":
                            payTypeContainer.addView(wechatPayItem.getView());
                            if (i == 0) { // 第一个设为选中状态
                                wechatPayItem.setSelected(true);
                                selectedPayType = "wechatpay";
                                selectedPayItem = wechatPayItem;
                            }
                            if (i == result.size() - 1) { // 最后一个不显示分隔线
                                wechatPayItem.setShowDivider(Boolean.valueOf(false));
                            }
                            break;
                        case "cmpay":
                            payTypeContainer.addView(cmPayItem.getView());
                            if (i == 0) { // 第一个设为选中状态
                                cmPayItem.setSelected(true);
                                selectedPayType = "cmpay";
                                selectedPayItem = cmPayItem;
                            }
                            if (i == result.size() - 1) { // 最后一个不显示分隔线
                                cmPayItem.setShowDivider(Boolean.valueOf(false));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog() {
        // A new dialog is built on each call and kept in confirmDialog, so onDestroy can dismiss
        // the one shown most recently.
        confirmDialog = new PayConfirmDialog(context, new ConfirmDialogListener(this));
        confirmDialog.show();
        confirmDialog.setConfirmText(SsoUtils.getStringId(context, "migusdk_dialog_confirm"));
        confirmDialog.setCancelText(SsoUtils.getStringId(context, "migusdk_dialog_cancel"));
        confirmDialog.setTitleUp(SsoUtils.getStringId(context, "migusdk_dialog_title_pay_up"));
        confirmDialog.setTitleDown(SsoUtils.getStringId(context, "migusdk_dialog_title_pay_down"));
    }

    // 释放资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (confirmDialog != null && confirmDialog.isShowing()) { // 防止窗口泄露
            confirmDialog.dismiss();
        }
        // Each task is null unless set through its static setter, so only tasks actually started
        // have their progress dialogs dismissed.
        if (alipayPayTask != null) { // 关闭后台任务的进度对话框
            alipayPayTask.progressDialog.dismiss();
        }
        if (cmccPayTask != null) {
            cmccPayTask.progressDialog.dismiss();
        }
        if (wechatPayTask != null) { 
            wechatPayTask.progressDialog.dismiss();
        }
    }

    /**
     * Static accessors give helper objects built with this activity access to its private
     * selection, order and task state; each setter returns the value it stores.
     */
    public static PayItemView getSelectedPayItem(MiGuChargePayActivity activity) {
        return activity.selectedPayItem;
    }

    public static PayItemView setSelectedPayItem(MiGuChargePayActivity activity, PayItemView selectedPayItem) {
        return activity.selectedPayItem = selectedPayItem;
    }

    /**
     * Runs buildPayTypes with a configuration reply supplied from outside the class.
     */
    public static void buildPayTypesFor(MiGuChargePayActivity activity, String resultJson) {
        activity.buildPayTypes(resultJson);
    }

    public static String getSelectedPayType(MiGuChargePayActivity activity) {
        return activity.selectedPayType;
    }

    public static String setSelectedPayType(MiGuChargePayActivity activity, String selectedPayType) {
        return activity.selectedPayType = selectedPayType;
    }
    
    public static void showConfirmDialogOf(MiGuChargePayActivity activity) {
        activity.showConfirmDialog();
    }

    public static PayItemView getAliPayItem(MiGuChargePayActivity activity) {
        return activity.aliPayItem;
    }

    public static PayItemView getWechatPayItem(MiGuChargePayActivity activity) {
        return activity.wechatPayItem;
    }

    public static PayItemView getCmPayItem(MiGuChargePayActivity activity) {
        return activity.cmPayItem;
    }

    public static Context getActivityContext(MiGuChargePayActivity activity) {
        return activity.context;
    }

    public static String getPassId(MiGuChargePayActivity activity) {
        return activity.passId;
    }

    public static String getOrderId(MiGuChargePayActivity activity) {
        return activity.orderId;
    }

    public static double getChargeAmount(MiGuChargePayActivity activity) {
        return activity.chargeAmount;
    }

    public static int getEntranceType(MiGuChargePayActivity activity) {
        return activity.entranceType;
    }

    public static AlipayChargePay getAlipayPayTask(MiGuChargePayActivity activity) {
        return activity.alipayPayTask;
    }

    public static CMCCChargePay getCmccPayTask(MiGuChargePayActivity activity) {
        return activity.cmccPayTask;
    }

    public static WechatChargePay getWechatPayTask(MiGuChargePayActivity activity) {
        return activity.wechatPayTask;
    }
}
