/*
 * Carries the ids and order links of the next and previous chapters, and can be passed through a
 * Parcel.
 */
package cn.zendarel.book.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * 上一章节,下一章节连接
 *
 */
public class CharpterLink implements Parcelable, IProguard.ProtectMembers{
    
    /**
     * 	下一个章节ID
     */
    public String nextcharpterid;
    
    /**
     * 	下一个章节订购URL
     */
    public String nextorderurl;

    /**
     * 	前一个章节ID
     */
    public String precharpterid;
    
    /**
     * 	前一个章节订购URL
     */
    public String preorderurl;
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // The next pair goes first, then the previous pair. The reader depends on this order, and
        // swapping it would exchange next and previous without any error.
        dest.writeString(nextcharpterid);
        dest.writeString(nextorderurl);
        dest.writeString(precharpterid);
        dest.writeString(preorderurl);
    }
	
    public static final Parcelable.Creator<CharpterLink> CREATOR = new Creator<CharpterLink>() {
		
		@Override
		public CharpterLink[] newArray(int size) {
			return new CharpterLink[size];
		}
		
		@Override
		public CharpterLink createFromParcel(Parcel source) {
			// Any of the four can be null, either because it was never set or because a null was
			// written.
			CharpterLink mCharpter = new CharpterLink();
			mCharpter.nextcharpterid = source.readString();
			mCharpter.nextorderurl = source.readString();
			mCharpter.precharpterid = source.readString();
			mCharpter.preorderurl = source.readString();
			
			return mCharpter;
		}
	};
}
