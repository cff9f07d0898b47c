package elmero.util;

public class Utils {
}
