/*
 * Binds each record in the fragment's recordList to a row of the spend record list, reusing
 * inflated rows through a view holder stored as the row's tag. The list is read live, so it must
 * change only together with notifyDataSetChanged, which SpendRecordHandler does. The tag flag
 * computed by that handler shows the month header, and fixed digit positions of createTime give
 * the date and time labels. orderResult chooses the status label and colors, which are looked up
 * by resource name.
 */
package app.auth;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SpendRecordAdapter extends BaseAdapter {
    private SpendRecordFragment fragment;
    /**
     * Scratch references for the row being bound; they are overwritten on each getView call.
     */
    private View convertView;
    private SpendViewHolder holder;

    public SpendRecordAdapter(SpendRecordFragment context) {
        this.fragment = context;
    }

    @Override
    public final int getCount() {
        return this.fragment.recordList.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the record.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows already hold their holder as the view tag, so the lookups below run once
        // per inflated row.
        if (convertView != null) {
            this.convertView = convertView;
            this.holder = (SpendViewHolder) this.convertView.getTag();
        } else {
            this.convertView = View.inflate(this.fragment.context, SsoUtils.getLayoutId(this.fragment.context, "pay_item_spend_record"), null);
            this.holder = new SpendViewHolder();
            this.holder.dateText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_date"));
            this.holder.timeText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_time"));
            this.holder.countText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_spend_count"));
            this.holder.sourceText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_spend_source"));
            this.holder.statusText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_pay_condition"));
            this.holder.yearMonthText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_year_month"));
            this.holder.monthTitleLayout = (LinearLayout) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "ll_month_title"));
            this.convertView.setTag(this.holder);
        }
        // The header is hidden explicitly, because a recycled row may still show an earlier
        // record's header.
        if (this.fragment.recordList.get(position).tag) {
            this.holder.monthTitleLayout.setVisibility(View.VISIBLE);
            this.holder.yearMonthText.setText(this.fragment.recordList.get(position).createTime.substring(0, 4) + "" + this.fragment.recordList.get(position).createTime.substring(4, 6) + "");
        } else {
            this.holder.monthTitleLayout.setVisibility(View.GONE);
        }
        // Only the yyyyMMdd prefix is compared. Records from another day show characters 4–5 and
        // 6–7 as MM-dd.
        if (SpendRecordFragment.getCurrentDate().substring(0, 8).equals(this.fragment.recordList.get(position).createTime.substring(0, 8))) {
            this.holder.dateText.setText("");
        } else {
            this.holder.dateText.setText(this.fragment.recordList.get(position).createTime.substring(4, 6) + "-" + this.fragment.recordList.get(position).createTime.substring(6, 8));
        }
        // createTime needs at least 12 characters for this HH:mm slice.
        this.holder.timeText.setText(this.fragment.recordList.get(position).createTime.substring(8, 10) + ":" + this.fragment.recordList.get(position).createTime.substring(10, 12));
        this.holder.countText.setText("-" + this.fragment.recordList.get(position).miguPrice + "");
        this.holder.sourceText.setText(this.fragment.recordList.get(position).producatInfo);
        // Colors are resolved by name through SsoUtils and the context's Resources on every bind.
        switch (this.fragment.recordList.get(position).orderResult) {
            case "0":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "main_text_color")));
                this.holder.countText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "main_text_color")));
                break;
            case "1":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "spend_fail_color")));
                this.holder.countText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "time_color")));
                break;
            case "2":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "spending_color")));
                this.holder.countText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "main_text_color")));
                break;
            case "3":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "time_color")));
                this.holder.countText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "main_text_color")));
                break;
            // Case "4" sets only the status color, so countText keeps the color the recycled row
            // last had. An unmatched code leaves the status text and both colors unchanged.
            case "4":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(this.fragment.context.getResources().getColor(SsoUtils.getColorId(this.fragment.context, "main_text_color")));
                break;
        }
        return this.convertView;
    }
}
