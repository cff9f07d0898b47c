/*
 * Holds one subscribed sale entry on top of the SubscribeData fields, keeps its state in step with
 * an attached DiscountItem and the subscription controller, and passes through Parcels. updateSelf
 * copies the discount's id, name and times, marks the entry subscribed when the controller says
 * so, then calls updateSaleType, which switches it to the selling state once the start time has
 * passed. equals matches entries on content, program and sale ids, ignoring case, plus the start
 * and end times. writeToParcel and CREATOR must write and read the same fields in the same order.
 */
package cn.zendarel.miguhui.push;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zendarel.miguhui.home.datamodule.DiscountItem;
import cn.zendarel.miguhui.subscribe.datamodule.SalesPromotionController;

import elmero.proguard.IProguard;

public class SaleData extends SubscribeData implements Parcelable,
		IProguard.ProtectMembers {

	/**
	 * The three values saletype can take; a new instance starts at SALETYPE_SUBSCRIBE.
	 */
	public static final int SALETYPE_SUBSCRIBE = 0;
	public static final int SALETYPE_SUBSCRIBED = 1;
	public static final int SALETYPE_SALING = 2;
	public int saletype = SALETYPE_SUBSCRIBE;
	public String saleid;
	public boolean isnotified;

	public String user;
	public String orderurl;
	public int salecontenttype;

	public DiscountItem discountitem;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 更新抢购状态
	 */
	public void updateSaleType() {
		long curtime = System.currentTimeMillis();
		// The start time is cut down to whole seconds, so 12345 ms becomes 12000 ms, and the sale
		// counts as started from the beginning of that second. The state only moves forward to
		// SALING here and is never reset, and the discount slogan is blanked once selling begins.
		if (curtime - starttime / 1000 * 1000 >= 0) {
			saletype = SALETYPE_SALING;
			if (discountitem != null) {
				discountitem.slogan = "";
			}
		}
	}

	/**
	 * The order matters: the times are copied from the discount before updateSaleType runs, so the
	 * check uses the discount's start time. A started sale ends as SALING even if it was just
	 * marked SUBSCRIBED. A null context skips the subscription check.
	 */
	public void updateSelf(Context context) {
		if (discountitem != null) {
			saleid = discountitem.activityid;
			description = discountitem.activityname;
			starttime = discountitem.starttime;
			endtime = discountitem.endtime;
		}
		if (context != null) {
			if (SalesPromotionController.getInstance().checkIsSubscirbed(
					context, this)) {
				saletype = SALETYPE_SUBSCRIBED;
			}
		}
		updateSaleType();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SaleData other = (SaleData) obj;
		// A null id and an empty id count as equal here, so two entries with no content id still
		// match; the same rule holds for programid and saleid below.
		if (TextUtils.isEmpty(contentid)) {
			if (!TextUtils.isEmpty(other.contentid)) {
				return false;
			}
		} else if (!contentid.equalsIgnoreCase(other.contentid)) {
			return false;
		}
		if (TextUtils.isEmpty(programid)) {
			if (!TextUtils.isEmpty(other.programid)) {
				return false;
			}
		} else if (!programid.equalsIgnoreCase(other.programid)) {
			return false;
		}
		if (TextUtils.isEmpty(saleid)) {
			if (!TextUtils.isEmpty(other.saleid)) {
				return false;
			}
		} else if (!saleid.equalsIgnoreCase(other.saleid)) {
			return false;
		}
		if (starttime != other.starttime) {
			return false;
		}
		if (endtime != other.endtime) {
			return false;
		}
		return true;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contentid);
		dest.writeString(programid);
		dest.writeLong(starttime);
		dest.writeLong(endtime);
		dest.writeString(saleid);
		dest.writeString(programname);
		dest.writeString(iconurl);
		dest.writeString(jumpurl);
		dest.writeString(description);
		// isnotified is stored as an int, 1 for true and 0 for false.
		if (isnotified) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
		dest.writeString(user);
	}

	public static final Creator<SaleData> CREATOR = new Creator<SaleData>() {

		@Override
		public SaleData createFromParcel(Parcel source) {
			SaleData saledata = new SaleData();
			saledata.contentid = source.readString();
			saledata.programid = source.readString();
			saledata.starttime = source.readLong();
			saledata.endtime = source.readLong();
			saledata.saleid = source.readString();
			saledata.programname = source.readString();
			saledata.iconurl = source.readString();
			saledata.jumpurl = source.readString();
			saledata.description = source.readString();
			// Reads fields in exactly the order writeToParcel wrote them; any int other than 1
			// gives false.
			saledata.isnotified = source.readInt() == 1 ? true : false;
			saledata.user = source.readString();
			return saledata;
		}

		@Override
		public SaleData[] newArray(int size) {
			return new SaleData[size];
		}
	};

}
