/*
 * Defines three playback modes, each with a numeric id, a display message and a drawable resource
 * id, and cycles through them in id order.
 */
package elmero.music.bean;

import elmero.music.R;
import elmero.proguard.IProguard;

public enum PlayMode implements IProguard.ProtectMembers {
	
	LIST_CYCLE(1,"列表循环",R.drawable.pluginmusic_btn_playlisttype0),
	SINLE_CYCLE(2,"单曲循环",R.drawable.pluginmusic_btn_playlisttype1),
	RANDOM(3,"随机循环",R.drawable.pluginmusic_btn_playlisttype3);
	
	private int id ;
	private String msg ;
	private int imgId ;
	
	private PlayMode(int id,String msg,int imgId) {
		this.id = id ;
		this.msg = msg ;
		this.imgId = imgId ;
	}

	public final int getImgId() {
		return imgId;
	}

	public final String getMsg() {
		return msg;
	}

	public final int getId() {
		return id;
	}
	
	/**
	 * Steps to the mode whose id is one higher, wrapping past RANDOM's id of 3 back to 1, so
	 * RANDOM yields LIST_CYCLE.
	 */
	public final PlayMode nextModel() {
		int nextId = id +1 ;
		if (nextId>RANDOM.getId()) {
			nextId = 1 ;
		}
		return getModel(nextId);
	}
	
	private PlayMode getModel(int id) {
		for (PlayMode playMode : PlayMode.values()) {
			if (playMode.getId()==id) {
				return playMode ;
			}
		}
		return null ;
	}
	
}
