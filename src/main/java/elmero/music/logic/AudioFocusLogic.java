/*
 * Pauses and resumes playback around phone calls and Android audio-focus changes, as a
 * process-wide singleton. isGetAudioFocus registers this object as a call-state listener and
 * requests music-stream focus. onCallStateChanged and FocusListener then toggle playback through
 * PlayLogic.playOrPause. Each keeps its own flag, pausedByCall or pausedByFocus, so it resumes
 * only playback it paused itself. Stream-volume getters and setters are exposed alongside.
 */
package elmero.music.logic;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.music.util.LogUtil;
import elmero.util.AspLog;

public class AudioFocusLogic extends PhoneStateListener {

	/**
	 * Created on the first getInstance call. Later calls ignore the context they pass.
	 */
	private static AudioFocusLogic instance;
	private AudioManager audioManager;
	private Context context = null;
	private PlayLogic playLogic;
	private MusicStauts musicStatus;
	/**
	 * Set only when a call paused playback, so returning to idle resumes only music this listener
	 * stopped.
	 */
	private boolean pausedByCall = false;
	/**
	 * Stays null below FROYO, and every use of it sits behind a supportsAudioFocus check.
	 */
	private FocusListener focusListener;

	private AudioFocusLogic(Context context) {
		// The singleton keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();;
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		playLogic = PlayLogic.getInstance(this.context);
		musicStatus = MusicStauts.getInstance(this.context);
		if (supportsAudioFocus()) {
			focusListener = new FocusListener();
		}
	}

	public static AudioFocusLogic getInstance(Context context) {
		if (instance == null) {
			instance = new AudioFocusLogic(context);
		}
		return instance;
	}

	public void onCallStateChanged(int state, String incomingNumber) {
		// 支持AudioFocus时，仅在铃声静音时处理通话状态
		if (supportsAudioFocus()) {
			int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			boolean isTelegramMute = (ringVolume == 0);
			Log.i(this.getClass().getName(), "isTelegramMute---"+ringVolume);
			if(!isTelegramMute){
				return;
			}	
		}
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
			LogUtil.i(this.getClass().getName(), "D--onCallStateChanged---空闲状态");
			if (pausedByCall) {
				LogUtil.i(this.getClass().getName(), "D--onCallStateChanged---电话暂停恢复播放");
				// playOrPause is a toggle, so it resumes here only because pausedByCall shows this
				// listener made the pause.
				playLogic.playOrPause();
				pausedByCall = false;
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:// 响铃
			LogUtil.i(this.getClass().getName(), "D--onCallStateChanged---来电");
			if (musicStatus.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
				LogUtil.i(this.getClass().getName(), "D--onCallStateChanged----来电暂停----！！");
				playLogic.playOrPause();
				pausedByCall = true;
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 接通
			LogUtil.i(this.getClass().getName(), "D--onCallStateChanged---接通");
			// If ringing already paused playback, the status is no longer Playing, so answering
			// the call does not toggle it a second time.
			if (musicStatus.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
				LogUtil.i(this.getClass().getName(), "D--onCallStateChanged----接通暂停----！！");
				playLogic.playOrPause();
				pausedByCall = true;
			}
			break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}

	public void setVolumn(int value) {
		// The value should lie between 0 and getMaxVolumn(). Flags 0 changes the volume without
		// showing system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
	}

	public int getVolumn() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public int getMaxVolumn() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 是否支持AudioFocus
	 */
	private static boolean supportsAudioFocus() {
		// FROYO is API level 8, where AudioManager focus requests were introduced.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Each call also registers the call-state listener again. Below FROYO it always returns true,
	 * and otherwise any result other than AUDIOFOCUS_REQUEST_FAILED counts as gaining focus.
	 */
	public boolean isGetAudioFocus() {
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			AspLog.e("AudioFocusLogic", "isGetAudioFocus telephony.listen fail,reason=" + e);
		}
		LogUtil.i(this.getClass().getName(), "D--注册电话监听");
		boolean isGetFocus = true;
		if (supportsAudioFocus()) {
			int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			LogUtil.i(this.getClass().getName(), "D--获取AudioFocus---result=" + result);
			isGetFocus = (result != AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		}

		return isGetFocus;
	}

	/**
	 * Tracks focus pauses separately from call pauses, so the two resume paths do not undo each
	 * other.
	 */
	final class FocusListener implements AudioManager.OnAudioFocusChangeListener {

		private boolean pausedByFocus = false;
		private AudioFocusLogic audioFocusLogic = AudioFocusLogic.this;

		public final void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				LogUtil.i(this.getClass().getName(), "D--onAudioFocusChange-----AUDIOFOCUS_GAIN");
				// On gain it requests focus again, and re-registers the call listener, before
				// resuming playback it paused on a transient loss.
				if (audioFocusLogic.isGetAudioFocus()) {
					LogUtil.i(this.getClass().getName(), "onAudioFocusChange---获取音频焦点");
					if (pausedByFocus) {
						playLogic.playOrPause();
						pausedByFocus = false;
					}
				} else {
					LogUtil.i(this.getClass().getName(), "onAudioFocusChange---获取不到音频焦点");
				}
				break;
			// A permanent loss gives focus back and stops playback without setting pausedByFocus,
			// so a later gain does not restart it.
			case AudioManager.AUDIOFOCUS_LOSS:
				LogUtil.i(this.getClass().getName(), "D--onAudioFocusChange-----AUDIOFOCUS_LOSS");
				if (supportsAudioFocus()) {
					audioManager.abandonAudioFocus(focusListener);
				}
				playLogic.stop();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				LogUtil.i(this.getClass().getName(),
						"D--onAudioFocusChange-----AUDIOFOCUS_LOSS_TRANSIENT");
				if (audioFocusLogic.musicStatus.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
					audioFocusLogic.playLogic.playOrPause();
					pausedByFocus = true;
				}
				break;
			// Even when ducking is allowed, playback is paused rather than lowered, and it resumes
			// on the next gain.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				LogUtil.i(this.getClass().getName(),
						"D--onAudioFocusChange-----AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				if (audioFocusLogic.musicStatus.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
					audioFocusLogic.playLogic.playOrPause();
					pausedByFocus = true;
				}
				break;
			default:
				break;
			}
		}
	}
}
