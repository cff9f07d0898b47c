/*
 * Shows a short toast through the PlayLogic's application context saying the song's information
 * cannot be fetched yet.
 */
package elmero.music.core;

import elmero.uiframe.util.ToastUtil;
import android.widget.Toast;

final class NoMusicInfoRunnable implements Runnable {
	private PlayLogic logic;

	NoMusicInfoRunnable(PlayLogic logic) {
		this.logic = logic;
	}

	@Override
	public void run() {
		ToastUtil.showCommonToast(logic.context, "暂无法获取歌曲信息,请稍后再试",Toast.LENGTH_SHORT);
	}
}
