package elmero.util;

public class ThreadUtil {
}
