package app.auth;

import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of a SpendRecordAdapter row. */
final class SpendViewHolder {
    TextView dateText;
    TextView timeText;
    TextView countText;
    TextView sourceText;
    TextView statusText;
    TextView yearMonthText;
    LinearLayout monthTitleLayout;
}
