/*
 * Holds one log entry, a sequence id and its text, which AspireStatSdk Base64-encodes before
 * upload and parcels in the order seq then logdata.
 */
package cn.zendarel.miguhui.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class AspireStatLogItem implements Parcelable,IProguard.ProtectMembers {
	public String 	seq;
	public String 	logdata; //日志内容，上报前经过Base64编码
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// createFromParcel reads these back in the same order; changing the order on one side only
		// would swap the two fields.
		parcel.writeString(seq);
		parcel.writeString(logdata);
	}
	
	public static final Parcelable.Creator<AspireStatLogItem> CREATOR = new Parcelable.Creator<AspireStatLogItem>() {

		@Override
		public AspireStatLogItem createFromParcel(Parcel parcel) {
			AspireStatLogItem data = new AspireStatLogItem();
			data.seq = parcel.readString();
			data.logdata = parcel.readString();
			return data;
		}

		@Override
		public AspireStatLogItem[] newArray(int size) {
			return new AspireStatLogItem[size];
		}
	};
}
