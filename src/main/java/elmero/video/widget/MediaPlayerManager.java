/*
 * Runs each MediaPlayer on its own HandlerThread and forwards every control call to that thread as
 * a posted Runnable, so the player's calls happen on its owning thread in the order they were
 * posted. createMediaPlayer starts the thread, waits until the thread has built the player, and
 * records the player-to-thread pair in a map. Every later control method looks up that pair and
 * posts the matching Runnable. Calls for a player that is not in the map do nothing.
 * releaseMediaPlayer removes the pair and posts a Runnable that ends the thread, so calls made
 * after it are ignored. The query methods read the player directly on the caller's thread.
 */
package elmero.video.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import elmero.util.AspLog;

public class MediaPlayerManager {

    /**
     * Shared by the thread class and all the Runnables as their log tag; it is assigned by the
     * constructor, so it stays null until a manager has been built.
     */
    static String TAG;

	public MediaPlayerManager() {
		TAG = getClass().getSimpleName();
		players = new ConcurrentHashMap<MediaPlayer, PlayerThread>();
	}

	/**
	 * Owns one player, the looper thread it lives on, and the handler that the manager posts to;
	 * playing is set and cleared by the start, stop and release Runnables.
	 */
	static final class PlayerThread extends HandlerThread {

		MediaPlayer player;
		private Handler handler;
		boolean playing;
		private ConditionVariable readyCondition;

		PlayerThread(ConditionVariable condition) {
			super("MediaPlayer");
			readyCondition = condition;
		}

		/**
		 * The handler is assigned before the condition opens, so a player returned by
		 * createMediaPlayer always has a usable handler. The condition opens on failure too, which
		 * leaves player null instead of keeping the caller blocked forever.
		 */
		protected final void onLooperPrepared() {
			super.onLooperPrepared();
			handler = new Handler();
			try {
				player = new MediaPlayer();
				synchronized (readyCondition) {
					readyCondition.open();
				}
			} catch (Exception e) {
				AspLog.i(TAG, "MediaPlayer occured error,reason="+e);
				synchronized (readyCondition) {
					readyCondition.open();
				}
			}
		}
	}

	/**
	 * Blocks the caller until the player thread has built its player or failed to, which returns
	 * null. Only a non-null player is registered.
	 */
	public MediaPlayer createMediaPlayer() {
		MediaPlayer mediaPlayer = null;
		ConditionVariable condition = new ConditionVariable();
		PlayerThread playerThread = new PlayerThread(condition);
		playerThread.start();
		// block() returns once onLooperPrepared has opened the condition on the new thread,
		// whether or not the player was created.
		synchronized (condition) {
			condition.block();
		}

		mediaPlayer = playerThread.player;
		if (mediaPlayer != null) {
			players.put(mediaPlayer, playerThread);
		}
		return mediaPlayer;
	}

	/**
	 * Posting returns at once; the start itself runs later on the player's thread.
	 */
	public void startMediaPlayer(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			StartRunnable start = new StartRunnable(playerThread);
			playerThread.handler.post(start);
		}
	}

	public void pauseMediaPlayer(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			PauseRunnable pause = new PauseRunnable(playerThread);
			playerThread.handler.post(pause);
		}
	}

	public void releaseMediaPlayer(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		// The pair is removed before release is posted, so any control call that follows finds no
		// thread and is dropped.
		players.remove(mediaPlayer);
		if (playerThread != null) {
			ReleaseRunnable release = new ReleaseRunnable(playerThread);
			playerThread.handler.post(release);
		}
	}

	public void stopMediaPlayer(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			StopRunnable stop = new StopRunnable(playerThread);
			playerThread.handler.post(stop);
		}
	}

	public void resetMediaPlayer(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			ResetRunnable reset = new ResetRunnable(playerThread);
			playerThread.handler.post(reset);
		}
	}

	public void setDisplay(MediaPlayer mediaPlayer,SurfaceHolder holder) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			SetDisplayRunnable setDisplay = new SetDisplayRunnable(playerThread,holder);
			playerThread.handler.post(setDisplay);
		}
	}

	public void setDataSource(MediaPlayer mediaPlayer,Context context, Uri uri) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			SetDataSourceRunnable setDataSource = new SetDataSourceRunnable(playerThread,context,uri);
			playerThread.handler.post(setDataSource);
		}
	}

	public void prepareAsync(MediaPlayer mediaPlayer) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			PrepareAsyncRunnable prepare = new PrepareAsyncRunnable(playerThread);
			playerThread.handler.post(prepare);
		}
	}

	public void seekTo(MediaPlayer mediaPlayer,int position) {
		PlayerThread playerThread = players.get(mediaPlayer);
		if (playerThread != null) {
			SeekToRunnable seekTo = new SeekToRunnable(playerThread,position);
			playerThread.handler.post(seekTo);
		}
	}

	/**
	 * Unlike the control methods, this and the two methods below query the player on the calling
	 * thread rather than posting to its handler.
	 */
	public boolean isPlaying(MediaPlayer mediaPlayer) {
		boolean result = false;
		if (mediaPlayer != null) {
			result = mediaPlayer.isPlaying();
		}
		return result;
	}

	public int getCurrentPosition(MediaPlayer mediaPlayer) {
		int result = 0;
		if (mediaPlayer != null) {
			result = mediaPlayer.getCurrentPosition();
		}
		return result;
	}

	public int getDuration(MediaPlayer mediaPlayer) {
		// A null player yields -1 here, while getCurrentPosition yields 0.
		int result = -1;
		if (mediaPlayer != null) {
			result = mediaPlayer.getDuration();
		}
		return result;
	}

	/**
	 * Keys are the players handed out by createMediaPlayer; entries are added only for non-null
	 * players and removed only by releaseMediaPlayer.
	 */
	private Map<MediaPlayer, PlayerThread> players;
}
