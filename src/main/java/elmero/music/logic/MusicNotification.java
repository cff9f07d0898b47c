/*
 * A Notification subclass whose two constructors only forward to Notification's matching
 * constructors.
 */
package elmero.music.logic;

import android.app.Notification;

public class MusicNotification extends Notification {

	public MusicNotification(){
		super();
	}

    public MusicNotification(int icon, CharSequence tickerText, long when) {
    	super(icon,tickerText,when);
    }
}
