package elmero.util;

public class StreamUtil {
}
