/*
 * Wraps an array of RecommendData so it can pass through a Parcel. writeToParcel writes a count
 * and then the typed array, and CREATOR reads them back in the same order.
 */
package cn.zendarel.miguhui.push;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * 推荐数据集合，可通过Parcel传递
 */
@SuppressWarnings("serial")
public class Recommend implements Parcelable,IProguard.ProtectMembers {

    public RecommendData[] recommends;

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // 空数组只写入长度0，与createFromParcel的读取保持一致
        if (recommends != null && recommends.length > 0) {
            out.writeInt(recommends.length);
            out.writeTypedArray(recommends, flags);
        } else {
            out.writeInt(0);
        }
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object from a Parcel.
     */
    public static final Parcelable.Creator<Recommend> CREATOR = new Parcelable.Creator<Recommend>() {
        public Recommend createFromParcel(Parcel in) {
            Recommend recommend = new Recommend();
            int size = in.readInt();
            // A count of 0 leaves recommends null, so an empty array comes back as null.
            if (size > 0) {
                recommend.recommends = new RecommendData[size];
                in.readTypedArray(recommend.recommends, RecommendData.CREATOR);
            }
            return recommend;
        }

        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };
}
