package app.auth;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of a GiveRecordAdapter row. */
final class GiveRecordViewHolder {
    TextView dateText;
    TextView timeText;
    TextView countText;
    TextView sourceText;
    TextView effectiveTimeText;
    TextView yearMonthText;
    LinearLayout monthTitleLayout;
    LinearLayout willExpireLayout;
    LinearLayout alreadyExpireLayout;
}
