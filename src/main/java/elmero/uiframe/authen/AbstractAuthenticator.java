package elmero.uiframe.authen;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Tells whether the user is logged in and starts the app's login, which sends one of the two
 * PendingIntents when it ends.
 */
public abstract class AbstractAuthenticator {
    protected Context mContext;

    public AbstractAuthenticator(Context context) {
        mContext = context;
    }

    public abstract boolean isLogged(int userType);

    public abstract void tryLogin(int userType, boolean isExplicitWant, PendingIntent loggedPi, PendingIntent loggedFailedPi);
}
