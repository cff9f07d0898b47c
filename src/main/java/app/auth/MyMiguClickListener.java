package app.auth;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cmcc.migupaysdk.activity.ChargeMiguMoneyActivity;
import com.cmcc.migupaysdk.activity.MyMiGuActivity;
import com.cmcc.migupaysdk.activity.PasswordManageStepOneActivity;
import com.cmcc.migupaysdk.activity.PayPasswordManageActivity;

/**
 * Clicks of MyMiGuActivity: back, charge, the key manage entry and the expiring tip.
 */
public final class MyMiguClickListener implements View.OnClickListener {
    public static final int BACK = 0;
    public static final int CHARGE = 1;
    public static final int KEY_MANAGE = 2;
    public static final int EXPIRED_TIP = 3;

    private final MyMiGuActivity activity;
    private final int action;

    public MyMiguClickListener(MyMiGuActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        String passId = MyMiGuActivity.getPassId(activity);
        Intent intent;
        switch (action) {
            case BACK:
                activity.finish();
                return;
            case CHARGE:
                MyMiGuActivity.markNeedsRefresh(activity);
                intent = new Intent(activity, ChargeMiguMoneyActivity.class);
                intent.putExtra("entrance_type", 0);
                break;
            case KEY_MANAGE:
                if (MyMiGuActivity.isLoaded(activity)) {
                    // a pay password is set: modify or forget it
                    intent = new Intent(activity, PayPasswordManageActivity.class);
                    intent.putExtra("phoneNo", MyMiGuActivity.getAccountName(activity));
                } else {
                    intent = new Intent(activity, PasswordManageStepOneActivity.class);
                    intent.putExtra("passwordManageType", 1);
                }
                break;
            default:
                Toast.makeText(activity, MyMiGuActivity.getTipText(activity), Toast.LENGTH_SHORT).show();
                return;
        }
        intent.putExtra("passId", passId);
        MyMiGuActivity.setLaunchIntent(activity, intent);
        activity.startActivity(intent);
    }
}
