/*
 * Carries one splash-screen entry: its picture and jump urls, an optional button and its text,
 * start and end times, and an ad flag. It is passed through Parcels field by field. The two
 * booleans are written as single bytes, 1 for true, and CREATOR must read everything in the same
 * order writeToParcel wrote it.
 */
package cn.zendarel.miguhui.push;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class SplashInfo implements Parcelable, IProguard.ProtectMembers
{

    public String id;
    public String picurl; // 图片url
    public String jumpurl; // 跳转地址
    public boolean showbutton; // 是否显示按钮
    public String buttontext; // 按钮文字
    public long starttime; // 开始时间
    public long endtime;// 结束时间
    public boolean isAd;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(picurl);
        dest.writeString(jumpurl);
        dest.writeByte(showbutton ? (byte) 1 : 0);
        dest.writeString(buttontext);
        dest.writeLong(starttime);
        dest.writeLong(endtime);
        dest.writeByte((byte) (isAd ? 1 : 0));
    }

    public static final Creator<SplashInfo> CREATOR = new Creator<SplashInfo>()
    {
        @Override
        public SplashInfo createFromParcel(Parcel source)
        {
            SplashInfo info = new SplashInfo();
            info.id = source.readString();
            info.picurl = source.readString();
            info.jumpurl = source.readString();
            // The boxed Byte is unboxed for the comparison with 1, so any byte other than 1 gives
            // false.
            Byte b = source.readByte();
            info.showbutton = (b == 1);
            info.buttontext = source.readString();
            info.starttime = source.readLong();
            info.endtime = source.readLong();
            // Read last because writeToParcel writes isAd last.
            info.isAd = source.readByte() == 1;
            return info;
        }

        @Override
        public SplashInfo[] newArray(int size)
        {
            return new SplashInfo[size];
        }
    };

}
