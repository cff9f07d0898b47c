package elmero.internal.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Closing and resetting streams without exceptions. */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            } catch (RuntimeException e) {
                // ignored
            }
        }
    }

    /** Resets a stream to its mark; errors (no mark) are ignored. */
    public static void resetQuietly(InputStream in) {
        if (in != null) {
            try {
                in.reset();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
