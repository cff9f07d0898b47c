package elmero.util;

public class BSDiffUtils {
}
