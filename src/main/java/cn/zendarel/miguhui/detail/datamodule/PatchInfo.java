/*
 * Carries an upgrade package's lower version, size, signature MD5 and order URL, and passes it
 * between components as a Parcelable.
 */
package cn.zendarel.miguhui.detail.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * app安装包升级包实体类
 */
public class PatchInfo implements Parcelable, IProguard.ProtectMembers {
    
    public String lowerversion = "";
    /**
     * The field is boxed, but writeLong unboxes it, so it must not be null when the object is
     * parcelled.
     */
    public Long size = 0L;
    public String sigmd5 = "";
    public String orderurl = "";

    public static final Parcelable.Creator<PatchInfo> CREATOR
            = new Parcelable.Creator<PatchInfo>() {
        @Override
        public PatchInfo createFromParcel(Parcel in) {
            // Fields are read in the exact order writeToParcel writes them; changing one side
            // without the other shifts every later field.
            PatchInfo patchInfo = new PatchInfo();
            patchInfo.lowerversion = in.readString();
            patchInfo.size = in.readLong();
            patchInfo.sigmd5 = in.readString();
            patchInfo.orderurl = in.readString();
            return patchInfo;
        }

        @Override
        public PatchInfo[] newArray(int size) {
            return new PatchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lowerversion);
        dest.writeLong(size);
        dest.writeString(sigmd5);
        dest.writeString(orderurl);
    }
}
