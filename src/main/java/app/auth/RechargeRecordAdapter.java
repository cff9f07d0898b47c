/*
 * Binds each entry of the pager's filteredRecords list to a row of the recharge record list,
 * reusing inflated rows through a view holder stored as the row's tag. getCount reads the shared
 * list live, so whatever changes that list must call notifyDataSetChanged afterwards, as
 * RechargeRecordHandler does. getView reads the record's tag flag, which the handler computes for
 * the first record of each month, to decide whether to show a month header. It slices fixed digit
 * positions of createTime into date and time labels, and chooses the source label, status text and
 * colors from the record's type and result codes.
 */
package app.auth;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RechargeRecordAdapter extends BaseAdapter {
    /**
     * Owning pager; its filteredRecords list and context are read on every call.
     */
    private RechargeRecordPager fragment;
    /**
     * Scratch references to the row being bound; both are overwritten on each getView call and
     * mean nothing outside it.
     */
    private View convertView;
    private RechargeViewHolder holder;

    public RechargeRecordAdapter(RechargeRecordPager context) {
        this.fragment = context;
    }

    @Override
    public final int getCount() {
        return this.fragment.filteredRecords.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed position, not the record; code that needs the record must index
        // filteredRecords itself.
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries the holder built when it was inflated, so the
        // findViewById lookups run once per row view.
        if (convertView != null) {
            this.convertView = convertView;
            this.holder = (RechargeViewHolder) this.convertView.getTag();
        } else {
            // Layout and view ids are looked up by resource name at run time through SsoUtils.
            this.convertView = View.inflate(this.fragment.context, SsoUtils.getLayoutId(this.fragment.context, "pay_item_recharge_record"), null);
            this.holder = new RechargeViewHolder();
            this.holder.dateText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_date"));
            this.holder.timeText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_time"));
            this.holder.countText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_recharge_count"));
            this.holder.sourceText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_recharge_source"));
            this.holder.moneyText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_money"));
            this.holder.statusText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_recharge_status"));
            this.holder.yearMonthText = (TextView) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "tv_year_month"));
            this.holder.monthTitleLayout = (LinearLayout) this.convertView.findViewById(SsoUtils.getIdResId(this.fragment.context, "ll_month_title"));
            this.convertView.setTag(this.holder);
        }
        // The header is set visible or gone on every bind, because a recycled row may still show a
        // header from an earlier record.
        if (this.fragment.filteredRecords.get(position).tag) {
            this.holder.monthTitleLayout.setVisibility(View.VISIBLE);
            this.holder.yearMonthText.setText(this.fragment.filteredRecords.get(position).createTime.substring(0, 4) + "" + this.fragment.filteredRecords.get(position).createTime.substring(4, 6) + "");
        } else {
            this.holder.monthTitleLayout.setVisibility(View.GONE);
        }
        // Compares the yyyyMMdd prefix of the current time with that of createTime. A record from
        // today gets the fixed label set here, and other days get characters 4–5 and 6–7 joined as
        // MM-dd.
        if (SpendRecordFragment.getCurrentDate().substring(0, 8).equals(this.fragment.filteredRecords.get(position).createTime.substring(0, 8))) {
            this.holder.dateText.setText("");
        } else {
            this.holder.dateText.setText(this.fragment.filteredRecords.get(position).createTime.substring(4, 6) + "-" + this.fragment.filteredRecords.get(position).createTime.substring(6, 8));
        }
        // Characters 8–9 and 10–11 give HH:mm, so createTime must hold at least 12 characters or
        // substring throws.
        this.holder.timeText.setText(this.fragment.filteredRecords.get(position).createTime.substring(8, 10) + ":" + this.fragment.filteredRecords.get(position).createTime.substring(10, 12));
        if (this.fragment.filteredRecords.get(position).miguPrice != null) {
            this.holder.countText.setText("+" + this.fragment.filteredRecords.get(position).miguPrice + "");
        } else {
            this.holder.countText.setText("");
        }
        // payType "6" is broken down further by otherType, and other payTypes are labelled
        // directly. A code with no case leaves sourceText as the recycled row last had it.
        if (this.fragment.filteredRecords.get(position).payType.equals("6")) {
            switch (this.fragment.filteredRecords.get(position).otherType) {
                case "0":
                    this.holder.sourceText.setText("");
                    break;
                case "1":
                    this.holder.sourceText.setText("");
                    break;
                case "2":
                    this.holder.sourceText.setText("");
                    break;
                case "3":
                    this.holder.sourceText.setText("");
                    break;
                case "4":
                    this.holder.sourceText.setText("");
                    break;
                case "5":
                    this.holder.sourceText.setText("");
                    break;
                case "6":
                    this.holder.sourceText.setText("");
                    break;
            }
        } else {
            switch (this.fragment.filteredRecords.get(position).payType) {
                case "1":
                    this.holder.sourceText.setText("");
                    break;
                case "2":
                    this.holder.sourceText.setText("");
                    break;
                case "3":
                    this.holder.sourceText.setText("");
                    break;
                case "4":
                    this.holder.sourceText.setText("电子支付卡充值");
                    break;
                case "5":
                    this.holder.sourceText.setText("");
                    break;
                case "7":
                    this.holder.sourceText.setText("未选择支付方式");
                    break;
            }
        }
        // totalPrice is a numeric string divided by 100, so "1250" shows as 12.5; a value that is
        // not numeric throws NumberFormatException.
        this.holder.moneyText.setText("" + (Double.parseDouble(this.fragment.filteredRecords.get(position).totalPrice) / 100.0d) + "");
        // Status text and the colors of status, count and money are set together for each
        // orderResult. An unmatched code leaves all four as the row's previous binding left them.
        switch (this.fragment.filteredRecords.get(position).orderResult) {
            case "0":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(Color.parseColor(""));
                this.holder.countText.setTextColor(Color.parseColor(""));
                this.holder.moneyText.setTextColor(Color.parseColor(""));
                break;
            case "1":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(Color.parseColor(""));
                this.holder.countText.setTextColor(Color.parseColor(""));
                this.holder.moneyText.setTextColor(Color.parseColor(""));
                break;
            case "2":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(Color.parseColor(""));
                this.holder.countText.setTextColor(Color.parseColor(""));
                this.holder.moneyText.setTextColor(Color.parseColor(""));
                break;
            case "3":
                this.holder.statusText.setText("");
                this.holder.statusText.setTextColor(Color.parseColor(""));
                this.holder.countText.setTextColor(Color.parseColor(""));
                this.holder.moneyText.setTextColor(Color.parseColor(""));
                break;
        }
        // The same field is returned whether the row was inflated or recycled.
        return this.convertView;
    }
}
