/*
 * Declares the reporting callbacks for user song-list actions: the edit-menu prompt, creating a
 * list, adding songs to a list, and deleting a user list, each taking one SongListDataResportInfo.
 */
package cn.zendarel.music.inter;

import cn.zendarel.music.datamodule.SongListDataResportInfo;

public interface SongListResportInterFace {
	/**点击普通歌单弹出新建歌单、编辑歌单的上报*/
	 public void RespondEditSongMenu(SongListDataResportInfo songlistdataresportinfo);
	 /**新建歌单的上报*/
	 public void createSongListResport(SongListDataResportInfo songlistdataresportinfo);
	 /**添加歌曲到新建歌单、指定的自定义歌单的上报*/
	 public void addMusicToSongListResport(SongListDataResportInfo songlistdataresportinfo);
	 /**删除自定义歌单的上报*/
	 public void delUserSongListResport(SongListDataResportInfo songlistdataresportinfo);
}
