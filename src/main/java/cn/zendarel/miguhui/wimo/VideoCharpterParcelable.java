/*
 * Makes a chapter record from VideoCharpter passable through an Android Parcel, such as in an
 * Intent or Bundle. writeToParcel writes eighteen fields in a fixed order, and cloneFromParcel
 * reads them back in that same order. CREATOR rebuilds an object by making an empty instance and
 * filling it through cloneFromParcel.
 */
package cn.zendarel.miguhui.wimo;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.video.db.VideoCharpter;

public class VideoCharpterParcelable extends VideoCharpter implements Parcelable {

    @Override
    public int describeContents() {
        // Zero tells Parcelable that the written contents hold no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<VideoCharpterParcelable> CREATOR = new Creator<VideoCharpterParcelable>() {
        @Override
        public VideoCharpterParcelable createFromParcel(Parcel source) {
            VideoCharpterParcelable parcelble = new VideoCharpterParcelable();
            // The empty instance is filled field by field from the parcel's current read position.
            parcelble.cloneFromParcel(source);
            return parcelble;
        }

        @Override
        public VideoCharpterParcelable[] newArray(int size) {
            return new VideoCharpterParcelable[size];
        }
    };

    /**
     * A Parcel carries no field names, so the read order must match writeToParcel exactly; adding
     * a field means adding it at the same place in both methods.
     */
    public void cloneFromParcel(Parcel source) {
        charpterid = source.readString();
        charptername = source.readString();
        pluginName = source.readString();
        xmlData = source.readString();
        orderurl = source.readString();
        resourceType = source.readInt();
        size = source.readLong();
        type = source.readInt();
        downmode = source.readInt();
        // Booleans travel as one byte, written as 1 or 0; any nonzero byte reads back as true.
        isNew = source.readByte() != 0;
        isSelect = source.readByte() != 0;
        downloadTag = source.readString();
        downurl = source.readString();
        contentId = source.readString();
        downloading = source.readByte() == 0 ? false : true;
        downloadState = source.readInt();
        percent = source.readInt();
        url = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(charpterid);
        dest.writeString(charptername);
        dest.writeString(pluginName);
        dest.writeString(xmlData);
        dest.writeString(orderurl);
        dest.writeInt(resourceType);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeInt(downmode);
        // Booleans are written as one byte because cloneFromParcel reads them with readByte.
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeString(downloadTag);
        dest.writeString(downurl);
        dest.writeString(contentId);
        dest.writeByte((byte) (downloading ? 1 : 0));
        dest.writeInt(downloadState);
        dest.writeInt(percent);
        dest.writeString(url);
    }
}
