/*
 * Describes one audio resource by four strings (coderate, duration, size, url) and carries it
 * across Android Parcels. writeToParcel writes the four fields in a fixed order and CREATOR reads
 * them back in that same order, so a new field must be added to both in the same position.
 */
package cn.zendarel.miguhui.common.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class RadioBookRes implements Parcelable, IProguard.ProtectMembers{

	public String coderate;
	public String duration;
	public String size;
	public String url;
	
	
	
	public static final Parcelable.Creator<RadioBookRes> CREATOR = new Parcelable.Creator<RadioBookRes>() {
		@Override
		public RadioBookRes[] newArray(int size) {
			return new RadioBookRes[size];
		}

		@Override
		public RadioBookRes createFromParcel(Parcel in) {
			RadioBookRes resource = new RadioBookRes();
			resource.coderate = in.readString();
			resource.duration = in.readString();
			resource.size = in.readString();
			resource.url = in.readString();
			return resource;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Strings are written as they are, so a null field reads back as null.
		out.writeString(coderate);
		out.writeString(duration);
		out.writeString(size);
		out.writeString(url);
	}

}
