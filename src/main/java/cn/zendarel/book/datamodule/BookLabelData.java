/*
 * Describes one topic area and can pass through a Parcel. Only the four label fields (labelid,
 * labelname, logoUrl, intro) are written and read, in that order.
 */
package cn.zendarel.book.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * 专区子对象
 * 
 */
public class BookLabelData implements Parcelable, IProguard.ProtectMembers{

	/**
	 * 专题ID
	 */
	public String labelid = "";

	
	/**
	 * 专题名字
	 */
	public String labelname = "";
	/**
	 * 专题LOGO
	 */
	public String logoUrl = "";
	/**
	 * 简介
	 */
	public String intro = "";
	
	/**
	 * This field and the ones through isPublish hold author-style data and are not parceled, so
	 * after createFromParcel they are null or false.
	 */
	public String contentId;
	
	public String iconUrl;
	
	public String contentName;
	
	public String initial;
	
	public String description;
    /**
     * 是否签约
     */
    public boolean isOriginal;
	/**
     * 是否已上架
     */
    public boolean isPublish;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(labelid);
		dest.writeString(labelname);
		dest.writeString(logoUrl);
		dest.writeString(intro);
	}

	public static final Parcelable.Creator<BookLabelData> CREATOR = new Parcelable.Creator<BookLabelData>() {

		@Override
		public BookLabelData[] newArray(int size) {
			return new BookLabelData[size];
		}

		@Override
		public BookLabelData createFromParcel(Parcel source) {
			// A new instance starts with empty strings in the label fields, and each one is then
			// replaced by the value read, which can be null if null was written.
			BookLabelData mLabelData = new BookLabelData();
			mLabelData.labelid = source.readString();
			mLabelData.labelname = source.readString();
			mLabelData.logoUrl = source.readString();
			mLabelData.intro = source.readString();
			return mLabelData;
		}
	};
}
