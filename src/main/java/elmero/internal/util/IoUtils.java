package elmero.internal.util;

public class IoUtils {
}
