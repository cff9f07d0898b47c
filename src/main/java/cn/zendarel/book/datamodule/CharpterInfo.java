/*
 * One chapter's id, name, pay type, order link and current-selection flag. It passes through a
 * Parcel by a matched writeToParcel and CREATOR that use the same five-value order.
 */
package cn.zendarel.book.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * 章节信息
 * 
 */
public class CharpterInfo implements Parcelable, IProguard.ProtectMembers{
    /**
     * 试读
     */
    public static final int freetype = 0;

    /**
     * 有声书是否可以购买
     */
    public static final int moneytype = 1;
    /**
     * 当前章节ID
     */
    public String chapterid = "";
    /**
     * 当前章节名
     */
    public String chaptername = "";
    
    /**
     * 用来表示是否付费
     * 1 有声书可以购买
     * */
    public int type = 0;
    /**
     * 章节订购URL
     */
    public String orderurl = "";

    /**
     * 当前点击的章节
     */
    public boolean isCurrent;
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterid);
        dest.writeString(chaptername);
        // type starts at freetype (0), and moneytype (1) is the other named value. The int is
        // written as it is, so any other number also survives the round trip.
        dest.writeInt(type);
        dest.writeString(orderurl);
        dest.writeInt(isCurrent ? 1 : 0);
    }
	
    public static final Parcelable.Creator<CharpterInfo> CREATOR = new Creator<CharpterInfo>() {

		@Override
		public CharpterInfo[] newArray(int size) {
			return new CharpterInfo[size];
		}
		
		@Override
		public CharpterInfo createFromParcel(Parcel source) {
			CharpterInfo mCharpter = new CharpterInfo();
			mCharpter.chapterid = source.readString();
			mCharpter.chaptername = source.readString();
			mCharpter.type = source.readInt();
			mCharpter.orderurl = source.readString();
			// isCurrent was written as 1 or 0, and only 1 reads back as true.
			mCharpter.isCurrent = source.readInt() == 1;
			return mCharpter;
		}
	};

}
