/*
 * Identifies a UI component by an int id plus description and tag strings, with getters and
 * setters and Parcel support. Its three constructors set different defaults: the no-argument one
 * gives -1 and "Unknow", while the id-only one leaves both strings null.
 */
package elmero.uiframe.proto;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class UniComponentInfo implements Parcelable,IProguard.ProtectMembers {
    private int mComponentId;
    private String mComponentDesc;
    private String mComponentTag;

    /**
     * These defaults hold only for new objects; createFromParcel overwrites all three from the
     * Parcel.
     */
    public UniComponentInfo() {
        mComponentId = -1;
        mComponentDesc = "Unknow";
        mComponentTag = "Unknow";
    }

    /**
     * Description and tag stay null here, unlike the no-argument constructor's "Unknow" values.
     */
    public UniComponentInfo(int id) {
        mComponentId = id;
    }

    public UniComponentInfo(int id, String desc, String tag) {
        mComponentId = id;
        mComponentDesc = desc;
        mComponentTag = tag;
    }

    public void setComponentId(int id) {
        mComponentId = id;
    }

    public void setComponentDesc(String desc) {
        mComponentDesc = desc;
    }

    public void setComponentTag(String tag) {
        mComponentTag = tag;
    }

    public int getComponentId() {
        return mComponentId;
    }

    public String getComponentDesc() {
        return mComponentDesc;
    }

    public String getComponentTag() {
        return mComponentTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the id first and then the two strings; createFromParcel reads them back in that
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mComponentId);
        dest.writeString(mComponentDesc);
        dest.writeString(mComponentTag);
    }

    public static final Parcelable.Creator<UniComponentInfo> CREATOR = new Parcelable.Creator<UniComponentInfo>() {
        @Override
        public UniComponentInfo createFromParcel(Parcel in) {
            // Starts from the default constructor, but a null string written earlier is read back
            // as null, so the "Unknow" defaults don't survive.
            UniComponentInfo result = new UniComponentInfo();
            result.mComponentId = in.readInt();
            result.mComponentDesc = in.readString();
            result.mComponentTag = in.readString();
            return result;
        }

        @Override
        public UniComponentInfo[] newArray(int size) {
            return new UniComponentInfo[size];
        }
    };
}
