/*
 * Draws each entry of the pager's filteredRecords as one list row. getView inflates a row once,
 * caches its widgets in a GiveRecordViewHolder stored as the view's tag, and then fills date,
 * time, count, source, expiry markers, an effective date and an optional month header from the
 * record. presentTime is read by character position as a yyyyMMddHHmm digit string. The
 * isExpireItem and tag flags are set by GiveRecordHandler and choose which markers and headers
 * show.
 */
package app.auth;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 赠送记录的适配器
 */
public final class GiveRecordAdapter extends BaseAdapter {

	/**
	 * holder and convertView are overwritten on every getView call and only describe the row
	 * currently being filled.
	 */
	private GiveRecordViewHolder holder;
	private View convertView;
	private String date;
	private AccountDetailPager fragment;

	public GiveRecordAdapter(AccountDetailPager fragment) {
		this.fragment = fragment;
	}

	@Override
	public final int getCount() {
		// The count follows filteredRecords directly, so whoever changes that list must call
		// notifyDataSetChanged.
		return fragment.filteredRecords.size();
	}

	@Override
	public final Object getItem(int position) {
		// The position itself is returned rather than the record.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row already carries its holder in the tag, so the lookups below run only once
		// per inflated row.
		if (convertView == null) {
			this.convertView = View.inflate(fragment.context, SsoUtils.getLayoutId(fragment.context, "pay_item_give_record"), null);
			this.holder = new GiveRecordViewHolder();
			holder.dateText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_date")));
			holder.timeText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_time")));
			holder.countText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_count")));
			holder.sourceText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_source")));
			holder.willExpireLayout = ((LinearLayout) this.convertView.findViewById(SsoUtils
					.getIdResId(fragment.context, "ll_iswillexpire")));
			holder.effectiveTimeText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_effective_time")));
			holder.yearMonthText = ((TextView) this.convertView.findViewById(SsoUtils.getIdResId(
					fragment.context, "tv_year_month")));
			holder.monthTitleLayout = ((LinearLayout) this.convertView.findViewById(SsoUtils
					.getIdResId(fragment.context, "ll_month_title")));
			holder.alreadyExpireLayout = ((LinearLayout) this.convertView.findViewById(SsoUtils
					.getIdResId(fragment.context, "ll_alreadyexpire")));
			this.convertView.setTag(this.holder);
		} else {
			this.convertView = convertView;
			this.holder = ((GiveRecordViewHolder) this.convertView.getTag());
		}

		// Today's date is formatted as yyyyMMddHHmmss; its first 8 characters (yyyyMMdd) are
		// compared with the same characters of presentTime.
		String nowDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		if (nowDate.substring(0, 8).equals(fragment.filteredRecords.get(position).presentTime.substring(0, 8))) {
			holder.dateText.setText("");
		} else {
			// Characters 4–6 and 6–8 of presentTime are month and day, so an older record shows
			// "MM-dd", while a record from today shows no date.
			holder.dateText.setText(fragment.filteredRecords.get(position).presentTime.substring(4, 6) + "-" + fragment.filteredRecords.get(position).presentTime.substring(6, 8));
		}
		// Characters 8–10 and 10–12 are hour and minute, shown as "HH:mm".
		holder.timeText.setText(fragment.filteredRecords.get(position).presentTime.substring(8, 10) + ":" + fragment.filteredRecords.get(position).presentTime.substring(10, 12));
		holder.countText.setText("+" + fragment.filteredRecords.get(position).count + "");
		// The source label is chosen by companyID; an ID not listed here leaves sourceText
		// unchanged.
		switch (fragment.filteredRecords.get(position).companyID) {
			case "01":
				holder.sourceText.setText("");
				break;
			case "02":
				holder.sourceText.setText("");
				break;
			case "03":
				holder.sourceText.setText("");
				break;
			case "04":
				holder.sourceText.setText("");
				break;
			case "05":
				holder.sourceText.setText("咪咕动漫赠送");
				break;
			case "06":
				holder.sourceText.setText("咪咕文化赠送");
				break;
			case "08":
				holder.sourceText.setText("");
				break;

		}

		// An expire item, meaning a record with no orderResult, shows the will-expire marker; any
		// other record shows the expired marker only when isExpire is "1".
		if (fragment.filteredRecords.get(position).isExpireItem) {
			holder.willExpireLayout.setVisibility(View.VISIBLE);
			holder.alreadyExpireLayout.setVisibility(View.INVISIBLE);
			holder.countText.setTextColor(Color.parseColor(""));
		} else {
			holder.willExpireLayout.setVisibility(View.INVISIBLE);
			if (fragment.filteredRecords.get(position).isExpire.equals("1")) {
				holder.alreadyExpireLayout.setVisibility(View.VISIBLE);
				holder.countText.setTextColor(Color.parseColor(""));
			} else {
				holder.alreadyExpireLayout.setVisibility(View.INVISIBLE);
				holder.countText.setTextColor(Color.parseColor(""));
			}
		}

		if (fragment.filteredRecords.get(position).endTime == null || fragment.filteredRecords.get(position).endTime.equals("")) {
			this.date = (fragment.filteredRecords.get(position).presentTime.substring(0, 4) + "");
		} else {
			this.date = fragment.filteredRecords.get(position).endTime;

		}
		// The effective date is read as yyyyMMdd and shown as yyyy.MM.dd.
		holder.effectiveTimeText.setText("" + this.date.substring(0, 4) + "."
				+ this.date.substring(4, 6) + "." + this.date.substring(6, 8));

		// 判断是否属于同一个月份
		if (fragment.filteredRecords.get(position).tag) {
			// tag marks the first row of a month group as computed by the handler; the header
			// shows presentTime's year and month, or empty text for an expire item.
			holder.monthTitleLayout.setVisibility(View.VISIBLE);
			if (fragment.filteredRecords.get(position).isExpireItem) {
				holder.yearMonthText.setText("");
			} else {
				holder.yearMonthText.setText(fragment.filteredRecords.get(position).presentTime.substring(0, 4)
						+ "" + fragment.filteredRecords.get(position).presentTime.substring(4, 6) + "");
			}
		} else {
			holder.monthTitleLayout.setVisibility(View.GONE);
		}

		// 重置适配器
		fragment.adapter.notifyDataSetChanged();
		return this.convertView;
	}

}
