/*
 * Groups statistics log items under the app id and device uuid that sent them. The batch is turned
 * into JSON for upload and carried across Parcels, with each item using its own Parcelable code.
 */
package cn.zendarel.miguhui.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.json.stream.JsonObjectWriter;

import java.io.IOException;

import elmero.proguard.IProguard;

public class AspireStatLog implements Parcelable,IProguard.ProtectMembers {
	public String 		appid;
	public String 		uuid;
	public AspireStatLogItem [] logs;

	
	/**
	 * Returns null if JsonObjectWriter throws any of the three caught exceptions; the error is
	 * only printed, so callers get null rather than an exception.
	 */
	public String genJsonFormatString(){
		String jsonstring = null;
		
		try {
			jsonstring = JsonObjectWriter.writeObjectAsString(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jsonstring;
	}
		

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(appid);
		parcel.writeString(uuid);
		// A null logs array is written as a marker, so the reader gets null back and logs stays
		// null.
		parcel.writeParcelableArray(logs, flags);
	}
	
	public static final Parcelable.Creator<AspireStatLog> CREATOR = new Parcelable.Creator<AspireStatLog>() {

		@Override
		public AspireStatLog createFromParcel(Parcel parcel) {
			AspireStatLog data = new AspireStatLog();
			data.appid = parcel.readString();
			data.uuid = parcel.readString();
			// readParcelableArray 返回 Parcelable[]，需逐个复制到目标类型数组
			Parcelable[] items = parcel.readParcelableArray(AspireStatLogItem.class.getClassLoader());
			// The copy relies on every element being an AspireStatLogItem; arraycopy throws
			// ArrayStoreException otherwise.
			if (items != null) {
				data.logs = new AspireStatLogItem[items.length];
				System.arraycopy(items, 0, data.logs, 0, items.length);
			}
			return data;
		}

		@Override
		public AspireStatLog[] newArray(int size) {
			return new AspireStatLog[size];
		}
	};


}
