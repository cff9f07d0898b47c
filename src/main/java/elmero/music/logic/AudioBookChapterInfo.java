/*
 * Holds one chapter's id, name, pricing type and order link, and carries them across Android
 * Parcel boundaries. writeToParcel writes the four fields in a fixed order and CREATOR reads them
 * back in that same order, so the two must change together.
 */
package elmero.music.logic;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class AudioBookChapterInfo implements Parcelable,IProguard.ProtectMembers {
	
	public String chapterid = "";//章节id
	
	public String chaptername = "";//章节名

	/**
	 * Defaults to freetype (0), and moneytype (1) marks a charged chapter; the chapters loader
	 * copies this value into each MusicBean's free type.
	 */
	public int type = freetype;//类型，1是计费 0是免费
	public static final int freetype = 0;
	public static final int moneytype = 1;
	
	public String orderurl = "";//订购链接
	
	public AudioBookChapterInfo() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(chapterid);
		dest.writeString(chaptername);
		dest.writeInt(type);
		dest.writeString(orderurl);
	}

	/**
	 * The reads must match the write order string, string, int, string; otherwise fields shift
	 * into one another.
	 */
	public static final Creator<AudioBookChapterInfo> CREATOR = new Creator<AudioBookChapterInfo>() {

		@Override
		public AudioBookChapterInfo createFromParcel(Parcel source) {
			AudioBookChapterInfo info = new AudioBookChapterInfo();
			info.chapterid = source.readString();
			info.chaptername = source.readString();
			info.type = source.readInt();
			info.orderurl = source.readString();
			return info;
		}

		@Override
		public AudioBookChapterInfo[] newArray(int size) {
			return new AudioBookChapterInfo[size];
		}
	};
}
