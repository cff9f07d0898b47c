/*
 * Delayed task that PlayLogic.playPluginMusic posts to start or enqueue a song handed in from
 * outside the app. When it runs, it checks whether PlayService is bound: mode 1 replaces the
 * current song and starts buffering it, and any other mode only posts an ADD notification and a
 * toast. In both modes the song is then saved to the database, the insert listener is told, and
 * audio-book chapters are loaded when the song asks for it.
 */
package elmero.music.core;

import elmero.music.bean.MusicBean;
import elmero.music.db.MusicDBTool;
import elmero.music.logic.AudioBookChaptersLoader;
import elmero.music.logic.NotifyLogic;
import elmero.music.logic.NotifyLogic.Type;
import elmero.music.param.MusicStauts;
import elmero.music.param.MusicStauts.PlayerStatus;
import elmero.uiframe.util.ToastUtil;
import elmero.util.AspLog;
import android.widget.Toast;

/**
 * Holds the mode and song fixed at posting time, so the work runs later on the Handler's thread
 * with the values the caller gave.
 */
final class PendingPlayRunnable implements Runnable {
	final private int mode;
	final private MusicBean mb;
	
	private PlayLogic logic;
	
	PendingPlayRunnable(PlayLogic logic,int mode,MusicBean mb){
		this.logic = logic;
		this.mode 	= mode;
		this.mb 	= mb;
	}

	@Override
	public void run() {
		// The service may still be unbound after the posting delay; in that case the request is
		// only logged and dropped, since nothing reposts it.
		if (logic.playService != null) {
			if (mode ==1) {
				// Resets the player before the song and Buffering status are stored, so
				// playOrPause's Buffering branch starts this song rather than resuming the old
				// one.
				logic.playService.resetMusic();
				MusicStauts.getInstance(logic.context).setCurMusic(mb);
				MusicStauts.getInstance(logic.context).setPlayerStatus(PlayerStatus.Buffering, false);
				logic.playOrPause();
			} else {
				NotifyLogic.getInstance(logic.context).GeneralNotify(Type.ADD,mb);
				ToastUtil.showCommonToast(logic.context, "已加入播放队列",Toast.LENGTH_SHORT);
			}
			// Runs for both modes, so an enqueued song is stored the same way as one played at
			// once.
			MusicDBTool.insert(logic.context, mb);
			if (null != logic.mMusicInsertInter) {
				logic.mMusicInsertInter.insertSuccess();
			}
			if (mb.isNeedLoadVolumn()) {
				new AudioBookChaptersLoader(logic.context).loadAllAudioBookChapters(mb);
			}
		} else {
			AspLog.v(PlayLogic.TAG, "playService not ready");
		}
	}
}
