package elmero.util;

public class ZipUtils {
}
