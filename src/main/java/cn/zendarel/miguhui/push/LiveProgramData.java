/*
 * Parcelable live-program subscription record: the program fields inherited from SubscribeData
 * plus the subscribing user and whether its reminder has been shown. CREATOR and writeToParcel
 * must keep the same field order, since the parcel carries no field names.
 */
package cn.zendarel.miguhui.push;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class LiveProgramData extends SubscribeData implements Parcelable,IProguard.ProtectMembers
{
	public String user;
	public boolean isnotified;

	public static final Parcelable.Creator<LiveProgramData> CREATOR = new Creator<LiveProgramData>()
	{
		public LiveProgramData[] newArray(int size)
		{
			return new LiveProgramData[size];
		}
		public LiveProgramData createFromParcel(Parcel source)
		{
			LiveProgramData itemInfo = new LiveProgramData();

			itemInfo.contentid = source.readString();
			itemInfo.programid = source.readString();
			itemInfo.starttime = source.readLong();
			itemInfo.endtime = source.readLong();
			itemInfo.programname = source.readString();
			itemInfo.iconurl = source.readString();
			itemInfo.jumpurl = source.readString();
			itemInfo.description = source.readString();
			// isnotified travels as an int, 1 for true and 0 for false; any other value reads back
			// as false.
			itemInfo.isnotified = (source.readInt() == 1)? true : false;
			itemInfo.user = source.readString();
			return itemInfo;
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(contentid);
		dest.writeString(programid);
		dest.writeLong(starttime);
		dest.writeLong(endtime);
		dest.writeString(programname);
		dest.writeString(iconurl);
		dest.writeString(jumpurl);
		dest.writeString(description);
		if(isnotified)
			dest.writeInt(1);
		else
			dest.writeInt(0);
		
		// user is written last, matching the last read in createFromParcel.
		dest.writeString(user);
	}
}
