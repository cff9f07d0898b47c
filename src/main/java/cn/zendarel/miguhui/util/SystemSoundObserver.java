/*
 * Content observer that tracks the music stream volume, starting from the value read at
 * construction. On each change notification it calls its listener only when the volume differs
 * from the last value seen.
 */
package cn.zendarel.miguhui.util;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class SystemSoundObserver extends ContentObserver {

	private OnSoundChangeListener listener;
	Context context;
	int previousVolume;

	public SystemSoundObserver(Context c, Handler handler, OnSoundChangeListener listener) {
		super(handler);
		context = c;
		this.listener = listener;
		AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		previousVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Any nonzero delta, e.g. 7 to 6, updates previousVolume and notifies the listener, so
		// repeated notifications at the same volume are ignored.
		int delta = previousVolume - currentVolume;
		if (delta > 0 || delta < 0) {
			previousVolume = currentVolume;
			if (listener != null)
				listener.onSoundChange();
		}

	}

	public interface OnSoundChangeListener {
		void onSoundChange();
	}

}
