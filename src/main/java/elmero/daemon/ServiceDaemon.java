package elmero.daemon;

import java.util.Map;

import android.content.Context;
import android.content.Intent;

import elmero.util.AspLog;

/**
 * Keeps a service alive: a watcher outside the app's process tells the listener when the process
 * ends or the package is removed, and the listener restarts the service (ProguardListener).
 * Stand-in: the watcher process is native code that the app does not carry, so runMe only keeps
 * the context and listener; startService works with that context.
 */
public final class ServiceDaemon {
    private static final String TAG = "ServiceDaemon";
    private static Context sContext;
    private static IProguardListener sListener;

    private ServiceDaemon() {
    }

    /** Told by the watcher what happened to the watched process. */
    public interface IProguardListener {
        void onProcessExit(Map<String, String> others);

        void onPackageUninstall(Map<String, String> others);
    }

    /**
     * @param others   values handed back to the listener (e.g. the component to restart)
     * @param packages the packages to watch
     */
    public static synchronized void runMe(Context context, Map<String, String> others, String[] packages,
            IProguardListener listener) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sListener = listener;
        AspLog.i(TAG, "runMe: no native watcher; others=" + others);
    }

    /** Starts the service of the intent with the context given to runMe. */
    public static synchronized void startService(Intent intent) {
        if (sContext == null) {
            AspLog.w(TAG, "startService before runMe: " + intent);
            return;
        }
        if (intent.getComponent() == null) {
            intent.setPackage(sContext.getPackageName());
        }
        try {
            sContext.startService(intent);
        } catch (RuntimeException e) {
            AspLog.e(TAG, "startService fail, reason=" + e);
        }
    }
}
