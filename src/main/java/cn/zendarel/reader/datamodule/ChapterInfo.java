/*
 * Describes one chapter for the reader and lets it travel between Android components as a Parcel.
 * writeToParcel and CREATOR must handle the same fields in the same order. chapterSize is not part
 * of the parcel, so a copy rebuilt from a Parcel has it null.
 */
package cn.zendarel.reader.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class ChapterInfo implements Parcelable, IProguard.ProtectMembers
{
    public static final int freetype = 0;
    public static final int moneytype = 1;
    public String chapterSize = null;
    public String chapterid = "";
    public String chaptername = "";
    public int type = 0; // 0：免费 1：收费
    public String chapterID = "";
    public int chapterOrder = 0;
    public int offset = 0;
    public int end = 0;
    public boolean isCurrent = false;
    public String orderurl = "";

    public static final Parcelable.Creator<ChapterInfo> CREATOR = new Parcelable.Creator()
    {
	public final ChapterInfo createFromParcel(Parcel parcel)
	{
	    ChapterInfo ci = new ChapterInfo();
	    ci.chapterid = parcel.readString();
	    ci.chapterID = parcel.readString();
	    ci.chaptername = parcel.readString();
	    ci.type = parcel.readInt();
	    ci.chapterOrder = parcel.readInt();
	    ci.offset = parcel.readInt();
	    ci.end = parcel.readInt();
	    // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
	    ci.isCurrent = (parcel.readInt() == 1);
	    ci.orderurl = parcel.readString();
	    return ci;
	}

	public final ChapterInfo[] newArray(int size)
	{
	    return new ChapterInfo[size];
	}
    };

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents()
    {
	return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
	parcel.writeString(this.chapterid);
	parcel.writeString(this.chapterID);
	parcel.writeString(this.chaptername);
	parcel.writeInt(this.type);
	parcel.writeInt(this.chapterOrder);
	parcel.writeInt(this.offset);
	parcel.writeInt(this.end);
	parcel.writeInt(this.isCurrent ? 1 : 0);
	parcel.writeString(this.orderurl);
    }
}
