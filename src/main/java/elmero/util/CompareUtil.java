package elmero.util;

public class CompareUtil {
}
