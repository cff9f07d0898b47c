/*
 * Carries a singer's id, name, logo URL and URL, and is Parcelable so it can be passed between
 * Android components. writeToParcel and createFromParcel read and write the four fields in the
 * same order: int id, then name, logo URL and URL as strings. singerId defaults to -1 and
 * singerName to "".
 */
package elmero.music.data;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class SingerData implements Parcelable,IProguard.ProtectMembers {

    public int singerId = -1;
    public String singerName = "";
    public String logoUrl;
    public String url;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel, or the fields shift
        // on the receiving side.
        dest.writeInt(singerId);
        dest.writeString(singerName);
        dest.writeString(logoUrl);
        dest.writeString(url);

    }

    public static final Parcelable.Creator<SingerData> CREATOR = new Creator() {

        @Override
        public SingerData[] newArray(int size) {
            return new SingerData[size];
        }

        @Override
        public SingerData createFromParcel(Parcel source) {
            SingerData singerData = new SingerData();
            // Reads back in the same order writeToParcel wrote the fields.
            singerData.singerId = source.readInt();
            singerData.singerName = source.readString();
            singerData.logoUrl = source.readString();
            singerData.url = source.readString();
            return singerData;
        }
    };
}
