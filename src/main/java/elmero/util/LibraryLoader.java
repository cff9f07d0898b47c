package elmero.util;

/** Loads native libraries by name; a library that is not there is logged and skipped. */
public final class LibraryLoader {
    private LibraryLoader() {
    }

    /** True when every library loaded. */
    public static boolean loadLibrary(String[] names) {
        boolean all = true;
        if (names == null) {
            return true;
        }
        for (String name : names) {
            try {
                System.loadLibrary(name);
            } catch (Throwable e) {
                AspLog.w("LibraryLoader", "loadLibrary " + name + " fail, reason=" + e);
                all = false;
            }
        }
        return all;
    }
}
