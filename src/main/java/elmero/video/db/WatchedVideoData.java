/*
 * One watched-video entry wrapping a VideoData with chapter data, save path, watch and update
 * times, and a video type of single, live or local.
 */
package elmero.video.db;

import android.text.TextUtils;

import elmero.proguard.IProguard;

public class WatchedVideoData implements IProguard.ProtectMembers{
	public static final int VT_SINGLE = 0;
	public static final int VT_LIVE = 1;
	public static final int VT_LOCAL = 2;
	
	public VideoData data = new VideoData();
	public String chapterId;
	public String chapter;
	public String savepath;
	public long watchedtime;
	public String lastPlayChapterId;
	public long updatetime;
	public int video_type;
	
	/**
	 * Entries are equal only with the same video_type and both data objects present. Local videos
	 * compare by a non-empty savepath, single and live videos by a non-empty data.xmldata, and any
	 * other type is equal only to itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof WatchedVideoData)) {
			return false;
		}
		WatchedVideoData comp = (WatchedVideoData)o;
		if (this.video_type != comp.video_type|| this.data == null || comp.data == null) {
			return false;
		}
		if (video_type == WatchedVideoData.VT_LOCAL) {
			if(!TextUtils.isEmpty(this.savepath) && this.savepath.equals(comp.savepath)) {
				return true;
			}
			return false;
		} else if (video_type == WatchedVideoData.VT_LIVE) {
			if(!TextUtils.isEmpty(this.data.xmldata) && this.data.xmldata.equals(comp.data.xmldata)) {
				return true;
			}
			return false;
		} else if (video_type == WatchedVideoData.VT_SINGLE) {
			if(!TextUtils.isEmpty(this.data.xmldata) && this.data.xmldata.equals(comp.data.xmldata)) {
				return true;
			}
			return false;
		}
		return false;
	}
}
