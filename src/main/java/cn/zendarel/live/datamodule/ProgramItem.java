/*
 * Describes one live program: its title, begin and end times, two identifiers, a state code and
 * two URLs. It can travel in an Android Parcel or through Java serialization. The Parcel form is a
 * fixed sequence of fields that writeToParcel writes and that both CREATOR and cloneFromParcel
 * read back, so all three must list the fields in the same order and with the same types.
 */
package cn.zendarel.live.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import elmero.proguard.IProguard;

public class ProgramItem implements Parcelable, Serializable, IProguard.ProtectMembers {

    private static final long serialVersionUID = 1L;

    /**
     * Possible values for state; within this class only STATE_SUBSCRIBE is assigned, as the
     * constructor default.
     */
    public static final int STATE_REVIEW = 1;
    public static final int STATE_LIVE = 2;
    public static final int STATE_SUBSCRIBED = 3;
    public static final int STATE_SUBSCRIBE = 4;
    public static final int STATE_COMINGSOON = 5;

    /**
     * Every new item starts in STATE_SUBSCRIBE, including the ones CREATOR builds; a parcel read
     * then overwrites state with the stored value.
     */
    public ProgramItem() {
        state = STATE_SUBSCRIBE;
    }

    public String program;

    public long playbegintime;

    public long playendtime;

    public String programid;

    public String contentid;

    public int state;

    public String logourl;

    public String detailurl;

    /**
     * Returning zero reports that no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the sequence string, long, long, string, string, int, string, string, and ignores
     * flags. A field added here must sit at the same position in CREATOR and cloneFromParcel, or
     * every value read after it is shifted.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(program);
        parcel.writeLong(playbegintime);
        parcel.writeLong(playendtime);
        parcel.writeString(programid);
        parcel.writeString(contentid);
        parcel.writeInt(state);
        parcel.writeString(logourl);
        parcel.writeString(detailurl);
    }

    /**
     * Builds a new ProgramItem from a record written by writeToParcel; the result is always a
     * plain ProgramItem, even when a subclass was written.
     */
    public static final Parcelable.Creator<ProgramItem> CREATOR = new Parcelable.Creator<ProgramItem>() {
        @Override
        public ProgramItem createFromParcel(Parcel in) {
            ProgramItem item = new ProgramItem();
            item.program = in.readString();
            item.playbegintime = in.readLong();
            item.playendtime = in.readLong();
            item.programid = in.readString();
            item.contentid = in.readString();
            item.state = in.readInt();
            item.logourl = in.readString();
            item.detailurl = in.readString();
            return item;
        }

        @Override
        public ProgramItem[] newArray(int size) {
            // The returned array is used when a Parcel reads an array of items; its elements start
            // as null.
            return new ProgramItem[size];
        }
    };

    /**
     * Reads the same sequence as CREATOR but fills this existing object instead of allocating one,
     * so the parcel must be positioned at the start of a writeToParcel record.
     */
    public void cloneFromParcel(Parcel in) {
        program = in.readString();
        playbegintime = in.readLong();
        playendtime = in.readLong();
        programid = in.readString();
        contentid = in.readString();
        state = in.readInt();
        logourl = in.readString();
        detailurl = in.readString();
    }

}
