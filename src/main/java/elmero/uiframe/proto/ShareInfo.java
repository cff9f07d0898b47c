/*
 * Carries share content as five strings (message, icon URL, share URL, title, description) that
 * cross Parcel boundaries in a fixed order. Parcel string writes and reads accept null, so unset
 * fields arrive as null.
 */
package elmero.uiframe.proto;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class ShareInfo implements Parcelable,IProguard.ProtectMembers {

    public String message;
    public String iconurl;
    public String shareurl;
    public String title;//分享标题
    public String desc;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel: message, iconurl, shareurl, title, desc.
        dest.writeString(message);
        dest.writeString(iconurl);
        dest.writeString(shareurl);
        dest.writeString(title);
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<ShareInfo> CREATOR = new Parcelable.Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            // Fields are assigned straight from the Parcel in the write order; a new field must be
            // added to both methods at the same position.
            ShareInfo result = new ShareInfo();
            result.message = in.readString();
            result.iconurl = in.readString();
            result.shareurl = in.readString();
            result.title = in.readString();
            result.desc = in.readString();
            return result;
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

}
