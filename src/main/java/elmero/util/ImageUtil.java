package elmero.util;

public class ImageUtil {
}
