package elmero.music.bean;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

/**
 * One song (or audio-book chapter) as the player, the play list table and the saved current song
 * hold it. Fields are read by name when the bean is written to and read from JSON.
 */
public class MusicBean implements Parcelable, IProguard.ProtectMembers {

	private String id;
	private String singer;
	private String name;
	private String pic;
	private String url;
	private String size;
	private int duration;
	private String lrc;
	private long updateTime;
	private String backup1;
	private String backup2;
	private String backup3;

	public String fav;
	public String downloadMusicUrl;
	public String downloadRingtoneUrl;
	public String setRingtoneUrl;
	public String sharetext;
	public String orderUrl;
	public int supportType;
	public String favort;
	public String playlistId;
	public int isCanPlay;
	public int type;
	public String chapterName;
	public String chapterId;
	public int curDuration;
	public String detailUrl;
	public int freeType;
	public boolean isChangMusic;
	private String userid;
	private boolean needLoadVolumn;

	public MusicBean() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getLrc() {
		return lrc;
	}

	public void setLrc(String lrc) {
		this.lrc = lrc;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getBackup1() {
		return backup1;
	}

	public void setBackup1(String backup1) {
		this.backup1 = backup1;
	}

	public String getBackup2() {
		return backup2;
	}

	public void setBackup2(String backup2) {
		this.backup2 = backup2;
	}

	public String getBackup3() {
		return backup3;
	}

	public void setBackup3(String backup3) {
		this.backup3 = backup3;
	}

	public String getOrderUrl() {
		return orderUrl;
	}

	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}

	public int getSupportType() {
		return supportType;
	}

	public void setSupportType(int supportType) {
		this.supportType = supportType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public int getCurDuration() {
		return curDuration;
	}

	public void setCurDuration(int curDuration) {
		this.curDuration = curDuration;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public int getFreeType() {
		return freeType;
	}

	public void setFreeType(int freeType) {
		this.freeType = freeType;
	}

	public String getPlayListId() {
		return playlistId;
	}

	public void setPlayListId(String playlistId) {
		this.playlistId = playlistId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public boolean isNeedLoadVolumn() {
		return needLoadVolumn;
	}

	public void setNeedLoadVolumn(boolean needLoadVolumn) {
		this.needLoadVolumn = needLoadVolumn;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(singer);
		dest.writeString(name);
		dest.writeString(pic);
		dest.writeString(url);
		dest.writeString(size);
		dest.writeInt(duration);
		dest.writeString(lrc);
		dest.writeLong(updateTime);
		dest.writeString(backup1);
		dest.writeString(backup2);
		dest.writeString(backup3);
		dest.writeString(fav);
		dest.writeString(downloadMusicUrl);
		dest.writeString(downloadRingtoneUrl);
		dest.writeString(setRingtoneUrl);
		dest.writeString(sharetext);
		dest.writeString(orderUrl);
		dest.writeInt(supportType);
		dest.writeString(favort);
		dest.writeString(playlistId);
		dest.writeInt(isCanPlay);
		dest.writeInt(type);
		dest.writeString(chapterName);
		dest.writeString(chapterId);
		dest.writeInt(curDuration);
		dest.writeString(detailUrl);
		dest.writeInt(freeType);
		dest.writeString(userid);
		dest.writeInt(needLoadVolumn ? 1 : 0);
	}

	protected MusicBean(Parcel in) {
		id = in.readString();
		singer = in.readString();
		name = in.readString();
		pic = in.readString();
		url = in.readString();
		size = in.readString();
		duration = in.readInt();
		lrc = in.readString();
		updateTime = in.readLong();
		backup1 = in.readString();
		backup2 = in.readString();
		backup3 = in.readString();
		fav = in.readString();
		downloadMusicUrl = in.readString();
		downloadRingtoneUrl = in.readString();
		setRingtoneUrl = in.readString();
		sharetext = in.readString();
		orderUrl = in.readString();
		supportType = in.readInt();
		favort = in.readString();
		playlistId = in.readString();
		isCanPlay = in.readInt();
		type = in.readInt();
		chapterName = in.readString();
		chapterId = in.readString();
		curDuration = in.readInt();
		detailUrl = in.readString();
		freeType = in.readInt();
		userid = in.readString();
		needLoadVolumn = in.readInt() != 0;
	}

	public static final Creator<MusicBean> CREATOR = new Creator<MusicBean>() {
		@Override
		public MusicBean createFromParcel(Parcel in) {
			return new MusicBean(in);
		}

		@Override
		public MusicBean[] newArray(int size) {
			return new MusicBean[size];
		}
	};
}
