package elmero.util;

public class TimeUtil {
}
