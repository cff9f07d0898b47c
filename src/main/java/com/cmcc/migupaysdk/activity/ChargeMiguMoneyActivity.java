package com.cmcc.migupaysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import com.cmcc.migupaysdk.bean.Constants;

import app.auth.BalanceQuery;
import app.auth.ChargeMiguMoneyHandler;
import app.auth.HttpUtil;
import app.auth.LoadingDialog;
import app.auth.SdkLog;
import app.auth.SsoUtils;

/**
 * Charging Migu money: shows the account's balances (SsoUtils answers the balance query), takes the
 * amount to charge, asks the pay server for a charge order and goes on to the pay type screen
 * (MiGuChargePayActivity) with it.
 */
public class ChargeMiguMoneyActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ChargeMiguMoneyActivity.class.getSimpleName();

    private Context context;
    private String passId;
    private int entranceType;
    private String chargeAmount;

    private Button chargeButton;
    private TextView totalView;
    private TextView usableView;
    private TextView expiringView;
    private EditText amountInput;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(SsoUtils.getLayoutId(context, "pay_activity_migu_charge"));
        passId = getIntent().getStringExtra("passId");
        entranceType = getIntent().getIntExtra("entrance_type", 0);

        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_title_name")))
                .setText(SsoUtils.getStringId(context, "migu_money_charge_title"));
        ((TextView) findViewById(SsoUtils.getIdResId(context, "tv_account_name")))
                .setText(SsoUtils.getAccountName(context));
        findViewById(SsoUtils.getIdResId(context, "iv_title_back")).setOnClickListener(this);
        chargeButton = (Button) findViewById(SsoUtils.getIdResId(context, "btn_charge"));
        chargeButton.setOnClickListener(this);
        chargeButton.setEnabled(false);
        totalView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_migu_total"));
        usableView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_migu_usable"));
        expiringView = (TextView) findViewById(SsoUtils.getIdResId(context, "tv_migu_expiring"));
        amountInput = (EditText) findViewById(SsoUtils.getIdResId(context, "et_charge_amount"));
        progressDialog = new LoadingDialog(context);

        new BalanceQuery(context, passId).query(new SsoUtils(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == SsoUtils.getIdResId(context, "iv_title_back")) {
            finish();
        } else if (v == chargeButton) {
            chargeAmount = amountInput.getText().toString().trim();
            double amount;
            try {
                amount = Double.parseDouble(chargeAmount);
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                Toast.makeText(context, SsoUtils.getStringId(context, "charge_amount_invalid"), Toast.LENGTH_SHORT).show();
                return;
            }
            progressDialog.show();
            HttpUtil.requestInBackground("passId=" + passId + "&chargeAmount=" + chargeAmount,
                    SsoUtils.getUrlHost(context) + Constants.URL_ASK_CHARGE, 1, new ChargeMiguMoneyHandler(this));
        }
    }

    /** The pay server's answer to the charge order: on success the pay type screen opens with the order. */
    public static void handleChargeResponse(ChargeMiguMoneyActivity activity, String response) {
        try {
            Map<String, String> result = SsoUtils.parseXmlToMap(response);
            String orderId = result.get("orderId");
            if (!"200".equals(result.get("code")) || TextUtils.isEmpty(orderId)) {
                String message = result.get("message");
                Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(
                        SsoUtils.getStringId(activity, "system_error")) : message, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, MiGuChargePayActivity.class);
            intent.putExtra("chargeAmount", activity.chargeAmount);
            intent.putExtra("orderId", orderId);
            intent.putExtra("passId", activity.passId);
            intent.putExtra("entrance_type", activity.entranceType);
            activity.startActivity(intent);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            Toast.makeText(activity, SsoUtils.getStringId(activity, "xml_error"), Toast.LENGTH_SHORT).show();
        }
    }

    public static LoadingDialog getProgressDialog(ChargeMiguMoneyActivity activity) {
        return activity.progressDialog;
    }

    public static String getTag(ChargeMiguMoneyActivity activity) {
        return TAG;
    }

    /** The charge button. */
    public static Button getChargeButton(ChargeMiguMoneyActivity activity) {
        return activity.chargeButton;
    }

    public static Context getContext(ChargeMiguMoneyActivity activity) {
        return activity.context;
    }

    /** Total Migu money. */
    public static TextView getTotalView(ChargeMiguMoneyActivity activity) {
        return activity.totalView;
    }

    /** Usable Migu money. */
    public static TextView getUsableView(ChargeMiguMoneyActivity activity) {
        return activity.usableView;
    }

    /** Migu money about to expire. */
    public static TextView getExpiringView(ChargeMiguMoneyActivity activity) {
        return activity.expiringView;
    }
}
