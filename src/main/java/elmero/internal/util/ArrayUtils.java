package elmero.internal.util;

public class ArrayUtils {
}
