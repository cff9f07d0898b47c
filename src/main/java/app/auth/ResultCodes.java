/*
 * Holds four integer type constants valued 1 to 4; the protected constructor limits instantiation
 * to subclasses and the package.
 */
package app.auth;

public final class ResultCodes {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    static {
        int[] mConfig = {
                TYPE_ONE, TYPE_TWO, TYPE_THREE, TYPE_FOUR,
                5, 6
        };
    }

    protected ResultCodes() {}
}
