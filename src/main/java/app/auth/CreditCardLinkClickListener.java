/*
 * Handles clicks on the pay type screen by opening a fixed external card page in whatever app can
 * view web links. If no activity can be started, it shows a short error toast instead.
 */
package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.PayTypeActivity;

/**
 * 信用卡链接监听
 */
public final class CreditCardLinkClickListener implements View.OnClickListener {

    /** The credit card's page, opened from the pay type and charge screens. */
    static final String CARD_URL = "https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=002465";

    /**
     * 支付类型界面
     */
    private PayTypeActivity activity;

    public CreditCardLinkClickListener(PayTypeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SdkLog.debugTagged(PayTypeActivity.getTag(), "addPufa");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The https URI with ACTION_VIEW lets the system choose which app shows the page.
        Uri uri = Uri.parse(CARD_URL);
        intent.setData(uri);
        try {
            this.activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(PayTypeActivity.getContext(this.activity),
                    this.activity.getString(SsoUtils.getStringId(PayTypeActivity.getContext(this.activity),
                            "open_pic_fail_and_check_ie")), Toast.LENGTH_SHORT).show();
        }
    }

}
