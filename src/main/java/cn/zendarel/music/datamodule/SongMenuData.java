/*
 * Song menu record that can be copied, compared field by field, and passed between components as a
 * Parcelable. copySongMenuData and writeToParcel cover every field, while IsEqual skips url.
 * Parcel writing turns null strings into empty ones, so a copy read back from a parcel holds an
 * empty string where the source held null, and IsEqual then reports the two as different.
 */
package cn.zendarel.music.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class SongMenuData implements Parcelable, IProguard.ProtectMembers {

	public String contentid;
	public String contentname;
	public String logourl;
	public String url;
	public String slogan;
	public String description;
	public long upcount;
	public int totalcount;
	public boolean isorigin;
	public String passid;
	public String nickname;
	public String userlogo;
	public boolean ismine;
	public int status;

	/**
	 * Returns null for null input. Otherwise it returns a new instance with all fields copied;
	 * strings are shared, which is harmless since they cannot change.
	 */
	public static SongMenuData copySongMenuData(SongMenuData src) {
		if (src == null)
			return null;
		SongMenuData dest = new SongMenuData();
		dest.contentid = src.contentid;
		dest.contentname = src.contentname;
		dest.logourl = src.logourl;
		dest.url = src.url;
		dest.slogan = src.slogan;
		dest.description = src.description;

		dest.upcount = src.upcount;
		dest.totalcount = src.totalcount;

		dest.isorigin = src.isorigin;
		dest.passid = src.passid;
		dest.nickname = src.nickname;
		dest.userlogo = src.userlogo;
		dest.ismine = src.ismine;
		dest.status = src.status;
		return dest;
	}

	/**
	 * Null-safe comparison of every field except url, where null equals only null.
	 */
	public boolean IsEqual(SongMenuData src) {

		if (src == null)
			return false;

		if ((this.contentid == null ? src.contentid == null : this.contentid.equals(src.contentid))
				&& (this.contentname == null ? src.contentname == null : this.contentname.equals(src.contentname))
				&& (this.logourl == null ? src.logourl == null : this.logourl.equals(src.logourl))
				&& (this.slogan == null ? src.slogan == null : this.slogan.equals(src.slogan))
				&& (this.description == null ? src.description == null
						: this.description.equals(src.description))
				&& (this.passid == null ? src.passid == null : this.passid.equals(src.passid))
				&& (this.nickname == null ? src.nickname == null : this.nickname.equals(src.nickname))
				&& (this.userlogo == null ? src.userlogo == null : this.userlogo.equals(src.userlogo))
				&& this.ismine == src.ismine && this.status == src.status
				&& this.isorigin == src.isorigin && this.upcount == src.upcount
				&& this.totalcount == src.totalcount) {
			return true;
		}

		return false;

	}

	/**
	 * No file descriptors are written, so there are no content flags.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match createFromParcel exactly. Each boolean is written as one
	 * byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(contentid == null ? "" : contentid);
		dest.writeString(contentname == null ? "" : contentname);
		dest.writeString(logourl == null ? "" : logourl);
		dest.writeString(url == null ? "" : url);
		dest.writeString(slogan == null ? "" : slogan);
		dest.writeString(description == null ? "" : description);
		dest.writeLong(upcount);
		dest.writeInt(totalcount);
		dest.writeByte((byte) (isorigin ? 1 : 0));
		dest.writeString(passid == null ? "" : passid);
		dest.writeString(nickname == null ? "" : nickname);
		dest.writeString(userlogo == null ? "" : userlogo);
		dest.writeByte((byte) (ismine ? 1 : 0));
		dest.writeInt(status);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them. Any byte other than 0 reads as true.
	 */
	public static final Parcelable.Creator<SongMenuData> CREATOR = new Parcelable.Creator<SongMenuData>() {
		public SongMenuData createFromParcel(Parcel in) {
			SongMenuData info = new SongMenuData();
			info.contentid = in.readString();
			info.contentname = in.readString();
			info.logourl = in.readString();
			info.url = in.readString();
			info.slogan = in.readString();
			info.description = in.readString();
			info.upcount = in.readLong();
			info.totalcount = in.readInt();
			info.isorigin = (in.readByte() != 0);
			info.passid = in.readString();
			info.nickname = in.readString();
			info.userlogo = in.readString();
			info.ismine = (in.readByte() != 0);
			info.status = in.readInt();
			return info;
		}

		public SongMenuData[] newArray(int size) {
			return new SongMenuData[size];
		}
	};

}
