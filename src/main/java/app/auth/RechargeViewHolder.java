package app.auth;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of a RechargeRecordAdapter row. */
final class RechargeViewHolder {
    TextView dateText;
    TextView timeText;
    TextView countText;
    TextView sourceText;
    TextView moneyText;
    TextView statusText;
    TextView yearMonthText;
    LinearLayout monthTitleLayout;
}
