/*
 * Holds one author's profile and can pass through an Android Parcel. writeToParcel writes six
 * strings and two booleans, and CREATOR reads them back in the same order into a new instance; the
 * three subscription fields take no part in that exchange.
 */
package cn.zendarel.book.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * 作者
 */
public class AuthorInfo implements Parcelable, IProguard.ProtectMembers {

    /**
     * 作者ID
     */
    public String contentId = "";
    /**
     * 作者头像URL
     */
    public String iconUrl = "";
    /**
     * 作者名字
     */
    public String contentName = "";
    /**
     * 作者名字首字母
     */
    public String initial = "";
    /**
     * 作者描述
     */
    public String description = "";
    /**
     * 是否签约
     */
    public boolean isOriginal = false;
	/**
     * 是否已上架
     */
    public boolean isPublish = false;
    
    /**
     * 作者简介
     */
    public String intro = "";
    /**
     * This field and the two below are not written by writeToParcel, so a copy rebuilt by CREATOR
     * has them as null, null and false.
     */
    public String subscribeUrl;
    public String unsubscribeUrl;
    public boolean subscribed;
    
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeString(iconUrl);
        dest.writeString(contentName);
        dest.writeString(initial);
        dest.writeString(description);
        // Booleans go out as 1 or 0, and createFromParcel tests for exactly 1, so both sides must
        // keep this encoding.
        dest.writeInt((isOriginal ? 1 : 0 ));
        dest.writeInt((isPublish ? 1 : 0 ));
        dest.writeString(intro);
    }


    public static final Parcelable.Creator<AuthorInfo> CREATOR = new Creator<AuthorInfo>() {

		@Override
		public AuthorInfo[] newArray(int size) {
			return new AuthorInfo[size];
		}
		
		@Override
		public AuthorInfo createFromParcel(Parcel source) {
			// Reads must follow the exact order of writeToParcel, because swapping two string
			// reads would silently swap the fields. The empty-string defaults are replaced by
			// whatever was written, including null.
			AuthorInfo authorInfo = new AuthorInfo();
			authorInfo.contentId = source.readString();
			authorInfo.iconUrl = source.readString();
			authorInfo.contentName = source.readString();
			authorInfo.initial = source.readString();
			authorInfo.description = source.readString();
			authorInfo.isOriginal = source.readInt() == 1;
			authorInfo.isPublish = source.readInt() == 1;
			authorInfo.intro = source.readString();
			return authorInfo;
		}
	};

}
