package elmero.util;

/**
 * Catches native signals of the process (SIGQUIT, SIGILL ...) and hands them to handleSignal.
 * Stand-in: catching signals needs a native library that the app does not carry, so regSignal
 * registers nothing and answers false; handleSignal is never called.
 */
public abstract class SignalHandler {
    public abstract void handleSignal(int signal);

    public boolean regSignal(int signal) {
        AspLog.i("SignalHandler", "regSignal(" + signal + "): no native signal support");
        return false;
    }
}
